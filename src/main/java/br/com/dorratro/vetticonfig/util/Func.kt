/*
 * Holds process-wide helpers for a JavaFX desktop program: operating-system detection,
 * version-number packing and unpacking, HH:mm time conversion, device-code mapping, archive
 * extraction, and a self-update routine run at startup. All members live in one companion object
 * and share the isWindows and isMac flags, so checkOperatingSystem must run before unzip,
 * getExeName, launchAppAndExit or lookForNewerVersion, or those take the Linux paths. Versions are
 * packed as major*10000 + minor*100 + patch by getFullVersion and versionStringToInt, and
 * calcVerRevBuild splits that layout back apart. lookForNewerVersion reads a path= argument, may
 * copy a freshly unpacked build over the DorratroConfig folder under user.home, and relaunches
 * through launchAppAndExit, which ends the current JVM.
 */
package br.com.dorratro.vetticonfig.util

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintStream
import java.lang.reflect.InvocationTargetException
import java.nio.file.Files
import java.nio.file.Paths
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.zip.ZipFile

import javafx.application.Platform
import javafx.scene.image.Image

import javax.xml.parsers.DocumentBuilderFactory

import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.copyToRecursively
import kotlin.io.path.deleteRecursively
import kotlin.io.path.listDirectoryEntries
import kotlin.system.exitProcess

import org.jetbrains.annotations.NonNls

/**
 * Every member sits in the companion object, so callers use Func.name without creating an
 * instance, and all callers share one set of flags and one list.
 */
class Func {
    companion object {
        /**
         * A single mutable list held in the companion, so every caller sees and changes the same
         * instance.
         */
        var regStatDb = ArrayList<RegStat>()

        /**
         * These flags stay false until checkOperatingSystem sets them. If it is never called,
         * every OS-dependent branch in this object takes its non-Windows, non-Mac path.
         */
        var isWindows = false; var isMac = false; private var isUnix = false; private var isSolaris = false

        /**
         * Lower-cases os.name and tests substrings. For example, "Windows 11" sets only isWindows,
         * and "Mac OS X" sets only isMac.
         */
        fun checkOperatingSystem() {
            val osName = System.getProperty("os.name").lowercase(Locale.getDefault())

            isWindows = osName.indexOf("win") >= 0
            isMac = osName.indexOf("mac") >= 0
            isUnix = osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0 || osName.indexOf("aix") > 0
            isSolaris = osName.indexOf("sunos") >= 0
        }

        /**
         * Reads os.name and os.arch itself instead of using the flags, so it gives the same answer
         * before or after checkOperatingSystem. For example, Windows on amd64 gives "windows-x64",
         * and macOS on aarch64 gives "macos-arm64".
         */
        fun getPackageSuffix(): String {
            val operatingSystem = System.getProperty("os.name").lowercase()
            val architecture = System.getProperty("os.arch").lowercase()
    
            return when {
                operatingSystem.contains("mac") -> {
                    when (architecture) {
                        "aarch64" -> "macos-arm64"
                        "x86_64" -> "macos-x64"
                        else -> "macos-universal"
                    }
                }
                operatingSystem.contains("win") -> {
                    when (architecture) {
                        "aarch64" -> "windows-arm64"
                        "x86_64" -> "windows-x64"
                        "x86" -> "windows-x86"
                        "amd64" -> "windows-x64"
                        else -> "windows"
                    }
                }
                operatingSystem.contains("linux") -> {
                    when (architecture) {
                        "aarch64" -> "linux-arm64"
                        "x86_64" -> "linux-x64"
                        "arm" -> "linux-arm"
                        "amd64" -> "linux-x64"
                        else -> "linux"
                    }
                }
                else -> {
                    // For an unlisted OS, spaces are removed from both properties and each is
                    // prefixed with "-". For example, "SunOS" on "sparcv9" gives "-sunos-sparcv9",
                    // which has a leading dash the known-OS branches lack.
                    val osSuffix = "-" + operatingSystem.replace(" ", "")
                    val archSuffix = "-" + architecture.replace(" ", "")
                    osSuffix + archSuffix
                }
            }
        }

        /**
         * Sends all later System.out and System.err output, appended, into one file in the
         * DorratroConfig home folder. getUserHomeDirectory creates that folder first if it is
         * missing.
         */
        fun redirectConsoleOutputToFile() {
            // Not the debug log's default name (DorratroConfig.log), or each debug line would land twice in one file.
            val logFile = File(getUserHomeDirectory(), "console.log")

            try {
                // Open a file for writing
                val fileOutputStream = FileOutputStream(logFile, true) // 'true' for append mode
                val printStream = PrintStream(fileOutputStream)

                // Replace System.out and System.err with PrintStreams
                System.setOut(printStream)
                System.setErr(printStream)
            } catch (e: Exception) {
                // If the file cannot be opened, the streams are left unchanged and the trace goes
                // to the original System.err.
                e.printStackTrace()
            }
        }
        /**
         * Loads from the classpath folder res. The !! throws NullPointerException when the named
         * resource is absent instead of returning a placeholder image.
         */
        fun getImage(fileName: String) : Image {
            val url = Func::class.java.getResource("/br/com/dorratro/vetticonfig/res/" + fileName)!!
            return Image(url.toString())
        }

        /**
         * Empty, non-numeric or out-of-range text gives defVal. Nothing is trimmed first, so " 5"
         * also gives defVal.
         */
        fun convertToInt(str: String, defVal: Int): Int {
            return try {
                str.toInt()
            } catch (e: NumberFormatException) {
                defVal
            }
        }

        /**
         * Behaves like convertToInt, with the Long range: "99999999999" parses here but would fall
         * back in convertToInt.
         */
        fun convertToLong(str: String, defVal: Long): Long {
            return try {
                str.toLong()
            } catch (e: NumberFormatException) {
                defVal
            }
        }

        /**
         * Pads each part to at least two digits, e.g. 2, 5 and 13 become "02", "05" and "13". A
         * part of 100 or more prints all its digits.
         */
        fun getVersion(): Triple<String, String, String> {
            val verMajor = "%02d".format(BuildConfig.versionMajor.toInt())
            val verMinor = "%02d".format(BuildConfig.versionMinor.toInt())
            val verPatch = "%02d".format(BuildConfig.versionPatch.toInt())

            return Triple(verMajor, verMinor, verPatch)
        }

        fun getFullVersion(): Int {
            // 2.5.13 packs to 20513. Minor and patch must stay below 100, or they spill into the
            // next field and calcVerRevBuild returns different parts.
            return (BuildConfig.versionMajor.toInt() * 10000) + (BuildConfig.versionMinor.toInt() * 100) + BuildConfig.versionPatch.toInt()
        }

        fun versionStringToInt(version: String): Int {
            // version in the form 2.0.0 or 10.30.15
            val v = version.split(".")
            // Anything other than exactly three dot-separated parts gives 0, including the empty
            // string, which splits into one part. A non-numeric part throws NumberFormatException
            // from toInt, which is not caught here.
            return if (v.size != 3) {
                0
            } else {
                // "10.30.15" gives 100000 + 3000 + 15 = 103015, the same layout as getFullVersion,
                // so the two values can be compared directly.
                100 * 100 * v[0].toInt() + 100 * v[1].toInt() + v[2].toInt()
            }
        }

        /**
         * Inverse of the packing. For 20513: 20513 % 10000 = 513 and 20513 / 10000 = 2, then 513 /
         * 100 = 5 and 513 % 100 = 13, giving (2, 5, 13).
         */
        fun calcVerRevBuild(fullVersion: Int): Triple<Int, Int, Int> {
            val revisionAndBuild = fullVersion % 10000
            val version = fullVersion / 10000
            val revision = revisionAndBuild / 100
            val build = revisionAndBuild % 100

            return Triple(version, revision, build)
        }

        fun currentTimestamp(): Long {
            // Formats the local wall-clock time and labels it UTC. For example, at 12:00 local
            // time in a UTC-3 zone, the parse yields the epoch second of 12:00 UTC, not of 15:00
            // UTC.
            val utcDateTimeString = ZonedDateTime.now().toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")) + " UTC"
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz")
            return try {
                // Milliseconds are divided down to whole seconds. A parse failure returns 0
                // instead of throwing.
                simpleDateFormat.parse(utcDateTimeString).time / 1000
            } catch (e: ParseException) {
                0
            }
        }

        fun timeStringToMinutes(timePar: String): Int {
            // format HH:mm
            val time = timePar.trim()
            var result = -1
            // Needs exactly two digits, a colon and two digits after trimming, so "7:30" (length
            // 4) gives -1 and " 07:30 " gives 450.
            if (time.length == 5 && time[0].isDigit() && time[1].isDigit() && time[2] == ':' && time[3].isDigit() && time[4].isDigit()) {
                val hour = convertToInt(time.substring(0, 2), -1)
                val minutes = convertToInt(time.substring(3, 5), -1)

                // Rejects values outside 00:00..23:59. For example, "24:00" and "12:60" both
                // return -1.
                if (hour != -1 && hour <= 23 && minutes != -1 && minutes <= 59) {
                    result = hour * 60 + minutes
                }
            }
            return result
        }

        fun minutesToTimeString(timeInt: Int): String {
            // format HH:mm
            return if (timeInt in 0..1439) {
                val hour = timeInt / 60
                val minutes = timeInt % 60
                "%02d:%02d".format(hour, minutes)
            } else {
                ""
            }
        }

        /**
         * Matching is exact and case-sensitive. "???" maps to UNKNOWN, while any code not listed,
         * such as "tec", maps to NONE.
         */
        fun deviceStringToType(@NonNls str: String): DevType {
            return when (str) {
                "???" -> DevType.UNKNOWN
                "Tec" -> DevType.SMART_TECLADO
                "AS"  -> DevType.ABERTURA_S
                "ALR" -> DevType.MAG_LONGO
                "Shx" -> DevType.ABERTURA_SHOX
                "Fio" -> DevType.SENSOR_COM_FIO
                "A"   -> DevType.MAG_CURTO
                "P"   -> DevType.INFRA_CURTO
                "PLR" -> DevType.INFRA_LONGO
                "Sir" -> DevType.SIRENE_SEM_FIO
                "Cen" -> DevType.CENTRAL
                "Int" -> DevType.INTERRUPTOR
                "CR8" -> DevType.CR8
                "CR4" -> DevType.CR4
                "IR" -> DevType.IR_CLONER
                "BP" -> DevType.BOTAO_PANICO
                "Plg" -> DevType.SMARTPLUG
                "Ven" -> DevType.VENTILADOR
                "TLR" -> DevType.TRANSMISSOR_LR
                else -> DevType.NONE
            }
        }

        fun deviceVersionToInt(strVer: String): Int {
            // "2.57" -> 257, "12.34" -> 1234; any other form gives 0
            var ver = 0
            // Requires at least four characters with a leading digit. Characters beyond the ones
            // read are ignored, so "2.57b" still gives 257.
            if (strVer.length >= 4 && strVer[0].isDigit()) {
                if (strVer[1] == '.' && strVer[2].isDigit() && strVer[3].isDigit()) {
                    // For "2.57": twoDigits = 10*2 + 5 = 25, then ver = 10*25 + 7 = 257.
                    val twoDigits = 10 * (strVer[0] - '0') + (strVer[2] - '0')
                    ver = 10 * twoDigits + (strVer[3] - '0')
                } else if (strVer.length >= 5 && strVer[2] == '.' && strVer[1].isDigit() && strVer[3].isDigit() && strVer[4].isDigit()) {
                    // For "12.34": twoDigits = 12, threeDigits = 10*12 + 3 = 123, then ver =
                    // 10*123 + 4 = 1234.
                    val twoDigits = 10 * (strVer[0] - '0') + (strVer[1] - '0')
                    val threeDigits = 10 * twoDigits + (strVer[3] - '0')
                    ver = 10 * threeDigits + (strVer[4] - '0')
                }
            }
            return ver
        }

        /**
         * Works on a copy, so the caller's array is untouched. Each pass finds the last "path="
         * argument and removes it, repeating until none is left, and the remaining arguments keep
         * their order.
         */
        fun removePathFromArgs(args: Array<String>): Array<String> {
            val modifiedArgs = mutableListOf<String>()
            modifiedArgs.addAll(args)

            var itemFound: Int
            do {
                itemFound = -1
                modifiedArgs.forEachIndexed { index, arg ->
                    if (arg.startsWith("path=")) {
                        itemFound = index
                    }
                }
                if (itemFound != -1) {
                    modifiedArgs.removeAt(itemFound)
                }
            } while (itemFound != -1)
            return modifiedArgs.toTypedArray()
        }

        /**
         * Always answers with user.home plus "/DorratroConfig", creating the folder when missing.
         * A failed mkdirs is ignored, and the path is still returned.
         */
        fun getUserHomeDirectory(): String {
            val result = File(System.getProperty("user.home") + "/DorratroConfig")
            if (!result.exists()) {
                result.mkdirs()
            }
            return result.absolutePath
        }

        /**
         * Overwrites the user.dir system property with the DorratroConfig home folder and returns
         * the value read back. Any caller needing the previous user.dir must read it before this
         * call.
         */
        fun selectUserHomeDirectory(showDebug: Boolean = false): String {
            val userHomeDirectory = getUserHomeDirectory()

            val currentWorkingDirectory = System.getProperty("user.dir")
            if (showDebug) {
                println("Current working directory.: $currentWorkingDirectory")
            }

            // Set the new working directory
            System.setProperty("user.dir", userHomeDirectory)

            val newWorkingDirectory = System.getProperty("user.dir")
            if (showDebug) {
                println("New working directory.....: $newWorkingDirectory")
            }
            if (showDebug) {
                println()
            }

            return newWorkingDirectory
        }

        /**
         * Only prints the three properties and a blank line; nothing is returned.
         */
        fun getJavaVersion() {
            val javaVersion = System.getProperty("java.version")
            val javaVendor = System.getProperty("java.vendor")
            val javaVMName = System.getProperty("java.vm.name")

            println("Java Version: $javaVersion")
            println("Java Vendor: $javaVendor")
            println("Java VM Name: $javaVMName")
            println()
        }

        /**
         * Returns true on failure and false on success, the same convention as unzipMacos and
         * unzip. Any exception stops extraction midway, and entries already written stay on disk.
         */
        fun unzipWindowsLinux(zipFilePath: String, destDir: String): Boolean {
            var ret = false

            try {
                ZipFile(zipFilePath).use { zip ->
                    val destCanonical = File(destDir).canonicalPath
                    for (entry in zip.entries()) {
                        val entryDestination = File(destDir, entry.name)

                        // skip entries whose name would place them outside destDir
                        val entryCanonical = entryDestination.canonicalPath
                        // With destDir /a/b, entry "../c/f" resolves to /a/c/f, which neither
                        // equals /a/b nor starts with "/a/b/", so it is skipped. The separator
                        // suffix also rejects a sibling such as /a/bc.
                        if (entryCanonical != destCanonical && !entryCanonical.startsWith(destCanonical + File.separator)) {
                            continue
                        }

                        if (entry.isDirectory) {
                            entryDestination.mkdirs()
                        } else {
                            // Parent folders are created here because an archive may list a file
                            // before, or without, its folder entry.
                            entryDestination.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input ->
                                FileOutputStream(entryDestination).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        }
                    }
                }
                // java.util.zip keeps no Unix modes: the unpacked program must stay runnable.
                if (!isWindows) File(destDir, getExeName()).setExecutable(true)
            } catch (_: Exception) {
                ret = true
            }
            return ret
        }

        /**
         * Runs the external unzip tool quietly (-q), overwriting existing files (-o), into
         * destDir. Like unzipWindowsLinux, it returns true on failure.
         */
        fun unzipMacos(zipFilePath: String, destDir: String): Boolean {
            var ret = false

            try {
                File(destDir).mkdirs()

                val process = ProcessBuilder("unzip", "-q", "-o", zipFilePath, "-d", destDir)
                    .start()

                // Copies the tool's error output to System.err line by line until the stream
                // closes, then waits for the exit code. Standard output is not read.
                val errorReader = BufferedReader(InputStreamReader(process.errorStream))
                while (true) {
                    val errorLine = errorReader.readLine() ?: break
                    System.err.println(errorLine)
                }

                val exitCode = process.waitFor()
                // A non-zero exit from unzip counts as failure, even though no exception occurred.
                if (exitCode != 0) {
                    println("Unzip failed with exit code: $exitCode")
                    ret = true
                }
            } catch (e: Exception) {
                println("Error during unzip operation: ${e.message}")
                ret = true
            }
            return ret
        }

        fun unzip(zipFilePath: String, destDir: String): Boolean {
            // Picks the tool by isMac, so checkOperatingSystem must have run first.
            return if (isMac) {
                unzipMacos(zipFilePath, destDir)
            } else {
                unzipWindowsLinux(zipFilePath, destDir)
            }
        }

        /**
         * Starts the command with this process's standard streams, then shuts down JavaFX and the
         * JVM without waiting for the child. If starting fails, it only prints and returns, so the
         * caller keeps running.
         */
        fun launchAppAndExitEx(vararg command: String) {
            try {
                ProcessBuilder(*command)
                    .inheritIO()
                    .start()

                println("\r\n***** Exiting...\r\n\r\n")

                Platform.exit()
                exitProcess(0)
            } catch (e: Exception) {
                println("Error launching application: ${e.message}" + "\r\n")
            }
        }

        fun launchAppAndExit(exeName: String, args: Array<String>, path: String) {
            val argsString = args.joinToString(" ")
            // spaces are encoded so the path travels as a single argument
            val pathWithNBSP = path.replace(" ", "&nbsp")

            // The printed line shows the unencoded path, while the command itself carries the
            // encoded one. On macOS, open starts the .app bundle, and everything after --args is
            // handed to the program.
            if (isMac) {
                println("Launching application: [open $path/$exeName --args $argsString path=\"$path\"]")

                val commands = arrayOf("open", "$path/$exeName", "--args", *args, "path=\"$pathWithNBSP\"")
                launchAppAndExitEx(*commands)
            } else if (isWindows) {
                // Forward slashes become backslashes in the folder and executable name, e.g.
                // "DorratroConfig/DorratroConfig.exe" becomes "DorratroConfig\DorratroConfig.exe".
                val pathWithBackslashes = path.replace("/", "\\")
                val pathWithNBSPWithBackslashes = pathWithNBSP.replace("/", "\\")
                val exeNameWithBackslashes = exeName.replace("/", "\\")

                println("Launching application: [$pathWithBackslashes\\$exeNameWithBackslashes $argsString path=\"$pathWithBackslashes\"]")

                val commands = arrayOf("$pathWithBackslashes\\$exeNameWithBackslashes", *args, "path=\"$pathWithNBSPWithBackslashes\"")
                launchAppAndExitEx(*commands)
            } else {
                println("Launching application: [$path/$exeName $argsString path=\"$path\"]")

                val commands = arrayOf("$path/$exeName", *args, "path=\"$pathWithNBSP\"")
                launchAppAndExitEx(*commands)
            }
        }

        /**
         * The name is relative to an install folder. On Windows it includes the inner
         * DorratroConfig folder, on macOS it is the bundle directory, and the answer depends on
         * the flags being set.
         */
        fun getExeName(): String {
            return if (isMac) {
                "DorratroConfig.app"
            } else if (isWindows) {
                "DorratroConfig/DorratroConfig.exe"
            } else {
                "DorratroConfig"
            }
        }

        /**
         * Disables external entities and external DTD loading before parsing, then returns the
         * text of the first app-version element. A missing file, a parse error, an unsupported
         * feature or a missing element all give null through runCatching.
         */
        fun getJPackageAppVersion(filePath: String): String? {
            return runCatching {
                val factory = DocumentBuilderFactory.newInstance()
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
                factory.isExpandEntityReferences = false
                val builder = factory.newDocumentBuilder()
                val document = builder.parse(File(filePath))

                val versionElement = document.getElementsByTagName("app-version").item(0)

                versionElement?.textContent
            }.getOrNull()
        }

        /**
         * Runs three checks in order: finishing an update when started from an "update" folder,
         * launching a pending update from the home update folder, and deferring to a newer
         * installed copy. Any successful launch ends the process, so later steps run only when no
         * launch happened or a launch failed to start.
         */
        @OptIn(ExperimentalPathApi::class)
        @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
        fun lookForNewerVersion(originalArgs: Array<String>) {
            println("***** Checking for newer version...")

            val exeName = getExeName()

            // Read before selectUserHomeDirectory below overwrites user.dir. Reading it afterwards
            // would always give the home folder.
            var pathCurDir = System.getProperty("user.dir") ?: ""
            // When several path= arguments are present, the last non-empty one wins.
            originalArgs.forEach { argVal ->
                if (argVal.startsWith("path=")) {
                    val newVal = argVal.substringAfter("path=")
                    if (newVal.isNotEmpty()) {
                        // Undoes the encoding done in launchAppAndExit: the surrounding quotes are
                        // dropped and each "&nbsp" turns back into a space.
                        pathCurDir = newVal.replace("\"", "").replace("&nbsp", " ")
                        println("Path found on command line: $argVal")
                    }
                }
            }

            // Strips every path= argument so that each relaunch carries exactly one fresh path=
            // argument.
            val modifiedArgs = removePathFromArgs(originalArgs)

            // Splits the path into its name elements without the root, e.g. "/home/u/DorratroConfig"
            // gives [home, u, DorratroConfig]; the checks below compare these names rather than whole
            // path strings.
            val pathCurDirArr = Paths.get(pathCurDir).map { it.toString() }
            println("pathCurDir................: $pathCurDirArr\r\n")

            val pathDorratroConfigDir = selectUserHomeDirectory(true)
            val pathDorratroConfigDirArr = Paths.get(pathDorratroConfigDir).map { it.toString() }
            println("pathDorratroConfigDir........: $pathDorratroConfigDirArr\r\n")

            // First check: the running folder is named "update". If an executable is there, the
            // installed copy in the home folder is removed and replaced with it, then the zips are
            // removed and the home copy is started.
            if ((pathCurDirArr.isNotEmpty()) && (pathCurDirArr.last() == "update")) {
                if (File("$pathCurDir/$exeName").exists()) {
                    println("***** Delete old file")
                    if (isWindows) {
                        // On Windows the executable sits inside a DorratroConfig folder, so the whole
                        // folder is removed and copied rather than a single file.
                        val dest = "$pathDorratroConfigDir\\DorratroConfig"
                        val destPath = Paths.get(dest)
                        if (Files.exists(destPath)) {
                            destPath.deleteRecursively()
                            println("Deleted: $dest\r\n")
                        } else {
                            println("Not found: $dest\r\n")
                        }
                    } else {
                        println("$pathDorratroConfigDir/$exeName\r\n")
                        // On macOS this removes the whole .app bundle directory; on Linux it
                        // removes the single executable. The Boolean result is ignored.
                        File("$pathDorratroConfigDir/$exeName").deleteRecursively()
                    }

                    println("***** Copy")

                    val source: String
                    val dest: String
                    if (isWindows) {
                        source = "$pathCurDir\\DorratroConfig"
                        dest = "$pathDorratroConfigDir\\DorratroConfig"
                    } else {
                        source = "$pathCurDir/$exeName"
                        dest = "$pathDorratroConfigDir/$exeName"
                    }

                    println("From: $source")
                    println("To..: $dest")

                    val sourcePath = Paths.get(source)
                    val targetPath = Paths.get(dest)

                    // overwrite replaces files that remain at the target, and followLinks = false
                    // copies symbolic links as links instead of their targets.
                    sourcePath.copyToRecursively(
                        target = targetPath,
                        followLinks = false,
                        overwrite = true
                    )
                    println()
                }

                println("***** Deleting zip file(s)")
                val zipPath = Paths.get(pathCurDir)
                // Only the top level of the running folder is searched. Each failed deletion is
                // printed and skipped, so one locked zip does not stop the relaunch.
                val files = zipPath.listDirectoryEntries("*.zip")
                files.forEach { file ->
                    try {
                        Files.delete(file)
                        println("Deleted: ${file.fileName}")
                    } catch (e: Exception) {
                        println("Failed to delete ${file.fileName}: ${e.message}")
                    }
                }
                launchAppAndExit(exeName, modifiedArgs, pathDorratroConfigDir)
            }

            // Second check: a home update folder that still holds a zip means a build is waiting,
            // so that build is started. Without a zip, the folder is treated as already applied
            // and removed.
            val updateFolder = "$pathDorratroConfigDir/update"
            val file = File(updateFolder)
            if (file.exists()) {
                println("***** Directory update found (\"$updateFolder\")")
                if (Paths.get(updateFolder).listDirectoryEntries("*.zip").isNotEmpty()) {
                    println("Zip file found. Execute the newer app version.")
                    launchAppAndExit(exeName, modifiedArgs, updateFolder)
                } else {
                    println("Zip file not found. Newer app version already copied. Deleting the update directory.")
                    file.deleteRecursively()
                }

                println()
            }

            var runFolder = ""
            var runParentFolder = ""
            // Third check: it needs at least two path names, and otherwise both names stay empty
            // and the check below always reports a non-official location. For example, with home
            // folder /home/u/DorratroConfig, running from /opt/u/DorratroConfig passes because
            // only the last two names are compared.
            if ((pathCurDirArr.isNotEmpty()) && (pathCurDirArr.size >= 2)) {
                runFolder = pathCurDirArr.last()
                runParentFolder =  pathCurDirArr[pathCurDirArr.lastIndex - 1]
            }
            // The official location is a folder named DorratroConfig whose parent has the same name
            // as the parent of the home DorratroConfig directory.
            if ((runFolder != "DorratroConfig") || (runParentFolder != pathDorratroConfigDirArr[pathDorratroConfigDirArr.lastIndex - 1])) {
                println("***** Not running from the official directory")
                // A path of length 0 or 1, such as "" or "/", prints the executable name alone.
                if (pathCurDir.length > 1) {
                    if (isWindows) {
                        println("Running from: $pathCurDir\\$exeName")
                    } else {
                        println("Running from: $pathCurDir/$exeName")
                    }
                } else {
                    println("Running from: $exeName")
                }
                // Skipped unless an installed copy exists in the home folder.
                if (Files.exists(Paths.get("$pathDorratroConfigDir/$exeName"))) {
                    val xmlPath: String
                    if (isWindows) {
                        xmlPath = "$pathDorratroConfigDir\\DorratroConfig\\app\\.jpackage.xml"
                    } else {
                        xmlPath = "$pathDorratroConfigDir/$exeName/Contents/app/.jpackage.xml"
                    }
                    // A missing file or element gives "", which versionStringToInt turns into 0,
                    // so no relaunch happens. A version part that is not numeric throws out of
                    // this method.
                    val version = getJPackageAppVersion(xmlPath) ?: ""
                    val jpackageVersion = versionStringToInt(version)

                    val curVersion = Func.getFullVersion()

                    println("jpackage version extracted from \"$xmlPath\"")
                    println("current version.: $curVersion")
                    println("jpackage version: $jpackageVersion")

                    // Only a strictly higher number relaunches. For example, installed "2.1.0"
                    // gives 20100, which beats a current 20005, while equal versions keep the
                    // current process running.
                    if (jpackageVersion > curVersion) {
                        println("Newer version installed in \"$pathDorratroConfigDir\" - executing it")
                        launchAppAndExit(exeName, modifiedArgs, pathDorratroConfigDir)
                    } else {
                        println("The current app is up to date - continue normal execution")
                    }
                }
                println()
            }
        }
    }
}
