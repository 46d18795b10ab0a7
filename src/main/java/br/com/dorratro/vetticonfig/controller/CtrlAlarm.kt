/*
 * Runs the alarm tab of a JavaFX form that reads and writes an alarm panel's settings as PAR
 * commands through Comm. initialize sets the starting enable states and listeners once the @FXML
 * fields are injected. updateModelDependentComponents then enables, hides or relabels controls for
 * the model ordinal and firmware version that Comm reports. read clears the form and sends query
 * commands, while write validates the fields and sends one PAR command per setting with its value.
 * Keypad shortcuts use a packed value that updateTecShortcut unpacks into radio and combo
 * selections and that write packs back the same way. Three methods each derive the same six
 * feature flags from model and version, so a threshold changed in one must be changed in all of
 * them.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func

import java.util.Locale
import java.util.ResourceBundle

import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.RadioButton
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.control.Tooltip
import javafx.scene.layout.GridPane

class CtrlAlarm {
    @FXML lateinit var gridPaneAlarm: GridPane

    @FXML lateinit var editIdName: TextField
    @FXML lateinit var editIdPsw: TextField

    @FXML lateinit var titledPaneAlarm: TitledPane
    @FXML lateinit var cbAlarmArmePortaAberta: CheckBox
    @FXML lateinit var cbAlarmArmeAvaria: CheckBox
    @FXML lateinit var cbAlarmTeclasInferiores: CheckBox
    @FXML lateinit var checkBoxAlarmArmeForcado: CheckBox
    @FXML lateinit var labelAlarmArmeForcado: Label
    @FXML lateinit var textFieldAlarmArmeForcado: TextField
    @FXML lateinit var labelAlarmTempoEntradaSaida: Label
    @FXML lateinit var gridPaneAlarmEntradaSaida: GridPane
    @FXML lateinit var labelAlarmTempoSaida: Label
    @FXML lateinit var textFieldAlarmTempoSaida: TextField
    @FXML lateinit var labelAlarmTempoEntrada: Label
    @FXML lateinit var textFieldAlarmTempoEntrada: TextField
    @FXML lateinit var lblAlarmMaxCiclos: Label
    @FXML lateinit var lblAlarmTempoPortao: Label

    @FXML lateinit var gridPaneTempoResetZs: GridPane
    @FXML lateinit var labelTempoResetZs: Label
    /**
     * Holds the reset time in the unit of whichever radio is selected. write converts minutes to
     * seconds before sending B1220000.
     */
    @FXML lateinit var textFieldTempoResetZs: TextField
    @FXML lateinit var radioButtonTempoResetZsMin: RadioButton
    @FXML lateinit var radioButtonTempoResetZsSeg: RadioButton

    @FXML lateinit var lblAlarmPadraoSensorAbertura: Label
    @FXML lateinit var lblAlarmNumRings: Label
    @FXML lateinit var editAlarmNumRings: TextField
    /**
     * Holds the single combined entry/exit time used when the panel has no separate entry and exit
     * times. updateModelDependentComponents swaps its visibility with gridPaneAlarmEntradaSaida.
     */
    @FXML lateinit var textFieldAlarmTempoEntradaSaida: TextField
    @FXML lateinit var editAlarmTempoPareamento: TextField
    @FXML lateinit var editAlarmTempoSirene: TextField
    @FXML lateinit var editAlarmMaxCiclos: TextField
    @FXML lateinit var editAlarmTempoPortao: TextField
    @FXML lateinit var rbAlarmModoArmeSilencioso: RadioButton
    @FXML lateinit var rbAlarmModoArmeBuzzer: RadioButton
    @FXML lateinit var rbAlarmModoArmeSirene: RadioButton
    @FXML lateinit var rbAlarmModoArmeAmbos: RadioButton
    @FXML lateinit var titledPaneModoArmeStay: TitledPane
    @FXML lateinit var rbAlarmModoArmeStaySilencioso: RadioButton
    @FXML lateinit var rbAlarmModoArmeStayBuzzer: RadioButton
    @FXML lateinit var rbAlarmModoArmeStaySirene: RadioButton
    @FXML lateinit var rbAlarmModoArmeStayAmbos: RadioButton
    @FXML lateinit var rbAlarmModoPanSir: RadioButton
    @FXML lateinit var rbAlarmModoPanDiscOuSilencioso: RadioButton
    @FXML lateinit var rbAlarmModoPanAmbas: RadioButton
    @FXML lateinit var titledPaneAlarmTempoBotaoPanico: TitledPane
    @FXML lateinit var radioButtonAlarmTempoBotaoPanico1: RadioButton
    @FXML lateinit var radioButtonAlarmTempoBotaoPanico2: RadioButton
    @FXML lateinit var radioButtonAlarmTempoBotaoPanico3: RadioButton
    @FXML lateinit var radioButtonAlarmTempoBotaoPanico4: RadioButton
    @FXML lateinit var rbAlarmPadraoSensorAberto: RadioButton
    @FXML lateinit var rbAlarmPadraoSensorFechado: RadioButton
    @FXML lateinit var titledPaneAlarmPresencaLr: TitledPane
    @FXML lateinit var radioButtonAlarmPresencaLr0: RadioButton
    @FXML lateinit var radioButtonAlarmPresencaLr15: RadioButton
    @FXML lateinit var radioButtonAlarmPresencaLr30: RadioButton
    @FXML lateinit var radioButtonAlarmPresencaLr60: RadioButton
    @FXML lateinit var radioButtonAlarmPresencaLr120: RadioButton
    @FXML lateinit var radioButtonAlarmPresencaLr240: RadioButton
    @FXML lateinit var titledPaneAutoBypass: TitledPane
    @FXML lateinit var checkBoxAutoBypass: CheckBox
    @FXML lateinit var labelAutoBypassInterval: Label
    @FXML lateinit var textFieldAutoBypassInterval: TextField
    @FXML lateinit var labelAutoBypassEvents: Label
    @FXML lateinit var textFieldAutoBypassEvents: TextField

    @FXML lateinit var titledPaneTeclado: TitledPane
    @FXML lateinit var checkBoxTecladoArmeExigeSenha: CheckBox
    @FXML lateinit var checkBoxTecladoPanicoExigeSenha: CheckBox
    @FXML lateinit var checkBoxTecladoPgmExigeSenha: CheckBox
    @FXML lateinit var checkBoxTecladoBeepsTempoSaida: CheckBox
    @FXML lateinit var radioButtonTecladoArmeForcadoNaoPermitido: RadioButton
    @FXML lateinit var radioButtonTecladoArmeForcadoPermitido: RadioButton
    @FXML lateinit var radioButtonTecladoArmeForcadoZonaAnulada: RadioButton
    @FXML lateinit var textFieldTecladoSenhaCoacao: TextField
    @FXML lateinit var radioButtonTecladoInvalidPswDontSend: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw2: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw3: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw4: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw5: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw6: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw7: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw8: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw9: RadioButton
    @FXML lateinit var radioButtonTecladoInvalidPsw10: RadioButton
    @FXML lateinit var buttonTecladoRefresh: Button
    @FXML lateinit var radioButtonPgmNotUsed: RadioButton
    @FXML lateinit var radioButtonPgmOn: RadioButton
    @FXML lateinit var radioButtonPgmOff: RadioButton
    @FXML lateinit var radioButtonPgmPulse: RadioButton
    @FXML lateinit var radioButtonPgmToggle: RadioButton
    @FXML lateinit var comboBoxPgm: ComboBox<String>
    @FXML lateinit var radioButtonOnNotUsed: RadioButton
    @FXML lateinit var radioButtonOnOn: RadioButton
    @FXML lateinit var radioButtonOnOff: RadioButton
    @FXML lateinit var radioButtonOnPulse: RadioButton
    @FXML lateinit var radioButtonOnToggle: RadioButton
    @FXML lateinit var comboBoxOn: ComboBox<String>
    @FXML lateinit var radioButtonOffNotUsed: RadioButton
    @FXML lateinit var radioButtonOffOn: RadioButton
    @FXML lateinit var radioButtonOffOff: RadioButton
    @FXML lateinit var radioButtonOffPulse: RadioButton
    @FXML lateinit var radioButtonOffToggle: RadioButton
    @FXML lateinit var comboBoxOff: ComboBox<String>

    /**
     * Loaded in initialize for the locale built from AppCfg's language and country. Every label
     * and alert text in this class comes from it, so no listener or other method may use it before
     * initialize has run.
     */
    private lateinit var resourceBundle: ResourceBundle

    /**
     * FXMLLoader calls this after it injects the fields. It unselects the mode and sensor radios
     * and disables the forced-arm and auto-bypass inputs. It then wires listeners so those inputs
     * follow their check boxes and the shortcut combos follow their 'not used' radios.
     */
    fun initialize() {
        resourceBundle = ResourceBundle.getBundle(
            "/br/com/dorratro/vetticonfig/res.strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()
        )
        // initial state
        labelAlarmArmeForcado.isDisable = true
        textFieldAlarmArmeForcado.isDisable = true
        rbAlarmModoArmeSilencioso.isSelected = false
        rbAlarmModoArmeBuzzer.isSelected = false
        rbAlarmModoArmeSirene.isSelected = false
        rbAlarmModoArmeAmbos.isSelected = false
        rbAlarmModoArmeStaySilencioso.isSelected = false
        rbAlarmModoArmeStayBuzzer.isSelected = false
        rbAlarmModoArmeStaySirene.isSelected = false
        rbAlarmModoArmeStayAmbos.isSelected = false
        rbAlarmModoPanSir.isSelected = false
        rbAlarmModoPanDiscOuSilencioso.isSelected = false
        rbAlarmModoPanAmbas.isSelected = false
        radioButtonAlarmTempoBotaoPanico1.isSelected = false
        radioButtonAlarmTempoBotaoPanico2.isSelected = false
        radioButtonAlarmTempoBotaoPanico3.isSelected = false
        radioButtonAlarmTempoBotaoPanico4.isSelected = false
        rbAlarmPadraoSensorAberto.isSelected = false
        rbAlarmPadraoSensorFechado.isSelected = false
        labelAutoBypassInterval.isDisable = true
        textFieldAutoBypassInterval.isDisable = true
        labelAutoBypassEvents.isDisable = true
        textFieldAutoBypassEvents.isDisable = true
        // listeners
        radioButtonTempoResetZsMin.selectedProperty().addListener { _, _, newValue ->
            labelTempoResetZs.text = resourceBundle.getString(if (newValue) "alarm.config.tempo_reset_zs_minutes" else "alarm.config.tempo_reset_zs_seconds")
        }
        // Each of the two reset-time listeners sets the label from its own new state. The label
        // reads minutes when Min becomes selected or Sec becomes unselected, and seconds in the
        // opposite cases, so whichever change fires last decides the text.
        radioButtonTempoResetZsSeg.selectedProperty().addListener { _, _, newValue ->
            labelTempoResetZs.text = resourceBundle.getString(if (newValue) "alarm.config.tempo_reset_zs_seconds" else "alarm.config.tempo_reset_zs_minutes")
        }
        // The forced-arm label and field are enabled only while the box is checked.
        // updateModelDependentComponents reapplies the same rule from the box's current state each
        // time it runs.
        checkBoxAlarmArmeForcado.selectedProperty().addListener { _, _, newValue ->
            labelAlarmArmeForcado.isDisable = !newValue
            textFieldAlarmArmeForcado.isDisable = !newValue
        }
        // All four auto-bypass inputs follow this check box. write likewise sends the interval and
        // event count only while the box is checked.
        checkBoxAutoBypass.selectedProperty().addListener { _, _, newValue ->
            labelAutoBypassInterval.isDisable = !newValue
            textFieldAutoBypassInterval.isDisable = !newValue
            labelAutoBypassEvents.isDisable = !newValue
            textFieldAutoBypassEvents.isDisable = !newValue
        }
        buttonTecladoRefresh.tooltip = Tooltip(resourceBundle.getString("alarm.teclado.refresh"))
        // Each of the fifteen shortcut radios calls tecShortcutVisualComponents on any change,
        // whether it becomes selected or unselected. This keeps the combos' enabled state in line
        // with the three 'not used' radios after a selection moves.
        radioButtonPgmNotUsed.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonPgmOn.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonPgmOff.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonPgmToggle.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonPgmPulse.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOnNotUsed.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOnOn.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOnOff.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOnToggle.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOnPulse.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOffNotUsed.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOffOn.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOffOff.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOffToggle.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        radioButtonOffPulse.selectedProperty().addListener { _, _, _ -> tecShortcutVisualComponents() }
        // After this the combos have nothing to select until updateTecShortcut adds a placeholder
        // entry.
        comboBoxPgm.items.clear()
        comboBoxOn.items.clear()
        comboBoxOff.items.clear()
    }

    /**
     * Recomputes which controls apply, from Comm's model ordinal and version. Example: model 5 at
     * version 560 gets Presença LR, Stay and entry/exit (thresholds 519, 553, 559) but not silent
     * mode, auto-bypass or reset time (561, 562, 563). Model 6 at 600 gets none of them, and any
     * ordinal of 7 or more gets all six whatever the version. read and write derive the same flags
     * on their own, so the enabled controls match what they send only while the thresholds agree.
     */
    fun updateModelDependentComponents() {
        val model: Int = Comm.getModel().ordinal
        val version: Int = Comm.getVersion()

        val hasPresencaLr  = model == 5 && version >= 519 || model == 6 && version >= 608 || model >= 7      // version 5.19 / 6.08 (Presença LR)
        val hasStayMode    = model == 5 && version >= 553 || model == 6 && version >= 653 || model >= 7      // version 5.53 / 6.53 (Modo Stay)
        val hasEntradaSaida= model == 5 && version >= 559 || model == 6 && version >= 659 || model >= 7      // version 5.59 / 6.59 (Entrada/Saida)
        val isSilent       = model == 5 && version >= 561 || model == 6 && version >= 661 || model >= 7      // version 5.61 / 6.61 (Modo Silencioso)
        val hasAutoBypass  = model == 5 && version >= 562 || model == 6 && version >= 662 || model >= 7      // version 5.62 / 6.62 (Auto-Bypass)
        val hasResetZs     = model == 5 && version >= 563 || model == 6 && version >= 663 || model >= 7      // version 5.63 / 6.63 (Reset Zonas)
        // configurações básicas do alarme
        titledPaneAlarm.isDisable = model < Comm.Model.SMARTALARM32_V5.ordinal
        // A silent panel has no rings setting, which matches read and write skipping PAR 54 when
        // isSilent is true.
        lblAlarmNumRings.isDisable = isSilent
        editAlarmNumRings.isDisable = isSilent
        // With separate entry and exit times, the combined field is hidden, the two-field grid is
        // shown and the label text switches. write then sends A1180000 and A1190000 instead of PAR
        // 58.
        if (hasEntradaSaida) {
            textFieldAlarmTempoEntradaSaida.isVisible = false
            gridPaneAlarmEntradaSaida.isVisible = true
            labelAlarmTempoEntradaSaida.text = resourceBundle.getString("alarme_configpainel_entrada_saida")
        } else {
            textFieldAlarmTempoEntradaSaida.isVisible = true
            gridPaneAlarmEntradaSaida.isVisible = false
            labelAlarmTempoEntradaSaida.text = resourceBundle.getString("alarme_configpainel_armedisparo")
        }
        // isSilent implies hasEntradaSaida, since 561 is above 559 and 661 is above 659. So
        // whenever these lines disable the grid inputs, the combined field is already hidden.
        labelAlarmTempoEntradaSaida.isDisable = isSilent
        gridPaneAlarmEntradaSaida.isDisable = isSilent
        labelAlarmTempoEntrada.isDisable = isSilent
        textFieldAlarmTempoEntrada.isDisable = isSilent
        labelAlarmTempoSaida.isDisable = isSilent
        textFieldAlarmTempoSaida.isDisable = isSilent
        // arme forçado
        if (version < 514) {
            checkBoxAlarmArmeForcado.isDisable = true
            labelAlarmArmeForcado.isDisable = !checkBoxAlarmArmeForcado.isSelected
            textFieldAlarmArmeForcado.isDisable = !checkBoxAlarmArmeForcado.isSelected
        } else {
            checkBoxAlarmArmeForcado.isDisable = false
            labelAlarmArmeForcado.isDisable = !checkBoxAlarmArmeForcado.isSelected
            textFieldAlarmArmeForcado.isDisable = !checkBoxAlarmArmeForcado.isSelected
        }
        // configuração do máximo de ciclos e/ou tempo portão aberto
        lblAlarmMaxCiclos.isDisable = true
        editAlarmMaxCiclos.isDisable = true
        if (model >= Comm.Model.SMARTALARM32_V5.ordinal) {
            lblAlarmTempoPortao.isDisable = false
            editAlarmTempoPortao.isDisable = false
            if (version >= 510) {
                lblAlarmMaxCiclos.isDisable = false
                editAlarmMaxCiclos.isDisable = false
            }
        } else {
            lblAlarmTempoPortao.isDisable = true
            editAlarmTempoPortao.isDisable = true
        }
        // configuração do padrão dos sensores
        if (model >= Comm.Model.SMARTALARM32_V4.ordinal) {
            if (version >= 426) {
                lblAlarmPadraoSensorAbertura.isDisable = false
                rbAlarmPadraoSensorAberto.isDisable = false
                rbAlarmPadraoSensorFechado.isDisable = false
            } else {
                lblAlarmPadraoSensorAbertura.isDisable = true
                rbAlarmPadraoSensorAberto.isDisable = true
                rbAlarmPadraoSensorFechado.isDisable = true
            }
        }
        // tempo reset zonas
        labelTempoResetZs.isDisable = !hasResetZs
        gridPaneTempoResetZs.isDisable = !hasResetZs
        // modos arme
        titledPaneModoArmeStay.isDisable = !hasStayMode
        titledPaneAlarmTempoBotaoPanico.isDisable = !hasStayMode
        // On silent panels the second panic option is relabelled from the dialer text to the
        // silent text, and the 'both' option is hidden. write sends 2 for the second option under
        // either label.
        rbAlarmModoPanDiscOuSilencioso.text = if (isSilent) resourceBundle.getString("silencioso") else resourceBundle.getString("discadoras")
        rbAlarmModoPanAmbas.isVisible = !isSilent
        // presença LR
        titledPaneAlarmPresencaLr.isDisable = !hasPresencaLr
        // auto-bypass, opções do painel e do teclado
        titledPaneAutoBypass.isDisable = !hasAutoBypass
        titledPaneTeclado.isDisable = !hasAutoBypass
    }

    /**
     * Enables or disables the whole tab through its root grid. Child panes keep the disable flags
     * that updateModelDependentComponents gave them.
     */
    fun setDisableProperty(state: Boolean) {
        gridPaneAlarm.isDisable = state
    }

    /**
     * Resets every input to empty or unselected without touching combo items, enabled states or
     * label texts. Unselecting the 'not used' radios fires the shortcut listeners, which leaves
     * all three combos enabled. read calls this first, so the form starts empty before its queries
     * go out.
     */
    fun clear() {
        editIdName.clear()
        editIdPsw.clear()
        cbAlarmArmePortaAberta.isSelected = false
        cbAlarmArmeAvaria.isSelected = false
        cbAlarmTeclasInferiores.isSelected = false
        checkBoxAlarmArmeForcado.isSelected = false
        textFieldAlarmArmeForcado.text = ""
        editAlarmNumRings.clear()
        textFieldAlarmTempoEntradaSaida.clear()
        textFieldAlarmTempoEntrada.clear()
        textFieldAlarmTempoSaida.clear()
        editAlarmTempoPareamento.clear()
        editAlarmTempoSirene.clear()
        editAlarmMaxCiclos.clear()
        editAlarmTempoPortao.clear()
        textFieldTempoResetZs.clear()
        radioButtonTempoResetZsMin.isSelected = false
        radioButtonTempoResetZsSeg.isSelected = false
        rbAlarmModoArmeSilencioso.isSelected = false
        rbAlarmModoArmeBuzzer.isSelected = false
        rbAlarmModoArmeSirene.isSelected = false
        rbAlarmModoArmeAmbos.isSelected = false
        rbAlarmModoArmeStaySilencioso.isSelected = false
        rbAlarmModoArmeStayBuzzer.isSelected = false
        rbAlarmModoArmeStaySirene.isSelected = false
        rbAlarmModoArmeStayAmbos.isSelected = false
        rbAlarmModoPanSir.isSelected = false
        rbAlarmModoPanDiscOuSilencioso.isSelected = false
        rbAlarmModoPanAmbas.isSelected = false
        radioButtonAlarmTempoBotaoPanico1.isSelected = false
        radioButtonAlarmTempoBotaoPanico2.isSelected = false
        radioButtonAlarmTempoBotaoPanico3.isSelected = false
        radioButtonAlarmTempoBotaoPanico4.isSelected = false
        rbAlarmPadraoSensorAberto.isSelected = false
        rbAlarmPadraoSensorFechado.isSelected = false
        radioButtonAlarmPresencaLr0.isSelected = false
        radioButtonAlarmPresencaLr15.isSelected = false
        radioButtonAlarmPresencaLr30.isSelected = false
        radioButtonAlarmPresencaLr60.isSelected = false
        radioButtonAlarmPresencaLr120.isSelected = false
        radioButtonAlarmPresencaLr240.isSelected = false
        checkBoxAutoBypass.isSelected = false
        textFieldAutoBypassInterval.clear()
        textFieldAutoBypassEvents.clear()
        checkBoxTecladoArmeExigeSenha.isSelected = false
        checkBoxTecladoPanicoExigeSenha.isSelected = false
        checkBoxTecladoPgmExigeSenha.isSelected = false
        checkBoxTecladoBeepsTempoSaida.isSelected = false
        radioButtonTecladoArmeForcadoNaoPermitido.isSelected = false
        radioButtonTecladoArmeForcadoPermitido.isSelected = false
        radioButtonTecladoArmeForcadoZonaAnulada.isSelected = false
        textFieldTecladoSenhaCoacao.clear()
        radioButtonTecladoInvalidPswDontSend.isSelected = false
        radioButtonTecladoInvalidPsw2.isSelected = false
        radioButtonTecladoInvalidPsw3.isSelected = false
        radioButtonTecladoInvalidPsw4.isSelected = false
        radioButtonTecladoInvalidPsw5.isSelected = false
        radioButtonTecladoInvalidPsw6.isSelected = false
        radioButtonTecladoInvalidPsw7.isSelected = false
        radioButtonTecladoInvalidPsw8.isSelected = false
        radioButtonTecladoInvalidPsw9.isSelected = false
        radioButtonTecladoInvalidPsw10.isSelected = false
        radioButtonPgmNotUsed.isSelected = false
        radioButtonPgmNotUsed.isSelected = false
        radioButtonPgmOn.isSelected = false
        radioButtonPgmOff.isSelected = false
        radioButtonPgmToggle.isSelected = false
        radioButtonPgmPulse.isSelected = false
        radioButtonOnNotUsed.isSelected = false
        radioButtonOnOn.isSelected = false
        radioButtonOnOff.isSelected = false
        radioButtonOnToggle.isSelected = false
        radioButtonOnPulse.isSelected = false
        radioButtonOffNotUsed.isSelected = false
        radioButtonOffOn.isSelected = false
        radioButtonOffOff.isSelected = false
        radioButtonOffToggle.isSelected = false
        radioButtonOffPulse.isSelected = false
        // Index -1 clears each combo's selection. The items stay, so later calls can still match
        // them by element number.
        comboBoxPgm.selectionModel.select(-1)
        comboBoxOn.selectionModel.select(-1)
        comboBoxOff.selectionModel.select(-1)
    }

    /**
     * A combo is disabled exactly while its group's 'not used' radio is selected. With no radio in
     * the group selected, the combo stays enabled.
     */
    private fun tecShortcutVisualComponents() {
        comboBoxPgm.isDisable = radioButtonPgmNotUsed.isSelected
        comboBoxOn.isDisable = radioButtonOnNotUsed.isSelected
        comboBoxOff.isDisable = radioButtonOffNotUsed.isSelected
    }

    /**
     * Applies one packed shortcut value to a group: shortcut 0 is PGM, 1 is On and 2 is Off, and
     * any other value is ignored. Example: intVal 0x6025 gives mod (0x6025 and 0xE000) shr 13 = 3
     * and element 0x25 = 37. For shortcut 1 that selects the On pulse radio and the combo item
     * that starts with '37 '.
     */
    fun updateTecShortcut(shortcut: Int, intVal: Int) {
        if (shortcut !in 0..2)
            return
        // 3 bits superiores: modo; 13 bits inferiores: elemento
        val mod = (intVal and 0xE000).shr(13)
        val element = intVal and 0x1FFF
        // After the mask, mod can only be 0 to 7, so only 5 to 7 fail here, and element fails only
        // for 257 to 8191. Both masks drop bits above the low sixteen. A failing value selects
        // 'not used' and clears the combo.
        if (mod !in 0..4 || element !in 0..256) {
            when (shortcut) {
                0 -> {
                    radioButtonPgmNotUsed.isSelected = true
                    comboBoxPgm.selectionModel.select(-1)
                }
                1 -> {
                    radioButtonOnNotUsed.isSelected = true
                    comboBoxOn.selectionModel.select(-1)
                }
                2 -> {
                    radioButtonOffNotUsed.isSelected = true
                    comboBoxOff.selectionModel.select(-1)
                }
            }
            return
        }
        // Selects the radio that matches mod in the chosen group and returns that group's combo
        // for the element lookup below.
        val comboBox: ComboBox<String> = when (shortcut) {
            0 -> {
                when (mod) {
                    0 -> radioButtonPgmNotUsed.isSelected = true
                    1 -> radioButtonPgmOn.isSelected = true
                    2 -> radioButtonPgmOff.isSelected = true
                    3 -> radioButtonPgmPulse.isSelected = true
                    4 -> radioButtonPgmToggle.isSelected = true
                }
                comboBoxPgm
            }
            1 -> {
                when (mod) {
                    0 -> radioButtonOnNotUsed.isSelected = true
                    1 -> radioButtonOnOn.isSelected = true
                    2 -> radioButtonOnOff.isSelected = true
                    3 -> radioButtonOnPulse.isSelected = true
                    4 -> radioButtonOnToggle.isSelected = true
                }
                comboBoxOn
            }
            2 -> {
                when (mod) {
                    0 -> radioButtonOffNotUsed.isSelected = true
                    1 -> radioButtonOffOn.isSelected = true
                    2 -> radioButtonOffOff.isSelected = true
                    3 -> radioButtonOffPulse.isSelected = true
                    4 -> radioButtonOffToggle.isSelected = true
                }
                comboBoxOff
            }
            else -> ComboBox()
        }
        // Mode 0 means 'not used', so no element is shown even when the packed value carries one.
        if (mod == 0)
            comboBox.selectionModel.select(-1)
        else {
            try {
                var findIdx = -1
                for (i in 0 until comboBox.items.size) {
                    // Only the text before the first space is parsed. An item with no space yields
                    // -1, which never equals an element in 0..256. An item whose prefix is not a
                    // number throws, and the catch below clears the selection.
                    val itemElement = Integer.parseInt(comboBox.items[i].substringBefore(' ', "-1"))
                    if (itemElement == element) {
                        findIdx = i
                        break
                    }
                }
                if (findIdx != -1)
                    comboBox.selectionModel.select(findIdx)
                else {
                    val newItem = "$element - ___ - _________"
                    if (!comboBox.items.contains(newItem))
                        comboBox.items.add(newItem)
                    comboBox.selectionModel.select(newItem)
                }
            } catch (e: NumberFormatException) {
                comboBox.selectionModel.select(-1)
            }
        }
    }

    /**
     * Empties the three shortcut combos before asking the main controller to read devices, so no
     * entries from an earlier device list remain.
     */
    fun actionButtonTecladoRefresh() {
        comboBoxPgm.items.clear()
        comboBoxOn.items.clear()
        comboBoxOff.items.clear()
        Main.ctrlMain.actionBtnReadDev()
    }

    /**
     * Sends again the three keypad shortcut queries that read sends last and that write sets, so
     * the shortcuts are queried afresh after the device list changes.
     */
    fun deviceListUpdated() {
        // atualiza comboBox atalhos teclado
        Comm.cmd(Comm.Action.TX, "PAR B11F0000", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR B1200000", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR B1210000", Comm.timeout())
    }

    /**
     * Clears the form and sends only query commands, each a PAR address with no value; nothing in
     * this method sets a field from a reply. Each query uses the same model and version condition
     * that write uses for the matching setting.
     */
    fun read() {
        val model: Int = Comm.getModel().ordinal
        val version: Int = Comm.getVersion()

        val hasPresencaLr  = model == 5 && version >= 519 || model == 6 && version >= 608 || model >= 7      // version 5.19 / 6.08 (Presença LR)
        val hasStayMode    = model == 5 && version >= 553 || model == 6 && version >= 653 || model >= 7      // version 5.53 / 6.53 (Modo Stay)
        val hasEntradaSaida= model == 5 && version >= 559 || model == 6 && version >= 659 || model >= 7      // version 5.59 / 6.59 (Entrada/Saida)
        val isSilent       = model == 5 && version >= 561 || model == 6 && version >= 661 || model >= 7      // version 5.61 / 6.61 (Modo Silencioso)
        val hasAutoBypass  = model == 5 && version >= 562 || model == 6 && version >= 662 || model >= 7      // version 5.62 / 6.62 (Auto-Bypass)
        val hasResetZs     = model == 5 && version >= 563 || model == 6 && version >= 663 || model >= 7      // version 5.63 / 6.63 (Reset Zonas)

        clear()
        // Models up to SMARTALARM32_V2 address name and password with decimal PAR numbers, and
        // later ones use the hex addresses E1020000 and E1010000. write uses the same split when
        // it sends them.
        if (model <= Comm.Model.SMARTALARM32_V2.ordinal) {
            // modelos antigos (comando PAR decimal)
            Comm.cmd(Comm.Action.TX, "PAR 100", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 53", Comm.timeout())
        }
        else {
            // modelos novos (comando PAR: base 16)
            Comm.cmd(Comm.Action.TX, "PAR E1020000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR E1010000", Comm.timeout())
        }
        // Rings is queried only on non-silent panels. PAR 60 and PAR 65 are queried on every
        // panel, because write always sends the pairing and siren times.
        if (!isSilent) Comm.cmd(Comm.Action.TX, "PAR 54", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 60", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 65", Comm.timeout())
        // obtém máximo de ciclos disparados
        if (version >= 510) Comm.cmd(Comm.Action.TX, "PAR A10F0000", Comm.timeout())
        // obtém tempo de portão aberto
        if (model >= Comm.Model.SMARTALARM32_V5.ordinal) Comm.cmd(Comm.Action.TX, "PAR A10E0000", Comm.timeout())
        // tempo para reset de zonas
        if (hasResetZs) Comm.cmd(Comm.Action.TX, "PAR B1220000", Comm.timeout())
        if (version >= 426) {
            // lê se o default do sensor é aberto
            Comm.cmd(Comm.Action.TX, "PAR 91120000", Comm.timeout())
        }
        Comm.cmd(Comm.Action.TX, "PAR 73", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 79", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 63", Comm.timeout())
        // The forced-arm count exists from version 514 on, whatever the model.
        if (version >= 514) {
            Comm.cmd(Comm.Action.TX, "PAR A1110000", Comm.timeout())
        }
        // Because isSilent implies hasEntradaSaida, a silent panel gets neither the separate
        // entry/exit queries nor the combined PAR 58 query.
        if (hasEntradaSaida) {
            // obtém os tempos de transição do alarme (entrada e saída)
            // (se for modo silencioso não existe estes enderecos)
            if (!isSilent) {
                Comm.cmd(Comm.Action.TX, "PAR A1180000", Comm.timeout())
                Comm.cmd(Comm.Action.TX, "PAR A1190000", Comm.timeout())
            }
        } else Comm.cmd(Comm.Action.TX, "PAR 58", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 55", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 56", Comm.timeout())
        // Stay arm mode (A1140000) and Stay panic time (A1160000) share the Stay threshold and are
        // queried in the same order write sends them.
        if (hasStayMode) {
            Comm.cmd(Comm.Action.TX, "PAR A1140000", Comm.timeout())
        }
        if (hasStayMode) {
            Comm.cmd(Comm.Action.TX, "PAR A1160000", Comm.timeout())
        }
        // presença LR
        if (hasPresencaLr) {
            Comm.cmd(Comm.Action.TX, "PAR A1130000", Comm.timeout())
        }
        // Every auto-bypass and keypad query depends on hasAutoBypass, including the three
        // shortcut addresses that deviceListUpdated also sends.
        if (hasAutoBypass) {
            // obtém ESTADO auto-bypass
            Comm.cmd(Comm.Action.TX, "PAR 912E0000", Comm.timeout())
            // obtém INTERVALO min/sec auto-bypass
            Comm.cmd(Comm.Action.TX, "PAR A1280000", Comm.timeout())
            // obtém eventos inibe auto-bypass
            Comm.cmd(Comm.Action.TX, "PAR A1290000", Comm.timeout())
            // opções do painel
            // exige senha para armar?
            Comm.cmd(Comm.Action.TX, "PAR 91290000", Comm.timeout())
            // exige senha para pânico?
            Comm.cmd(Comm.Action.TX, "PAR 91280000", Comm.timeout())
            // exige senha para PGM/LEET?
            Comm.cmd(Comm.Action.TX, "PAR 91270000", Comm.timeout())
            // habilita beeps na saída?
            Comm.cmd(Comm.Action.TX, "PAR 91260000", Comm.timeout())
            // obtém senha de coação
            Comm.cmd(Comm.Action.TX, "PAR E1110000", Comm.timeout())
            // obtém configuração para ARM com defeito
            Comm.cmd(Comm.Action.TX, "PAR A1270000", Comm.timeout())
            // obtém configuração de número de tentativas de senha errada
            Comm.cmd(Comm.Action.TX, "PAR A12A0000", Comm.timeout())
            // obtém atalhos teclado
            Comm.cmd(Comm.Action.TX, "PAR B11F0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B1200000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B1210000", Comm.timeout())
        }
    }

    /**
     * Validates the password and converts every numeric field, then sends one PAR command per
     * setting in a fixed order. Each command uses the same model and version flags as read. A
     * radio group with nothing selected sends nothing (arm mode, panic mode, Stay options), a
     * fallback (keypad forced arm 2, wrong-password tries 5, Presença LR 0) or the bare address
     * (shortcuts).
     */
    fun write() {
        // O sistema permite realizar a gravação das configurações apenas quando a senha de admnistrador
        // atende as regras, ou seja: O tamanho da senha deve ser exatamente 4 caracteres e todos devem
        // ser digitos númericos.
        val sPsw = editIdPsw.text ?: ""
        // Example: '0123' passes, while '123', '12a4' and an empty or null text fail and show the
        // error before anything is sent.
        if (sPsw.length != 4 || !Character.isDigit(sPsw[0]) || !Character.isDigit(sPsw[1]) || !Character.isDigit(sPsw[2]) || !Character.isDigit(sPsw[3])) {
            Main.ctrlAlertDialog.updateText(
                resourceBundle.getString("alarm.alert_header_psw_error"),
                resourceBundle.getString("alarm.alert_content_psw_error"),
                CtrlAlertDialog.Img.ERROR, true, false
            )
            // showAndWait blocks until the dialog is closed, and write then returns without
            // sending anything.
            Main.stageAlertDialog.showAndWait()
            return
        }
        val model: Int = Comm.getModel().ordinal
        val version: Int = Comm.getVersion()

        val hasPresencaLr  = model == 5 && version >= 519 || model == 6 && version >= 608 || model >= 7      // version 5.19 / 6.08 (Presença LR)
        val hasStayMode    = model == 5 && version >= 553 || model == 6 && version >= 653 || model >= 7      // version 5.53 / 6.53 (Modo Stay)
        val hasEntradaSaida= model == 5 && version >= 559 || model == 6 && version >= 659 || model >= 7      // version 5.59 / 6.59 (Entrada/Saida)
        val isSilent       = model == 5 && version >= 561 || model == 6 && version >= 661 || model >= 7      // version 5.61 / 6.61 (Modo Silencioso)
        val hasAutoBypass  = model == 5 && version >= 562 || model == 6 && version >= 662 || model >= 7      // version 5.62 / 6.62 (Auto-Bypass)
        val hasResetZs     = model == 5 && version >= 563 || model == 6 && version >= 663 || model >= 7      // version 5.63 / 6.63 (Reset Zonas)
        try {
            // A silent panel has no rings address, so the field is not parsed and 0 is never sent.
            // Pairing and siren fields are parsed for every model and version, max cycles from
            // 5.10 on (the only versions that show it). Each must hold an integer, or the write
            // stops here with nothing sent and an error shown.
            val alarmSrNumRings = if (isSilent) 0 else editAlarmNumRings.text.toInt()
            val alarmSdTempoEntradaSaidaRaw = textFieldAlarmTempoEntradaSaida.text
            val alarmSdTempoEntradaRaw = textFieldAlarmTempoEntrada.text
            val alarmSdTempoSaidaRaw = textFieldAlarmTempoSaida.text
            val alarmSrTempoPareamento = editAlarmTempoPareamento.text.toInt()
            val alarmSrTempoSirene = editAlarmTempoSirene.text.toInt()
            val alarmSdMaxCiclos = if (version >= 510) editAlarmMaxCiclos.text.toInt() else 0
            var alarmSrTempoPortaoAberto = 0
            var alarmSdArmeForcado = 0
            var tempoResetZonas = 0
            // The entry/exit texts go through Func.convertToInt with a fallback of 0 instead of
            // toInt. They are converted even when this panel will send none of them.
            val alarmSdTempoEntradaSaida = Func.convertToInt(alarmSdTempoEntradaSaidaRaw, 0)
            val alarmSdTempoEntrada = Func.convertToInt(alarmSdTempoEntradaRaw, 0)
            val alarmSdTempoSaida = Func.convertToInt(alarmSdTempoSaidaRaw, 0)
            // With the forced-arm box unchecked the count stays 0, and A1110000 later gets 1
            // instead of this value.
            if (checkBoxAlarmArmeForcado.isSelected)
                alarmSdArmeForcado = Func.convertToInt(textFieldAlarmArmeForcado.text, 0)
            if (model >= Comm.Model.SMARTALARM32_V5.ordinal)
                alarmSrTempoPortaoAberto = editAlarmTempoPortao.text.toInt()
            // tempo para reset de zonas
            if (hasResetZs) {
                // Example: 5 with the minutes radio selected gives 300. With neither radio
                // selected, the number is sent unchanged as seconds.
                tempoResetZonas = textFieldTempoResetZs.text.toInt()
                // se marcado em minutos, transforma em segundos
                if (radioButtonTempoResetZsMin.isSelected) tempoResetZonas *= 60
            }
            // envia nome / senha do site para a central
            if (model <= Comm.Model.SMARTALARM32_V2.ordinal) {
                // modelos antigos (comando PAR decimal)
                Comm.cmd(Comm.Action.TX, "PAR 100 \"" + editIdName.text + "\"", Comm.timeout())
                // The name is wrapped in double quotes, and the password, already checked to be
                // four digits, is sent bare. The hex branch below uses the same two forms.
                Comm.cmd(Comm.Action.TX, "PAR 53 " + editIdPsw.text, Comm.timeout())
            }
            else {
                // modelos novos (comando PAR: base 16)
                Comm.cmd(Comm.Action.TX, "PAR E1020000 \"" + editIdName.text + "\"", Comm.timeout())
                Comm.cmd(Comm.Action.TX, "PAR E1010000 " + editIdPsw.text, Comm.timeout())
            }
            // envia configuracoes atualizadas
            // envia informação se não estiver no modo silencioso
            if (!isSilent)
                Comm.cmd(Comm.Action.TX, "PAR 54 $alarmSrNumRings", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 60 $alarmSrTempoPareamento", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR 65 $alarmSrTempoSirene", Comm.timeout())
            if (version >= 510) {
                // envia Máximo de ciclos disparados
                Comm.cmd(Comm.Action.TX, "PAR A10F0000 $alarmSdMaxCiclos", Comm.timeout())
            }
            // envia tempo de portão aberto
            if (model >= Comm.Model.SMARTALARM32_V5.ordinal) Comm.cmd(Comm.Action.TX, "PAR A10E0000 $alarmSrTempoPortaoAberto", Comm.timeout())
            // envia tempo de zonas resetam (a partir de 5.63 e 6.63)
            if (hasResetZs) Comm.cmd(Comm.Action.TX, "PAR B1220000 $tempoResetZonas", Comm.timeout())
            // envia padrão sensores (a partir de 4.26)
            if (version >= 426) {
                // Aberto selected sends 1; Fechado selected or no selection sends 0.
                if (rbAlarmPadraoSensorAberto.isSelected) {
                    // Envia o default como aberto
                    Comm.cmd(Comm.Action.TX, "PAR 91120000 1", Comm.timeout())
                } else {
                    // Envia o default como fechado
                    Comm.cmd(Comm.Action.TX, "PAR 91120000 0", Comm.timeout())
                }
            }
            // envia configurações armes
            // envia estado do portão aberto
            if (cbAlarmArmePortaAberta.isSelected) Comm.cmd(Comm.Action.TX, "PAR 73 1", Comm.timeout())
            else Comm.cmd(Comm.Action.TX, "PAR 73 0", Comm.timeout())

            // envia estado ativado ou não
            // (modelos anteriores ao V3 possuem a lógica invertida)
            if (model >= Comm.Model.SMARTALARM32_V3.ordinal) {
                // estado do flag 0 indica desativado
                // estado do flag 1 indica ativado
                if (cbAlarmArmeAvaria.isSelected) Comm.cmd(Comm.Action.TX, "PAR 79 0", Comm.timeout())
                else Comm.cmd(Comm.Action.TX, "PAR 79 1", Comm.timeout())
            } else {
                // estado do flag 0 indica ativado
                // estado do flag 1 indica desativado
                if (cbAlarmArmeAvaria.isSelected) Comm.cmd(Comm.Action.TX, "PAR 79 1", Comm.timeout())
                else Comm.cmd(Comm.Action.TX, "PAR 79 0", Comm.timeout())
            }
            // The lower-keys flag sends 1 when checked on every model, unlike the avaria flag
            // above, whose meaning flips at SMARTALARM32_V3.
            if (cbAlarmTeclasInferiores.isSelected) Comm.cmd(Comm.Action.TX, "PAR 63 1", Comm.timeout())
            else Comm.cmd(Comm.Action.TX, "PAR 63 0", Comm.timeout())
            // From version 514 on, the forced-arm address always gets a value: the parsed count
            // when the box is checked, otherwise 1.
            if (version >= 514) {
                // sem arme forçado envia 1
                if (checkBoxAlarmArmeForcado.isSelected)
                    Comm.cmd(Comm.Action.TX, "PAR A1110000 $alarmSdArmeForcado", Comm.timeout())
                else
                    Comm.cmd(Comm.Action.TX, "PAR A1110000 1", Comm.timeout())
            }
            // When hasEntradaSaida is false, only the combined field's value is sent, to PAR 58,
            // and the separate fields are ignored even if they hold text.
            if (hasEntradaSaida) {
                // (se for modo silencioso não existem estes endereços)
                if (!isSilent) {
                    Comm.cmd(Comm.Action.TX, "PAR A1180000 $alarmSdTempoEntrada", Comm.timeout())
                    Comm.cmd(Comm.Action.TX, "PAR A1190000 $alarmSdTempoSaida", Comm.timeout())
                }
            } else Comm.cmd(Comm.Action.TX, "PAR 58 $alarmSdTempoEntradaSaida", Comm.timeout())
            // configurações dos modos dos disparos
            if (rbAlarmModoArmeSilencioso.isSelected) Comm.cmd(Comm.Action.TX, "PAR 55 1", Comm.timeout())
            else if (rbAlarmModoArmeBuzzer.isSelected) Comm.cmd(Comm.Action.TX, "PAR 55 2", Comm.timeout())
            else if (rbAlarmModoArmeSirene.isSelected) Comm.cmd(Comm.Action.TX, "PAR 55 3", Comm.timeout())
            else if (rbAlarmModoArmeAmbos.isSelected) Comm.cmd(Comm.Action.TX, "PAR 55 4", Comm.timeout())
            // configurações dos modos dos pânicos
            if (rbAlarmModoPanSir.isSelected) Comm.cmd(Comm.Action.TX, "PAR 56 1", Comm.timeout())
            else if (rbAlarmModoPanDiscOuSilencioso.isSelected) Comm.cmd(Comm.Action.TX, "PAR 56 2", Comm.timeout())
            else if (rbAlarmModoPanAmbas.isSelected) Comm.cmd(Comm.Action.TX, "PAR 56 3", Comm.timeout())
            // Within the Stay block, each of the two groups sends 1 to 4 for the first selected
            // radio and nothing when none is selected.
            if (hasStayMode) {
                // configurações dos modos dos disparos (modo Stay)
                if (rbAlarmModoArmeStaySilencioso.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1140000 1", Comm.timeout())
                else if (rbAlarmModoArmeStayBuzzer.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1140000 2", Comm.timeout())
                else if (rbAlarmModoArmeStaySirene.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1140000 3", Comm.timeout())
                else if (rbAlarmModoArmeStayAmbos.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1140000 4", Comm.timeout())
                // configuração do tempo de acionamento do Botão de Pânico (Stay) a partir da versão 5.53 e 6.53
                if (radioButtonAlarmTempoBotaoPanico1.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1160000 1", Comm.timeout())
                else if (radioButtonAlarmTempoBotaoPanico2.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1160000 2", Comm.timeout())
                else if (radioButtonAlarmTempoBotaoPanico3.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1160000 3", Comm.timeout())
                else if (radioButtonAlarmTempoBotaoPanico4.isSelected) Comm.cmd(Comm.Action.TX, "PAR A1160000 4", Comm.timeout())
            }
            // Maps the delay radios to levels 1 (Lr0) through 6 (Lr240). With none selected, as
            // after clear(), level 0 is sent.
            if (hasPresencaLr) {
                var alarmPresencaLrLevel = 0
                if (radioButtonAlarmPresencaLr0.isSelected) alarmPresencaLrLevel = 0x01
                if (radioButtonAlarmPresencaLr15.isSelected) alarmPresencaLrLevel = 0x02
                if (radioButtonAlarmPresencaLr30.isSelected) alarmPresencaLrLevel = 0x03
                if (radioButtonAlarmPresencaLr60.isSelected) alarmPresencaLrLevel = 0x04
                if (radioButtonAlarmPresencaLr120.isSelected) alarmPresencaLrLevel = 0x05
                if (radioButtonAlarmPresencaLr240.isSelected) alarmPresencaLrLevel = 0x06
                Comm.cmd(Comm.Action.TX, "PAR A1130000 $alarmPresencaLrLevel", Comm.timeout())
            }
            if (hasAutoBypass) {
                // auto-bypass
                Comm.cmd(Comm.Action.TX, "PAR 912E0000 ${if (checkBoxAutoBypass.isSelected) '1' else '0'}", Comm.timeout())
                // The on/off state is always sent, but the interval and event count go out only
                // while the box is checked and only when both convert. -1 is the fallback tested
                // here, so a bad entry in either field skips both values.
                if (checkBoxAutoBypass.isSelected) {
                    val autoBypassIntervalTime = Func.convertToInt(textFieldAutoBypassInterval.text, -1)
                    val autoBypassNumEvents = Func.convertToInt(textFieldAutoBypassEvents.text, -1)
                    if (autoBypassIntervalTime != -1 && autoBypassNumEvents != -1) {
                        Comm.cmd(Comm.Action.TX, "PAR A1280000 $autoBypassIntervalTime", Comm.timeout())
                        Comm.cmd(Comm.Action.TX, "PAR A1290000 $autoBypassNumEvents", Comm.timeout())
                    }
                }
                // teclado
                // checkBoxTecladoArmeExigeSenha?
                // Checked sends '0' here, the opposite of the panic and PGM flags below, which
                // send '1' when checked.
                Comm.cmd(Comm.Action.TX, "PAR 91290000 ${if (checkBoxTecladoArmeExigeSenha.isSelected) '0' else '1'}", Comm.timeout())
                // checkBoxTecladoPanicoExigeSenha?
                Comm.cmd(Comm.Action.TX, "PAR 91280000 ${if (checkBoxTecladoPanicoExigeSenha.isSelected) '1' else '0'}", Comm.timeout())
                // checkBoxTecladoPgmExigeSenha?
                Comm.cmd(Comm.Action.TX, "PAR 91270000 ${if (checkBoxTecladoPgmExigeSenha.isSelected) '1' else '0'}", Comm.timeout())
                // checkBoxTecladoBeepsTempoSaida?
                // As with the arm option, checked sends '0' and unchecked sends '1'.
                Comm.cmd(Comm.Action.TX, "PAR 91260000 ${if (checkBoxTecladoBeepsTempoSaida.isSelected) '0' else '1'}", Comm.timeout())
                // The duress password is sent in double quotes exactly as typed.
                Comm.cmd(Comm.Action.TX, "PAR E1110000 \"${textFieldTecladoSenhaCoacao.text}\"", Comm.timeout())
                // Keypad forced arm: not allowed sends 1, allowed 2, annulled zone 3, and no
                // selection falls back to 2.
                var auxConfig = 1
                if (radioButtonTecladoArmeForcadoNaoPermitido.isSelected) auxConfig = 1
                else if (radioButtonTecladoArmeForcadoPermitido.isSelected) auxConfig = 2
                else if (radioButtonTecladoArmeForcadoZonaAnulada.isSelected) auxConfig = 3
                else auxConfig = 2
                Comm.cmd(Comm.Action.TX, "PAR A1270000 $auxConfig", Comm.timeout())
                // Wrong-password tries: 'don't send' is 1, the numbered radios send their own
                // count from 2 to 10, and no selection falls back to 5.
                auxConfig = when {
                    radioButtonTecladoInvalidPswDontSend.isSelected -> 1
                    radioButtonTecladoInvalidPsw2.isSelected -> 2
                    radioButtonTecladoInvalidPsw3.isSelected -> 3
                    radioButtonTecladoInvalidPsw4.isSelected -> 4
                    radioButtonTecladoInvalidPsw5.isSelected -> 5
                    radioButtonTecladoInvalidPsw6.isSelected -> 6
                    radioButtonTecladoInvalidPsw7.isSelected -> 7
                    radioButtonTecladoInvalidPsw8.isSelected -> 8
                    radioButtonTecladoInvalidPsw9.isSelected -> 9
                    radioButtonTecladoInvalidPsw10.isSelected -> 10
                    else -> 5
                }
                Comm.cmd(Comm.Action.TX, "PAR A12A0000 $auxConfig", Comm.timeout())
                // Builds each keypad shortcut for i = 0 (PGM), 1 (On) and 2 (Off) in the packed
                // form updateTecShortcut reads: mode in the top three bits and element in the low
                // thirteen.
                for (i in 0..2) {
                    var mode = -1                       // Não faz nada
                    var element = -1                    // Não faz nada
                    when (i) {
                        0 -> {
                            if (radioButtonPgmNotUsed.isSelected) mode = 0x00                 // zona não utilizada
                            else if (radioButtonPgmOn.isSelected) mode = 0x01                 // colocar em ligado
                            else if (radioButtonPgmOff.isSelected) mode = 0x02                // colocar em desligado
                            else if (radioButtonPgmPulse.isSelected) mode = 0x03              // colocar em pulso
                            else if (radioButtonPgmToggle.isSelected) mode = 0x04              // colocar em toggle (trava)
                            // 'Not used' always sends element 0. Any other mode needs a selected
                            // combo item whose number prefix is 1 to 256, or element becomes -1.
                            // An item with no space parses as the fallback '0' and is rejected the
                            // same way. A non-numeric prefix throws NumberFormatException into the
                            // catch below.
                            when (mode) {
                                0x00 -> element = 0x00
                                else -> {
                                    if (comboBoxPgm.selectionModel.selectedIndex == -1) element = -1
                                    else {
                                        element = comboBoxPgm.selectionModel.selectedItem.substringBefore(' ', "0").toInt()
                                        if (element < 1 || element > 256) element = -1
                                    }
                                }
                            }
                        }
                        1 -> {
                            if (radioButtonOnNotUsed.isSelected) mode = 0x00                      // zona não utilizada
                            else if (radioButtonOnOn.isSelected) mode = 0x01                      // colocar em ligado
                            else if (radioButtonOnOff.isSelected) mode = 0x02                     // colocar em desligado
                            else if (radioButtonOnPulse.isSelected) mode = 0x03                   // colocar em pulso
                            else if (radioButtonOnToggle.isSelected) mode = 0x04                   // colocar em toggle (trava)
                            // Same rules as the PGM branch, applied to the On radios and
                            // comboBoxOn.
                            when (mode) {
                                0x00 -> element = 0x00
                                else -> {
                                    if (comboBoxOn.selectionModel.selectedIndex == -1) element = -1
                                    else {
                                        element = comboBoxOn.selectionModel.selectedItem.substringBefore(' ', "0").toInt()
                                        if (element < 1 || element > 256) element = -1
                                    }
                                }
                            }
                        }
                        2 -> {
                            if (radioButtonOffNotUsed.isSelected) mode = 0x00                  // zona não utilizada
                            else if (radioButtonOffOn.isSelected) mode = 0x01                  // colocar em ligado
                            else if (radioButtonOffOff.isSelected) mode = 0x02                 // colocar em desligado
                            else if (radioButtonOffPulse.isSelected) mode = 0x03               // colocar em pulso
                            else if (radioButtonOffToggle.isSelected) mode = 0x04               // colocar em toggle (trava)
                            // Same rules as the PGM branch, applied to the Off radios and
                            // comboBoxOff.
                            when (mode) {
                                0x00 -> element = 0x00
                                else -> {
                                    if (comboBoxOff.selectionModel.selectedIndex == -1) element = -1
                                    else {
                                        element = comboBoxOff.selectionModel.selectedItem.substringBefore(' ', "0").toInt()
                                        if (element < 1 || element > 256) element = -1
                                    }
                                }
                            }
                        }
                    }
                    // variable "mode" e "element" montado, agora criando variable "value" para enviar para central
                    var value = element
                    // Example: mode 3 with element 12 packs to 12 or (3 shl 13) = 24588 (0x600C).
                    // The 0x1FFF mask keeps the element within the low thirteen bits.
                    value = value and 0x1FFF
                    value = value or mode.shl(13)
                    // enviando comando para central
                    val hexa = String.format("%08X", 0xB11F0000 + 0x10000 * i)     // os valores são: 0xB11F0000,0xB1200000,0xB1210000
                    // If the mode or element is unknown, only the address is sent, the same form
                    // read uses to query it, so no value goes with it.
                    if (mode != -1 && element != -1)
                        Comm.cmd(Comm.Action.TX, "PAR $hexa $value", Comm.timeout())
                    else
                        Comm.cmd(Comm.Action.TX, "PAR $hexa", Comm.timeout())
                }
            }
        } catch (e: NumberFormatException) {
            // The text fields are all converted before the first command, so nothing has been sent.
            System.out.println("Aba \"Alarme\" - Erro na conversao para inteiro")
            // showAndWait blocks until the number-error dialog is closed, after which write
            // returns.
            Main.ctrlAlertDialog.updateText(
                resourceBundle.getString("alert_header_number_error"),
                resourceBundle.getString("alert_content_number_error"),
                CtrlAlertDialog.Img.ERROR, true, false
            )
            Main.stageAlertDialog.showAndWait()
            return
        }
    }

}
