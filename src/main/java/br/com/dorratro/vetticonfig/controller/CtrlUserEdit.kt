/*
 * Runs a JavaFX form that edits one UserReg: name, a field holding a two-digit user index followed
 * by the password, an enable flag, four function flags with partition choices, and day and hour
 * windows for three of those functions. setReg supplies the record, and shownEvent copies
 * editedReg into the controls and records originalReg as the baseline. Every listener and action
 * handler writes its change into editedReg and then calls validateAllFields. That method colours
 * bad fields and enables the write button only when every check passes and editedReg differs from
 * originalReg. Closing goes through canClose, which asks before dropping unsaved changes, and the
 * caller reads editedReg and the write flag through getResult.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func
import java.util.Locale
import java.util.ResourceBundle
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.layout.GridPane
import javafx.stage.WindowEvent

/**
 * Calls happen in this order: FXMLLoader runs initialize when the form is loaded, the owner calls
 * setReg, shownEvent runs when the stage appears, and getResult is read after the stage closes.
 * flagWrite is cleared only in shownEvent, so each showing of the form has to pass through it.
 */
class CtrlUserEdit {
    /**
     * These are the indexes into UserReg.perm for the three permission kinds that have partition,
     * day and time settings.
     */
    private var USER_PERM_ARMAR = 0
    private val USER_PERM_DESARMAR = 1
    private val USER_PERM_PGM = 2

    /**
     * checkBoxEnableClicked enables this pane in both of its branches. gridPaneUserBasicInfo is
     * the part that follows the user-enabled box.
     */
    @FXML
    lateinit var titledPaneUserBasic: TitledPane

    @FXML
    lateinit var gridPaneUserBasicInfo: GridPane

    /**
     * When this box is cleared, checkBoxEnableClicked disables and collapses all four function
     * panes, and updateVisualComponents shows the four function boxes unticked. editedReg.flags
     * still keeps their earlier values.
     */
    @FXML
    lateinit var checkBoxUserEnabled: CheckBox

    @FXML
    lateinit var textFieldUserName: TextField

    /**
     * The text is a two-digit user index followed by password digits. For example, 0712345 is
     * index 07 with password 12345. validateAllFields accepts 4 to 10 characters in total.
     */
    @FXML
    lateinit var textFieldUserPsw: TextField

    /**
     * The password listener fills labelWarning1 and labelWarning2 as a pair. It uses black text
     * for hints, such as a wrong digit count, and red text for index errors.
     */
    @FXML
    lateinit var labelWarning1: Label

    @FXML
    lateinit var labelWarning2: Label

    /**
     * shownEvent enables this button only for a new user. Its action fills in the index digits
     * from the user list.
     */
    @FXML
    lateinit var buttonUserList: Button

    /**
     * Each function box's handler stores its flag in editedReg.flags and then calls
     * checkBoxEnableClicked, which enables, expands or collapses the matching titled pane.
     */
    @FXML
    lateinit var checkBoxUserArmar: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmar: CheckBox

    @FXML
    lateinit var checkBoxUserPgm: CheckBox

    @FXML
    lateinit var checkBoxUserPanico: CheckBox

    @FXML
    lateinit var titledPaneUserArmar: TitledPane

    /**
     * When this box is cleared, updateVisualComponents ticks all seven day boxes and shows the
     * 00:00 to 23:59 window. checkBoxEnableClicked also disables gridPaneUserArmar.
     */
    @FXML
    lateinit var checkBoxUserArmarDataHora: CheckBox

    @FXML
    lateinit var gridPaneUserArmar: GridPane

    /**
     * checkPart draws a red border here when armar is ticked with no partition chosen, and a light
     * gray border otherwise.
     */
    @FXML
    lateinit var gridPaneUserArmarPart: GridPane

    /**
     * checkDow draws a red border here when armar is ticked with none of the seven day boxes
     * ticked.
     */
    @FXML
    lateinit var gridPaneUserArmarDow: GridPane

    @FXML
    lateinit var checkBoxUserArmarP1: CheckBox

    @FXML
    lateinit var checkBoxUserArmarP2: CheckBox

    @FXML
    lateinit var checkBoxUserArmarP3: CheckBox

    @FXML
    lateinit var checkBoxUserArmarP4: CheckBox

    @FXML
    lateinit var checkBoxUserArmarP5: CheckBox

    @FXML
    lateinit var checkBoxUserArmarP6: CheckBox

    @FXML
    lateinit var checkBoxUserArmarDom: CheckBox

    @FXML
    lateinit var checkBoxUserArmarSeg: CheckBox

    @FXML
    lateinit var checkBoxUserArmarTer: CheckBox

    @FXML
    lateinit var checkBoxUserArmarQua: CheckBox

    @FXML
    lateinit var checkBoxUserArmarQui: CheckBox

    @FXML
    lateinit var checkBoxUserArmarSex: CheckBox

    @FXML
    lateinit var checkBoxUserArmarSab: CheckBox

    /**
     * Both hour fields expect HH:MM text, as isTimeValid checks. Their listeners store the raw
     * text in editedReg.perm even when it is invalid.
     */
    @FXML
    lateinit var textFieldUserArmarHourIni: TextField

    @FXML
    lateinit var textFieldUserArmarHourFin: TextField

    @FXML
    lateinit var titledPaneUserDesarmar: TitledPane

    @FXML
    lateinit var checkBoxUserDesarmarDataHora: CheckBox

    @FXML
    lateinit var gridPaneUserDesarmar: GridPane

    @FXML
    lateinit var gridPaneUserDesarmarPart: GridPane

    @FXML
    lateinit var gridPaneUserDesarmarDow: GridPane

    @FXML
    lateinit var checkBoxUserDesarmarP1: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarP2: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarP3: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarP4: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarP5: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarP6: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarDom: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarSeg: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarTer: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarQua: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarQui: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarSex: CheckBox

    @FXML
    lateinit var checkBoxUserDesarmarSab: CheckBox

    @FXML
    lateinit var textFieldUserDesarmarHourIni: TextField

    @FXML
    lateinit var textFieldUserDesarmarHourFin: TextField

    @FXML
    lateinit var titledPaneUserPgm: TitledPane

    @FXML
    lateinit var checkBoxUserPgmDataHora: CheckBox

    @FXML
    lateinit var gridPaneUserPgm: GridPane

    @FXML
    lateinit var gridPaneUserPgmPart: GridPane

    @FXML
    lateinit var gridPaneUserPgmDow: GridPane

    @FXML
    lateinit var checkBoxUserPgmP1: CheckBox

    @FXML
    lateinit var checkBoxUserPgmP2: CheckBox

    @FXML
    lateinit var checkBoxUserPgmP3: CheckBox

    @FXML
    lateinit var checkBoxUserPgmP4: CheckBox

    @FXML
    lateinit var checkBoxUserPgmP5: CheckBox

    @FXML
    lateinit var checkBoxUserPgmP6: CheckBox

    @FXML
    lateinit var checkBoxUserPgmDom: CheckBox

    @FXML
    lateinit var checkBoxUserPgmSeg: CheckBox

    @FXML
    lateinit var checkBoxUserPgmTer: CheckBox

    @FXML
    lateinit var checkBoxUserPgmQua: CheckBox

    @FXML
    lateinit var checkBoxUserPgmQui: CheckBox

    @FXML
    lateinit var checkBoxUserPgmSex: CheckBox

    @FXML
    lateinit var checkBoxUserPgmSab: CheckBox

    @FXML
    lateinit var textFieldUserPgmHourIni: TextField

    @FXML
    lateinit var textFieldUserPgmHourFin: TextField

    /**
     * The panico function has partition boxes only and no day or hour settings. Its partitions go
     * to editedReg.panicoPart rather than to perm.
     */
    @FXML
    lateinit var titledPaneUserPanico: TitledPane

    @FXML
    lateinit var gridPaneUserPanicoPart: GridPane

    @FXML
    lateinit var checkBoxUserPanicoP1: CheckBox

    @FXML
    lateinit var checkBoxUserPanicoP2: CheckBox

    @FXML
    lateinit var checkBoxUserPanicoP3: CheckBox

    @FXML
    lateinit var checkBoxUserPanicoP4: CheckBox

    @FXML
    lateinit var checkBoxUserPanicoP5: CheckBox

    @FXML
    lateinit var checkBoxUserPanicoP6: CheckBox

    @FXML
    lateinit var buttonCancel: Button

    /**
     * validateAllFields keeps this button disabled while any check fails or while editedReg still
     * equals originalReg.
     */
    @FXML
    lateinit var buttonWrite: Button

    /**
     * This is true when the record is a new user. The index digits may then be typed, cleared or
     * picked from the user list, and a typed index is checked against ctrlUserAdd.freeReg.
     */
    private var flagNew = false
    /**
     * Only actionButtonWrite sets this, and only when editedReg differs from originalReg. canClose
     * then closes without asking, and getResult returns the flag beside editedReg.
     */
    private var flagWrite = false
    /**
     * This is the live record that every text listener and checkbox handler writes into.
     * updateVisualComponents reads it back into the controls.
     */
    private var editedReg = UserReg()
    /**
     * This is the baseline for change detection. validateAllFields, canClose and actionButtonWrite
     * all compare it with editedReg.
     */
    private var originalReg = UserReg()
    /**
     * The bundle is loaded in initialize. Every visible message in the form comes from its user.*
     * keys.
     */
    private lateinit var resourceBundle: ResourceBundle

    /**
     * FXMLLoader calls this once, after the fields are injected. A text listener fires on any
     * change to the text, whether typed or assigned in code. CheckBox onAction fires only when the
     * box is actually clicked or fired, not when isSelected is assigned. As a result, the
     * clearAllVisualComponents call at the end already writes the cleared text values into
     * editedReg but none of the cleared box states.
     */
    @FXML
    fun initialize() {
        // The bundle locale is built from the language and country in AppCfg, so the warnings,
        // title and dialog text follow that setting.
        resourceBundle = ResourceBundle.getBundle(
            "/br/com/dorratro/vetticonfig/res.strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()
        )

        // The name is stored as typed, even when empty or longer than 20 characters.
        // validateAllFields is what rejects it and turns it red.
        textFieldUserName.textProperty().addListener { _, _, newValue ->
            editedReg.name = newValue
            validateAllFields()
        }
        // The first two digits of the field are the user index, the rest is the password
        textFieldUserPsw.textProperty().addListener { _, oldValue, newValue ->
            val num = Func.convertToLong(newValue, -1)

            // With two or more characters, the first two become the index and the rest the
            // password. For example, a new user typing 0512 gets psw 12 and idx 5, and num is 512.
            // If freeReg(5) returns true, the length 4 is inside 4..10, so both warnings are
            // cleared.
            if (newValue.length >= 2) {
                editedReg.psw = newValue.substring(2)
                editedReg.idx = Func.convertToInt(newValue.substring(0, 2), -1)
                // num takes the -1 fallback when the whole text does not convert. This is shown as
                // a black hint, and validateAllFields separately turns the field red.
                if (num == -1L) {
                    labelWarning1.text = resourceBundle.getString("user.password_digits_only_lin_1")
                    labelWarning2.text = ""
                    labelWarning1.style = "-fx-text-fill: black"
                    labelWarning2.style = "-fx-text-fill: black"
                } else if (editedReg.idx <= 0) {
                    labelWarning1.text = resourceBundle.getString("user.first_two_digits_error_lin_1")
                    labelWarning2.text = ""
                    labelWarning1.style = "-fx-text-fill: red"
                    labelWarning2.style = "-fx-text-fill: red"
                } else if (flagNew && !Main.ctrlUserAdd.freeReg(editedReg.idx)) {
                    labelWarning1.text = resourceBundle.getString("user.index_not_free_lin_1")
                    labelWarning2.text = resourceBundle.getString("user.index_not_free_lin_2")
                    labelWarning1.style = "-fx-text-fill: red"
                    labelWarning2.style = "-fx-text-fill: red"
                } else if (newValue.length < 4 || newValue.length > 10) {
                    labelWarning1.text = resourceBundle.getString("user.password_number_of_digits_lin_1")
                    labelWarning2.text = ""
                    labelWarning1.style = "-fx-text-fill: black"
                    labelWarning2.style = "-fx-text-fill: black"
                } else {
                    labelWarning1.text = ""
                    labelWarning2.text = ""
                }
            } else {
                // For an existing user the two index digits may not be removed, so oldValue is put
                // back. Setting the text from inside this listener runs the listener again,
                // nested, and that nested call sets editedReg back from the old text before the
                // warning lines below run.
                if (!flagNew) {
                    textFieldUserPsw.text = oldValue
                    // These assignments run after the nested listener call has returned. They
                    // replace whatever warning that call set for the restored text.
                    labelWarning1.text = resourceBundle.getString("user.index_cannot_be_changed_lin_1")
                    labelWarning2.text = resourceBundle.getString("user.index_cannot_be_changed_lin_2")
                    labelWarning1.style = "-fx-text-fill: red"
                    labelWarning2.style = "-fx-text-fill: red"
                } else if (newValue.isNotEmpty() && num == -1L) {
                    labelWarning1.text = resourceBundle.getString("user.password_digits_only_lin_1")
                    labelWarning2.text = ""
                    labelWarning1.style = "-fx-text-fill: black"
                    labelWarning2.style = "-fx-text-fill: black"
                } else {
                    labelWarning1.text = ""
                    labelWarning2.text = ""
                }
                // With fewer than two characters a new user has no index yet, so idx is -1 and the
                // password is empty.
                if (flagNew) {
                    editedReg.psw = ""
                    editedReg.idx = -1
                }
            }

            // Validation runs on every path through this listener, including the branch that
            // restores oldValue, so the write button always matches the final text.
            validateAllFields()
        }
        // This listener and the five hour listeners after it store the raw text into the perm
        // entry of their function. checkTime only colours an invalid time and, through
        // validateAllFields, keeps the write button disabled.
        textFieldUserArmarHourIni.textProperty().addListener { _, _, newValue ->
            validateAllFields()
            editedReg.perm[USER_PERM_ARMAR].hourIni = newValue
            validateAllFields()
        }
        textFieldUserArmarHourFin.textProperty().addListener { _, _, newValue ->
            validateAllFields()
            editedReg.perm[USER_PERM_ARMAR].hourFin = newValue
            validateAllFields()
        }
        textFieldUserDesarmarHourIni.textProperty().addListener { _, _, newValue ->
            validateAllFields()
            editedReg.perm[USER_PERM_DESARMAR].hourIni = newValue
            validateAllFields()
        }
        textFieldUserDesarmarHourFin.textProperty().addListener { _, _, newValue ->
            validateAllFields()
            editedReg.perm[USER_PERM_DESARMAR].hourFin = newValue
            validateAllFields()
        }
        textFieldUserPgmHourIni.textProperty().addListener { _, _, newValue ->
            validateAllFields()
            editedReg.perm[USER_PERM_PGM].hourIni = newValue
            validateAllFields()
        }
        textFieldUserPgmHourFin.textProperty().addListener { _, _, newValue ->
            validateAllFields()
            editedReg.perm[USER_PERM_PGM].hourFin = newValue
            validateAllFields()
        }
        // The flag is stored in editedReg before checkBoxEnableClicked runs, because that method
        // decides which panes to enable from editedReg.flags rather than from the boxes.
        checkBoxUserEnabled.setOnAction {
            editedReg.flags.enabled = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        checkBoxUserArmar.setOnAction {
            editedReg.flags.armar = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        checkBoxUserDesarmar.setOnAction {
            editedReg.flags.desarmar = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        checkBoxUserPgm.setOnAction {
            editedReg.flags.pgm = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        checkBoxUserPanico.setOnAction {
            editedReg.flags.panico = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        // Clearing a DataHora box leads, through checkBoxEnableClicked and updateVisualComponents,
        // to all seven days being ticked and the 00:00 and 23:59 hours being shown. The hours
        // reach editedReg through their listeners where the text changes. The day flags in
        // editedReg keep their earlier values, because only isSelected is assigned.
        checkBoxUserArmarDataHora.setOnAction {
            editedReg.flags.armarDataHora = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        checkBoxUserDesarmarDataHora.setOnAction {
            editedReg.flags.desarmarDataHora = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        checkBoxUserPgmDataHora.setOnAction {
            editedReg.flags.pgmDataHora = (it.source as CheckBox).isSelected
            checkBoxEnableClicked()
        }
        // Partition handlers write into the perm entry for their function and revalidate. They
        // skip checkBoxEnableClicked because a partition change does not alter which panes are
        // enabled.
        checkBoxUserArmarP1.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].part.p1 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarP2.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].part.p2 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarP3.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].part.p3 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarP4.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].part.p4 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarP5.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].part.p5 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarP6.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].part.p6 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarP1.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].part.p1 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarP2.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].part.p2 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarP3.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].part.p3 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarP4.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].part.p4 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarP5.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].part.p5 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarP6.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].part.p6 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmP1.setOnAction{
            editedReg.perm[USER_PERM_PGM].part.p1 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmP2.setOnAction{
            editedReg.perm[USER_PERM_PGM].part.p2 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmP3.setOnAction{
            editedReg.perm[USER_PERM_PGM].part.p3 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmP4.setOnAction{
            editedReg.perm[USER_PERM_PGM].part.p4 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmP5.setOnAction{
            editedReg.perm[USER_PERM_PGM].part.p5 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmP6.setOnAction{
            editedReg.perm[USER_PERM_PGM].part.p6 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        // Panico partitions are stored in editedReg.panicoPart. checkPart uses
        // gridPaneUserPanicoPart to flag the case where panico is on with none chosen.
        checkBoxUserPanicoP1.setOnAction{
            editedReg.panicoPart.p1 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPanicoP2.setOnAction{
            editedReg.panicoPart.p2 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPanicoP3.setOnAction{
            editedReg.panicoPart.p3 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPanicoP4.setOnAction{
            editedReg.panicoPart.p4 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPanicoP5.setOnAction{
            editedReg.panicoPart.p5 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPanicoP6.setOnAction{
            editedReg.panicoPart.p6 = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        // Day handlers update the dow entry of their function. checkDow fails while the function
        // is ticked and all seven days are cleared.
        checkBoxUserArmarDom.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.dom = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarSeg.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.seg = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarTer.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.ter = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarQua.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.qua = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarQui.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.qui = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarSex.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.sex = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserArmarSab.setOnAction{
            editedReg.perm[USER_PERM_ARMAR].dow.sab = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarDom.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.dom = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarSeg.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.seg = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarTer.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.ter = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarQua.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.qua = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarQui.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.qui = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarSex.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.sex = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserDesarmarSab.setOnAction{
            editedReg.perm[USER_PERM_DESARMAR].dow.sab = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmDom.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.dom = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmSeg.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.seg = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmTer.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.ter = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmQua.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.qua = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmQui.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.qui = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmSex.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.sex = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        checkBoxUserPgmSab.setOnAction{
            editedReg.perm[USER_PERM_PGM].dow.sab = (it.source as CheckBox).isSelected
            validateAllFields()
        }
        // The clear runs after every listener is attached, so the text assignments it makes
        // already pass through those listeners into editedReg.
        clearAllVisualComponents()
    }
    /**
     * This must follow setReg, because it reads flagNew and editedReg.idx. For an existing user
     * with idx 7, the title becomes the user.user text followed by 07.
     */
    fun shownEvent() {
        labelWarning1.text = ""
        labelWarning2.text = ""
        if (flagNew) {
            // Only a new user may pick an index from the user list. For an existing user the index
            // digits are also protected by the password listener.
            buttonUserList.isDisable = false
            Main.stageUserEdit.title = resourceBundle.getString("user.new_user")
        } else {
            buttonUserList.isDisable = true
            Main.stageUserEdit.title = String.format("%s %02d", resourceBundle.getString("user.user"), editedReg.idx)
        }

        updateVisualComponents()
        // A function shown without its date/time option puts 00:00 and 23:59 into editedReg
        // through the hour listeners, so what is shown is the baseline that a change is seen from.
        originalReg = editedReg.regCopy()
        // This runs after the baseline is taken. It sets the pane states and calls
        // updateVisualComponents and validateAllFields again. If editedReg still equals
        // originalReg, the write button starts out disabled.
        checkBoxEnableClicked()
        // This clears any write flag left from an earlier showing of the same controller.
        flagWrite = false
    }

    /**
     * Consuming the WindowEvent cancels the close, so the form stays open when the discard prompt
     * is not confirmed with OK.
     */
    fun closeEvent(event: WindowEvent) {
        if (!canClose()) {
            event.consume()
        }
    }

    /**
     * Both buttons close through this method, so the discard prompt applies to write and cancel
     * alike.
     */
    fun close() {
        if (canClose()) {
            Main.stageUserEdit.close()
        }
    }

    /**
     * Returns true without a prompt when the changes were written or when nothing differs from the
     * baseline. Otherwise it shows the shared alert dialog and returns true only when the dialog
     * reports OK.
     */
    private fun canClose(): Boolean {
        var result = false

        if (flagWrite || originalReg == editedReg) {
            result = true
        } else {
            Main.ctrlAlertDialog.updateText(resourceBundle.getString("user.discard_changes"), "", CtrlAlertDialog.Img.WARNING, true, true)
            // showAndWait blocks until the dialog closes, so returnCode is read only after the
            // choice has been made.
            Main.stageAlertDialog.showAndWait()

            if (Main.ctrlAlertDialog.returnCode == CtrlAlertDialog.ReturnCode.OK) {
                result = true
            }
        }

        return (result)
    }

    /**
     * This resets the controls to a blank user. Text assignments that change a field's text fire
     * their listeners and so update editedReg. The isSelected assignments do not reach editedReg.
     */
    private fun clearAllVisualComponents() {
        checkBoxUserEnabled.isSelected = false
        textFieldUserName.text = ""
        // If this changes the text to 00, the listener sets idx 0 and psw empty and raises the red
        // index warning. shownEvent clears both warning labels later.
        textFieldUserPsw.text = "00"
        checkBoxUserArmar.isSelected = false
        checkBoxUserDesarmar.isSelected = false
        checkBoxUserPgm.isSelected = false
        checkBoxUserPanico.isSelected = false
        checkBoxUserArmarDataHora.isSelected = false
        checkBoxUserArmarP1.isSelected = false
        checkBoxUserArmarP2.isSelected = false
        checkBoxUserArmarP3.isSelected = false
        checkBoxUserArmarP4.isSelected = false
        checkBoxUserArmarP5.isSelected = false
        checkBoxUserArmarP6.isSelected = false
        checkBoxUserArmarDom.isSelected = false
        checkBoxUserArmarSeg.isSelected = false
        checkBoxUserArmarTer.isSelected = false
        checkBoxUserArmarQua.isSelected = false
        checkBoxUserArmarQui.isSelected = false
        checkBoxUserArmarSex.isSelected = false
        checkBoxUserArmarSab.isSelected = false
        textFieldUserArmarHourIni.text = "00:00"
        textFieldUserArmarHourFin.text = "23:59"
        checkBoxUserDesarmarDataHora.isSelected = false
        checkBoxUserDesarmarP1.isSelected = false
        checkBoxUserDesarmarP2.isSelected = false
        checkBoxUserDesarmarP3.isSelected = false
        checkBoxUserDesarmarP4.isSelected = false
        checkBoxUserDesarmarP5.isSelected = false
        checkBoxUserDesarmarP6.isSelected = false
        checkBoxUserDesarmarDom.isSelected = false
        checkBoxUserDesarmarSeg.isSelected = false
        checkBoxUserDesarmarTer.isSelected = false
        checkBoxUserDesarmarQua.isSelected = false
        checkBoxUserDesarmarQui.isSelected = false
        checkBoxUserDesarmarSex.isSelected = false
        checkBoxUserDesarmarSab.isSelected = false
        textFieldUserDesarmarHourIni.text = "00:00"
        textFieldUserDesarmarHourFin.text = "23:59"
        checkBoxUserPgmDataHora.isSelected = false
        checkBoxUserPgmP1.isSelected = false
        checkBoxUserPgmP2.isSelected = false
        checkBoxUserPgmP3.isSelected = false
        checkBoxUserPgmP4.isSelected = false
        checkBoxUserPgmP5.isSelected = false
        checkBoxUserPgmP6.isSelected = false
        checkBoxUserPgmDom.isSelected = false
        checkBoxUserPgmSeg.isSelected = false
        checkBoxUserPgmTer.isSelected = false
        checkBoxUserPgmQua.isSelected = false
        checkBoxUserPgmQui.isSelected = false
        checkBoxUserPgmSex.isSelected = false
        checkBoxUserPgmSab.isSelected = false
        textFieldUserPgmHourIni.text = "00:00"
        textFieldUserPgmHourFin.text = "23:59"
        checkBoxUserPanicoP1.isSelected = false
        checkBoxUserPanicoP2.isSelected = false
        checkBoxUserPanicoP3.isSelected = false
        checkBoxUserPanicoP4.isSelected = false
        checkBoxUserPanicoP5.isSelected = false
        checkBoxUserPanicoP6.isSelected = false
    }

    /**
     * This copies editedReg into the controls. Changed text feeds back into editedReg through the
     * listeners. Box assignments do not, which lets editedReg keep flags and days the form is not
     * currently showing.
     */
    private fun updateVisualComponents() {
        checkBoxUserEnabled.isSelected = editedReg.flags.enabled
        textFieldUserName.text = editedReg.name
        // For example, idx 3 with psw 4567 shows 034567. Otherwise a new user gets an empty field,
        // so the listener sets idx -1, and an existing user gets 00.
        if (editedReg.idx in 1..99){
            textFieldUserPsw.text = String.format("%02d%s", editedReg.idx, editedReg.psw)
        }
        else{
            if (flagNew) textFieldUserPsw.text = ""
            else textFieldUserPsw.text = "00"
        }
        // A disabled user shows all four function boxes unticked while editedReg.flags keeps their
        // values. When the enable box is ticked again, this branch restores them from editedReg.
        if (checkBoxUserEnabled.isSelected) {
            checkBoxUserArmar.isSelected = editedReg.flags.armar
            checkBoxUserDesarmar.isSelected = editedReg.flags.desarmar
            checkBoxUserPgm.isSelected = editedReg.flags.pgm
            checkBoxUserPanico.isSelected = editedReg.flags.panico
        } else {
            checkBoxUserArmar.isSelected = false
            checkBoxUserDesarmar.isSelected = false
            checkBoxUserPgm.isSelected = false
            checkBoxUserPanico.isSelected = false
        }
        checkBoxUserArmarDataHora.isSelected = editedReg.flags.armarDataHora
        checkBoxUserArmarP1.isSelected = editedReg.perm[USER_PERM_ARMAR].part.p1
        checkBoxUserArmarP2.isSelected = editedReg.perm[USER_PERM_ARMAR].part.p2
        checkBoxUserArmarP3.isSelected = editedReg.perm[USER_PERM_ARMAR].part.p3
        checkBoxUserArmarP4.isSelected = editedReg.perm[USER_PERM_ARMAR].part.p4
        checkBoxUserArmarP5.isSelected = editedReg.perm[USER_PERM_ARMAR].part.p5
        checkBoxUserArmarP6.isSelected = editedReg.perm[USER_PERM_ARMAR].part.p6
        // With DataHora off, the form shows every day ticked and the full-day window. This way
        // checkDow and checkTime pass for a function without a schedule.
        if (checkBoxUserArmarDataHora.isSelected) {
            checkBoxUserArmarDom.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.dom
            checkBoxUserArmarSeg.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.seg
            checkBoxUserArmarTer.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.ter
            checkBoxUserArmarQua.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.qua
            checkBoxUserArmarQui.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.qui
            checkBoxUserArmarSex.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.sex
            checkBoxUserArmarSab.isSelected = editedReg.perm[USER_PERM_ARMAR].dow.sab
            textFieldUserArmarHourIni.text = editedReg.perm[USER_PERM_ARMAR].hourIni
            textFieldUserArmarHourFin.text = editedReg.perm[USER_PERM_ARMAR].hourFin
        } else {
            checkBoxUserArmarDom.isSelected = true
            checkBoxUserArmarSeg.isSelected = true
            checkBoxUserArmarTer.isSelected = true
            checkBoxUserArmarQua.isSelected = true
            checkBoxUserArmarQui.isSelected = true
            checkBoxUserArmarSex.isSelected = true
            checkBoxUserArmarSab.isSelected = true
            textFieldUserArmarHourIni.text = "00:00"
            textFieldUserArmarHourFin.text = "23:59"
        }
        checkBoxUserDesarmarDataHora.isSelected = editedReg.flags.desarmarDataHora
        checkBoxUserDesarmarP1.isSelected = editedReg.perm[USER_PERM_DESARMAR].part.p1
        checkBoxUserDesarmarP2.isSelected = editedReg.perm[USER_PERM_DESARMAR].part.p2
        checkBoxUserDesarmarP3.isSelected = editedReg.perm[USER_PERM_DESARMAR].part.p3
        checkBoxUserDesarmarP4.isSelected = editedReg.perm[USER_PERM_DESARMAR].part.p4
        checkBoxUserDesarmarP5.isSelected = editedReg.perm[USER_PERM_DESARMAR].part.p5
        checkBoxUserDesarmarP6.isSelected = editedReg.perm[USER_PERM_DESARMAR].part.p6
        if (checkBoxUserDesarmarDataHora.isSelected) {
            checkBoxUserDesarmarDom.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.dom
            checkBoxUserDesarmarSeg.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.seg
            checkBoxUserDesarmarTer.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.ter
            checkBoxUserDesarmarQua.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.qua
            checkBoxUserDesarmarQui.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.qui
            checkBoxUserDesarmarSex.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.sex
            checkBoxUserDesarmarSab.isSelected = editedReg.perm[USER_PERM_DESARMAR].dow.sab
            textFieldUserDesarmarHourIni.text = editedReg.perm[USER_PERM_DESARMAR].hourIni
            textFieldUserDesarmarHourFin.text = editedReg.perm[USER_PERM_DESARMAR].hourFin
        } else {
            checkBoxUserDesarmarDom.isSelected = true
            checkBoxUserDesarmarSeg.isSelected = true
            checkBoxUserDesarmarTer.isSelected = true
            checkBoxUserDesarmarQua.isSelected = true
            checkBoxUserDesarmarQui.isSelected = true
            checkBoxUserDesarmarSex.isSelected = true
            checkBoxUserDesarmarSab.isSelected = true
            textFieldUserDesarmarHourIni.text = "00:00"
            textFieldUserDesarmarHourFin.text = "23:59"
        }
        checkBoxUserPgmDataHora.isSelected = editedReg.flags.pgmDataHora
        checkBoxUserPgmP1.isSelected = editedReg.perm[USER_PERM_PGM].part.p1
        checkBoxUserPgmP2.isSelected = editedReg.perm[USER_PERM_PGM].part.p2
        checkBoxUserPgmP3.isSelected = editedReg.perm[USER_PERM_PGM].part.p3
        checkBoxUserPgmP4.isSelected = editedReg.perm[USER_PERM_PGM].part.p4
        checkBoxUserPgmP5.isSelected = editedReg.perm[USER_PERM_PGM].part.p5
        checkBoxUserPgmP6.isSelected = editedReg.perm[USER_PERM_PGM].part.p6
        if (checkBoxUserPgmDataHora.isSelected) {
            checkBoxUserPgmDom.isSelected = editedReg.perm[USER_PERM_PGM].dow.dom
            checkBoxUserPgmSeg.isSelected = editedReg.perm[USER_PERM_PGM].dow.seg
            checkBoxUserPgmTer.isSelected = editedReg.perm[USER_PERM_PGM].dow.ter
            checkBoxUserPgmQua.isSelected = editedReg.perm[USER_PERM_PGM].dow.qua
            checkBoxUserPgmQui.isSelected = editedReg.perm[USER_PERM_PGM].dow.qui
            checkBoxUserPgmSex.isSelected = editedReg.perm[USER_PERM_PGM].dow.sex
            checkBoxUserPgmSab.isSelected = editedReg.perm[USER_PERM_PGM].dow.sab
            textFieldUserPgmHourIni.text = editedReg.perm[USER_PERM_PGM].hourIni
            textFieldUserPgmHourFin.text = editedReg.perm[USER_PERM_PGM].hourFin
        } else {
            checkBoxUserPgmDom.isSelected = true
            checkBoxUserPgmSeg.isSelected = true
            checkBoxUserPgmTer.isSelected = true
            checkBoxUserPgmQua.isSelected = true
            checkBoxUserPgmQui.isSelected = true
            checkBoxUserPgmSex.isSelected = true
            checkBoxUserPgmSab.isSelected = true
            textFieldUserPgmHourIni.text = "00:00"
            textFieldUserPgmHourFin.text = "23:59"
        }
        checkBoxUserPanicoP1.isSelected = editedReg.panicoPart.p1
        checkBoxUserPanicoP2.isSelected = editedReg.panicoPart.p2
        checkBoxUserPanicoP3.isSelected = editedReg.panicoPart.p3
        checkBoxUserPanicoP4.isSelected = editedReg.panicoPart.p4
        checkBoxUserPanicoP5.isSelected = editedReg.panicoPart.p5
        checkBoxUserPanicoP6.isSelected = editedReg.panicoPart.p6
    }

    /**
     * This runs after every flag change. Each function pane is enabled and expanded exactly when
     * its flag is set, and each date and time grid is enabled only when its DataHora flag is set.
     * Because it reads editedReg rather than the boxes, callers must store the flag first.
     */
    private fun checkBoxEnableClicked() {
        titledPaneUserBasic.isDisable = false

        if (checkBoxUserEnabled.isSelected) {
            gridPaneUserBasicInfo.isDisable = false
            titledPaneUserArmar.isDisable = !editedReg.flags.armar
            titledPaneUserArmar.isExpanded = editedReg.flags.armar
            gridPaneUserArmar.isDisable = !editedReg.flags.armarDataHora
            titledPaneUserDesarmar.isDisable = !editedReg.flags.desarmar
            titledPaneUserDesarmar.isExpanded = editedReg.flags.desarmar
            gridPaneUserDesarmar.isDisable = !editedReg.flags.desarmarDataHora
            titledPaneUserPgm.isDisable = !editedReg.flags.pgm
            titledPaneUserPgm.isExpanded = editedReg.flags.pgm
            gridPaneUserPgm.isDisable = !editedReg.flags.pgmDataHora
            titledPaneUserPanico.isDisable = !editedReg.flags.panico
            titledPaneUserPanico.isExpanded = editedReg.flags.panico

        } else {
            // The three DataHora grids keep their last disable state here, since their whole panes
            // are disabled and collapsed.
            gridPaneUserBasicInfo.isDisable = true
            titledPaneUserArmar.isDisable = true
            titledPaneUserArmar.isExpanded = false
            titledPaneUserDesarmar.isDisable = true
            titledPaneUserDesarmar.isExpanded = false
            titledPaneUserPgm.isDisable = true
            titledPaneUserPgm.isExpanded = false
            titledPaneUserPanico.isDisable = true
            titledPaneUserPanico.isExpanded = false
        }

        // The refresh comes before validation, so the checks see the boxes as just redrawn. For
        // example, the function boxes are already unticked for a disabled user.
        updateVisualComponents()
        validateAllFields()
    }

    /**
     * Returns true when at least one of the six partitions is set.
     */
    private fun isPartValid(userPart: UserPart): Boolean {
        val result = userPart.p1 || userPart.p2 || userPart.p3 ||
                     userPart.p4 || userPart.p5 || userPart.p6

        return (result)
    }

    /**
     * This fails only when the function box is ticked and no partition is chosen. An unticked
     * function passes with a gray border. The user-enabled box is not read here, but
     * updateVisualComponents unticks the function boxes when the user is disabled.
     */
    private fun checkPart(
        enabled: CheckBox,
        p1: CheckBox,
        p2: CheckBox,
        p3: CheckBox,
        p4: CheckBox,
        p5: CheckBox,
        p6: CheckBox,
        gridPane: GridPane
    ): Boolean {
        val result: Boolean

        // A temporary UserPart is built from the boxes instead of reading editedReg, so the check
        // reflects what is shown.
        if (!isPartValid(
                UserPart(
                    p1.isSelected, p2.isSelected, p3.isSelected,
                    p4.isSelected, p5.isSelected, p6.isSelected
                )
            ) && enabled.isSelected
        ) {
            gridPane.style = "-fx-border-radius: 5; -fx-border-color: red"
            result = false
        } else {
            gridPane.style = "-fx-border-radius: 5; -fx-border-color: lightGray"
            result = true
        }

        return (result)
    }

    /**
     * Returns true when at least one of the seven day flags is set.
     */
    private fun isDowValid(userDow: UserDow): Boolean {
        val result = userDow.dom || userDow.seg || userDow.ter || userDow.qua ||
                     userDow.qui || userDow.sex || userDow.sab

        return (result)
    }

    /**
     * This uses the same rule as checkPart, applied to the seven day boxes. The DataHora box is
     * not read here, but with DataHora off updateVisualComponents ticks every day, so the check
     * passes.
     */
    private fun checkDow(
        enabled: CheckBox,
        dom: CheckBox,
        seg: CheckBox,
        ter: CheckBox,
        qua: CheckBox,
        qui: CheckBox,
        sex: CheckBox,
        sab: CheckBox,
        gridPane: GridPane
    ): Boolean {
        val result: Boolean

        if (!isDowValid(
                UserDow(
                    dom.isSelected, seg.isSelected, ter.isSelected, qua.isSelected,
                    qui.isSelected, sex.isSelected, sab.isSelected
                )
            ) && enabled.isSelected
        ) {
            gridPane.style = "-fx-border-radius: 5; -fx-border-color: red"
            result = false
        } else {
            gridPane.style = "-fx-border-radius: 5; -fx-border-color: lightGray"
            result = true
        }

        return (result)
    }

    // Accepts "HH:MM" with hours up to 23 and minutes up to 59
    private fun isTimeValid(time: String): Boolean {
        var result = true

        // For example, 07:30 and 23:59 pass, while 24:00, 12:60, 7:30 (length 4), 12-30 and ab:cd
        // fail.
        if (time.length == 5) {
            // toIntOrNull gives null for text that does not convert, and the elvis operator then
            // returns false straight away.
            val h = time.substring(0, 2).toIntOrNull() ?: return false
            val m = time.substring(3, 5).toIntOrNull() ?: return false

            if (time[2] != ':' || h > 23 || m > 59) {
                result = false
            }
        } else {
            result = false
        }
        return (result)
    }

    /**
     * A time is marked red only when all four conditions hold: the text fails isTimeValid, the
     * user is enabled, the function is ticked and its DataHora box is ticked. In every other case
     * it passes, so a bad time in a hidden or unused window does not block writing.
     */
    private fun checkTime(flag: CheckBox, dataHora: CheckBox, hora: TextField): Boolean {
        val result: Boolean

        if (!isTimeValid(hora.text) && checkBoxUserEnabled.isSelected &&
                        flag.isSelected && dataHora.isSelected) {
            hora.style = "-fx-text-fill: red"
            result = false
        } else {
            hora.style = "-fx-text-fill: black"
            result = true
        }

        return (result)
    }

    /**
     * This runs after every edit and recomputes every check from the controls rather than from
     * editedReg. All checks run before their results are combined, so every bad field and grid is
     * coloured in the same pass, not just the first one.
     */
    private fun validateAllFields() {
        var testArmarHourIni: Boolean
        var testArmarHourFin: Boolean
        var testDesarmarHourIni: Boolean
        var testDesarmarHourFin: Boolean
        var testPgmHourIni: Boolean
        var testPgmHourFin: Boolean
        val testArmarPart: Boolean
        val testDesarmarPart: Boolean
        val testPgmPart: Boolean
        val testPanicoPart: Boolean
        val testArmarDow: Boolean
        val testDesarmarDow: Boolean
        val testPgmDow: Boolean

        // newReg.flagSuccess collects the pass or fail result. Each failed check clears it, and
        // the values are copied into newReg only when everything passes.
        val newReg = UserReg()
        newReg.flagSuccess = true

        testArmarHourIni = checkTime(checkBoxUserArmar, checkBoxUserArmarDataHora, textFieldUserArmarHourIni)
        testArmarHourFin = checkTime(checkBoxUserArmar, checkBoxUserArmarDataHora, textFieldUserArmarHourFin)
        testDesarmarHourIni = checkTime(checkBoxUserDesarmar, checkBoxUserDesarmarDataHora, textFieldUserDesarmarHourIni)
        testDesarmarHourFin = checkTime(checkBoxUserDesarmar, checkBoxUserDesarmarDataHora, textFieldUserDesarmarHourFin)
        testPgmHourIni = checkTime(checkBoxUserPgm, checkBoxUserPgmDataHora, textFieldUserPgmHourIni)
        testPgmHourFin = checkTime(checkBoxUserPgm, checkBoxUserPgmDataHora, textFieldUserPgmHourFin)

        testArmarPart = checkPart(
            checkBoxUserArmar, checkBoxUserArmarP1, checkBoxUserArmarP2, checkBoxUserArmarP3,
            checkBoxUserArmarP4, checkBoxUserArmarP5, checkBoxUserArmarP6, gridPaneUserArmarPart
        )
        testDesarmarPart = checkPart(
            checkBoxUserDesarmar, checkBoxUserDesarmarP1, checkBoxUserDesarmarP2, checkBoxUserDesarmarP3,
            checkBoxUserDesarmarP4, checkBoxUserDesarmarP5, checkBoxUserDesarmarP6, gridPaneUserDesarmarPart
        )
        testPgmPart = checkPart(
            checkBoxUserPgm, checkBoxUserPgmP1, checkBoxUserPgmP2, checkBoxUserPgmP3,
            checkBoxUserPgmP4, checkBoxUserPgmP5, checkBoxUserPgmP6, gridPaneUserPgmPart
        )
        testPanicoPart = checkPart(
            checkBoxUserPanico, checkBoxUserPanicoP1, checkBoxUserPanicoP2,
            checkBoxUserPanicoP3, checkBoxUserPanicoP4, checkBoxUserPanicoP5,
            checkBoxUserPanicoP6, gridPaneUserPanicoPart
        )

        testArmarDow = checkDow(
            checkBoxUserArmar, checkBoxUserArmarDom, checkBoxUserArmarSeg, checkBoxUserArmarTer,
            checkBoxUserArmarQua, checkBoxUserArmarQui, checkBoxUserArmarSex, checkBoxUserArmarSab, gridPaneUserArmarDow
        )
        testDesarmarDow = checkDow(
            checkBoxUserDesarmar, checkBoxUserDesarmarDom, checkBoxUserDesarmarSeg, checkBoxUserDesarmarTer,
            checkBoxUserDesarmarQua, checkBoxUserDesarmarQui, checkBoxUserDesarmarSex, checkBoxUserDesarmarSab,
            gridPaneUserDesarmarDow
        )
        testPgmDow = checkDow(
            checkBoxUserPgm, checkBoxUserPgmDom, checkBoxUserPgmSeg, checkBoxUserPgmTer,
            checkBoxUserPgmQua, checkBoxUserPgmQui, checkBoxUserPgmSex, checkBoxUserPgmSab, gridPaneUserPgmDow
        )

        // A name must be 1 to 20 characters.
        if (textFieldUserName.text.isEmpty() || textFieldUserName.text.length > 20) {
            textFieldUserName.style = "-fx-text-fill: red"
            newReg.flagSuccess = false
        } else {
            textFieldUserName.style = "-fx-text-fill: black"
            newReg.name = textFieldUserName.text
        }

        // length is the length of the field's text, so 071 (3 characters) and an 11-character
        // entry both fail before any parsing.
        if (textFieldUserPsw.length < 4 || textFieldUserPsw.length > 10 ) {
            textFieldUserPsw.style = "-fx-text-fill: red"
            newReg.flagSuccess = false
        } else {
            val pswText = textFieldUserPsw.text

            // number must be an index from 1 to 99. pswVal holds the password digits, where -1 is
            // the fallback for text that does not parse. At most eight password digits, e.g.
            // 99999999, fit within Int.
            val number = Func.convertToInt(pswText.substring(0, 2), -1)
            val pswVal = Func.convertToInt(pswText.substring(2), -1)

            // For example, 0512345 gives number 5 and pswVal 12345 and passes. 00123 fails on
            // number 0, and 05ab fails because pswVal is -1.
            if (number < 1 || number > 99 || pswVal == -1) {
                textFieldUserPsw.style = "-fx-text-fill: red"
                newReg.flagSuccess = false
            } else {
                textFieldUserPsw.style = "-fx-text-fill: black"
                newReg.psw = textFieldUserPsw.text.substring(2)
            }
        }

        // The time checks are combined first, then partitions, then days. Any failing group clears
        // flagSuccess.
        if (newReg.flagSuccess) {
            if (testArmarHourIni && testArmarHourFin &&
                testDesarmarHourIni && testDesarmarHourFin &&
                testPgmHourIni && testPgmHourFin) {
                    if (testArmarPart && testDesarmarPart && testPgmPart && testPanicoPart) {
                        if (testArmarDow && testDesarmarDow && testPgmDow) {
                            newReg.flags.enabled = checkBoxUserEnabled.isSelected
                            // For a disabled user, the function boxes are shown unticked. The
                            // flags are therefore taken from editedReg, which keeps, for example,
                            // a disabled user's armar setting.
                            if (newReg.flags.enabled) {
                                newReg.flags.armar = checkBoxUserArmar.isSelected
                                newReg.flags.armarDataHora = checkBoxUserArmarDataHora.isSelected
                                newReg.flags.desarmar = checkBoxUserDesarmar.isSelected
                                newReg.flags.desarmarDataHora = checkBoxUserDesarmarDataHora.isSelected
                                newReg.flags.pgm = checkBoxUserPgm.isSelected
                                newReg.flags.pgmDataHora = checkBoxUserPgmDataHora.isSelected
                                newReg.flags.panico = checkBoxUserPanico.isSelected
                            } else {
                                newReg.flags.armar = editedReg.flags.armar
                                newReg.flags.armarDataHora = editedReg.flags.armarDataHora
                                newReg.flags.desarmar = editedReg.flags.desarmar
                                newReg.flags.desarmarDataHora = editedReg.flags.desarmarDataHora
                                newReg.flags.pgm = editedReg.flags.pgm
                                newReg.flags.pgmDataHora = editedReg.flags.pgmDataHora
                                newReg.flags.panico = editedReg.flags.panico
                            }
                            newReg.perm[USER_PERM_ARMAR].part.p1 = checkBoxUserArmarP1.isSelected
                            newReg.perm[USER_PERM_ARMAR].part.p2 = checkBoxUserArmarP2.isSelected
                            newReg.perm[USER_PERM_ARMAR].part.p3 = checkBoxUserArmarP3.isSelected
                            newReg.perm[USER_PERM_ARMAR].part.p4 = checkBoxUserArmarP4.isSelected
                            newReg.perm[USER_PERM_ARMAR].part.p5 = checkBoxUserArmarP5.isSelected
                            newReg.perm[USER_PERM_ARMAR].part.p6 = checkBoxUserArmarP6.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.dom = checkBoxUserArmarDom.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.seg = checkBoxUserArmarSeg.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.ter = checkBoxUserArmarTer.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.qua = checkBoxUserArmarQua.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.qui = checkBoxUserArmarQui.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.sex = checkBoxUserArmarSex.isSelected
                            newReg.perm[USER_PERM_ARMAR].dow.sab = checkBoxUserArmarSab.isSelected
                            newReg.perm[USER_PERM_ARMAR].hourIni = textFieldUserArmarHourIni.text
                            newReg.perm[USER_PERM_ARMAR].hourFin = textFieldUserArmarHourFin.text
                            newReg.perm[USER_PERM_DESARMAR].part.p1 = checkBoxUserDesarmarP1.isSelected
                            newReg.perm[USER_PERM_DESARMAR].part.p2 = checkBoxUserDesarmarP2.isSelected
                            newReg.perm[USER_PERM_DESARMAR].part.p3 = checkBoxUserDesarmarP3.isSelected
                            newReg.perm[USER_PERM_DESARMAR].part.p4 = checkBoxUserDesarmarP4.isSelected
                            newReg.perm[USER_PERM_DESARMAR].part.p5 = checkBoxUserDesarmarP5.isSelected
                            newReg.perm[USER_PERM_DESARMAR].part.p6 = checkBoxUserDesarmarP6.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.dom = checkBoxUserDesarmarDom.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.seg = checkBoxUserDesarmarSeg.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.ter = checkBoxUserDesarmarTer.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.qua = checkBoxUserDesarmarQua.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.qui = checkBoxUserDesarmarQui.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.sex = checkBoxUserDesarmarSex.isSelected
                            newReg.perm[USER_PERM_DESARMAR].dow.sab = checkBoxUserDesarmarSab.isSelected
                            newReg.perm[USER_PERM_DESARMAR].hourIni = textFieldUserDesarmarHourIni.text
                            newReg.perm[USER_PERM_DESARMAR].hourFin = textFieldUserDesarmarHourFin.text
                            newReg.perm[USER_PERM_PGM].part.p1 = checkBoxUserPgmP1.isSelected
                            newReg.perm[USER_PERM_PGM].part.p2 = checkBoxUserPgmP2.isSelected
                            newReg.perm[USER_PERM_PGM].part.p3 = checkBoxUserPgmP3.isSelected
                            newReg.perm[USER_PERM_PGM].part.p4 = checkBoxUserPgmP4.isSelected
                            newReg.perm[USER_PERM_PGM].part.p5 = checkBoxUserPgmP5.isSelected
                            newReg.perm[USER_PERM_PGM].part.p6 = checkBoxUserPgmP6.isSelected
                            newReg.perm[USER_PERM_PGM].dow.dom = checkBoxUserPgmDom.isSelected
                            newReg.perm[USER_PERM_PGM].dow.seg = checkBoxUserPgmSeg.isSelected
                            newReg.perm[USER_PERM_PGM].dow.ter = checkBoxUserPgmTer.isSelected
                            newReg.perm[USER_PERM_PGM].dow.qua = checkBoxUserPgmQua.isSelected
                            newReg.perm[USER_PERM_PGM].dow.qui = checkBoxUserPgmQui.isSelected
                            newReg.perm[USER_PERM_PGM].dow.sex = checkBoxUserPgmSex.isSelected
                            newReg.perm[USER_PERM_PGM].dow.sab = checkBoxUserPgmSab.isSelected
                            newReg.perm[USER_PERM_PGM].hourIni = textFieldUserPgmHourIni.text
                            newReg.perm[USER_PERM_PGM].hourFin = textFieldUserPgmHourFin.text
                            newReg.panicoPart.p1 = checkBoxUserPanicoP1.isSelected
                            newReg.panicoPart.p2 = checkBoxUserPanicoP2.isSelected
                            newReg.panicoPart.p3 = checkBoxUserPanicoP3.isSelected
                            newReg.panicoPart.p4 = checkBoxUserPanicoP4.isSelected
                            newReg.panicoPart.p5 = checkBoxUserPanicoP5.isSelected
                            newReg.panicoPart.p6 = checkBoxUserPanicoP6.isSelected
                        }
                        else{
                            newReg.flagSuccess = false
                        }
                    }
                    else{
                        newReg.flagSuccess = false
                    }
            }
            else{
                newReg.flagSuccess = false
            }
        }

        // stat is set only on success. A failing candidate keeps the default that UserReg() gives
        // it.
        if (newReg.flagSuccess) {
            newReg.stat = UserRegStatus.USER_REG_STATUS_OK
        }

        // Write stays disabled when any check fails or when editedReg equals originalReg, as
        // UserReg equality defines it.
        buttonWrite.isDisable = !newReg.flagSuccess || (editedReg == originalReg)
    }

    /**
     * Cancel goes through canClose, so changes that have not been written bring up the discard
     * prompt.
     */
    fun actionButtonCancel() {
        close()
    }

    /**
     * flagWrite is set only for a real change. The close that follows then passes canClose without
     * a prompt, and getResult reports the write.
     */
    fun actionButtonWrite() {
        if (editedReg != originalReg) {
            flagWrite = true
        }
        close()
    }

    /**
     * The user list stage is shown with showAndWait, so this waits for a choice. returnCode -1
     * means nothing was picked. Otherwise one is added, so returnCode 4 becomes index 05. The
     * password listener then sets idx 5 and shows the digit-count hint, and focus moves to the
     * field for typing the password.
     */
    fun actionButtonUserList() {
        Main.stageUserAdd.showAndWait()

        val newIndex = Main.ctrlUserAdd.returnCode
        if (newIndex != -1) {
            textFieldUserPsw.text = String.format("%02d", newIndex+1)
            textFieldUserPsw.requestFocus()
        }
    }

    /**
     * This must run before shownEvent. originalReg and editedReg come from two separate regCopy
     * calls on reg. The flagNew set here is read by shownEvent, updateVisualComponents and the
     * password listener.
     */
    fun setReg(reg: UserReg, flagNew: Boolean) {
        originalReg = reg.regCopy()
        editedReg = reg.regCopy()
        this.flagNew = flagNew
    }

    /**
     * Returns editedReg itself along with flagWrite. A false flag means the form was cancelled or
     * nothing changed, in which case editedReg may still hold edits the user discarded.
     */
    fun getResult(): Pair<UserReg, Boolean> {
        return (Pair(editedReg, flagWrite))
    }
}
