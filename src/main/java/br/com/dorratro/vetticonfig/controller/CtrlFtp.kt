/*
 * Runs the update window, comparing the running version with the server version and size cached in
 * AppCfg. initialize must run first, because it loads the localized strings and creates the single
 * FTPS client that the other methods use. Refresh and download each start a new FtpThread with
 * that client, the string bundle and a flag saying whether to download. Cancel aborts and
 * disconnects the client, then closes the window. The download button also acts as restart when
 * its text equals the restart string, relaunching with updateDirWritten if it is set.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func
import java.util.Locale
import java.util.ResourceBundle
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.ProgressBar
import javafx.scene.control.ProgressIndicator
import javafx.scene.image.ImageView
import javafx.scene.paint.Color
import javafx.stage.Screen
import kotlin.system.exitProcess

class CtrlFtp {

    @FXML lateinit var imageViewError: ImageView
    @FXML lateinit var buttonDownload: Button
    @FXML lateinit var buttonRefresh: Button
    @FXML lateinit var labelCurrentVersion: Label
    @FXML lateinit var labelNewVersion: Label
    @FXML lateinit var labelProgress: Label
    @FXML lateinit var progressBar: ProgressBar
    @FXML lateinit var progressIndicator: ProgressIndicator

    /**
     * Created once in initialize and passed to every FtpThread, so cancel aborts and disconnects
     * this same instance.
     */
    private lateinit var ftp: SSLSessionReuseFTPSClient
    private lateinit var ftpThread: FtpThread
    /**
     * An empty value makes restart exit without launching anything.
     */
    var updateDirWritten = ""

    private lateinit var resourceBundle: ResourceBundle

    @FXML
    fun initialize() {
        // The locale comes from the language and country stored in AppCfg.
        resourceBundle = ResourceBundle.getBundle(
            "/br/com/dorratro/vetticonfig/res.strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()
        )
        ftp = SSLSessionReuseFTPSClient()
    }

    fun shownEvent() {
        Main.stageFtp.title = resourceBundle.getString("ftp.vetticonfig_update")

        val desktop = Screen.getPrimary().visualBounds
        // The window is centered on the primary screen's visual bounds; for example, a 1920-wide
        // screen and a 600-wide stage give x = 660.
        Main.stageFtp.x = (desktop.width - Main.stageFtp.width) / 2
        Main.stageFtp.y = (desktop.height - Main.stageFtp.height) / 2

        buttonRefresh.isDisable = false
        buttonDownload.isDisable = true
        imageViewError.isVisible = false
        progressIndicator.isVisible = false
        labelNewVersion.isDisable = false
        labelNewVersion.textFill = Color.BLACK
        labelCurrentVersion.isDisable = false
        labelProgress.textFill = Color.BLACK
        progressBar.progress = 0.0

        // versão e tamanho da atualização disponível no servidor
        val ftpVersion = AppCfg.getFtpVersion()
        val ftpFileSize = AppCfg.getFtpFileSize()
        val currentVersion = Func.getFullVersion()
        // The version is split into three parts, each shown as two padded digits, so parts 1, 2
        // and 3 display as "01.02.03".
        val (verMaj, verMen, build) = Func.calcVerRevBuild(currentVersion)
        labelCurrentVersion.text = "%s %02d.%02d.%02d ".format(
            resourceBundle.getString("ftp.current_version"), verMaj, verMen, build)

        // A zero or negative version or size counts as no server information, so only the caption
        // is shown and the progress text is left empty.
        if (ftpVersion > 0 && ftpFileSize > 0) {
            // verifica versão da atualização
            val (ftpVerMaj, ftpVerMen, ftpBuild) = Func.calcVerRevBuild(ftpVersion)
            labelNewVersion.text = "%s %02d.%02d.%02d ".format(
                resourceBundle.getString("ftp.new_version"), ftpVerMaj, ftpVerMen, ftpBuild
            )

            // Download is enabled only when the server version number is strictly greater than the
            // running one.
            if (ftpVersion > currentVersion) {
                labelNewVersion.textFill = Color.web("#0076BB")
                labelProgress.textFill = Color.web("#0076BB")
                // Converts bytes to megabytes; for example, 5242880 bytes shows "0 / 5.0 MB".
                labelProgress.text = "0 / %.1f MB".format((ftpFileSize).toDouble() / (1024 * 1024))
                buttonDownload.isDisable = false
            }
            else labelProgress.text = resourceBundle.getString("ftp.version_up_to_date")
        }
        else {
            labelNewVersion.text = resourceBundle.getString("ftp.new_version")
            labelProgress.text = ""
        }
        // Resetting the text matters because actionButtonDownload treats the button as restart
        // whenever its text equals the restart string.
        buttonDownload.text = resourceBundle.getString("ftp.download")
    }

    fun lookForNewVersion(flagDownload: Boolean) {
        // Each call creates a new thread; refresh passes false and download passes true.
        ftpThread = FtpThread()
        ftpThread.start(resourceBundle, ftp, flagDownload)
    }

    // --- Botão Atualizar ---
    @FXML
    fun actionButtonRefresh() {
        buttonRefresh.isDisable = true
        buttonDownload.isDisable = true
        imageViewError.isVisible = false
        progressIndicator.isVisible = true
        labelNewVersion.text = ""
        labelNewVersion.isDisable = false
        labelCurrentVersion.isDisable = false
        labelProgress.text = ""
        labelProgress.textFill = Color.BLACK
        progressBar.progress = 0.0

        lookForNewVersion(false)
    }

    // --- Botão Cancelar ---
    @FXML
    fun actionButtonCancel() {

        // Interrompe transferência
        try {
            // Errors are ignored, for example when nothing is connected, so the window still
            // closes.
            ftp.abort()
            ftp.disconnect()
        } catch (ex: Exception) {
            // não faz nada
        }
        Main.stageFtp.close()
    }


    // --- Botão Baixar --- (ou Reiniciar)
    @FXML
    fun actionButtonDownload() {

        // Instala atualização baixada, reinicia o aplicativo
        if (buttonDownload.text == resourceBundle.getString("ftp.restart")) {
            // Because the check compares displayed text, it depends on the same localized restart
            // string.
            if (updateDirWritten.isNotEmpty())
                Func.launchAppAndExit(Func.getExeName(), arrayOf(), updateDirWritten)
            // The process exits whether or not a relaunch was started.
            exitProcess(0)
        }
        else {
            buttonRefresh.isDisable = true
            buttonDownload.isDisable = true
            lookForNewVersion(true)
        }
    }

}
