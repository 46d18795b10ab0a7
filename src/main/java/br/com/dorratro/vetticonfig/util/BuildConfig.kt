package br.com.dorratro.vetticonfig.util

/**
 * Version of this build. Minor and patch stay below 100 (see Func.getFullVersion).
 */
object BuildConfig {
    const val versionMajor = "2"
    const val versionMinor = "0"
    const val versionPatch = "0"

    fun getFormattedVersion(): String = "$versionMajor.$versionMinor.$versionPatch"
}
