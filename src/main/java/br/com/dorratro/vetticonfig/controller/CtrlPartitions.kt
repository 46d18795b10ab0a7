/*
 * Backs a JavaFX form of six per-partition alarm settings: entry times, exit times, auto-rearm
 * times, a set of checkboxes and a from/to rearm time window. These values are exchanged with the
 * device as PAR key commands through Comm. Each device-facing method recomputes four feature flags
 * from the model ordinal and version that Comm reports, and those flags decide which controls are
 * enabled and which keys are sent. updateModelDependentComponents() adapts the form, read() clears
 * it and sends each supported key without a value, and write() parses it and sends each supported
 * key with a value. initialize() must run before updateModelDependentComponents(), because that
 * method reads the bundle initialize() loads.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func
import java.util.Locale
import java.util.ResourceBundle
import javafx.fxml.FXML
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.layout.GridPane

class CtrlPartitions {

    /**
     * This is the root container that setDisableProperty toggles, and JavaFX carries its disabled
     * state down to every descendant.
     */
    @FXML lateinit var gridPanePartitions: GridPane
    @FXML lateinit var titledPaneAlarmSirComFioPart: TitledPane
    /**
     * Its title is replaced in updateModelDependentComponents, depending on whether per-partition
     * rearm is supported.
     */
    @FXML lateinit var titledPaneTempoRearmeAuto: TitledPane

    /**
     * Entry times P1 to P6 are written to keys A11B0000 through A1200000, one per partition in
     * order.
     */
    @FXML lateinit var titledPaneAlarmTempoEnt: TitledPane
    @FXML lateinit var textFieldAlarmTempoEntP1: TextField
    @FXML lateinit var textFieldAlarmTempoEntP2: TextField
    @FXML lateinit var textFieldAlarmTempoEntP3: TextField
    @FXML lateinit var textFieldAlarmTempoEntP4: TextField
    @FXML lateinit var textFieldAlarmTempoEntP5: TextField
    @FXML lateinit var textFieldAlarmTempoEntP6: TextField

    /**
     * Exit times P1 to P6 map to keys A1210000 through A1260000, one per partition in order.
     */
    @FXML lateinit var titledPaneAlarmTempoSaida: TitledPane
    @FXML lateinit var textFieldAlarmTempoSaidaP1: TextField
    @FXML lateinit var textFieldAlarmTempoSaidaP2: TextField
    @FXML lateinit var textFieldAlarmTempoSaidaP3: TextField
    @FXML lateinit var textFieldAlarmTempoSaidaP4: TextField
    @FXML lateinit var textFieldAlarmTempoSaidaP5: TextField
    @FXML lateinit var textFieldAlarmTempoSaidaP6: TextField

    /**
     * Each label is enabled and disabled together with its text field.
     */
    @FXML lateinit var labelAlarmTempoRearmeAutoP1: Label
    @FXML lateinit var textFieldAlarmTempoRearmeAutoP1: TextField
    @FXML lateinit var labelAlarmTempoRearmeAutoP2: Label
    @FXML lateinit var textFieldAlarmTempoRearmeAutoP2: TextField
    @FXML lateinit var labelAlarmTempoRearmeAutoP3: Label
    @FXML lateinit var textFieldAlarmTempoRearmeAutoP3: TextField
    @FXML lateinit var labelAlarmTempoRearmeAutoP4: Label
    @FXML lateinit var textFieldAlarmTempoRearmeAutoP4: TextField
    @FXML lateinit var labelAlarmTempoRearmeAutoP5: Label
    @FXML lateinit var textFieldAlarmTempoRearmeAutoP5: TextField
    @FXML lateinit var labelAlarmTempoRearmeAutoP6: Label
    @FXML lateinit var textFieldAlarmTempoRearmeAutoP6: TextField

    /**
     * Checkbox N adds bit N-1 to the mask that write() sends as A1170000.
     */
    @FXML lateinit var checkBoxAlarmSirComFioPart1: CheckBox
    @FXML lateinit var checkBoxAlarmSirComFioPart2: CheckBox
    @FXML lateinit var checkBoxAlarmSirComFioPart3: CheckBox
    @FXML lateinit var checkBoxAlarmSirComFioPart4: CheckBox
    @FXML lateinit var checkBoxAlarmSirComFioPart5: CheckBox
    @FXML lateinit var checkBoxAlarmSirComFioPart6: CheckBox

    /**
     * Holds the From and To fields, which are typed as time strings and sent as minutes to
     * B11C0000 and B11D0000.
     */
    @FXML lateinit var gridPaneAlarmRearmTime: GridPane
    @FXML lateinit var textFieldAlarmRearmTimeFrom: TextField
    @FXML lateinit var textFieldAlarmRearmTimeTo: TextField

    /**
     * Loaded in initialize() and read by updateModelDependentComponents(). Because it is lateinit,
     * calling that method before initialize() throws UninitializedPropertyAccessException.
     */
    private lateinit var resourceBundle: ResourceBundle

    /**
     * FXMLLoader calls this no-argument method after injecting the fields. The locale is built
     * from the language and country held by AppCfg.
     */
    fun initialize() {
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())
    }

    /**
     * Must be called again whenever Comm reports a different model or version, because nothing
     * else in this class recomputes these enable states.
     */
    fun updateModelDependentComponents() {
        val model = Comm.getModel().ordinal
        val version = Comm.getVersion()

        // Ordinal 5 qualifies from version 514 and ordinal 6 from 614, while any ordinal of 7 or
        // more qualifies at any version; lower ordinals get none of the four features. For
        // example, ordinal 5 at version 555 passes the 514 and 554 gates but fails 559 and 561.
        // The same four expressions are repeated in read() and write(), so a threshold change must
        // be made in all three places.
        val hasRearmeAutoParts = ((model == 5 && version >= 514) || (model == 6 && version >= 614) || (model >= 7))//VER_514
        val hasSirComFioPart = ((model == 5 && version >= 554) || (model == 6 && version >= 654) || (model >= 7))//VER_554
        val hasAlarmRearmTime = ((model == 5 && version >= 559) || (model == 6 && version >= 659) || (model >= 7))//VER_559
        val hasTempoEntSaida = ((model == 5 && version >= 561) || (model == 6 && version >= 661) || (model >= 7))//VER_561

        // Entry and exit times share one gate, so both panes switch together.
        titledPaneAlarmTempoEnt.setDisable(!hasTempoEntSaida)
        titledPaneAlarmTempoSaida.setDisable(!hasTempoEntSaida)

        // The title distinguishes a single rearm setting from per-partition auto-rearm times.
        if (hasRearmeAutoParts) {
            titledPaneTempoRearmeAuto.setText(resourceBundle.getString("alarme_configpainel_tempoarmeautomatico"))
        }
        else {
            titledPaneTempoRearmeAuto.setText(resourceBundle.getString("alarme_configpainel_rearme"))
        }

        // P1 is enabled unconditionally because both firmware paths send it, either as key 57 or
        // as B10C0000.
        labelAlarmTempoRearmeAutoP1.setDisable(false)
        textFieldAlarmTempoRearmeAutoP1.setDisable(false)

        labelAlarmTempoRearmeAutoP2.setDisable(!hasRearmeAutoParts)
        textFieldAlarmTempoRearmeAutoP2.setDisable(!hasRearmeAutoParts)

        labelAlarmTempoRearmeAutoP3.setDisable(!hasRearmeAutoParts)
        textFieldAlarmTempoRearmeAutoP3.setDisable(!hasRearmeAutoParts)

        labelAlarmTempoRearmeAutoP4.setDisable(!hasRearmeAutoParts)
        textFieldAlarmTempoRearmeAutoP4.setDisable(!hasRearmeAutoParts)

        labelAlarmTempoRearmeAutoP5.setDisable(!hasRearmeAutoParts)
        textFieldAlarmTempoRearmeAutoP5.setDisable(!hasRearmeAutoParts)

        labelAlarmTempoRearmeAutoP6.setDisable(!hasRearmeAutoParts)
        textFieldAlarmTempoRearmeAutoP6.setDisable(!hasRearmeAutoParts)

        // A disabled pane also disables all six checkboxes inside it.
        titledPaneAlarmSirComFioPart.setDisable(!hasSirComFioPart)

        gridPaneAlarmRearmTime.setDisable(!hasAlarmRearmTime)
    }

    /**
     * Disabling the parent grid leaves the children's own disable flags untouched, so re-enabling
     * it restores the per-model state set by updateModelDependentComponents().
     */
    fun setDisableProperty(state: Boolean) {
        gridPanePartitions.setDisable(state)
    }

    /**
     * Resets every field and checkbox whatever the feature flags are, including controls that are
     * currently disabled.
     */
    fun clear() {
        textFieldAlarmTempoSaidaP1.clear()
        textFieldAlarmTempoSaidaP2.clear()
        textFieldAlarmTempoSaidaP3.clear()
        textFieldAlarmTempoSaidaP4.clear()
        textFieldAlarmTempoSaidaP5.clear()
        textFieldAlarmTempoSaidaP6.clear()

        textFieldAlarmTempoEntP1.clear()
        textFieldAlarmTempoEntP2.clear()
        textFieldAlarmTempoEntP3.clear()
        textFieldAlarmTempoEntP4.clear()
        textFieldAlarmTempoEntP5.clear()
        textFieldAlarmTempoEntP6.clear()

        textFieldAlarmTempoRearmeAutoP1.clear()
        textFieldAlarmTempoRearmeAutoP2.clear()
        textFieldAlarmTempoRearmeAutoP3.clear()
        textFieldAlarmTempoRearmeAutoP4.clear()
        textFieldAlarmTempoRearmeAutoP5.clear()
        textFieldAlarmTempoRearmeAutoP6.clear()

        checkBoxAlarmSirComFioPart1.setSelected(false)
        checkBoxAlarmSirComFioPart2.setSelected(false)
        checkBoxAlarmSirComFioPart3.setSelected(false)
        checkBoxAlarmSirComFioPart4.setSelected(false)
        checkBoxAlarmSirComFioPart5.setSelected(false)
        checkBoxAlarmSirComFioPart6.setSelected(false)

        textFieldAlarmRearmTimeFrom.clear()
        textFieldAlarmRearmTimeTo.clear()
    }

    /**
     * Each key is sent without a value, unlike write(), which appends one. This method itself
     * fills no field.
     */
    fun read() {
        val model = Comm.getModel().ordinal
        val version = Comm.getVersion()

        val hasRearmeAutoParts = ((model == 5 && version >= 514) || (model == 6 && version >= 614) || (model >= 7))//VER_514
        val hasSirComFioPart = ((model == 5 && version >= 554) || (model == 6 && version >= 654) || (model >= 7))//VER_554
        val hasAlarmRearmTime = ((model == 5 && version >= 559) || (model == 6 && version >= 659) || (model >= 7))//VER_559
        val hasTempoEntSaida = ((model == 5 && version >= 561) || (model == 6 && version >= 661) || (model >= 7))//VER_561

        // Clearing first means that controls whose keys are gated off for this device stay blank
        // instead of keeping earlier values.
        clear()

        if (hasTempoEntSaida) {
            // Exit keys A121 to A126 are sent before entry keys A11B to A120, the same order
            // write() uses.
            Comm.cmd(Comm.Action.TX, "PAR A1210000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A1220000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A1230000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A1240000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A1250000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A1260000", Comm.timeout())

            Comm.cmd(Comm.Action.TX,"PAR A11B0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A11C0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A11D0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A11E0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A11F0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR A1200000", Comm.timeout())
        }

        if (hasSirComFioPart) {
            // This single key carries the checkbox mask for all six partitions.
            Comm.cmd(Comm.Action.TX, "PAR A1170000", Comm.timeout())
        }

        // Without per-partition rearm (below 5.14 / 6.14) it is the single legacy key 57. From
        // there on it is six keys, B10C to B111, one per partition, matching the fields P1 to P6.
        if (!hasRearmeAutoParts) { //Retrocompatibilidade
            Comm.cmd(Comm.Action.TX, "PAR 57", Comm.timeout())
        }
        else {
            Comm.cmd(Comm.Action.TX, "PAR B10C0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B10D0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B10E0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B10F0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B1100000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B1110000", Comm.timeout())
        }

        // The From and To times of the rearm window are separate keys, queried as a pair.
        if (hasAlarmRearmTime) {
            Comm.cmd(Comm.Action.TX, "PAR B11C0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX,"PAR B11D0000", Comm.timeout())
        }
    }

    /**
     * All text is parsed before any command is sent, so a parse failure throws before anything
     * reaches the device.
     */
    fun write() {
        val model = Comm.getModel().ordinal
        val version = Comm.getVersion()
        val hasRearmeAutoParts = ((model == 5 && version >= 514) || (model == 6 && version >= 614) || (model >= 7))//VER_514
        val hasSirComFioPart = ((model == 5 && version >= 554) || (model == 6 && version >= 654) || (model >= 7))//VER_554
        val hasAlarmRearmTime = ((model == 5 && version >= 559) || (model == 6 && version >= 659) || (model >= 7))//VER_559
        val hasTempoEntSaida = ((model == 5 && version >= 561) || (model == 6 && version >= 661) || (model >= 7))//VER_561

        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and P1 is
        // parsed on every model, so a blank P1 aborts the whole write. P2 to P6 stay 0 unless
        // per-partition rearm is supported.
        var alarmTempoRearmeAutoP1 = Integer.parseInt(textFieldAlarmTempoRearmeAutoP1.getText())
        var alarmTempoRearmeAutoP2 = 0
        var alarmTempoRearmeAutoP3 = 0
        var alarmTempoRearmeAutoP4 = 0
        var alarmTempoRearmeAutoP5 = 0
        var alarmTempoRearmeAutoP6 = 0

        // Entry and exit times are parsed through Func.convertToInt with 0 as its second argument,
        // rather than through Integer.parseInt.
        val alarmTempoEntP1 = Func.convertToInt(textFieldAlarmTempoEntP1.text, 0)
        val alarmTempoEntP2 = Func.convertToInt(textFieldAlarmTempoEntP2.text, 0)
        val alarmTempoEntP3 = Func.convertToInt(textFieldAlarmTempoEntP3.text, 0)
        val alarmTempoEntP4 = Func.convertToInt(textFieldAlarmTempoEntP4.text, 0)
        val alarmTempoEntP5 = Func.convertToInt(textFieldAlarmTempoEntP5.text, 0)
        val alarmTempoEntP6 = Func.convertToInt(textFieldAlarmTempoEntP6.text, 0)

        val alarmTempoSaidaP1 = Func.convertToInt(textFieldAlarmTempoSaidaP1.text, 0)
        val alarmTempoSaidaP2 = Func.convertToInt(textFieldAlarmTempoSaidaP2.text, 0)
        val alarmTempoSaidaP3 = Func.convertToInt(textFieldAlarmTempoSaidaP3.text, 0)
        val alarmTempoSaidaP4 = Func.convertToInt(textFieldAlarmTempoSaidaP4.text, 0)
        val alarmTempoSaidaP5 = Func.convertToInt(textFieldAlarmTempoSaidaP5.text, 0)
        val alarmTempoSaidaP6 = Func.convertToInt(textFieldAlarmTempoSaidaP6.text, 0)

        // These are parsed only when their fields are enabled, so blank fields in disabled
        // controls cannot throw here.
        if (hasRearmeAutoParts) {
            alarmTempoRearmeAutoP2 = Integer.parseInt(textFieldAlarmTempoRearmeAutoP2.text)
            alarmTempoRearmeAutoP3 = Integer.parseInt(textFieldAlarmTempoRearmeAutoP3.text)
            alarmTempoRearmeAutoP4 = Integer.parseInt(textFieldAlarmTempoRearmeAutoP4.text)
            alarmTempoRearmeAutoP5 = Integer.parseInt(textFieldAlarmTempoRearmeAutoP5.text)
            alarmTempoRearmeAutoP6 = Integer.parseInt(textFieldAlarmTempoRearmeAutoP6.text)
        }

        if (hasTempoEntSaida) {
            Comm.cmd(Comm.Action.TX, "PAR A1210000 $alarmTempoSaidaP1", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1220000 $alarmTempoSaidaP2", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1230000 $alarmTempoSaidaP3", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1240000 $alarmTempoSaidaP4", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1250000 $alarmTempoSaidaP5", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1260000 $alarmTempoSaidaP6", Comm.timeout())

            Comm.cmd(Comm.Action.TX, "PAR A11B0000 $alarmTempoEntP1", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A11C0000 $alarmTempoEntP2", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A11D0000 $alarmTempoEntP3", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A11E0000 $alarmTempoEntP4", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A11F0000 $alarmTempoEntP5", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR A1200000 $alarmTempoEntP6", Comm.timeout())
        }

        if (hasSirComFioPart) {
            // Builds a bitmask with partition N at bit N-1. Checking P1 and P3 gives 1 + 4 = 5,
            // all six give 63, and none gives 0.
            var alarmPartSirComFioConfig = 0
            if (checkBoxAlarmSirComFioPart1.isSelected()) {
                alarmPartSirComFioConfig += 1
            }
            if (checkBoxAlarmSirComFioPart2.isSelected()) {
                alarmPartSirComFioConfig += 2
            }
            if (checkBoxAlarmSirComFioPart3.isSelected()) {
                alarmPartSirComFioConfig += 4
            }
            if (checkBoxAlarmSirComFioPart4.isSelected()) {
                alarmPartSirComFioConfig += 8
            }
            if (checkBoxAlarmSirComFioPart5.isSelected()) {
                alarmPartSirComFioConfig += 16
            }
            if (checkBoxAlarmSirComFioPart6.isSelected()) {
                alarmPartSirComFioConfig += 32
            }

            // Sent even when no box is checked, in which case the value is 0.
            Comm.cmd(Comm.Action.TX, "PAR A1170000 $alarmPartSirComFioConfig", Comm.timeout())
        }

        // The same gate as the fields P2 to P6: without per-partition rearm only P1 is sent, as 57.
        if (!hasRearmeAutoParts) { //Retrocompatibilidade
            Comm.cmd(Comm.Action.TX, "PAR 57 $alarmTempoRearmeAutoP1", Comm.timeout())
        }
        else {
            // P1 to P6 go to the consecutive keys B10C0000 through B1110000.
            Comm.cmd(Comm.Action.TX, "PAR B10C0000 $alarmTempoRearmeAutoP1", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B10D0000 $alarmTempoRearmeAutoP2", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B10E0000 $alarmTempoRearmeAutoP3", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B10F0000 $alarmTempoRearmeAutoP4", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B1100000 $alarmTempoRearmeAutoP5", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR B1110000 $alarmTempoRearmeAutoP6", Comm.timeout())
        }

        if (hasAlarmRearmTime) {
            // Both time strings are converted to minutes before sending.
            val alarmRearmTimeFromMin = Func.timeStringToMinutes(textFieldAlarmRearmTimeFrom.text)
            val alarmRearmTimeToMin = Func.timeStringToMinutes(textFieldAlarmRearmTimeTo.text)
            // A result of -1 from either field skips both keys, so the window is written as a pair
            // or not at all.
            if ((alarmRearmTimeFromMin != -1) && (alarmRearmTimeToMin != -1)) {
                Comm.cmd(Comm.Action.TX, "PAR B11C0000 $alarmRearmTimeFromMin", Comm.timeout())
                Comm.cmd(Comm.Action.TX, "PAR B11D0000 $alarmRearmTimeToMin", Comm.timeout())
            }
        }
    }
}
