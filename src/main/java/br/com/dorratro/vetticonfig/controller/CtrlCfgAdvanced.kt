/*
 * Drives a JavaFX dialog that reads and writes up to three device parameters through Comm and
 * shows them in checkboxes, a text field and radio buttons. readAll and actionButtonWrite each
 * send one command and start a Timer that polls with "CMD <cmdResp>" until handleMsg gets a final
 * reply or the retries run out. handleMsg decodes the reply's hex payload and updates the controls
 * on the FX thread. It then sends the command for the next parameter in the order 33, 35, 23, as
 * far as the flags set by readAll allow, and restarts the timer at each step. deviceData must be
 * called before the stage is shown, since shownEvent and every command use regData.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.DevType
import br.com.dorratro.vetticonfig.util.Func
import br.com.dorratro.vetticonfig.util.RegData
import java.util.Locale
import java.util.ResourceBundle
import java.util.Timer
import java.util.TimerTask
import javafx.application.Platform
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.geometry.Rectangle2D
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.ProgressBar
import javafx.scene.control.RadioButton
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.paint.Color
import javafx.stage.Screen

class CtrlCfgAdvanced {
    /**
     * One bit per special-action checkbox, packed into the value of parameter 35: handleMsg ORs
     * the selected boxes into it when writing and tests each bit when reading. For example,
     * ArmarPulso and DispararLigar selected give 0b001 or 0b100 = 5; the nine bits keep the value
     * within 0..511.
     */
    private val APP_SIRENE_SEM_FIO_MASK_ARMAR_PULSO: Int                = 0b00000001
    private val APP_SIRENE_SEM_FIO_MASK_DESARMAR_PULSO: Int             = 0b00000010
    private val APP_SIRENE_SEM_FIO_MASK_DISPARAR_LIGAR: Int             = 0b00000100
    private val APP_SIRENE_SEM_FIO_MASK_DISPARAR_DESLIGAR: Int          = 0b00001000
    private val APP_SIRENE_SEM_FIO_MASK_DISPARAR_LAST_STATE: Int        = 0b00010000
    private val APP_SIRENE_SEM_FIO_MASK_ARMAR_LIGAR: Int                = 0b00100000
    private val APP_SIRENE_SEM_FIO_MASK_ARMAR_DESLIGAR: Int             = 0b01000000
    private val APP_SIRENE_SEM_FIO_MASK_DESARMAR_LIGAR: Int             = 0b10000000
    private val APP_SIRENE_SEM_FIO_MASK_DESARMAR_DESLIGAR: Int          = 0b100000000

    @FXML lateinit var labelStatus: Label
    @FXML lateinit var progressBar: ProgressBar

    @FXML lateinit var  titledPaneRepetidorRf: TitledPane
    @FXML lateinit var  checkBoxRepetidorRf: CheckBox

    @FXML lateinit var  titledPaneAcoesEspeciais: TitledPane
    @FXML lateinit var  checkBoxArmarPulso: CheckBox
    @FXML lateinit var  checkBoxArmarLigar: CheckBox
    @FXML lateinit var  checkBoxArmarDesligar: CheckBox
    @FXML lateinit var  checkBoxDesarmarPulso: CheckBox
    @FXML lateinit var  checkBoxDesarmarLigar: CheckBox
    @FXML lateinit var  checkBoxDesarmarDesligar: CheckBox
    @FXML lateinit var  checkBoxDispararLigar: CheckBox
    @FXML lateinit var  checkBoxDispararDesligar: CheckBox
    @FXML lateinit var  checkBoxDispararLastState: CheckBox

    @FXML lateinit var titledPaneTempoPulso: TitledPane
    @FXML lateinit var textFieldTempoPulso: TextField
    @FXML lateinit var radioButtonSegundos: RadioButton
    @FXML lateinit var radioButtonMilissegundos: RadioButton

    @FXML lateinit var buttonRead: Button
    @FXML lateinit var buttonWrite: Button

    /**
     * Set on the first shownEvent so the stage is centered only once; later shows leave the window
     * where it is.
     */
    private var flagFirstTime = false
    /**
     * Polls left before the timer gives up; startScheduler sets it to 40 or 10, and scheduledTask
     * counts it down and derives the progress bar from it.
     */
    private var retries = 0
    /**
     * Reply code the timer asks for with "CMD <cmdResp>": 14 after readAll's CMD 13, 16 after the
     * write button's CMD 15. handleMsg's chained commands leave it unchanged, so a whole chain
     * polls with one code.
     */
    private var cmdResp = 0
    /**
     * Replaced by deviceData; readAll uses this default instance only if deviceData was never
     * called.
     */
    private var regData: RegData = RegData()
    /**
     * Each readAll recomputes these three flags from device type and version, and they decide
     * which parameters the chain visits: 33, 35 and 23 respectively.
     */
    private var flagRepeater = false
    private var flagSirene = false
    private var flagPulso = false
    /**
     * Each startScheduler call creates a new one; handleMsg and closeEvent cancel it, and so does
     * scheduledTask when retries reach zero.
     */
    private lateinit var scheduleTimer: Timer
    private lateinit var resourceBundle: ResourceBundle

    @FXML
    fun initialize() {
        // The bundle follows the language and country from AppCfg; every status text in this class
        // comes from it except the conversion-error message.
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())
        // Revalidates on every change, including the text set by readAll and by handleMsg, so the
        // write button's state follows the field.
        textFieldTempoPulso.textProperty().addListener { _, _, _ -> validateTempoPulso() }
    }

    @FXML
    fun actionButtonRead() {
        readAll()
    }

    @FXML
    fun actionButtonWrite() {
        // Both buttons stay disabled until handleMsg accepts a reply or scheduledTask runs out of
        // retries.
        buttonRead.setDisable(true)
        buttonWrite.setDisable(true)
        // Parameter 33 is always written first, as 1 or 0 from the checkbox; handleMsg then writes
        // 35 and 23 in turn from the controls when flagSirene or flagPulso is set.
        val strServerTx = "CMD 15 " + regData.regIdx + " 33 " + if (checkBoxRepetidorRf.isSelected()) "1" else "0"
        Comm.cmd(Comm.Action.TX, strServerTx, Comm.timeout())
        // handleMsg treats reply code 16 as the write chain, so it builds CMD 15 commands instead
        // of CMD 13 ones.
        cmdResp = 16
        labelStatus.setTextFill(Color.BLACK)
        labelStatus.setText(resourceBundle.getString("comunicando"))
        startScheduler()
    }

    @FXML
    fun actionCheckBoxAcoesEspeciais(event: ActionEvent) {
        // Keeps the pairs ArmarLigar/ArmarDesligar, DesarmarLigar/DesarmarDesligar and
        // DispararDesligar/DispararLastState exclusive: selecting one clears its partner, while
        // unselecting changes nothing. The two Pulso boxes and DispararLigar have no partner.
        val cb = event.source as CheckBox
        if (cb.isSelected()) {
            if (cb === checkBoxArmarLigar) checkBoxArmarDesligar.setSelected(false)
            else if (cb === checkBoxArmarDesligar) checkBoxArmarLigar.setSelected(false)
            else if (cb === checkBoxDesarmarLigar) checkBoxDesarmarDesligar.setSelected(false)
            else if (cb === checkBoxDesarmarDesligar) checkBoxDesarmarLigar.setSelected(false)
            else if (cb === checkBoxDispararDesligar) checkBoxDispararLastState.setSelected(false)
            else if (cb === checkBoxDispararLastState) checkBoxDispararDesligar.setSelected(false)
        }
    }

    fun shownEvent() {
        Main.stageCfgAdvanced.setTitle(resourceBundle.getString("configuracoes_avancadas"))

        // Centers on the primary screen's visual bounds: for a 1920x1040 area and a 600x400 stage,
        // X is 660 and Y is 320.
        if (flagFirstTime == false) {
            flagFirstTime = true
            val screenBounds: Rectangle2D = Screen.getPrimary().getVisualBounds()
            Main.stageCfgAdvanced.setX((screenBounds.getWidth() - Main.stageCfgAdvanced.getWidth()) / 2)
            Main.stageCfgAdvanced.setY((screenBounds.getHeight() - Main.stageCfgAdvanced.getHeight()) / 2)
        }
        // Losing focus cancels the timer through closeEvent and closes the dialog, so any command
        // chain in progress stops there.
        Main.stageCfgAdvanced.focusedProperty().addListener { observableValue, oldPropertyValue, newPropertyValue ->
            if (newPropertyValue == false) {
                this.closeEvent()
                Main.stageCfgAdvanced.close()
            }
        }
        // Every show rereads the device, so the controls never keep values from a previous device.
        readAll()
    }

    private fun validateTempoPulso() {
        // err starts true so that empty or non-numeric text fails; only whole numbers from 1 to
        // 64800 (21600 * 3) enable the write button, so 0 or 70000 disable it and 5 enables it.
        var err = true
        try {
            val tempoPulso = textFieldTempoPulso.getText().toInt()
            if (tempoPulso >= 1 && tempoPulso <= 21600 * 3) err = false
        } catch (e: NumberFormatException) {
            // non-numeric text keeps the write button disabled
        }
        buttonWrite.setDisable(err)
    }

    private fun readAll() {
        // Clearing every control first means a device that doesn't answer leaves them empty
        // instead of showing stale values; setting the text to empty also runs validateTempoPulso.
        checkBoxRepetidorRf.setSelected(false)
        checkBoxArmarPulso.setSelected(false)
        checkBoxArmarLigar.setSelected(false)
        checkBoxArmarDesligar.setSelected(false)
        checkBoxDesarmarPulso.setSelected(false)
        checkBoxDesarmarLigar.setSelected(false)
        checkBoxDesarmarDesligar.setSelected(false)
        checkBoxDispararLigar.setSelected(false)
        checkBoxDispararDesligar.setSelected(false)
        checkBoxDispararLastState.setSelected(false)
        textFieldTempoPulso.setText("")
        radioButtonSegundos.setSelected(false)
        radioButtonMilissegundos.setSelected(false)

        buttonRead.setDisable(true)
        buttonWrite.setDisable(true)

        progressBar.setProgress(0.0)

        // Flags are reset so a device of another type does not inherit the previous device's
        // chain.
        flagRepeater = false
        flagSirene = false
        flagPulso = false

        // Parameter 33 applies to five device types; for any other type the pane stays disabled
        // and the chain skips 33.
        if (regData.devType === DevType.SMARTPLUG || regData.devType === DevType.VENTILADOR || regData.devType === DevType.IR_CLONER || regData.devType === DevType.SIRENE_SEM_FIO || regData.devType === DevType.INTERRUPTOR) {
            titledPaneRepetidorRf.setDisable(false)
            flagRepeater = true
        } else {
            titledPaneRepetidorRf.setDisable(true)
        }

        // flagDeviceAccept gates the special-actions pane and flagActiveButtons gates the four
        // Ligar/Desligar arm and disarm boxes. A converted version of 604 enables the pane with
        // those four disabled; 605 or more enables all nine.
        val devSwVer = Func.deviceVersionToInt(regData.strVer)
        val flagDeviceAccept = devSwVer >= 604
        val flagActiveButtons = devSwVer >= 605

        // Only SMARTPLUG and INTERRUPTOR at version 604 or more get parameter 35.
        if ((regData.devType === DevType.SMARTPLUG && flagDeviceAccept) ||
            (regData.devType === DevType.INTERRUPTOR && flagDeviceAccept)
        ) {
            titledPaneAcoesEspeciais.setDisable(false)
            flagSirene = true

            checkBoxArmarLigar.setDisable(!flagActiveButtons)
            checkBoxArmarDesligar.setDisable(!flagActiveButtons)
            checkBoxDesarmarLigar.setDisable(!flagActiveButtons)
            checkBoxDesarmarDesligar.setDisable(!flagActiveButtons)
        } else {
            titledPaneAcoesEspeciais.setDisable(true)
        }

        // Parameter 23 applies to the same two types, whatever their version.
        if (regData.devType === DevType.SMARTPLUG || regData.devType === DevType.INTERRUPTOR) {
            titledPaneTempoPulso.setDisable(false)
            flagPulso = true
        } else {
            titledPaneTempoPulso.setDisable(true)
        }

        // Only the first parameter of the chain is requested here, with 33 first, then 35, then
        // 23; handleMsg requests the rest. For example, a SMARTPLUG at version 605 starts with 33
        // and then visits 35 and 23.
        if (flagRepeater) {
            val strServerTx = "CMD 13 " + regData.regIdx + " 33"
            Comm.cmd(Comm.Action.TX, strServerTx, Comm.timeout())
            cmdResp = 14
        } else if (flagSirene) {
            val strServerTx = "CMD 13 " + regData.regIdx + " 35"
            Comm.cmd(Comm.Action.TX, strServerTx, Comm.timeout())
            cmdResp = 14
        } else if (flagPulso) {
            val strServerTx = "CMD 13 " + regData.regIdx + " 23"
            Comm.cmd(Comm.Action.TX, strServerTx, Comm.timeout())
            cmdResp = 14
        }

        // With no flag set nothing is sent and no timer starts, so the buttons stay disabled and
        // the label keeps its previous text.
        if (flagRepeater || flagSirene || flagPulso) {
            labelStatus.setTextFill(Color.BLACK)
            labelStatus.setText(resourceBundle.getString("comunicando"))
            startScheduler()
        }
    }

    private fun startScheduler() {
        // Both transports poll for about ten seconds: 40 polls every 250 ms over UDP, otherwise 10
        // polls every second. The first poll comes one period after the start.
        scheduleTimer = Timer()
        if (Comm.isUDP()) {
            retries = 40
            scheduleTimer.schedule(object : TimerTask() {
                override fun run() {
                    scheduledTask()
                }
            }, 250, 250)
        } else {
            retries = 10
            scheduleTimer.schedule(object : TimerTask() {
                override fun run() {
                    scheduledTask()
                }
            }, 1000, 1000)
        }
    }

    /**
     * Stops polling; the focus listener calls it just before closing the stage.
     */
    fun closeEvent() {
        scheduleTimer.cancel()
    }

    fun deviceData(regData: RegData) {
        // Must come before shownEvent: readAll and every command take the device's type, version
        // and register index from regData.
        this.regData = regData
    }

    /**
     * Runs on the Timer thread, so every control change goes through Platform.runLater.
     */
    private fun scheduledTask() {
        println("scheduledTask - retries=" + retries)
        // Each tick resends the poll for the awaited reply code; a matching reply reaches
        // handleMsg, which cancels this timer.
        Comm.cmd(Comm.Action.TX, "CMD $cmdResp", Comm.timeout())
        retries--
        if (retries <= 0) {
            scheduleTimer.cancel()
            // No final reply in time: shown as the 253 reply is, and both buttons work again.
            Platform.runLater {
                buttonRead.setDisable(false)
                buttonWrite.setDisable(false)
                labelStatus.setTextFill(Color.RED)
                labelStatus.setText(resourceBundle.getString("falha_sem_resposta_do_dispositivo"))
            }
        }
        Platform.runLater {
            // Progress is the fraction of polls used: over UDP with 30 retries left it is (40 -
            // 30) / 40 = 0.25.
            if (Comm.isUDP()) progressBar.setProgress((40.0 - retries.toDouble()) / 40.0)
            else progressBar.setProgress((10.0 - retries.toDouble()) / 10.0)
        }
    }

    /**
     * Expects a space-separated reply with the reply code in field 0, a status in field 2 and a
     * hex payload in field 3. Replies that are not 14 or 16, or that carry 254 in field 2, are
     * ignored, so the timer keeps polling.
     */
    fun handleMsg(msgString: String) {
        val ret = msgString.split(" ").toTypedArray()
        val status = 0

        if ((ret[status] == "14" || ret[status] == "16") && ret[2] != "254") {
            Platform.runLater {
                buttonRead.setDisable(false)
                buttonWrite.setDisable(false)
                progressBar.setProgress(1.0)
            }
            // The timer is cancelled before any next command; a chained step makes a fresh one
            // through startScheduler.
            scheduleTimer.cancel()

            // 253 in field 2 ends the chain with the same message as a timeout.
            if (ret[2] == "253") {
                Platform.runLater {
                    labelStatus.setTextFill(Color.RED)
                    labelStatus.setText(resourceBundle.getString("falha_sem_resposta_do_dispositivo"))
                }
            } else {
                // The payload's first byte is the ack; anything but 00 shows its code, for example
                // 0x03, and ends the chain with no further command.
                val result = ret[3].substring(0, 2) // byte ack
                if (result != "00") {
                    Platform.runLater {
                        labelStatus.setTextFill(Color.RED)
                        var errMsg = resourceBundle.getString("erro_no_parametro_codigo")
                        errMsg += "0x$result"
                        labelStatus.setText(errMsg)
                    }
                } else {
                    try {
                        // parameter and value are little-endian 16-bit hex fields
                        val param = (ret[3].substring(4, 6) + ret[3].substring(2, 4)).toInt(16)
                        // For payload 0021000100 the ack is 00, param is 0021 hex = 33 and value
                        // is 0001 = 1.
                        val value = (ret[3].substring(8, 10) + ret[3].substring(6, 8)).toInt(16)

                        // Each branch shows the value, then either sends the next parameter's
                        // command or, at the end of the chain, shows the device description; an
                        // unlisted param leaves the label as it was.
                        when (param) {
                            23 -> {
                                Platform.runLater {
                                    // Values from 60000 up stand for the milliseconds option:
                                    // 60500 shows 500 with milliseconds selected, while 500 shows
                                    // 500 with seconds. Parameter 23 is last in the chain, so the
                                    // description follows.
                                    if (value >= 60000) {
                                        textFieldTempoPulso.setText((value - 60000).toString())
                                        radioButtonMilissegundos.setSelected(true)
                                    } else {
                                        textFieldTempoPulso.setText(value.toString())
                                        radioButtonSegundos.setSelected(true)
                                    }
                                }
                                Platform.runLater {
                                    labelStatus.setTextFill(Color.BLACK)
                                    val deviceTypeDescription = Comm.deviceTypeDescription(regData.devType) + " - v" + regData.strVer + " - \"" + regData.strName + "\""
                                    labelStatus.setText(deviceTypeDescription)
                                }
                            }

                            33 -> { // repetidor RF
                                Platform.runLater {
                                    checkBoxRepetidorRf.setSelected(value != 0)
                                }
                                // In the 14 chain the next step asks for the next parameter; in
                                // the 16 chain it writes that parameter from the current controls.
                                // 35 comes before 23 when both apply.
                                if (flagSirene) {
                                    if (ret[0] == "14") {
                                        Comm.cmd(
                                            Comm.Action.TX,
                                            "CMD 13 " + regData.regIdx + " 35",
                                            Comm.timeout()
                                        )
                                    } else { // cmd 16
                                        // The mask is rebuilt from the checkboxes, one bit per
                                        // box; for example, ArmarLigar and DesarmarDesligar give
                                        // 32 or 256 = 288.
                                        var value = 0
                                        if (checkBoxArmarPulso.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_ARMAR_PULSO
                                        if (checkBoxDesarmarPulso.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_DESARMAR_PULSO
                                        if (checkBoxDispararLigar.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_DISPARAR_LIGAR
                                        if (checkBoxDispararDesligar.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_DISPARAR_DESLIGAR
                                        if (checkBoxDispararLastState.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_DISPARAR_LAST_STATE
                                        if (checkBoxArmarLigar.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_ARMAR_LIGAR
                                        if (checkBoxArmarDesligar.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_ARMAR_DESLIGAR
                                        if (checkBoxDesarmarLigar.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_DESARMAR_LIGAR
                                        if (checkBoxDesarmarDesligar.isSelected())
                                            value = value or APP_SIRENE_SEM_FIO_MASK_DESARMAR_DESLIGAR
                                        Comm.cmd(
                                            Comm.Action.TX, "CMD 15 " + regData.regIdx + " 35 " + value,
                                            Comm.timeout()
                                        )
                                    }
                                    // A new timer polls for the reply to the chained command, with
                                    // cmdResp unchanged.
                                    startScheduler()
                                } else if (flagPulso) {
                                    if (ret[0] == "14") {
                                        Comm.cmd(
                                            Comm.Action.TX,
                                            "CMD 13 " + regData.regIdx + " 23",
                                            Comm.timeout()
                                        )
                                    } else { // cmd 16
                                        // Validation limits the text to 1..64800, and the
                                        // milliseconds option adds 60000, so 500 ms is sent as
                                        // 60500.
                                        var value = textFieldTempoPulso.getText().toInt()
                                        if (radioButtonMilissegundos.isSelected()) {
                                            value += 60000
                                        }
                                        Comm.cmd(
                                            Comm.Action.TX, "CMD 15 " + regData.regIdx + " 23 " + value,
                                            Comm.timeout()
                                        )
                                    }
                                    startScheduler()
                                } else {
                                    // No further parameter applies, so the chain ends on the
                                    // device description.
                                    Platform.runLater {
                                        labelStatus.setTextFill(Color.BLACK)
                                        val deviceTypeDescription = Comm.deviceTypeDescription(regData.devType) + " - v" + regData.strVer + " - \"" + regData.strName + "\""
                                        labelStatus.setText(deviceTypeDescription)
                                    }
                                }
                            }

                            35 -> {
                                Platform.runLater {
                                    // Each box mirrors one bit: a value of 288 selects ArmarLigar
                                    // and DesarmarDesligar and clears the other seven.
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_ARMAR_PULSO) > 0) checkBoxArmarPulso.setSelected(
                                        true
                                    )
                                    else checkBoxArmarPulso.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_DESARMAR_PULSO) > 0) checkBoxDesarmarPulso.setSelected(
                                        true
                                    )
                                    else checkBoxDesarmarPulso.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_DISPARAR_LIGAR) > 0) checkBoxDispararLigar.setSelected(
                                        true
                                    )
                                    else checkBoxDispararLigar.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_DISPARAR_DESLIGAR) > 0) checkBoxDispararDesligar.setSelected(
                                        true
                                    )
                                    else checkBoxDispararDesligar.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_DISPARAR_LAST_STATE) > 0) checkBoxDispararLastState.setSelected(
                                        true
                                    )
                                    else checkBoxDispararLastState.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_ARMAR_LIGAR) > 0) checkBoxArmarLigar.setSelected(
                                        true
                                    )
                                    else checkBoxArmarLigar.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_ARMAR_DESLIGAR) > 0) checkBoxArmarDesligar.setSelected(
                                        true
                                    )
                                    else checkBoxArmarDesligar.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_DESARMAR_LIGAR) > 0) checkBoxDesarmarLigar.setSelected(
                                        true
                                    )
                                    else checkBoxDesarmarLigar.setSelected(false)
                                    if ((value and APP_SIRENE_SEM_FIO_MASK_DESARMAR_DESLIGAR) > 0) checkBoxDesarmarDesligar.setSelected(
                                        true
                                    )
                                    else checkBoxDesarmarDesligar.setSelected(false)
                                }
                                // Only 23 can follow 35 in the chain.
                                if (flagPulso) {
                                    if (ret[0] == "14") {
                                        Comm.cmd(
                                            Comm.Action.TX,
                                            "CMD 13 " + regData.regIdx + " 23",
                                            Comm.timeout()
                                        )
                                    } else { // cmd 16
                                        // Same encoding as in the 33 branch: text 500 with
                                        // milliseconds becomes 60500.
                                        var value = textFieldTempoPulso.getText().toInt()
                                        if (radioButtonMilissegundos.isSelected()) {
                                            value += 60000
                                        }
                                        Comm.cmd(
                                            Comm.Action.TX, "CMD 15 " + regData.regIdx + " 23 " + value,
                                            Comm.timeout()
                                        )
                                    }
                                    startScheduler()
                                } else {
                                    Platform.runLater {
                                        labelStatus.setTextFill(Color.BLACK)
                                        val deviceTypeDescription = Comm.deviceTypeDescription(regData.devType) + " - v" + regData.strVer + " - \"" + regData.strName + "\""
                                        labelStatus.setText(deviceTypeDescription)
                                    }
                                }
                            }
                        }
                    } catch (e: NumberFormatException) {
                        // Also reached when textFieldTempoPulso holds non-numeric text during the
                        // 16 chain, since toInt throws the same exception.
                        Platform.runLater {
                            labelStatus.setTextFill(Color.RED)
                            labelStatus.setText("CMD14 e CMD16 - Erro na conversão para inteiro")
                        }
                    }
                }
            }
        }
    }
}
