/*
 * Checks a remote FTPS directory for the newest release whose name matches this build's package
 * suffix, and records what it found in AppCfg. When asked, it also downloads that release and
 * unzips it into an "update" folder under the user home directory. The caller passes the client,
 * the resource bundle and the download flag through the three-argument start, which stores them
 * before the thread begins; run then works on the background thread. Every change to the FTP
 * window controls is posted with Platform.runLater, since JavaFX nodes must be touched on the
 * application thread. After the session ends, the connection is closed, refresh is re-enabled and
 * an empty update folder is removed.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main.Companion.ctrlFtp
import br.com.dorratro.vetticonfig.Main.Companion.ctrlMain
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func.Companion.calcVerRevBuild
import br.com.dorratro.vetticonfig.util.Func.Companion.currentTimestamp
import br.com.dorratro.vetticonfig.util.Func.Companion.getFullVersion
import br.com.dorratro.vetticonfig.util.Func.Companion.getPackageSuffix
import br.com.dorratro.vetticonfig.util.Func.Companion.selectUserHomeDirectory
import br.com.dorratro.vetticonfig.util.Func.Companion.unzip
import java.io.File
import java.io.FileOutputStream
import java.util.ResourceBundle
import javafx.application.Platform
import javafx.scene.paint.Color
import org.apache.commons.io.output.CountingOutputStream
import org.apache.commons.net.PrintCommandListener
import org.apache.commons.net.ftp.FTP

/**
 * FTP download thread controller.<br></br>
 */
class FtpThread : Thread() {

  /**
   * When true, run downloads the newest file after announcing it; when false, it only reports the
   * version.
   */
  private var flagDownload: Boolean = false
  /**
   * Stays null until the three-argument start sets it. Run does nothing while it is null, so the
   * inherited no-argument start alone does no work.
   */
  private var ftp: SSLSessionReuseFTPSClient? = null
  private lateinit var resourceBundle: ResourceBundle

  /**
   * Assigns the fields before Thread.start, so the new thread sees them set; like any Thread, an
   * instance can be started only once.
   */
  fun start(resourceBundle: ResourceBundle, ftp: SSLSessionReuseFTPSClient, flagDownload: Boolean) {
    this.ftp = ftp
    this.flagDownload = flagDownload
    this.resourceBundle = resourceBundle
    start()
  } // start


  override fun run() {
    if (ftp != null) {
      println("***** FTP thread start\r\n")
      // Created up front because the download stream writes straight into this folder; it is
      // deleted at the end if it is still empty.
      val updatePath = selectUserHomeDirectory() + "/update"
      val updateDir = File(updatePath)
      if (!updateDir.exists()) {
        updateDir.mkdirs()
      }
      // Milliseconds, used alike for the default, connect and socket read timeouts.
      val timeout = 15000
      ftp!!.defaultTimeout = timeout
      ftp!!.connectTimeout = timeout
      ftp!!.addProtocolCommandListener(PrintCommandListener(System.out, true))
      try {
        ftp!!.connect("updates.example")
        ftp!!.login("<FTP_USER>", "<FTP_PASSWORD>")
        // PBSZ 0 followed by PROT P asks the server to protect the data connections as well as the
        // control connection.
        ftp!!.execPBSZ(0)
        ftp!!.execPROT("P")
        ftp!!.enterLocalPassiveMode()
        ftp!!.setFileType(FTP.BINARY_FILE_TYPE)
        ftp!!.changeWorkingDirectory("DorratroConfigExe")
        ftp!!.setSoTimeout(timeout)
        var newVersionName = ""
        var newVersion = 0
        var newVersionSize = 0L
        // Only names are listed; the size is fetched later with one MLST per matching entry. A
        // null listing throws through the !! and ends in the catch below.
        val entries = ftp!!.listNames()!!
        println(String.format("\n***** Number of valid files in directory DorratroConfigExe: %d\n", entries.size))
        val pkgSuffix = getPackageSuffix()

        for (entry in entries) {
          val len = entry.length
          // Accepts names shaped like DorratroConfig_<suffix>_vVV.RR.BB.zip, checking the dots at
          // fixed offsets from the end; for "..._v01.02.03.zip" they sit at len-10, len-7 and
          // len-4.
          if (entry.startsWith("DorratroConfig_" + pkgSuffix + "_v") &&
                  entry[len - 10] == '.' &&
                  entry[len - 7]  == '.' &&
                  entry[len - 4]  == '.' &&
                  entry.endsWith(".zip")
          ) {
            val verTens = entry[len - 12]
            val verUnits = entry[len - 11]
            val revTens = entry[len - 9]
            val revUnits = entry[len - 8]
            val buildTens = entry[len - 6]
            val buildUnits = entry[len - 5]
            // Skips names whose six version positions are not all digits, so digitToInt below
            // cannot throw.
            if (!verTens.isDigit() || !verUnits.isDigit() ||
                !revTens.isDigit() || !revUnits.isDigit() ||
                !buildTens.isDigit() || !buildUnits.isDigit()) continue
            val ver = verTens.digitToInt() * 10 + verUnits.digitToInt()
            val rev = revTens.digitToInt() * 10 + revUnits.digitToInt()
            val build = buildTens.digitToInt() * 10 + buildUnits.digitToInt()
            // Packs the three two-digit fields into one comparable number: v01.02.03 gives 1*10000
            // + 2*100 + 3 = 10203.
            val version = ver * 10000 + rev * 100 + build
            val ftpFile = ftp!!.mlistFile(entry)!!
            val size = ftpFile.size
            val sizeMB = size.toDouble() / (1024 * 1024)
            println(String.format("***** %s => v%02d.%02d.%02d (%d) - size=%d (%.1f MB)\n",
                           entry, ver, rev, build, version, size, sizeMB))
            // The strict comparison keeps the first listed entry when two names carry the same
            // version.
            if (version > newVersion) {
              newVersion = version
              newVersionName = entry
              newVersionSize = size
            }
          } // if entry
        } // for entries

        // Nothing is recorded or shown unless a matching entry with a non-zero version and size
        // was found.
        if (newVersionName.isNotEmpty() && newVersion > 0 && newVersionSize > 0) {
          println()
          AppCfg.setFtpVersion(newVersion)
          AppCfg.setFtpTimestamp(currentTimestamp())
          AppCfg.setFtpFileSize(newVersionSize)
          Platform.runLater {
            ctrlMain.updateFtpVisualComponents()
            val (ver, rev, build) = calcVerRevBuild(newVersion)
            ctrlFtp.labelNewVersion.text =
              String.format("%s %02d.%02d.%02d ", resourceBundle.getString("ftp.new_version"), ver, rev, build)
            // Offers the download only when the remote number exceeds getFullVersion(). An equal
            // or lower number shows the up-to-date caption and disables the button.
            if (newVersion > getFullVersion()) {
              ctrlFtp.labelNewVersion.textFill = Color.web("#0076BB")
              ctrlFtp.labelProgress.textFill = Color.web("#0076BB")
              ctrlFtp.labelProgress.text = String.format("0 / %.1f MB", newVersionSize.toDouble() / (1024 * 1024))
              ctrlFtp.buttonDownload.isDisable = false
            } else {
              ctrlFtp.labelNewVersion.textFill = Color.BLACK
              ctrlFtp.labelProgress.textFill = Color.BLACK
              ctrlFtp.labelProgress.text = resourceBundle.getString("ftp.version_up_to_date")
              ctrlFtp.buttonDownload.isDisable = true
            } // if newer version exists than installed
          } // Platform.runLater { new version and progress label captions, select color and activate or not buttonDownload }
          if (flagDownload) {
            Platform.runLater { ctrlFtp.buttonDownload.isDisable = true }
            // Holds the last percentage posted, so a UI update is queued only when the whole
            // percent changes, not on every buffer write.
            var percentage = 0L
            // Download the latest version
            val out = FileOutputStream("$updatePath/$newVersionName")
            val countingOut: CountingOutputStream = object : CountingOutputStream(out) {
              /**
               * Updates the progress bar and progress label before each write<br></br>
               * @param len the number of bytes about to be written.
               */
              override fun beforeWrite(len: Int) {
                super.beforeWrite(len)
                // count is the number of bytes written before this buffer. With 1048576 bytes
                // expected and 524288 already written, this gives 50.
                val percent = count.toLong() * 100 / newVersionSize
                if (percent == percentage) return
                percentage = percent
                // Progress bar directly manipulated during file download from FTP server
                Platform.runLater {
                  ctrlFtp.progressBar.progress = percent.toDouble() / 100
                  ctrlFtp.labelProgress.text = String.format("%.1f / %.1f MB",
                                                      count.toDouble() / (1024 * 1024),
                                                      newVersionSize.toDouble() / (1024 * 1024))
                } // Platform.runLater
              } // beforeWrite
            } // countingOut
            // RFC 959 RETR command
            var success = ftp!!.retrieveFile(newVersionName, countingOut)
            // True here means the transfer finished. The loop below still waits for the file
            // length on disk to reach the size reported by MLST.
            if (success) {
              println("\n***** Download completed")
              println("Version: $newVersion")
              println("File size: $newVersionSize bytes")
              println("File name: $newVersionName")
              println("Timestamp: ${currentTimestamp()}")
              println()
              // Wait until the file on disk reaches the expected size
              println("***** Check for writing in disk completion")
              // Polls the file length up to ten times, one second apart. When counter reaches
              // zero, the result is set to false and the zip is not extracted.
              var counter = 10
              var sizeInDisk: Long
              do {
                sizeInDisk = File("$updatePath/$newVersionName").length()
                println("Size in disk: $sizeInDisk bytes")
                counter--
                sleep(1000)
              } while (sizeInDisk < newVersionSize && counter > 0)
              println()
              success = if (counter == 0) {
                false
              } else {
                println("***** Unzipping $newVersionName")
                println("To: $updatePath\r\n")
                // The download counts as successful only when unzip returns false.
                !unzip("$updatePath/$newVersionName", updatePath)
              } // if sizeInDisk
            } // download successful
            // Also runs after a failed transfer or a failed disk check, so the error caption
            // appears whenever success is false.
            Platform.runLater {
              if (success) {
                ctrlFtp.progressBar.progress = 1.0
                ctrlFtp.labelProgress.text = String.format("%.1f / %.1f MB",
                                                    newVersionSize.toDouble() / (1024 * 1024),
                                                    newVersionSize.toDouble() / (1024 * 1024))
                ctrlFtp.buttonDownload.text = resourceBundle.getString("ftp.restart")
                ctrlFtp.buttonDownload.isDisable = false
                ctrlFtp.updateDirWritten = updatePath
              } else {
                ctrlFtp.labelProgress.text = resourceBundle.getString("ftp.error")
                ctrlFtp.buttonDownload.isDisable = false
              } // if success
            } // Platform.runLater { if success update buttonDownload, else show error warnings }
          } // if download
        } // if newVersionName.isNotEmpty
        // Reached after the check, with or without a download. An exception anywhere above skips
        // this line and goes to the catch.
        ftp!!.logout()
      } catch (e: Exception) {
        // Disables the version labels, shows the error icon and a red error caption, and keeps the
        // download button disabled.
        Platform.runLater {
          ctrlFtp.labelCurrentVersion.isDisable = true
          ctrlFtp.labelNewVersion.isDisable = true
          ctrlFtp.labelProgress.textFill = Color.RED
          ctrlFtp.imageViewError.isVisible = true
          ctrlFtp.buttonDownload.isDisable = true
          ctrlFtp.labelProgress.text = resourceBundle.getString("ftp.error")
        } // Platform.runLater {  labels updating }
        e.printStackTrace()
      } // try
      try {
        // Runs after both the normal and the failing path. Its own exceptions are swallowed so the
        // UI reset below still happens.
        ftp!!.disconnect()
      } catch (_: Exception) {}
      Platform.runLater {
        ctrlFtp.buttonRefresh.isDisable = false
        ctrlFtp.progressIndicator.isVisible = false
      }
      println("\r\n***** FTP thread end\r\n")
      // Deletes the folder only if it holds nothing, for example when no download was requested.
      if (updateDir.exists() && updateDir.isDirectory) {
        val updateDirContent = updateDir.listFiles()
        if ((updateDirContent != null) && updateDirContent.isEmpty()) updateDir.delete()
      }
    } // if ftp
  } // "this.run()" override method

} // "FtpThread" class
