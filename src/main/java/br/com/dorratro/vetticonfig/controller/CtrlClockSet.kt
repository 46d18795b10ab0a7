package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import java.time.YearMonth
import java.util.Locale
import java.util.ResourceBundle
import javafx.fxml.FXML
import javafx.geometry.Rectangle2D
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.TextField
import javafx.stage.Screen

class CtrlClockSet {
    @FXML
    lateinit var checkBoxAutoUpdate: CheckBox

    @FXML
    lateinit var checkBoxDst: CheckBox

    @FXML
    lateinit var comboBoxTimeZone: ComboBox<String>

    @FXML
    lateinit var textFieldTime: TextField

    @FXML
    lateinit var textFieldDate: TextField

    @FXML
    lateinit var buttonOk: Button

    private var flagFirstTime = false // used to center the screen in the first call
    private lateinit var resourceBundle: ResourceBundle // Resource bundle with the translated strings

    @FXML
    fun initialize() {
        resourceBundle = ResourceBundle.getBundle(
            "/br/com/dorratro/vetticonfig/res.strings", Locale.Builder()
                .setLanguage(AppCfg.getLanguage())
                .setRegion(AppCfg.getCountry())
                .build()
        )
        comboBoxTimeZone.items.clear()
        comboBoxTimeZone.items.add("-12")
        comboBoxTimeZone.items.add("-11")
        comboBoxTimeZone.items.add("-10")
        comboBoxTimeZone.items.add("-9")
        comboBoxTimeZone.items.add("-8")
        comboBoxTimeZone.items.add("-7")
        comboBoxTimeZone.items.add("-6")
        comboBoxTimeZone.items.add("-5")
        comboBoxTimeZone.items.add("-4")
        comboBoxTimeZone.items.add("-3")
        comboBoxTimeZone.items.add("-2")
        comboBoxTimeZone.items.add("-1")
        comboBoxTimeZone.items.add("0 (GMT)")
        comboBoxTimeZone.items.add("+1")
        comboBoxTimeZone.items.add("+2")
        comboBoxTimeZone.items.add("+3")
        comboBoxTimeZone.items.add("+4")
        comboBoxTimeZone.items.add("+5")
        comboBoxTimeZone.items.add("+6")
        comboBoxTimeZone.items.add("+7")
        comboBoxTimeZone.items.add("+8")
        comboBoxTimeZone.items.add("+9")
        comboBoxTimeZone.items.add("+10")
        comboBoxTimeZone.items.add("+11")
        comboBoxTimeZone.items.add("+12")

        checkBoxAutoUpdate.isSelected = true
        checkBoxDst.isSelected = false
        comboBoxTimeZone.selectionModel.select("-3")
        textFieldTime.text = ""
        textFieldDate.text = ""
        // Setting isSelected from code does not fire the checkbox action, so the enabled states
        // are synced by hand here.
        actionCheckBoxAutoUpdate()

        // The listeners are attached only after the fields are initialised.
        textFieldTime.textProperty().addListener { _, _, _ -> checkAllParameters() }
        textFieldDate.textProperty().addListener { _, _, _ -> checkAllParameters() }
    }

    fun shownEvent() {
        Main.stageClockSet.title = resourceBundle.getString("ajuste_do_relogio_da_central")
        // The window is centred only on the first show; later shows keep wherever the user moved
        // it.
        if (!flagFirstTime) {
            val screen: Rectangle2D = Screen.getPrimary().visualBounds
            Main.stageClockSet.x = (screen.width - Main.stageClockSet.width) / 2
            Main.stageClockSet.y = (screen.height - Main.stageClockSet.height) / 2
            flagFirstTime = true
        }
        // These are sent with no value, to read the current settings before CMD 7 asks for the
        // device time.
        Comm.cmd(Comm.Action.TX, "PAR 910B0000", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR 910C0000", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "PAR A10D0000", Comm.timeout())
        Comm.cmd(Comm.Action.TX, "CMD 7", Comm.timeout())
    }

    /**
     * Function called when a CMD 7 with params is received, to update the time/date.
     *
     * @param time String time in format "hh:mm:ss".
     * @param date String date in format "yyyy/MM/dd".
     */
    fun rtcReceived(time: String, date: String) {
        // In manual mode, incoming device time is ignored so it does not overwrite what the user
        // is typing.
        if (checkBoxAutoUpdate.isSelected) {
            textFieldTime.text = time
            textFieldDate.text = date
        }
    }

    /**
     * Action executed when the cancel button is pressed.
     */
    @FXML
    fun actionButtonCancel() {
        Main.stageClockSet.close()
    }

    /**
     * Action executed when OK button is pressed.
     */
    @FXML
    fun actionButtonOk() {
        // This runs the check again rather than trusting the button state, and sends nothing
        // unless every entry passes.
        if (checkAllParameters()) { // all is ok, apply the modifications
            if (checkBoxAutoUpdate.isSelected) {
                // The flag is inverted: 0 means auto update on and 1 means off.
                Comm.cmd(Comm.Action.TX, "PAR 910B0000 0", Comm.timeout()) // auto update selected
            } else {
                Comm.cmd(Comm.Action.TX, "PAR 910B0000 1", Comm.timeout()) // auto update not selected
            }
            // With auto update off, DST is always sent as 0, whatever the DST checkbox shows.
            if (!checkBoxAutoUpdate.isSelected) { // Autoupdate is disabled
                Comm.cmd(Comm.Action.TX, "PAR 910C0000 0", Comm.timeout())
            } else if (checkBoxDst.isSelected) { // Autoupdate is enabled+DST
                Comm.cmd(Comm.Action.TX, "PAR 910C0000 1", Comm.timeout())
            } else { // Autoupdate is enabled+!DST
                Comm.cmd(Comm.Action.TX, "PAR 910C0000 0", Comm.timeout())
            }
            if (!checkBoxAutoUpdate.isSelected) { // Autoupdate is disabled, disable timezone at the same time
                // 128 is the same code the zero offset uses, so disabling auto update also resets
                // the timezone to GMT.
                Comm.cmd(Comm.Action.TX, "PAR A10D0000 128", Comm.timeout())
            } else { // autoupdate is enabled, set timezone hour
                val timeZone = comboBoxTimeZone.selectionModel.selectedIndex
                var timeZonePar = 0
                // Index 12 ("0 (GMT)") encodes as 128, so the value is always 116 plus the index.
                // For example, "-3" at index 9 gives 128 - 3 = 125, and "+5" at index 17 gives 128
                // + 5 = 133.
                timeZonePar = if (timeZone < 12) {
                    128 - (12 - timeZone)
                } else {
                    128 + (timeZone - 12)
                }
                Comm.cmd(Comm.Action.TX, "PAR A10D0000 $timeZonePar", Comm.timeout())
            }
            // The manual time goes out as one quoted "yyyy/MM/dd hh:mm:ss" argument. It is only
            // sent after the mode parameters above, and only when auto update is off.
            if (!checkBoxAutoUpdate.isSelected) { // Autoupdate is disabled, set hour and date
                Comm.cmd(
                    Comm.Action.TX, "CMD 7 \"" + textFieldDate.text + " " + textFieldTime.text + "\"",
                    Comm.timeout()
                )
            }
            // This asks for the time again so the fields show what the device actually applied.
            Comm.cmd(Comm.Action.TX, "CMD 7", Comm.timeout()) // Ask the time for update the fields
            Main.stageClockSet.close()
        }
    }

    /**
     * Action executed when the auto update checkbox is pressed.
     */
    @FXML
    fun actionCheckBoxAutoUpdate() {
        checkBoxDst.isDisable = !checkBoxAutoUpdate.isSelected
        comboBoxTimeZone.isDisable = !checkBoxAutoUpdate.isSelected
        textFieldTime.isDisable = checkBoxAutoUpdate.isSelected
        textFieldDate.isDisable = checkBoxAutoUpdate.isSelected
        checkAllParameters() // the OK button follows the mode: automatic mode needs no valid entries
    }

    /**
     * Action executed when the dst checkbox is pressed.
     */
    @FXML
    fun actionCheckBoxDst() {
    }

    /**
     * Action executed when the timezone combobox is pressed.
     */
    @FXML
    fun actionComboBoxTimeZone() {
    }

    /**
     * Function to check if all entries are okay
     * */
    private fun checkAllParameters(): Boolean {
        // The -1 sentinels fail the range checks below. A field whose layout does not match
        // therefore leaves ok false without throwing.
        var hBox = -1
        var mBox = -1
        var sBox = -1
        var dBox = -1
        var MBox = -1
        var YBox = -1
        var ok = false
        // In auto update mode the fields are disabled and only mirror the device, so they are not
        // validated.
        if (checkBoxAutoUpdate.isSelected) { // if the autoupdate is checked, skip the the entries verification
            ok = true
        } else {
            try {
                // Check the time fields
                if (textFieldTime.length == 8 && textFieldTime.text[2] == ':' && textFieldTime.text[5] == ':'
                    && (Character.isDigit(textFieldTime.text[0])) && (Character.isDigit(textFieldTime.text[1]))
                    && (Character.isDigit(textFieldTime.text[3])) && (Character.isDigit(textFieldTime.text[4]))
                    && (Character.isDigit(textFieldTime.text[6])) && (Character.isDigit(textFieldTime.text[7]))) {
                    hBox = textFieldTime.text.substring(0, 2).toInt()
                    mBox = textFieldTime.text.substring(3, 5).toInt()
                    sBox = textFieldTime.text.substring(6, 8).toInt()
                }
                // Check the date fields
                if (textFieldDate.length == 10 && textFieldDate.text[4] == '/' && textFieldDate.text[7] == '/'
                    && (Character.isDigit(textFieldDate.text[0])) && (Character.isDigit(textFieldDate.text[1]))
                    && (Character.isDigit(textFieldDate.text[2])) && (Character.isDigit(textFieldDate.text[3]))
                    && (Character.isDigit(textFieldDate.text[5])) && (Character.isDigit(textFieldDate.text[6]))
                    && (Character.isDigit(textFieldDate.text[8])) && (Character.isDigit(textFieldDate.text[9]))) {
                    YBox = textFieldDate.text.substring(0, 4).toInt()
                    MBox = textFieldDate.text.substring(5, 7).toInt()
                    dBox = textFieldDate.text.substring(8, 10).toInt()
                }
                // Check the entries values.
                if (hBox in 0..23
                    && mBox in 0..59
                    && sBox in 0..59
                    && MBox in 1..12
                    && YBox in 2000..2099
                    && dBox in 1..YearMonth.of(YBox, MBox).lengthOfMonth()) {
                    ok = true
                }
            } catch (nfe: NumberFormatException) {
            }
        }
        // The check also drives the OK button, so each text change re-enables or disables it.
        buttonOk.isDisable = !ok
        return ok
    }
}
