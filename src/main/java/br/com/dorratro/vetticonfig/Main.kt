/*
 * Starts the JavaFX desktop program: it prepares the console, configuration and communication
 * layers, then builds every window from FXML and shows the main one. All views are loaded from one
 * resource bundle and share one inline font style and one window icon. Each view gets its own
 * hidden Stage. Each stage and controller is published through companion fields so other code can
 * open windows and reach controllers. The order inside start matters: configuration is read before
 * anything that depends on it, the UDP and TCP objects are created only after all views are
 * loaded, and the main stage is shown last. Controllers receive lifecycle callbacks through the
 * stage handlers wired here, namely shown, close-request and resize.
 */
package br.com.dorratro.vetticonfig

import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.application.TcpCom
import br.com.dorratro.vetticonfig.application.UdpCom
import br.com.dorratro.vetticonfig.controller.CtrlAgenda
import br.com.dorratro.vetticonfig.controller.CtrlAlarm
import br.com.dorratro.vetticonfig.controller.CtrlAlertDialog
import br.com.dorratro.vetticonfig.controller.CtrlArmeProg
import br.com.dorratro.vetticonfig.controller.CtrlCalendarList
import br.com.dorratro.vetticonfig.controller.CtrlCentralList
import br.com.dorratro.vetticonfig.controller.CtrlCfgAdvanced
import br.com.dorratro.vetticonfig.controller.CtrlClockSet
import br.com.dorratro.vetticonfig.controller.CtrlConfig
import br.com.dorratro.vetticonfig.controller.CtrlFeriadoList
import br.com.dorratro.vetticonfig.controller.CtrlFtp
import br.com.dorratro.vetticonfig.controller.CtrlLog
import br.com.dorratro.vetticonfig.controller.CtrlMain
import br.com.dorratro.vetticonfig.controller.CtrlPartitions
import br.com.dorratro.vetticonfig.controller.CtrlSuperv
import br.com.dorratro.vetticonfig.controller.CtrlTcpDialog
import br.com.dorratro.vetticonfig.controller.CtrlUser
import br.com.dorratro.vetticonfig.controller.CtrlUserAdd
import br.com.dorratro.vetticonfig.controller.CtrlUserEdit
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.BuildConfig
import br.com.dorratro.vetticonfig.util.Func

import java.awt.Taskbar
import java.util.Locale
import java.util.ResourceBundle

import javafx.application.Application
import javafx.beans.value.ObservableValue
import javafx.fxml.FXMLLoader
import javafx.scene.Parent
import javafx.scene.Scene
import javafx.scene.image.Image
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.stage.StageStyle
import javafx.stage.WindowEvent

import javax.swing.ImageIcon

/**
 * JavaFX creates this Application subclass and calls start on the FX Application thread with the
 * primary stage.
 */
class Main : Application() {
    /**
     * These lateinit fields act as global access points. Reading one before start assigns it
     * throws UninitializedPropertyAccessException, so code that runs early, such as a controller's
     * FXML initialize, may only use fields already assigned at that point.
     */
    companion object {
        /**
         * Assigned near the end of start, after every FXML load, so no controller can reach these
         * two while its view is being loaded.
         */
        lateinit var udpCom: UdpCom
        lateinit var tcpCom: TcpCom
        lateinit var stageMain: Stage
        lateinit var stageConfig: Stage
        lateinit var stageFtp: Stage
        lateinit var stageClockSet: Stage
        lateinit var stageCfgAdvanced: Stage
        lateinit var stageTcpDialog: Stage
        lateinit var stageAlertDialog: Stage
        lateinit var stageCentralList: Stage
        lateinit var stageCalendarList: Stage
        lateinit var stageFeriadoList: Stage
        lateinit var stageUserEdit: Stage
        lateinit var stageUserAdd: Stage
        /**
         * ctrlMain is assigned right after the first load, so every controller loaded later can
         * already read it, while each stage field is set only after its own view's load returns.
         */
        lateinit var ctrlMain: CtrlMain
        lateinit var ctrlConfig: CtrlConfig
        lateinit var ctrlFtp: CtrlFtp
        lateinit var ctrlClockSet: CtrlClockSet
        lateinit var ctrlCfgAdvanced: CtrlCfgAdvanced
        lateinit var ctrlTcpDialog: CtrlTcpDialog
        lateinit var ctrlAlertDialog: CtrlAlertDialog
        lateinit var ctrlCentralList: CtrlCentralList
        lateinit var ctrlCalendarList: CtrlCalendarList
        lateinit var ctrlFeriadoList: CtrlFeriadoList
        lateinit var ctrlUserEdit: CtrlUserEdit
        lateinit var ctrlUserAdd: CtrlUserAdd
        /**
         * start assigns none of the fields from here down, so they stay uninitialized until
         * something else sets them.
         */
        lateinit var ctrlArmeProg: CtrlArmeProg
        lateinit var ctrlUser: CtrlUser
        lateinit var ctrlAgenda: CtrlAgenda
        lateinit var ctrlLog: CtrlLog
        lateinit var ctrlAlarm: CtrlAlarm
        lateinit var ctrlSuperv: CtrlSuperv
        lateinit var ctrlPartitions: CtrlPartitions
    }

    override fun start(primaryStage: Stage) {
        // parameters.raw lists the command-line arguments exactly as given, named and unnamed
        // alike, in order.
        val args: Array<String> = parameters.raw.toTypedArray() ?: Array(1){""}
        // This call comes before the banner println lines, so whatever output destination it sets
        // up also receives the banner.
        Func.redirectConsoleOutputToFile()
        Func.checkOperatingSystem()
        val formattedVersion = BuildConfig.getFormattedVersion()
        println("\r\n")
        println("************** DorratroConfig $formattedVersion **************")
        println("***************************************************\r\n")
        Func.getJavaVersion()
        // This call receives the full argument array, but AppCfg below gets it only after
        // removePathFromArgs has been applied.
        Func.lookForNewerVersion(args)
        // Configuration must be initialized here, before the font, locale and saved window
        // geometry are read further down.
        AppCfg.initObjectAndHandleCommandLineArgs(Func.removePathFromArgs(args))
        Comm.initObject()
        if (Func.isMac) {
            // On macOS the dock icon is set through the AWT Taskbar. checkNotNull throws
            // IllegalStateException if the image resource is missing, which stops start at this
            // point.
            val icon = ImageIcon(checkNotNull(this.javaClass.getResource("/br/com/dorratro/vetticonfig/res/DorratroConfig.png")))
            Taskbar.getTaskbar().iconImage = icon.image
        }
        // Builds one inline CSS string that is later applied to every scene root; for example,
        // size 12 and family Arial give "-fx-font-size: 12; -fx-font-family: 'Arial'".
        val fontStyle = String.format(
            "-fx-font-size: %s; -fx-font-family: '%s'",
            AppCfg.getFontSize(),
            AppCfg.getFontFamily()
        )
        stageMain = primaryStage
        // The locale comes from configuration: language "pt" with region "BR" makes the bundle
        // lookup try strings_pt_BR first, then fall back to less specific variants.
        val rb = ResourceBundle.getBundle(
            "/br/com/dorratro/vetticonfig/res/strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()
        )
        // A single Image instance is shared as the window icon by every stage built below.
        val icon = Image(this.javaClass.getResource("/br/com/dorratro/vetticonfig/res/v.png")?.toString() ?: "")

        // Cria a tela principal
        var loader = FXMLLoader()
        // Giving the loader the bundle lets %key references in the FXML resolve to localized text
        // during load.
        loader.resources = rb
        // A relative path resolves against this class's package, so this loads
        // br/com/dorratro/vetticonfig/view/MainScene.fxml.
        loader.setLocation(this.javaClass.getResource("view/MainScene.fxml"))
        // The main view's root is kept aside and only attached to the primary stage at the end of
        // start.
        val mainRoot = loader.load() as Parent
        // The controller type is inferred from the target field, and the cast fails if the FXML
        // declares a different controller class.
        ctrlMain = loader.getController()

        // Dialogo de configuração
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/Config.fxml"))
        var root = loader.load() as Parent
        ctrlConfig = loader.getController()
        stageConfig = Stage()
        // initModality and initStyle have to be called before the stage is first shown.
        // APPLICATION_MODAL blocks input to every other window of the program while this one is
        // open.
        stageConfig.initModality(Modality.APPLICATION_MODAL)
        stageConfig.initStyle(StageStyle.UTILITY)
        stageConfig.isResizable = false
        stageConfig.icons.add(icon)
        stageConfig.scene = Scene(root)
        // The inline style on the root overrides stylesheet font settings for the whole scene
        // graph below it.
        stageConfig.scene.root.style = fontStyle
        // The onShown handler runs each time the stage is shown, not only the first time, so the
        // controller can refresh its contents on every opening.
        stageConfig.setOnShown { ctrlConfig.shownEvent() }

        // Janela de configuração FTP
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/Ftp.fxml"))
        root = loader.load() as Parent
        ctrlFtp = loader.getController()
        stageFtp = Stage()
        stageFtp.initModality(Modality.APPLICATION_MODAL)
        stageFtp.initStyle(StageStyle.UTILITY)
        stageFtp.isResizable = false
        stageFtp.icons.add(icon)
        stageFtp.scene = Scene(root)
        stageFtp.scene.root.style = fontStyle
        stageFtp.setOnShown { ctrlFtp.shownEvent() }

        // Janela de ajuste de relógio
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/ClockSet.fxml"))
        root = loader.load() as Parent
        ctrlClockSet = loader.getController()
        stageClockSet = Stage()
        stageClockSet.initModality(Modality.APPLICATION_MODAL)
        stageClockSet.initStyle(StageStyle.UTILITY)
        stageClockSet.isResizable = false
        stageClockSet.icons.add(icon)
        stageClockSet.scene = Scene(root)
        stageClockSet.scene.root.style = fontStyle
        stageClockSet.setOnShown { ctrlClockSet.shownEvent() }

        // Janela de configuração avançada
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/CfgAdvanced.fxml"))
        root = loader.load() as Parent
        ctrlCfgAdvanced = loader.getController()
        stageCfgAdvanced = Stage()
        // Unlike the other dialogs, this one is WINDOW_MODAL, which blocks input only to its owner
        // window hierarchy.
        stageCfgAdvanced.initModality(Modality.WINDOW_MODAL)
        stageCfgAdvanced.initStyle(StageStyle.UTILITY)
        stageCfgAdvanced.isResizable = false
        stageCfgAdvanced.icons.add(icon)
        stageCfgAdvanced.scene = Scene(root)
        stageCfgAdvanced.scene.root.style = fontStyle
        stageCfgAdvanced.setOnShown { ctrlCfgAdvanced.shownEvent() }
        // Closing through the window decoration notifies the controller before the stage hides.
        stageCfgAdvanced.setOnCloseRequest { ctrlCfgAdvanced.closeEvent() }

        // TCP dialog box
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/TcpDialog.fxml"))
        root = loader.load() as Parent
        ctrlTcpDialog = loader.getController()
        stageTcpDialog = Stage()
        stageTcpDialog.initModality(Modality.APPLICATION_MODAL)
        stageTcpDialog.initStyle(StageStyle.UTILITY)
        stageTcpDialog.isResizable = false
        stageTcpDialog.icons.add(icon)
        stageTcpDialog.scene = Scene(root)
        stageTcpDialog.scene.root.style = fontStyle
        stageTcpDialog.setOnShown { ctrlTcpDialog.shownEvent() }

        // Dialog caixa de alerta
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/AlertDialog.fxml"))
        root = loader.load() as Parent
        ctrlAlertDialog = loader.getController()
        stageAlertDialog = Stage()
        stageAlertDialog.initModality(Modality.APPLICATION_MODAL)
        stageAlertDialog.initStyle(StageStyle.UTILITY)
        // This is the only secondary stage given a fixed title here.
        stageAlertDialog.title = "DorratroConfig"
        stageAlertDialog.isResizable = false
        stageAlertDialog.icons.add(icon)
        stageAlertDialog.scene = Scene(root)
        stageAlertDialog.scene.root.style = fontStyle
        stageAlertDialog.setOnShown { ctrlAlertDialog.shownEvent() }

        // Janela de listagem de centrais
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/CentralList.fxml"))
        root = loader.load() as Parent
        ctrlCentralList = loader.getController()
        stageCentralList = Stage()
        stageCentralList.initModality(Modality.APPLICATION_MODAL)
        // The list and user windows use DECORATED, stay resizable and have a minimum size of 600
        // by 400.
        stageCentralList.initStyle(StageStyle.DECORATED)
        stageCentralList.icons.add(icon)
        stageCentralList.scene = Scene(root)
        stageCentralList.scene.root.style = fontStyle
        stageCentralList.minWidth = 600.0
        stageCentralList.minHeight = 400.0
        // Position and size are restored from the values AppCfg returns for this window.
        stageCentralList.x = AppCfg.getCentralListLeft()
        stageCentralList.y = AppCfg.getCentralListTop()
        stageCentralList.width = AppCfg.getCentralListWidth()
        stageCentralList.height = AppCfg.getCentralListHeight()
        stageCentralList.setOnShown { ctrlCentralList.shownEvent() }
        // Of the list windows, only this one forwards its close request to the controller.
        stageCentralList.setOnCloseRequest { ctrlCentralList.closeEvent()}

        // Janela de listagem de calendário
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/CalendarList.fxml"))
        root = loader.load() as Parent
        ctrlCalendarList = loader.getController()
        stageCalendarList = Stage()
        stageCalendarList.initModality(Modality.APPLICATION_MODAL)
        stageCalendarList.initStyle(StageStyle.DECORATED)
        stageCalendarList.icons.add(icon)
        stageCalendarList.scene = Scene(root)
        stageCalendarList.scene.root.style = fontStyle
        stageCalendarList.minWidth = 600.0
        stageCalendarList.minHeight = 400.0
        stageCalendarList.x = AppCfg.getCalendarListLeft()
        stageCalendarList.y = AppCfg.getCalendarListTop()
        stageCalendarList.width = AppCfg.getCalendarListWidth()
        stageCalendarList.height = AppCfg.getCalendarListHeight()
        stageCalendarList.setOnShown { ctrlCalendarList.shownEvent() }

        // Janela de listagem de feriado
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/FeriadoList.fxml"))
        root = loader.load() as Parent
        ctrlFeriadoList = loader.getController()
        stageFeriadoList = Stage()
        stageFeriadoList.initModality(Modality.APPLICATION_MODAL)
        stageFeriadoList.initStyle(StageStyle.DECORATED)
        stageFeriadoList.icons.add(icon)
        stageFeriadoList.scene = Scene(root)
        stageFeriadoList.scene.root.style = fontStyle
        stageFeriadoList.minWidth = 600.0
        stageFeriadoList.minHeight = 400.0
        stageFeriadoList.x = AppCfg.getFeriadoListLeft()
        stageFeriadoList.y = AppCfg.getFeriadoListTop()
        stageFeriadoList.width = AppCfg.getFeriadoListWidth()
        stageFeriadoList.height = AppCfg.getFeriadoListHeight()
        stageFeriadoList.setOnShown { ctrlFeriadoList.shownEvent() }

        // Janela de edição de usuário
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/UserEdit.fxml"))
        root = loader.load() as Parent
        ctrlUserEdit = loader.getController()
        stageUserEdit = Stage()
        stageUserEdit.initModality(Modality.APPLICATION_MODAL)
        stageUserEdit.initStyle(StageStyle.DECORATED)
        stageUserEdit.icons.add(icon)
        stageUserEdit.scene = Scene(root)
        stageUserEdit.scene.root.style = fontStyle
        stageUserEdit.minWidth = 600.0
        stageUserEdit.minHeight = 400.0
        stageUserEdit.x = AppCfg.getUserEditLeft()
        stageUserEdit.y = AppCfg.getUserEditTop()
        stageUserEdit.width = AppCfg.getUserEditWidth()
        stageUserEdit.height = AppCfg.getUserEditHeight()
        stageUserEdit.setOnShown { ctrlUserEdit.shownEvent() }
        // The WindowEvent is passed on, and a handler that consumes it keeps the window from
        // closing.
        stageUserEdit.setOnCloseRequest { event: WindowEvent ->  ctrlUserEdit.closeEvent(event) }

        // Janela de adição de usuário
        loader = FXMLLoader()
        loader.resources = rb
        loader.setLocation(this.javaClass.getResource("view/UserAdd.fxml"))
        root = loader.load() as Parent
        ctrlUserAdd = loader.getController()
        stageUserAdd = Stage()
        stageUserAdd.initModality(Modality.APPLICATION_MODAL)
        stageUserAdd.initStyle(StageStyle.DECORATED)
        stageUserAdd.icons.add(icon)
        stageUserAdd.scene = Scene(root)
        stageUserAdd.scene.root.style = fontStyle
        stageUserAdd.minWidth = 600.0
        stageUserAdd.minHeight = 400.0
        stageUserAdd.x = AppCfg.getUserAddLeft()
        stageUserAdd.y = AppCfg.getUserAddTop()
        stageUserAdd.width = AppCfg.getUserAddWidth()
        stageUserAdd.height = AppCfg.getUserAddHeight()
        stageUserAdd.setOnShown { ctrlUserAdd.shownEvent() }

        // Inicia a comunicação UDP e TCP
        udpCom = UdpCom()
        udpCom.start()
        tcpCom = TcpCom()
        tcpCom.start()
        // Com tudo pronto, configura a tela principal.
        stageMain.title = "DorratroConfig $formattedVersion"
        stageMain.icons.add(icon)
        stageMain.scene = Scene(mainRoot)
        stageMain.scene.root.style = fontStyle
        // The main stage has the same 600 by 400 minimum size as the list windows.
        stageMain.minWidth = 600.0
        stageMain.minHeight = 400.0
        // The saved geometry is applied before the resize listeners are attached, so these four
        // assignments do not call resizeEvent.
        stageMain.x = AppCfg.getMainLeft()
        stageMain.y = AppCfg.getMainTop()
        stageMain.width = AppCfg.getMainWidth()
        stageMain.height = AppCfg.getMainHeight()
        // The width and height listeners each call resizeEvent on every change, so a resize that
        // changes both dimensions calls it twice.
        stageMain.widthProperty().addListener { obs: ObservableValue<out Number?>, oldVal: Number?, newVal: Number? -> ctrlMain.resizeEvent() }
        stageMain.heightProperty().addListener { obs: ObservableValue<out Number?>, oldVal: Number?, newVal: Number? -> ctrlMain.resizeEvent() }
        stageMain.setOnShown { ctrlMain.shownEvent() }
        stageMain.setOnCloseRequest { ctrlMain.closeEvent() }
        // Only the main stage is shown here. The other stages stay hidden until other code calls
        // show on them.
        stageMain.show()
    }
}
