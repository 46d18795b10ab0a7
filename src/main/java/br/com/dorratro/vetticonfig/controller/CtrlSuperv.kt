/*
 * Controls a JavaFX panel of alarm supervision settings and moves them between its widgets and a
 * device through Comm as "PAR" command strings. initialize() must run before any other method,
 * because it loads the resource bundle that updateModelDependentComponents() and write() read
 * their texts from, and it wires the listeners that enable or disable dependent widgets. Each
 * public method reads the model ordinal and the firmware version from Comm again, then turns them
 * into feature flags through repeated version gates. read() clears the form and sends one query
 * per supported setting. write() checks the form, converts the text fields to numbers and sends
 * the same settings with values.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func

import java.util.Locale
import java.util.ResourceBundle

import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.RadioButton
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.layout.GridPane

/**
 * Holds no state besides the injected widgets and the bundle, so which widgets are enabled depends
 * only on the last call to updateModelDependentComponents().
 */
class CtrlSuperv {
    /**
     * Root container. setDisableProperty() disables or enables all of its children at once.
     */
    @FXML lateinit var gridPaneSuperv: GridPane

    @FXML lateinit var titledPaneSupervConfig: TitledPane

    /**
     * Keyboard group: the installed checkbox controls whether the keep-alive label and field are
     * enabled, through the listener set up in initialize().
     */
    @FXML lateinit var titledPaneAlarmSinalVidaLr: TitledPane
    @FXML lateinit var labelAlarmTecladoKeepAlive: Label
    @FXML lateinit var textFieldAlarmTecladoKeepAlive: TextField
    @FXML lateinit var titledPaneAlarmTeclado: TitledPane
    @FXML lateinit var checkboxAlarmTecladoInstalado: CheckBox
    /**
     * The six radio buttons stand for periods of 1, 2, 4, 8, 12 and 24 hours. write() converts the
     * selection to minutes to check it and to a code from 1 to 6 to send it.
     */
    @FXML lateinit var radioButtonAlarmSinalVidaLr1: RadioButton
    @FXML lateinit var radioButtonAlarmSinalVidaLr2: RadioButton
    @FXML lateinit var radioButtonAlarmSinalVidaLr4: RadioButton
    @FXML lateinit var radioButtonAlarmSinalVidaLr8: RadioButton
    @FXML lateinit var radioButtonAlarmSinalVidaLr12: RadioButton
    @FXML lateinit var radioButtonAlarmSinalVidaLr24: RadioButton

    /**
     * RF supervision group: the LR pair of buttons decides whether the LR time field is used, and
     * that field is counted in steps of 64.
     */
    @FXML lateinit var titledPaneAlarmSupRf: TitledPane
    @FXML lateinit var radioButtonAlarmSupRfComumDes: RadioButton
    @FXML lateinit var radioButtonAlarmSupRfComumAtivada: RadioButton
    @FXML lateinit var radioButtonAlarmSupRfLrDes: RadioButton
    @FXML lateinit var radioButtonAlarmSupRfLrAtivada: RadioButton
    @FXML lateinit var textFieldAlarmSupRfLrTempo: TextField

    /**
     * Legacy fault time, entered as a raw value. It is used instead of the LR step field when the
     * SupRf gate is false.
     */
    @FXML lateinit var lblAlarmTempoAvaria: Label
    @FXML lateinit var editAlarmTempoAvaria: TextField
    @FXML lateinit var checkBoxAlarmAvariaSomenteLr: CheckBox
    @FXML lateinit var checkBoxAlarmMonitorarSireneComFio: CheckBox
    @FXML lateinit var checkBoxAlarmBuzzerSireneComFio: CheckBox
    @FXML lateinit var checkBoxAlarmBuzzerBateriaAusente: CheckBox
    @FXML lateinit var checkBoxAlarmBuzzerTempoEntrada: CheckBox
    @FXML lateinit var checkBoxAlarmSireneTempoEntrada: CheckBox
    @FXML lateinit var checkBoxAlarmBuzzerTamper: CheckBox
    @FXML lateinit var checkBoxAlarmBuzzerQuedaEnergia: CheckBox
    @FXML lateinit var checkBoxAlarmTamperSensEnabled: CheckBox
    @FXML lateinit var checkBoxAlarmTamper24Horas: CheckBox
    @FXML lateinit var labelAlarmDebounceAc: Label
    @FXML lateinit var textFieldAlarmDebounceAc: TextField

    @FXML lateinit var labelAlarmRestauroTempoEntrada: Label
    @FXML lateinit var textFieldAlarmRestauroTempoEntrada: TextField

    /**
     * Event transmission options. The time field holds a clock string that write() converts with
     * Func.timeStringToMinutes().
     */
    @FXML lateinit var titledPaneEventTx: TitledPane
    @FXML lateinit var checkBoxEventTxSensorLowBat: CheckBox
    @FXML lateinit var checkBoxEventTxSensorMissing: CheckBox
    @FXML lateinit var checkBoxEventTxSensorInhibited: CheckBox
    @FXML lateinit var checkBoxEventTxVariableSchedule: CheckBox
    @FXML lateinit var textFieldEventTxTime: TextField

    /**
     * Loaded in initialize(). lateinit means any use before then throws.
     */
    private lateinit var resourceBundle: ResourceBundle

    fun initialize() {
        // The bundle locale comes from the language and country in AppCfg, so labels follow the
        // configured locale and not the system default.
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())
        // Starts disabled to match the keyboard checkbox. The listener below only reacts to later
        // changes, so the two would not agree at start without this.
        labelAlarmTecladoKeepAlive.isDisable = true
        textFieldAlarmTecladoKeepAlive.isDisable = true
        // All the period buttons start cleared. write() then sends the code 1, and checks against
        // 0 minutes, until the user picks one.
        radioButtonAlarmSinalVidaLr1.isSelected = false
        radioButtonAlarmSinalVidaLr2.isSelected = false
        radioButtonAlarmSinalVidaLr4.isSelected = false
        radioButtonAlarmSinalVidaLr8.isSelected = false
        radioButtonAlarmSinalVidaLr12.isSelected = false
        radioButtonAlarmSinalVidaLr24.isSelected = false

        // Enables the keep-alive label and field only while the keyboard is marked as installed.
        checkboxAlarmTecladoInstalado.selectedProperty().addListener { _ ->
            labelAlarmTecladoKeepAlive.isDisable = !checkboxAlarmTecladoInstalado.isSelected
            textFieldAlarmTecladoKeepAlive.isDisable = !checkboxAlarmTecladoInstalado.isSelected }

        // Both buttons of the toggle pair get a listener, because either one can change when the
        // other is clicked. Each listener reads the "Des" button, so the LR time field is disabled
        // exactly while LR supervision is off.
        radioButtonAlarmSupRfLrDes.selectedProperty().addListener {_, _, _ ->
            textFieldAlarmSupRfLrTempo.isDisable = radioButtonAlarmSupRfLrDes.isSelected
        }
        radioButtonAlarmSupRfLrAtivada.selectedProperty().addListener {_, _, _ ->
            textFieldAlarmSupRfLrTempo.isDisable = radioButtonAlarmSupRfLrDes.isSelected
        }

        // Lets tamper 24h follow the tamper sensor checkbox only while that checkbox is enabled.
        // When updateModelDependentComponents() forces it checked while it is disabled, tamper 24h
        // is left alone.
        checkBoxAlarmTamperSensEnabled.selectedProperty().addListener {
            _, _, new -> if (!checkBoxAlarmTamperSensEnabled.isDisable) checkBoxAlarmTamper24Horas.isDisable = !new  }

        // With a variable schedule the fixed time is not used: write() neither checks nor sends
        // it.
        checkBoxEventTxVariableSchedule.selectedProperty().addListener { _ -> textFieldEventTxTime.isDisable = checkBoxEventTxVariableSchedule.isSelected }
    }

    /**
     * Enables or disables widgets for the connected device. Each flag is true for model ordinal 5
     * or 6 at or above its own version threshold, and always true for ordinal 7 and above. For
     * example, model 6 on version 660 gets hasDebounce (659) but not hasEventTx (662).
     */
    fun updateModelDependentComponents() {
        val model: Int = Comm.getModel().ordinal
        val version = Comm.getVersion()
        val newAlarm = if ((model == 5 && version >= 515) || (model == 6 && version >= 615) || (model >= 7)) 1 else 0
        val hasTeclado = if ((model == 5 && version >= 553) || (model == 6 && version >= 653) || (model >= 7)) 1 else 0
        val hasDebounce = if ((model == 5 && version >= 559) || (model == 6 && version >= 659) || (model >= 7)) 1 else 0
        val hasEventTx = if ((model == 5 && version >= 562) || (model == 6 && version >= 662) || (model >= 7)) 1 else 0
        val hasRestauro = if ((model == 5 && version >= 564) || (model == 6 && version >= 664) || (model >= 7)) 1 else 0
        val sensorMissingInv = if ((model == 5 && version >= 567) || (model == 6 && version >= 667) || (model >= 7)) 1 else 0
        val hasTamperSens = if ((model == 5 && version >= 517) || (model == 6 && version >= 606) || (model >= 7)) 1 else 0
        val hasBuzzerTempo = if ((model == 5 && version >= 519) || (model == 6 && version >= 608) || (model >= 7)) 1 else 0

        // The whole configuration pane needs a model ordinal at or above the SMARTALARM32_V5
        // entry.
        titledPaneSupervConfig.isDisable = !(model >= Comm.Model.SMARTALARM32_V5.ordinal)
        titledPaneAlarmTeclado.isDisable = !(hasTeclado != 0)
        // This check and the other version-only checks below ignore the model and use the version
        // number alone.
        titledPaneAlarmSinalVidaLr.isDisable = !(version >= 514)
        // The flags work in opposite directions here: firmware with newAlarm disables the legacy
        // fault time and enables the RF supervision group.
        lblAlarmTempoAvaria.isDisable = (newAlarm != 0)
        editAlarmTempoAvaria.isDisable = (newAlarm != 0)
        titledPaneAlarmSupRf.isDisable = !(newAlarm != 0)
        // Exactly version 514 is needed. Any other version disables this checkbox, matching the
        // version 514 branch in write().
        checkBoxAlarmAvariaSomenteLr.isDisable = !(version == 514)
        labelAlarmDebounceAc.isDisable = !(hasDebounce != 0)
        textFieldAlarmDebounceAc.isDisable = !(hasDebounce != 0)
        labelAlarmRestauroTempoEntrada.isDisable = !(hasRestauro != 0)
        textFieldAlarmRestauroTempoEntrada.isDisable = !(hasRestauro != 0)
        checkBoxAlarmMonitorarSireneComFio.isDisable = !(version >= 603)
        checkBoxAlarmBuzzerQuedaEnergia.isDisable = !(version >= 603)
        checkBoxAlarmBuzzerTamper.isDisable = !(version >= 603)
        checkBoxAlarmBuzzerSireneComFio.isDisable = !(version >= 603)
        checkBoxAlarmBuzzerBateriaAusente.isDisable = !(version >= 654)
        checkBoxAlarmBuzzerTempoEntrada.isDisable = !(hasBuzzerTempo != 0)
        checkBoxAlarmSireneTempoEntrada.isDisable = !(hasBuzzerTempo != 0)
        // Disabling before forcing the selection on the next line keeps the tamper listener from
        // changing tamper 24h.
        checkBoxAlarmTamperSensEnabled.isDisable = !(hasTamperSens != 0)
        // Firmware without the tamper sensor option gets the box shown as checked. It is never
        // unchecked here when the option is supported.
        if (hasTamperSens == 0) checkBoxAlarmTamperSensEnabled.isSelected = true
        checkBoxAlarmTamper24Horas.isDisable = !(version >= 514)
        titledPaneEventTx.isDisable = !(hasEventTx != 0)

        // Number put into the localized restore label: 15 normally, 1 once the sensorMissingInv
        // gate is passed. For example, model 5 on version 567 shows 1.
        var restauroUnits = 15
        if (sensorMissingInv != 0) {
            restauroUnits = 1
        }

        // The bundle text must have a format placeholder that takes an integer, or String.format
        // throws.
        var labelText = resourceBundle.getString("alarme_restauro_tempo_entrada")
        labelText = String.format(labelText, restauroUnits)
        labelAlarmRestauroTempoEntrada.text = labelText
    }

    /**
     * Disables the whole grid, whatever each widget's own disable state.
     */
    fun setDisableProperty(state: Boolean) {
        gridPaneSuperv.isDisable = state
    }

    /**
     * Clears every value but changes no disable state. The listeners still run, so clearing the
     * keyboard checkbox also disables the keep-alive field.
     */
    fun clear() {
        checkboxAlarmTecladoInstalado.isSelected = false
        textFieldAlarmTecladoKeepAlive.clear()
        radioButtonAlarmSinalVidaLr1.isSelected = false
        radioButtonAlarmSinalVidaLr2.isSelected = false
        radioButtonAlarmSinalVidaLr4.isSelected = false
        radioButtonAlarmSinalVidaLr8.isSelected = false
        radioButtonAlarmSinalVidaLr12.isSelected = false
        radioButtonAlarmSinalVidaLr24.isSelected = false
        editAlarmTempoAvaria.clear()
        radioButtonAlarmSupRfComumDes.isSelected = false
        radioButtonAlarmSupRfComumAtivada.isSelected = false
        radioButtonAlarmSupRfLrDes.isSelected = false
        radioButtonAlarmSupRfLrAtivada.isSelected = false
        textFieldAlarmSupRfLrTempo.clear()
        checkBoxAlarmAvariaSomenteLr.isSelected = false
        checkBoxAlarmMonitorarSireneComFio.isSelected = false
        checkBoxAlarmBuzzerSireneComFio.isSelected = false
        checkBoxAlarmBuzzerBateriaAusente.isSelected = false
        checkBoxAlarmBuzzerTamper.isSelected = false
        checkBoxAlarmBuzzerQuedaEnergia.isSelected = false
        checkBoxAlarmTamperSensEnabled.isSelected = false
        checkBoxAlarmTamper24Horas.isSelected = false
        checkBoxAlarmBuzzerTempoEntrada.isSelected = false
        checkBoxAlarmSireneTempoEntrada.isSelected = false
        textFieldAlarmDebounceAc.clear()
        textFieldAlarmRestauroTempoEntrada.clear()
        checkBoxEventTxSensorLowBat.isSelected = false
        checkBoxEventTxSensorMissing.isSelected = false
        checkBoxEventTxSensorInhibited.isSelected = false
        checkBoxEventTxVariableSchedule.isSelected = false
        textFieldEventTxTime.clear()
    }

    /**
     * Clears the form and then sends one query for each setting that this model and version
     * support. This method sends the queries only; it assigns no widget values itself.
     */
    fun read() {
        val model: Int = Comm.getModel().ordinal
        val version = Comm.getVersion()

        // Same gates as in updateModelDependentComponents(), so the settings queried are the ones
        // whose widgets are enabled.
        val hasTamperSens = if ((model == 5 && version >= 517) || (model == 6 && version >= 606) || model >= 7) 1 else 0
        val hasBuzzerTempo = if ((model == 5 && version >= 519) || (model == 6 && version >= 608) || (model >= 7)) 1 else 0
        val hasTeclado = if ((model == 5 && version >= 553) || (model == 6 && version >= 653) || (model >= 7)) 1 else 0
        val hasDebounce = if ((model == 5 && version >= 559) || (model == 6 && version >= 659) || (model >= 7)) 1 else 0
        val hasEventTx = if ((model == 5 && version >= 562) || (model == 6 && version >= 662) || (model >= 7)) 1 else 0
        val hasRestauro = if ((model == 5 && version >= 564) || (model == 6 && version >= 664) || (model >= 7)) 1 else 0
        // Clearing comes first, so a setting the device does not report stays blank and does not
        // keep an earlier value.
        clear()
        if (hasTamperSens != 0) Comm.cmd(Comm.Action.TX, "PAR 911C0000", Comm.timeout())
        // Some queries here are gated on version alone, where write() uses model-and-version flags
        // for the same settings.
        if (version >= 514) Comm.cmd(Comm.Action.TX, "PAR 91180000", Comm.timeout())
        if (version >= 603) Comm.cmd(Comm.Action.TX, "PAR 91130000", Comm.timeout())
        if (hasDebounce != 0) Comm.cmd(Comm.Action.TX, "PAR A11A0000", Comm.timeout())
        if (hasRestauro != 0) Comm.cmd(Comm.Action.TX, "PAR A12E0000", Comm.timeout())
        if (hasTeclado != 0) {
            Comm.cmd(Comm.Action.TX, "PAR 91200000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1150000", Comm.timeout())
        }
        if (version >= 514) Comm.cmd(Comm.Action.TX, "PAR 91170000", Comm.timeout())
        // This query has no gate and no address suffix, so it is sent on every read.
        Comm.cmd(Comm.Action.TX, "PAR 78", Comm.timeout())
        if (version >= 514) Comm.cmd(Comm.Action.TX, "PAR A1100000", Comm.timeout())
        if (hasEventTx != 0) {
            Comm.cmd(Comm.Action.TX, "PAR 912A0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 912B0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 912C0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 912D0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B11E0000", Comm.timeout())
        }
        if (hasBuzzerTempo != 0) {
            Comm.cmd(Comm.Action.TX, "PAR 911E0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 911D0000", Comm.timeout())
        }
        if (version >= 603) {
            Comm.cmd(Comm.Action.TX, "PAR 91160000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 91150000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 91140000", Comm.timeout())
        }

        if (version >= 654) Comm.cmd(Comm.Action.TX, "PAR 91240000", Comm.timeout())
    }

    /**
     * Checks the form, converts its numbers, and only then sends every supported setting. If a
     * check fails, or a conversion throws before the sends begin, an alert is shown and nothing is
     * sent.
     */
    fun write() {
        val model: Int = Comm.getModel().ordinal
        val version = Comm.getVersion()
        // hasSinalVidaLr and hasSupRf repeat the version thresholds used elsewhere, but they add a
        // model-6 threshold, so the period and RF logic depend on the model here.
        val hasSinalVidaLr = if ((model == 5 && version >= 514) || (model == 6 && version >= 614) || (model >= 7)) 1 else 0
        val hasSupRf = if ((model == 5 && version >= 515) || (model == 6 && version >= 615) || (model >= 7)) 1 else 0
        val hasTeclado = if ((model == 5 && version >= 553) || (model == 6 && version >= 653) || (model >= 7)) 1 else 0
        val hasDebounce = if ((model == 5 && version >= 559) || (model == 6 && version >= 659) || (model >= 7)) 1 else 0
        val hasEventTx = if ((model == 5 && version >= 562) || (model == 6 && version >= 662) || (model >= 7)) 1 else 0
        val hasRestauro = if ((model == 5 && version >= 564) || (model == 6 && version >= 664) || (model >= 7)) 1 else 0
        val sensorMissingInv = if ((model == 5 && version >= 567) || (model == 6 && version >= 667) || (model >= 7)) 1 else 0
        val hasTamperSens = if ((model == 5 && version >= 517) || (model == 6 && version >= 606) || model >= 7) 1 else 0
        val hasBuzzerTempo = if ((model == 5 && version >= 519) || (model == 6 && version >= 608) || (model >= 7)) 1 else 0
        // This value is converted even when the event section is off. It only matters when
        // hasEventTx is set and the variable schedule is not checked.
        val time = Func.timeStringToMinutes(textFieldEventTxTime.text)

        // A result of -1 is treated as an invalid time. The alert stops the whole write unless the
        // variable schedule makes the fixed time irrelevant.
        if (hasEventTx != 0 && time == -1 && !checkBoxEventTxVariableSchedule.isSelected) {
            // ***** ALERT *****
            Main.ctrlAlertDialog.updateText(resourceBundle.getString("superv.alert_header_time_error"), resourceBundle.getString("superv.alert_content_time_error"), CtrlAlertDialog.Img.ERROR, true, false)
            Main.stageAlertDialog.showAndWait()
        } else {
            try {
                var lrTime = 0
                val valid: Boolean
                // With SupRf the field holds steps of 64 ("4" gives 256) and LR off gives 0.
                // Without SupRf the raw legacy value is used. A non-numeric field goes straight to
                // the NumberFormatException handler.
                lrTime = if (hasSupRf != 0) if (radioButtonAlarmSupRfLrDes.isSelected) 0 else Integer.parseInt(textFieldAlarmSupRfLrTempo.text) * 64 else Integer.parseInt(editAlarmTempoAvaria.text)
                // The keep-alive too is converted before anything is sent.
                val keepAlive = if (hasTeclado != 0 && checkboxAlarmTecladoInstalado.isSelected) textFieldAlarmTecladoKeepAlive.text.toInt() else 0
                // Rejects an LR time that is positive but below the chosen period in minutes. For
                // example, 4 steps (256) with the 8h button (480) shows the alert, while 0 is
                // always accepted.
                if (hasSinalVidaLr != 0) { //Se modelo/versao estiver em compatibilidade...
                    var sinalVidaLrTimeInMin = 0
                    // At most one button of the group is selected, so this chain yields 0 or a
                    // single period.
                    if (radioButtonAlarmSinalVidaLr1.isSelected) sinalVidaLrTimeInMin = 60
                    if (radioButtonAlarmSinalVidaLr2.isSelected) sinalVidaLrTimeInMin = 60 * 2
                    if (radioButtonAlarmSinalVidaLr4.isSelected) sinalVidaLrTimeInMin = 60 * 4
                    if (radioButtonAlarmSinalVidaLr8.isSelected) sinalVidaLrTimeInMin = 60 * 8
                    if (radioButtonAlarmSinalVidaLr12.isSelected) sinalVidaLrTimeInMin = 60 * 12
                    if (radioButtonAlarmSinalVidaLr24.isSelected) sinalVidaLrTimeInMin = 60 * 24
                    if (lrTime in 1..<sinalVidaLrTimeInMin) {
                        // ***** ALERT *****
                        Main.ctrlAlertDialog.updateText(resourceBundle.getString("superv.alert_header_invalid_lr_superv_time"), resourceBundle.getString("superv.alert_content_invalid_lr_superv_time"), CtrlAlertDialog.Img.ERROR, true, false)
                        Main.stageAlertDialog.showAndWait()
                        // valid is assigned once on every path, and when it is false nothing at
                        // all is sent to the device.
                        valid = false
                    } else {
                        valid = true
                    }
                } else valid = true
                if (valid) {
                    // For this setting and some below, the sent value is inverted: a checked box
                    // sends 0 and a cleared one sends 1.
                    if (hasTamperSens != 0) Comm.cmd(Comm.Action.TX, "PAR 911C0000 ${if (checkBoxAlarmTamperSensEnabled.isSelected) 0 else 1}", Comm.timeout())
                    if (version >= 514) Comm.cmd(Comm.Action.TX, "PAR 91180000 ${if (checkBoxAlarmTamper24Horas.isSelected) 1 else 0}", Comm.timeout())
                    if (version >= 603) Comm.cmd(Comm.Action.TX, "PAR 91130000 ${if (checkBoxAlarmMonitorarSireneComFio.isSelected) 0 else 1}", Comm.timeout())
                    if (hasDebounce != 0) {
                        Comm.cmd(Comm.Action.TX, "PAR A11A0000 ${Func.convertToInt(textFieldAlarmDebounceAc.text, 0)}", Comm.timeout())
                    }
                    if (hasRestauro != 0) {
                        Comm.cmd(Comm.Action.TX, "PAR A12E0000 ${Func.convertToInt(textFieldAlarmRestauroTempoEntrada.text, 0)}", Comm.timeout())
                    }
                    // The installed flag is always sent when supported, but the keep-alive value
                    // only when installed, using the number converted before the sends.
                    if (hasTeclado != 0 ) {
                        Comm.cmd(Comm.Action.TX, "PAR 91200000 ${ if (checkboxAlarmTecladoInstalado.isSelected) 1 else 0 }", Comm.timeout())
                        if (checkboxAlarmTecladoInstalado.isSelected) {
                            Comm.cmd(Comm.Action.TX, "PAR A1150000 $keepAlive", Comm.timeout())
                        }
                    }
                    // Version 514 takes this setting from the legacy checkbox. Version 515 and up
                    // take it from the common RF button, and lower versions send nothing.
                    if (version == 514) {
                        if (checkBoxAlarmAvariaSomenteLr.isSelected) Comm.cmd(Comm.Action.TX, "PAR 91170000 0", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 91170000 1", Comm.timeout())
                    } else {
                        if (version >= 515) {
                            if (radioButtonAlarmSupRfComumDes.isSelected) Comm.cmd(Comm.Action.TX, "PAR 91170000 0", Comm.timeout())
                            else Comm.cmd(Comm.Action.TX, "PAR 91170000 1", Comm.timeout())
                        }
                    }
                    // Always sent, with no gate, in the units worked out above: a raw value or
                    // steps times 64.
                    Comm.cmd(Comm.Action.TX, "PAR 78 $lrTime", Comm.timeout())
                    if (hasSinalVidaLr != 0) { //Se modelo/versao estiver em compatibilidade...
                        // Encodes the period as 1 to 6 in button order (24h gives 6). When no
                        // button is selected, the default of 1 is sent.
                        var sinalVidaLrTime = 1
                        if (radioButtonAlarmSinalVidaLr2.isSelected) sinalVidaLrTime = 2
                        if (radioButtonAlarmSinalVidaLr4.isSelected) sinalVidaLrTime = 3
                        if (radioButtonAlarmSinalVidaLr8.isSelected) sinalVidaLrTime = 4
                        if (radioButtonAlarmSinalVidaLr12.isSelected) sinalVidaLrTime = 5
                        if (radioButtonAlarmSinalVidaLr24.isSelected) sinalVidaLrTime = 6
                        Comm.cmd(Comm.Action.TX, "PAR A1100000 $sinalVidaLrTime", Comm.timeout())
                    }
                    if (hasEventTx != 0) {
                        Comm.cmd(Comm.Action.TX, "PAR 912A0000 ${ if (checkBoxEventTxSensorLowBat.isSelected) 1 else 0 }", Comm.timeout())
                        // Firmware that passes the sensorMissingInv gate takes this setting
                        // inverted, so a checked box sends 0 there and 1 on older firmware.
                        if (sensorMissingInv != 0) Comm.cmd(Comm.Action.TX, "PAR 912B0000 ${if (checkBoxEventTxSensorMissing.isSelected) 0 else 1}", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 912B0000 ${if (checkBoxEventTxSensorMissing.isSelected) 1 else 0}", Comm.timeout())
                        Comm.cmd(Comm.Action.TX, "PAR 912C0000 ${if (checkBoxEventTxSensorInhibited.isSelected)  0 else 1}", Comm.timeout())
                        Comm.cmd(Comm.Action.TX, "PAR 912D0000 ${ if (checkBoxEventTxVariableSchedule.isSelected) 0 else 1 }", Comm.timeout())
                        // The fixed time goes out in minutes, as returned by
                        // Func.timeStringToMinutes(), and only when no variable schedule is
                        // chosen.
                        if (!checkBoxEventTxVariableSchedule.isSelected) {
                            Comm.cmd(Comm.Action.TX, "PAR B11E0000 $time", Comm.timeout())
                        }
                    }
                    if (hasBuzzerTempo != 0) {
                        if (checkBoxAlarmSireneTempoEntrada.isSelected) Comm.cmd(Comm.Action.TX, "PAR 911E0000 1", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 911E0000 0", Comm.timeout())
                        if (checkBoxAlarmBuzzerTempoEntrada.isSelected) Comm.cmd(Comm.Action.TX, "PAR 911D0000 1", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 911D0000 0", Comm.timeout())
                    }
                    if (version >= 603) {
                        if (checkBoxAlarmBuzzerQuedaEnergia.isSelected) Comm.cmd(Comm.Action.TX, "PAR 91160000 1", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 91160000 0", Comm.timeout())
                        if (checkBoxAlarmBuzzerTamper.isSelected) Comm.cmd(Comm.Action.TX, "PAR 91150000 1", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 91150000 0", Comm.timeout())
                        if (checkBoxAlarmBuzzerSireneComFio.isSelected) Comm.cmd(Comm.Action.TX, "PAR 91140000 1", Comm.timeout())
                        else Comm.cmd(Comm.Action.TX, "PAR 91140000 0", Comm.timeout())
                    }
                    // Same 1/0 encoding as the neighbouring settings, built with String.format.
                    if (version >= 654) Comm.cmd(Comm.Action.TX, String.format("PAR 91240000 %d", if (checkBoxAlarmBuzzerBateriaAusente.isSelected) 1 else 0), Comm.timeout())
                }
            } catch (e: NumberFormatException) {
                // Conversion errors from the LR time or keep-alive fields end up here, after any
                // commands already sent in the same try block.
                println("Aba \"Alarme\" - Erro na conversao para inteiro")
                // ***** ALERT *****
                Main.ctrlAlertDialog.updateText(resourceBundle.getString("alert_header_number_error"), resourceBundle.getString("alert_content_number_error"), CtrlAlertDialog.Img.ERROR, true, false)
                Main.stageAlertDialog.showAndWait()
            }
        }
    }

    /**
     * Handler for the period buttons, on version 514 and up. When a positive LR time is shorter
     * than the chosen period, it raises that time to 64 units per hour of the period. A value of
     * 0, or an entry that cannot be read, is left unchanged.
     */
    @FXML
    fun actionRadioButtonAlarmSinalVidaLr(event: ActionEvent) {
        var lrValue = 0
        val version = Comm.getVersion()

        if (version >= 514) {
            try {
                // Reads the LR time in the same units write() uses: steps times 64 from version
                // 515, the raw legacy value before that.
                lrValue = when {
                    version >= 515 -> {
                        if (radioButtonAlarmSupRfLrDes.isSelected) 0
                        else Integer.parseInt(textFieldAlarmSupRfLrTempo.text) * 64
                    }

                    else -> {
                        Integer.parseInt(editAlarmTempoAvaria.text)
                    }
                }
            } catch (e: NumberFormatException) {
            }
            if (lrValue > 0) {
                // Only the button that fired counts. For example, a value of 128 with the 4h
                // button becomes 256, while 300 with the 4h button stays 300.
                if (event.source == radioButtonAlarmSinalVidaLr1 && lrValue < 64) lrValue = 64
                if (event.source == radioButtonAlarmSinalVidaLr2 && lrValue < 128) lrValue = 128
                if (event.source == radioButtonAlarmSinalVidaLr4 && lrValue < 256) lrValue = 256
                if (event.source == radioButtonAlarmSinalVidaLr8 && lrValue < 512) lrValue = 512
                if (event.source == radioButtonAlarmSinalVidaLr12 && lrValue < 768) lrValue = 768
                if (event.source == radioButtonAlarmSinalVidaLr24 && lrValue < 1536) lrValue = 1536
                when {
                    // From version 515 the raised value is converted back to steps. For example,
                    // 256 becomes 4, shown in the LR time field.
                    version >= 515 -> setTextFieldAlarmSupRfLrTempoValue(lrValue)
                    else -> editAlarmTempoAvaria.text = lrValue.toString()
                }
            }
        }
    }

    /**
     * Turns a value in units of 64 into the step count for the LR field: the smallest i from 1 to
     * 24 for which 64 * i is not below the value. A value of 0 selects "Des" and clears the field.
     */
    fun setTextFieldAlarmSupRfLrTempoValue(newValue: Int) {
        val lowValue = 64
        var h = 0
        if (newValue != 0) {
            // Selecting "Ativada" fires the toggle listeners, which enable the field before it is
            // filled in.
            radioButtonAlarmSupRfLrAtivada.isSelected = true
            // For example, 200 goes past 64, 128 and 192 and stops at 256, giving 4. Any value of
            // 64 or less, negative ones included, gives 1.
            for (i in 1..24) {
                h = lowValue * i
                if (newValue > h) continue
                h = i
                break
            }
            // values beyond the last step are clamped to 24
            if (h > 24) h = 24
            textFieldAlarmSupRfLrTempo.text = h.toString()
        } else {
            radioButtonAlarmSupRfLrDes.isSelected = true
            textFieldAlarmSupRfLrTempo.clear()
        }
    }

}
