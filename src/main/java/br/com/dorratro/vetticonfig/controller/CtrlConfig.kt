package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.util.AppCfg
import java.net.URL
import java.util.Locale
import java.util.ResourceBundle
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.paint.Color
import javafx.stage.Screen
import org.controlsfx.dialog.FontSelectorDialog

class CtrlConfig : Initializable {
    @FXML
    lateinit var editTimeoutUdp: TextField

    @FXML
    lateinit var editTimeoutTcp: TextField

    @FXML
    lateinit var labelLogFileName: Label

    @FXML
    lateinit var editLogFileName: TextField

    @FXML
    lateinit var checkBoxLimit128: CheckBox

    @FXML
    lateinit var lblStatus: Label

    @FXML
    lateinit var btnOk: Button

    @FXML
    lateinit var btnCancel: Button

    @FXML
    lateinit var titledPaneLanguage: TitledPane

    @FXML
    lateinit var buttonPt: Button

    @FXML
    lateinit var buttonEs: Button

    @FXML
    lateinit var buttonEn: Button

    // flag que informa se foi feito o posicionamento da janela pela primeira vez,
    // a ideia é centralizar a janela na abertura
    private var flagFirstTime: Boolean = false
    /**
     * Bundle handed in by the FXML loader. Unlike the temporary bundles built from localI18n, it
     * doesn't follow language picks made in this window.
     */
    private lateinit var resourceBundle: ResourceBundle

    // cópia local para permitir revert
    // em caso do correpondente botão [cancelar] seja pressionado
    private var localI18n = ""
    private var localFontFamily = ""
    private var localFontSize = ""


    override fun initialize(url: URL?, resources: ResourceBundle) {
        resourceBundle = resources

        // Validation runs when a field loses focus, not on each keystroke.
        editTimeoutUdp.focusedProperty().addListener { _, _, newValue ->
            if (!newValue) {
                checkAllParameters()
            }
        }
        editTimeoutTcp.focusedProperty().addListener { _, _, newValue ->
            if (!newValue) {
                checkAllParameters()
            }
        }
        editLogFileName.focusedProperty().addListener { _, _, newValue ->
            if (!newValue) {
                checkAllParameters()
            }
        }
    }

    /**
     * Must run every time the window is shown. It reloads the local copies and fields from AppCfg,
     * which discards anything left over from a cancelled session.
     */
    fun shownEvent() {
        // guarda cópia local, para implementar o [cancel]
        localI18n = AppCfg.getI18n()
        localFontFamily = AppCfg.getFontFamily()
        localFontSize = AppCfg.getFontSize()

        // atualiza os widgets conforme o idioma requisitado
        updateWidgets()

        // seta a string do titulo da janela
        Main.stageConfig.title = resourceBundle.getString("configuracao_do_vetticonfig")

        // pega o botão adequado de acordo com o idioma
        when (localI18n) {
            "pt_BR" -> buttonPt.requestFocus()
            "es_ES" -> buttonEs.requestFocus()
            "en_US" -> buttonEn.requestFocus()
            else -> btnCancel.requestFocus()
        }

        // ao ser chamado pela 1a vez, vamos centralizar a janela;
        // guarda flag dizendo que já fez o posicionamento
        if (!flagFirstTime) {
            // procura o monitor primario
            val primaryScreenBounds = Screen.getPrimary().visualBounds

            // calcula rapidamente o posicionamento
            val x: Double = (primaryScreenBounds.width - Main.stageConfig.width) / 2
            // Centres on the primary screen's visual bounds. For example, bounds 1920x1040 and a
            // 600x400 stage give x=660, y=320.
            val y: Double = (primaryScreenBounds.height - Main.stageConfig.height) / 2

            // posiciona a janela
            Main.stageConfig.x = x
            Main.stageConfig.y = y

            // marca o flag
            flagFirstTime = true
        }

        // atualiza o conteúdo da janela
        editTimeoutUdp.text = AppCfg.getTimeoutUdpAsString()
        editTimeoutTcp.text = AppCfg.getTimeoutTcpAsString()
        editLogFileName.text = AppCfg.getLogFileName()
        checkBoxLimit128.isSelected = AppCfg.getConfigLimit128()

        // não mostra as mensagens de status
        lblStatus.text = ""
        lblStatus.textFill = Color.BLACK

        // atualiza os estados dos controles
        checkAllParameters()
    }

    @FXML
    fun actionBtnCancel() {
        // Nothing is written here. The local copies are dropped and reloaded by shownEvent on the
        // next show.
        Main.stageConfig.close()
    }

    @FXML
    fun actionBtnOk() {
        // confere todos os parametros novamente e já fecha o stage
        if (checkAllParameters()) {

            // cópia dos valores anteriores para confirmar se houve modificação
            val firstI18n = AppCfg.getI18n()
            val firstFontFamily = AppCfg.getFontFamily()
            val firstFontSize = AppCfg.getFontSize()

            // modifica os campos no [AppCfg]
            AppCfg.setTimeoutUdp(editTimeoutUdp.text)
            AppCfg.setTimeoutTcp(editTimeoutTcp.text)
            AppCfg.setLogFileName(editLogFileName.text)
            AppCfg.setConfigLimit128(checkBoxLimit128.isSelected)
            AppCfg.setI18n(localI18n)
            AppCfg.setFontFamily(localFontFamily)
            AppCfg.setFontSize(localFontSize)

            // grava imediatamente as propriedades
            AppCfg.writeProperties()

            // detecta se houve modificação de idioma, fonte
            if (localI18n != firstI18n ||
                    localFontFamily != firstFontFamily ||
                    localFontSize != firstFontSize) {
                // A language or font change ends the process with status 123 instead of closing
                // the window. The settings were already written above, so nothing is lost.
                System.exit(123)
            }
            else {
                // roda normalmente
                Main.stageConfig.close()
            }
        }
    }

    /**
     * Confere todos os parametros e habilita ou desabilita o botão [ok]
     * e escreve as mensagens de status, validando e indicando ao usuário qualquer
     * condição ambigua ou errada
     * @return true se tudo ok, false se algum erro
     */
    private fun checkAllParameters(): Boolean {
        // pega uma cópia do [resourceBundle] para fazer a checagem em função
        // do idioma selecionado localmente, [localI18n]
        val locale = Locale.Builder().setLanguage(localI18n.substring(0, 2)).setRegion(localI18n.substring(3, 5)).build()
        // The bundle is rebuilt from localI18n on each call, so status messages follow a language
        // picked here but not yet saved.
        val fileLoc = "/br/com/dorratro/vetticonfig/res.strings"
        val tmpResourceBundle: ResourceBundle = ResourceBundle.getBundle(fileLoc, locale)

        // mensagens de status, começa tudo ok
        var ok = true

        // sequencia de verificações, a primeira condição errada prevalece
        // e é a única mensagem mostrada
        if (AppCfg.checkTimeoutUdp(editTimeoutUdp.text) == 0) {
            // Only the first failing check sets the message; a zero result from the timeout checks
            // means invalid.
            ok = false
            lblStatus.text = tmpResourceBundle.getString("timeout_udp_deve_ser_um_valor")
            lblStatus.textFill = Color.RED
        }
        else if (AppCfg.checkTimeoutTcp(editTimeoutTcp.text) == 0) {
            ok = false
            lblStatus.text = tmpResourceBundle.getString("timeout_tcp_deve_ser_um_valor")
            lblStatus.textFill = Color.RED
        }
        else if (AppCfg.checkString(editLogFileName.text) == null) {
            ok = false
            lblStatus.text = tmpResourceBundle.getString("nome_do_arquivo_de_log_invalido")
            lblStatus.textFill = Color.RED
        }
        else {
            lblStatus.text = ""
            lblStatus.textFill = Color.BLACK
        }

        // inverte o [ok] e habilita ou desabilita o botão [ok]
        btnOk.isDisable = !ok

        return ok
    }

    /**
     * Requires localI18n in the form ll_RR. For example, "es_ES" gives language "es" and region
     * "ES". A value shorter than five characters makes substring throw.
     */
    fun updateWidgets() {
        // constrói o [Locale] de acordo com o idioma selecionado localmente,
        // usando o [localI18n] como base, [en_US] por exemplo,
        // ou [pt_BR] ou [es_ES]
        val locale = Locale.Builder().setLanguage(localI18n.substring(0, 2)).setRegion(localI18n.substring(3, 5)).build()
        // o caminho no [getBundle] é feito apontando para o nome sem a extensão
        // que será procurada conforme o idioma, [locale].
        val fileLoc = "/br/com/dorratro/vetticonfig/res.strings"
        val tmpResourceBundle: ResourceBundle = ResourceBundle.getBundle(fileLoc, locale)

        // seta a fonte na cena chamada a partir do [rootProperty][Main.stageConfig.scene.root]
        val fontSpecs = String.format("-fx-font-size: %s; -fx-font-family: '%s'", localFontSize, localFontFamily)
        // The style set on the root cascades to every child control. For example, size "12.0" and
        // family "System" give "-fx-font-size: 12.0; -fx-font-family: 'System'".
        Main.stageConfig.scene.root.style = fontSpecs

        // seta a string do titulo da janela, conforme o idioma
        Main.stageConfig.title = tmpResourceBundle.getString("configuracao_do_vetticonfig")
        // seta cada componente na janela
        labelLogFileName.text = tmpResourceBundle.getString("arquivo_de_log")
        checkBoxLimit128.text = tmpResourceBundle.getString("config.servidor_limitado_128_bytes")
        titledPaneLanguage.text = tmpResourceBundle.getString("idioma")
        buttonPt.text = tmpResourceBundle.getString("portuguese")
        buttonEs.text = tmpResourceBundle.getString("spanish")
        buttonEn.text = tmpResourceBundle.getString("english")

        // muda de [ok] para [reiniciar] se houver mudanças, o idioma, a fonte...)
        if (localI18n != AppCfg.getI18n() ||
            (localFontFamily != AppCfg.getFontFamily()) ||
            (localFontSize != AppCfg.getFontSize())) {
            btnOk.text = tmpResourceBundle.getString("reiniciar")
        }
        else {
            btnOk.text = tmpResourceBundle.getString("ok")
        }
        btnCancel.text = tmpResourceBundle.getString("cancelar")

        // refaz os parametros
        checkAllParameters()
    }

    @FXML
    fun actionButtonPt() {
        // Only the local copy changes; it is persisted only when OK is pressed.
        localI18n = "pt_BR"
        updateWidgets()
    }

    @FXML
    fun actionButtonEs() {
        localI18n = "es_ES"
        updateWidgets()
    }

    @FXML
    fun actionButtonEn() {
        localI18n = "en_US"
        updateWidgets()
    }

    // botão que invoca a janela de seleção da fonte
    @FXML
    fun actionButtonFont() {
        val dialog = FontSelectorDialog(null)
        dialog.show()
        // show() doesn't block, so the result is read when the dialog closes.
        dialog.setOnCloseRequest {
            // The result is null when no font was chosen, which leaves the local font unchanged.
            if (dialog.result != null) {
                println(dialog.getResult())
                localFontFamily = dialog.getResult().family
                // Font.size is a Double, so this stores text such as "12.0".
                localFontSize = dialog.getResult().size.toString()
                updateWidgets()
            }
        }

    }
}
