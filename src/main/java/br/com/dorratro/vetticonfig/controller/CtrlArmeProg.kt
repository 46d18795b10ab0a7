/*
 * Drives a JavaFX panel holding a weekly arm and disarm schedule of seven rows, each with an arm
 * time, a disarm time and six check boxes for each of the two times. initialize gathers the
 * injected controls into index arrays, and the later methods work through those arrays or through
 * the named buttons. Text listeners rerun validateArmeProgramado on each time edit, which enables
 * or disables the per-row copy and paste buttons, while the copy and paste handlers move one row's
 * contents through a private buffer. writeAgendamento packs each valid time and its boxes into one
 * integer and sends it through Comm, and readAgendamento sends a fixed run of address-only
 * commands; both act only for models at or above SMARTALARM32_V5.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import java.util.Locale
import java.util.ResourceBundle
import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.control.Tooltip

class CtrlArmeProg {
    /**
     * Its disable flag greys out the whole panel at once and is set only by
     * updateModelDependentComponents.
     */
    @FXML lateinit var titledPaneArmeProg: TitledPane

    /**
     * Each row has one arm TextField and six arm check boxes, then one disarm TextField and six
     * disarm check boxes; the numeric suffixes 1 to 6 become indexes 0 to 5 in the arrays that
     * initialize builds.
     */
    @FXML lateinit var editArmeProgDom: TextField
    @FXML lateinit var cbArmeProgDom1: CheckBox
    @FXML lateinit var cbArmeProgDom2: CheckBox
    @FXML lateinit var cbArmeProgDom3: CheckBox
    @FXML lateinit var cbArmeProgDom4: CheckBox
    @FXML lateinit var cbArmeProgDom5: CheckBox
    @FXML lateinit var cbArmeProgDom6: CheckBox
    @FXML lateinit var editDesarmeProgDom: TextField
    @FXML lateinit var cbDesarmeProgDom1: CheckBox
    @FXML lateinit var cbDesarmeProgDom2: CheckBox
    @FXML lateinit var cbDesarmeProgDom3: CheckBox
    @FXML lateinit var cbDesarmeProgDom4: CheckBox
    @FXML lateinit var cbDesarmeProgDom5: CheckBox
    @FXML lateinit var cbDesarmeProgDom6: CheckBox
    @FXML lateinit var editArmeProgSeg: TextField
    @FXML lateinit var cbArmeProgSeg1: CheckBox
    @FXML lateinit var cbArmeProgSeg2: CheckBox
    @FXML lateinit var cbArmeProgSeg3: CheckBox
    @FXML lateinit var cbArmeProgSeg4: CheckBox
    @FXML lateinit var cbArmeProgSeg5: CheckBox
    @FXML lateinit var cbArmeProgSeg6: CheckBox
    @FXML lateinit var editDesarmeProgSeg: TextField
    @FXML lateinit var cbDesarmeProgSeg1: CheckBox
    @FXML lateinit var cbDesarmeProgSeg2: CheckBox
    @FXML lateinit var cbDesarmeProgSeg3: CheckBox
    @FXML lateinit var cbDesarmeProgSeg4: CheckBox
    @FXML lateinit var cbDesarmeProgSeg5: CheckBox
    @FXML lateinit var cbDesarmeProgSeg6: CheckBox
    @FXML lateinit var editArmeProgTer: TextField
    @FXML lateinit var cbArmeProgTer1: CheckBox
    @FXML lateinit var cbArmeProgTer2: CheckBox
    @FXML lateinit var cbArmeProgTer3: CheckBox
    @FXML lateinit var cbArmeProgTer4: CheckBox
    @FXML lateinit var cbArmeProgTer5: CheckBox
    @FXML lateinit var cbArmeProgTer6: CheckBox
    @FXML lateinit var editDesarmeProgTer: TextField
    @FXML lateinit var cbDesarmeProgTer1: CheckBox
    @FXML lateinit var cbDesarmeProgTer2: CheckBox
    @FXML lateinit var cbDesarmeProgTer3: CheckBox
    @FXML lateinit var cbDesarmeProgTer4: CheckBox
    @FXML lateinit var cbDesarmeProgTer5: CheckBox
    @FXML lateinit var cbDesarmeProgTer6: CheckBox
    @FXML lateinit var editArmeProgQua: TextField
    @FXML lateinit var cbArmeProgQua1: CheckBox
    @FXML lateinit var cbArmeProgQua2: CheckBox
    @FXML lateinit var cbArmeProgQua3: CheckBox
    @FXML lateinit var cbArmeProgQua4: CheckBox
    @FXML lateinit var cbArmeProgQua5: CheckBox
    @FXML lateinit var cbArmeProgQua6: CheckBox
    @FXML lateinit var editDesarmeProgQua: TextField
    @FXML lateinit var cbDesarmeProgQua1: CheckBox
    @FXML lateinit var cbDesarmeProgQua2: CheckBox
    @FXML lateinit var cbDesarmeProgQua3: CheckBox
    @FXML lateinit var cbDesarmeProgQua4: CheckBox
    @FXML lateinit var cbDesarmeProgQua5: CheckBox
    @FXML lateinit var cbDesarmeProgQua6: CheckBox
    @FXML lateinit var editArmeProgQui: TextField
    @FXML lateinit var cbArmeProgQui1: CheckBox
    @FXML lateinit var cbArmeProgQui2: CheckBox
    @FXML lateinit var cbArmeProgQui3: CheckBox
    @FXML lateinit var cbArmeProgQui4: CheckBox
    @FXML lateinit var cbArmeProgQui5: CheckBox
    @FXML lateinit var cbArmeProgQui6: CheckBox
    @FXML lateinit var editDesarmeProgQui: TextField
    @FXML lateinit var cbDesarmeProgQui1: CheckBox
    @FXML lateinit var cbDesarmeProgQui2: CheckBox
    @FXML lateinit var cbDesarmeProgQui3: CheckBox
    @FXML lateinit var cbDesarmeProgQui4: CheckBox
    @FXML lateinit var cbDesarmeProgQui5: CheckBox
    @FXML lateinit var cbDesarmeProgQui6: CheckBox
    @FXML lateinit var editArmeProgSex: TextField
    @FXML lateinit var cbArmeProgSex1: CheckBox
    @FXML lateinit var cbArmeProgSex2: CheckBox
    @FXML lateinit var cbArmeProgSex3: CheckBox
    @FXML lateinit var cbArmeProgSex4: CheckBox
    @FXML lateinit var cbArmeProgSex5: CheckBox
    @FXML lateinit var cbArmeProgSex6: CheckBox
    @FXML lateinit var editDesarmeProgSex: TextField
    @FXML lateinit var cbDesarmeProgSex1: CheckBox
    @FXML lateinit var cbDesarmeProgSex2: CheckBox
    @FXML lateinit var cbDesarmeProgSex3: CheckBox
    @FXML lateinit var cbDesarmeProgSex4: CheckBox
    @FXML lateinit var cbDesarmeProgSex5: CheckBox
    @FXML lateinit var cbDesarmeProgSex6: CheckBox
    @FXML lateinit var editArmeProgSab: TextField
    @FXML lateinit var cbArmeProgSab1: CheckBox
    @FXML lateinit var cbArmeProgSab2: CheckBox
    @FXML lateinit var cbArmeProgSab3: CheckBox
    @FXML lateinit var cbArmeProgSab4: CheckBox
    @FXML lateinit var cbArmeProgSab5: CheckBox
    @FXML lateinit var cbArmeProgSab6: CheckBox
    @FXML lateinit var editDesarmeProgSab: TextField
    @FXML lateinit var cbDesarmeProgSab1: CheckBox
    @FXML lateinit var cbDesarmeProgSab2: CheckBox
    @FXML lateinit var cbDesarmeProgSab3: CheckBox
    @FXML lateinit var cbDesarmeProgSab4: CheckBox
    @FXML lateinit var cbDesarmeProgSab5: CheckBox
    @FXML lateinit var cbDesarmeProgSab6: CheckBox

    /**
     * There is one Colar and one Copiar button per row. Their disable state is set by
     * validateArmeProgramado and clearAgendamento, and the two handlers tell the rows apart by
     * comparing the event source against these fields.
     */
    @FXML lateinit var btnArmeProgColarDom: Button
    @FXML lateinit var btnArmeProgCopiarDom: Button
    @FXML lateinit var btnArmeProgColarSeg: Button
    @FXML lateinit var btnArmeProgCopiarSeg: Button
    @FXML lateinit var btnArmeProgColarTer: Button
    @FXML lateinit var btnArmeProgCopiarTer: Button
    @FXML lateinit var btnArmeProgColarQua: Button
    @FXML lateinit var btnArmeProgCopiarQua: Button
    @FXML lateinit var btnArmeProgColarQui: Button
    @FXML lateinit var btnArmeProgCopiarQui: Button
    @FXML lateinit var btnArmeProgColarSex: Button
    @FXML lateinit var btnArmeProgCopiarSex: Button
    @FXML lateinit var btnArmeProgColarSab: Button
    @FXML lateinit var btnArmeProgCopiarSab: Button
    @FXML lateinit var btnArmeProgExceptionList: Button

    /**
     * Row index 0 to 6 follows the order Dom, Seg, Ter, Qua, Qui, Sex, Sab. The inner check box
     * index 0 to 5 follows the suffixes 1 to 6. The clear, write, copy and paste code loops over
     * these arrays instead of naming each control.
     */
    lateinit var editArmeProg: Array<TextField>
    lateinit var editDesarmeProg: Array<TextField>
    lateinit var cbArmeProg: Array<Array<CheckBox>>
    lateinit var cbDesarmeProg: Array<Array<CheckBox>>

    /**
     * A one-row buffer shared by all seven rows: Copiar fills it and Colar writes it into the
     * chosen row. The empty starting strings keep every paste button disabled until the first
     * copy.
     */
    private var copyEditArmeProg: String = ""
    private var copyEditDesarmeProg: String = ""
    /**
     * There are six slots because each time has six check boxes; values remain false until a copy
     * stores real states.
     */
    private var copyCbArmeProg: Array<Boolean> = Array(6) { _ -> false }
    private var copyCbDesarmeProg: Array<Boolean> = Array(6) { _ -> false }

    /**
     * Assigned at the start of initialize, so anything that reads strings from it must run after
     * that point.
     */
    private lateinit var resourceBundle: ResourceBundle

    fun initialize() {
        // The locale is built from the language and country held by AppCfg, so the tooltip text
        // follows the configured locale rather than the system default.
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())

        // These arrays are first filled with throwaway controls only so they can be typed and
        // sized; every slot is overwritten just below with the injected controls, and the
        // throwaway ones are never shown.
        editArmeProg = Array(7) { _ ->TextField() }
        editDesarmeProg = Array(7) { _ ->TextField() }
        cbArmeProg = Array(7) { _ -> Array(6) { _ -> CheckBox() } }
        cbDesarmeProg = Array(7) { _ -> Array(6) { _ -> CheckBox() } }

        editArmeProg[0] = editArmeProgDom
        editArmeProg[1] = editArmeProgSeg
        editArmeProg[2] = editArmeProgTer
        editArmeProg[3] = editArmeProgQua
        editArmeProg[4] = editArmeProgQui
        editArmeProg[5] = editArmeProgSex
        editArmeProg[6] = editArmeProgSab
        editDesarmeProg[0] = editDesarmeProgDom
        editDesarmeProg[1] = editDesarmeProgSeg
        editDesarmeProg[2] = editDesarmeProgTer
        editDesarmeProg[3] = editDesarmeProgQua
        editDesarmeProg[4] = editDesarmeProgQui
        editDesarmeProg[5] = editDesarmeProgSex
        editDesarmeProg[6] = editDesarmeProgSab

        cbArmeProg[0][0] = cbArmeProgDom1
        cbArmeProg[0][1] = cbArmeProgDom2
        cbArmeProg[0][2] = cbArmeProgDom3
        cbArmeProg[0][3] = cbArmeProgDom4
        cbArmeProg[0][4] = cbArmeProgDom5
        cbArmeProg[0][5] = cbArmeProgDom6
        cbDesarmeProg[0][0] = cbDesarmeProgDom1
        cbDesarmeProg[0][1] = cbDesarmeProgDom2
        cbDesarmeProg[0][2] = cbDesarmeProgDom3
        cbDesarmeProg[0][3] = cbDesarmeProgDom4
        cbDesarmeProg[0][4] = cbDesarmeProgDom5
        cbDesarmeProg[0][5] = cbDesarmeProgDom6

        cbArmeProg[1][0] = cbArmeProgSeg1
        cbArmeProg[1][1] = cbArmeProgSeg2
        cbArmeProg[1][2] = cbArmeProgSeg3
        cbArmeProg[1][3] = cbArmeProgSeg4
        cbArmeProg[1][4] = cbArmeProgSeg5
        cbArmeProg[1][5] = cbArmeProgSeg6
        cbDesarmeProg[1][0] = cbDesarmeProgSeg1
        cbDesarmeProg[1][1] = cbDesarmeProgSeg2
        cbDesarmeProg[1][2] = cbDesarmeProgSeg3
        cbDesarmeProg[1][3] = cbDesarmeProgSeg4
        cbDesarmeProg[1][4] = cbDesarmeProgSeg5
        cbDesarmeProg[1][5] = cbDesarmeProgSeg6

        cbArmeProg[2][0] = cbArmeProgTer1
        cbArmeProg[2][1] = cbArmeProgTer2
        cbArmeProg[2][2] = cbArmeProgTer3
        cbArmeProg[2][3] = cbArmeProgTer4
        cbArmeProg[2][4] = cbArmeProgTer5
        cbArmeProg[2][5] = cbArmeProgTer6
        cbDesarmeProg[2][0] = cbDesarmeProgTer1
        cbDesarmeProg[2][1] = cbDesarmeProgTer2
        cbDesarmeProg[2][2] = cbDesarmeProgTer3
        cbDesarmeProg[2][3] = cbDesarmeProgTer4
        cbDesarmeProg[2][4] = cbDesarmeProgTer5
        cbDesarmeProg[2][5] = cbDesarmeProgTer6

        cbArmeProg[3][0] = cbArmeProgQua1
        cbArmeProg[3][1] = cbArmeProgQua2
        cbArmeProg[3][2] = cbArmeProgQua3
        cbArmeProg[3][3] = cbArmeProgQua4
        cbArmeProg[3][4] = cbArmeProgQua5
        cbArmeProg[3][5] = cbArmeProgQua6
        cbDesarmeProg[3][0] = cbDesarmeProgQua1
        cbDesarmeProg[3][1] = cbDesarmeProgQua2
        cbDesarmeProg[3][2] = cbDesarmeProgQua3
        cbDesarmeProg[3][3] = cbDesarmeProgQua4
        cbDesarmeProg[3][4] = cbDesarmeProgQua5
        cbDesarmeProg[3][5] = cbDesarmeProgQua6

        cbArmeProg[4][0] = cbArmeProgQui1
        cbArmeProg[4][1] = cbArmeProgQui2
        cbArmeProg[4][2] = cbArmeProgQui3
        cbArmeProg[4][3] = cbArmeProgQui4
        cbArmeProg[4][4] = cbArmeProgQui5
        cbArmeProg[4][5] = cbArmeProgQui6
        cbDesarmeProg[4][0] = cbDesarmeProgQui1
        cbDesarmeProg[4][1] = cbDesarmeProgQui2
        cbDesarmeProg[4][2] = cbDesarmeProgQui3
        cbDesarmeProg[4][3] = cbDesarmeProgQui4
        cbDesarmeProg[4][4] = cbDesarmeProgQui5
        cbDesarmeProg[4][5] = cbDesarmeProgQui6

        cbArmeProg[5][0] = cbArmeProgSex1
        cbArmeProg[5][1] = cbArmeProgSex2
        cbArmeProg[5][2] = cbArmeProgSex3
        cbArmeProg[5][3] = cbArmeProgSex4
        cbArmeProg[5][4] = cbArmeProgSex5
        cbArmeProg[5][5] = cbArmeProgSex6
        cbDesarmeProg[5][0] = cbDesarmeProgSex1
        cbDesarmeProg[5][1] = cbDesarmeProgSex2
        cbDesarmeProg[5][2] = cbDesarmeProgSex3
        cbDesarmeProg[5][3] = cbDesarmeProgSex4
        cbDesarmeProg[5][4] = cbDesarmeProgSex5
        cbDesarmeProg[5][5] = cbDesarmeProgSex6

        cbArmeProg[6][0] = cbArmeProgSab1
        cbArmeProg[6][1] = cbArmeProgSab2
        cbArmeProg[6][2] = cbArmeProgSab3
        cbArmeProg[6][3] = cbArmeProgSab4
        cbArmeProg[6][4] = cbArmeProgSab5
        cbArmeProg[6][5] = cbArmeProgSab6
        cbDesarmeProg[6][0] = cbDesarmeProgSab1
        cbDesarmeProg[6][1] = cbDesarmeProgSab2
        cbDesarmeProg[6][2] = cbDesarmeProgSab3
        cbDesarmeProg[6][3] = cbDesarmeProgSab4
        cbDesarmeProg[6][4] = cbDesarmeProgSab5
        cbDesarmeProg[6][5] = cbDesarmeProgSab6

        // This line needs resourceBundle, which is why the bundle is loaded first.
        btnArmeProgExceptionList.tooltip = Tooltip(resourceBundle.getString("calendario_de_excecoes"))

        // Any text change in any arm field rechecks all seven rows, not only the row that changed.
        // Check box changes have no listener, so toggling a box never alters button states.
        editArmeProgDom.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editArmeProgSeg.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editArmeProgTer.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editArmeProgQua.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editArmeProgQui.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editArmeProgSex.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editArmeProgSab.textProperty().addListener { _, _, _ -> validateArmeProgramado() }

        // Disarm fields also trigger the recheck, because a row's copy button needs both of its
        // times to be valid.
        editDesarmeProgDom.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editDesarmeProgSeg.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editDesarmeProgTer.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editDesarmeProgQua.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editDesarmeProgQui.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editDesarmeProgSex.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
        editDesarmeProgSab.textProperty().addListener { _, _, _ -> validateArmeProgramado() }
    }

    /**
     * Turns "HH:MM" into minutes after midnight, or returns -1 for anything else; -1 is the
     * sentinel that the validation and write code test for.
     */
    private fun convertStringToTime(parTime: String) : Int {
        var result = -1

        // Máscara de entrada do componente TextField não ocorre validação das horas/minutos
        val time = parTime.trim { it <= ' ' }
        // Only exactly two digits, a colon and two digits pass, so "7:30" (length 4) and "07.30"
        // both give -1, while leading or trailing spaces and control characters are removed first
        // by the trim.
        if (time.length == 5
                && time[2] == ':'
                && time[0].isDigit()
                && time[1].isDigit()
                && time[3].isDigit()
                && time[4].isDigit()) {
            val h = time.substring(0, 2).toInt()
            val m = time.substring(3, 5).toInt()
            // This is the range check the mask does not make: "23:59" gives 23*60+59 = 1439, the
            // largest result, while "24:00" or "12:60" give -1.
            if (h < 24 && m < 60) {
                result = h * 60 + m
            }
        }

        return result
    }

    /**
     * Recomputes every copy and paste button from the current text and the buffer, so it is safe
     * to call after any edit, copy or paste.
     */
    private fun validateArmeProgramado() {
        // A funcionalidade copiar não estará habilitada quando a hora de algum dos dois campos estiver erradas (armar/desarmar)

        val armeDom = convertStringToTime(editArmeProgDom.text)
        val armeSeg = convertStringToTime(editArmeProgSeg.text)
        val armeTer = convertStringToTime(editArmeProgTer.text)
        val armeQua = convertStringToTime(editArmeProgQua.text)
        val armeQui = convertStringToTime(editArmeProgQui.text)
        val armeSex = convertStringToTime(editArmeProgSex.text)
        val armeSab = convertStringToTime(editArmeProgSab.text)

        val desarmeDom = convertStringToTime(editDesarmeProgDom.text)
        val desarmeSeg = convertStringToTime(editDesarmeProgSeg.text)
        val desarmeTer = convertStringToTime(editDesarmeProgTer.text)
        val desarmeQua = convertStringToTime(editDesarmeProgQua.text)
        val desarmeQui = convertStringToTime(editDesarmeProgQui.text)
        val desarmeSex = convertStringToTime(editDesarmeProgSex.text)
        val desarmeSab = convertStringToTime(editDesarmeProgSab.text)

        // A row can be copied only when both its arm and disarm times parse; for example, arm
        // "08:00" with an empty disarm field disables that row's Copiar.
        btnArmeProgCopiarDom.isDisable = armeDom == -1 || desarmeDom == -1
        btnArmeProgCopiarSeg.isDisable = armeSeg == -1 || desarmeSeg == -1
        btnArmeProgCopiarTer.isDisable = armeTer == -1 || desarmeTer == -1
        btnArmeProgCopiarQua.isDisable = armeQua == -1 || desarmeQua == -1
        btnArmeProgCopiarQui.isDisable = armeQui == -1 || desarmeQui == -1
        btnArmeProgCopiarSex.isDisable = armeSex == -1 || desarmeSex == -1
        btnArmeProgCopiarSab.isDisable = armeSab == -1 || desarmeSab == -1
        // Paste buttons depend only on the buffer, not on the row being pasted into, so they
        // switch on or off together. The stored check box states are not tested here.
        if (copyEditArmeProg.isNotEmpty() && copyEditDesarmeProg.isNotEmpty()) {
            btnArmeProgColarDom.isDisable = false
            btnArmeProgColarSeg.isDisable = false
            btnArmeProgColarTer.isDisable = false
            btnArmeProgColarQua.isDisable = false
            btnArmeProgColarQui.isDisable = false
            btnArmeProgColarSex.isDisable = false
            btnArmeProgColarSab.isDisable = false
        } else {
            btnArmeProgColarDom.isDisable = true
            btnArmeProgColarSeg.isDisable = true
            btnArmeProgColarTer.isDisable = true
            btnArmeProgColarQua.isDisable = true
            btnArmeProgColarQui.isDisable = true
            btnArmeProgColarSex.isDisable = true
            btnArmeProgColarSab.isDisable = true
        }
    }

    /**
     * The test relies on the declaration order of Comm.Model: every constant declared before
     * SMARTALARM32_V5 disables the panel, and that constant and all later ones enable it.
     */
    fun updateModelDependentComponents(model: Comm.Model) {
        titledPaneArmeProg.isDisable = model.ordinal < Comm.Model.SMARTALARM32_V5.ordinal
    }

    /**
     * Only the exception list button is touched; the schedule fields and copy and paste buttons
     * are left as they are.
     */
    fun setDisableProperty(state: Boolean) {
        btnArmeProgExceptionList.isDisable = state
    }

    /**
     * Empties all fourteen time fields and unticks all eighty-four check boxes, leaving the copy
     * buffer as it is.
     */
    fun clearAgendamento() {
        for (i in 0..6) {
            editArmeProg[i].clear()
            editDesarmeProg[i].clear()
            for (j in 0..5) {
                cbArmeProg[i][j].isSelected = false
                cbDesarmeProg[i][j].isSelected = false
            }
        }
        // These run after the loop on purpose. Each clear() fires the text listeners, which may
        // re-enable paste buttons while the buffer is full, and these lines override that, so
        // every button ends disabled until the next text edit.
        btnArmeProgCopiarDom.isDisable = true
        btnArmeProgCopiarSeg.isDisable = true
        btnArmeProgCopiarTer.isDisable = true
        btnArmeProgCopiarQua.isDisable = true
        btnArmeProgCopiarQui.isDisable = true
        btnArmeProgCopiarSex.isDisable = true
        btnArmeProgCopiarSab.isDisable = true
        btnArmeProgColarDom.isDisable = true
        btnArmeProgColarSeg.isDisable = true
        btnArmeProgColarTer.isDisable = true
        btnArmeProgColarQua.isDisable = true
        btnArmeProgColarQui.isDisable = true
        btnArmeProgColarSex.isDisable = true
        btnArmeProgColarSab.isDisable = true
    }

    /**
     * Fields are cleared for every model, but commands go out only for SMARTALARM32_V5 and later.
     * This method writes no values into the fields itself.
     */
    fun readAgendamento() {
        val model = Comm.getModel()

        clearAgendamento()
        if (model.ordinal >= Comm.Model.SMARTALARM32_V5.ordinal) {
            // These fourteen addresses, C1010000 through C10E0000, are the same ones
            // writeAgendamento uses: seven arm rows followed by seven disarm rows.
            Comm.cmd(Comm.Action.TX, "PAR C1010000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1020000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1030000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1040000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1050000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1060000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1070000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1080000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C1090000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C10A0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C10B0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C10C0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C10D0000", Comm.timeout())
            Comm.cmd(Comm.Action.TX, "PAR C10E0000", Comm.timeout())
        }
    }

    /**
     * A row whose time field does not parse is skipped and nothing is sent for it, so a write
     * never clears a device slot for an empty row.
     */
    fun writeAgendamento() {
        try {
            if (Comm.getModel().ordinal >= Comm.Model.SMARTALARM32_V5.ordinal) {
                // Parameter addresses run consecutively: arm slots first, then disarm slots
                var address = 0xC1010000L
                // The arm rows come first, at addresses 0xC1010000 + i*0x10000 for i from 0 to 6.
                for (i in 0..6) {
                    val time = convertStringToTime(editArmeProg[i].text)
                    if (time != -1) {
                        var data: Int = time
                        // The time is at most 1439, so it fits in the low 16 bits, and box j adds
                        // bit 16+j (65536 is 1 shl 16, up to 2097152 = 1 shl 21). For example,
                        // "07:30" with boxes 0 and 2 ticked gives 450 + 65536 + 262144 = 328130.
                        if (cbArmeProg[i][0].isSelected) data += 65536
                        if (cbArmeProg[i][1].isSelected) data += 131072
                        if (cbArmeProg[i][2].isSelected) data += 262144
                        if (cbArmeProg[i][3].isSelected) data += 524288
                        if (cbArmeProg[i][4].isSelected) data += 1048576
                        if (cbArmeProg[i][5].isSelected) data += 2097152
                        // The address is printed as eight uppercase hex digits and the data as
                        // decimal, so the example above on row 0 becomes "PAR C1010000 328130".
                        Comm.cmd(Comm.Action.TX, String.format("PAR %08X %d", address, data), Comm.timeout())
                    }
                    // The address moves on even when a row is skipped, so every row keeps a fixed
                    // address no matter which other rows are filled.
                    address += 0x00010000L
                }
                // The disarm rows continue from 0xC1080000 after the seven arm increments, ending
                // at 0xC10E0000 for row 6.
                for (i in 0..6) {
                    val time = convertStringToTime(editDesarmeProg[i].text)
                    if (time != -1) {
                        var data: Int = time
                        if (cbDesarmeProg[i][0].isSelected) data += 65536
                        if (cbDesarmeProg[i][1].isSelected) data += 131072
                        if (cbDesarmeProg[i][2].isSelected) data += 262144
                        if (cbDesarmeProg[i][3].isSelected) data += 524288
                        if (cbDesarmeProg[i][4].isSelected) data += 1048576
                        if (cbDesarmeProg[i][5].isSelected) data += 2097152
                        Comm.cmd(Comm.Action.TX, String.format("PAR %08X %d", address, data), Comm.timeout())
                    }
                    address += 0x00010000L
                }
            }
        } catch (e: NumberFormatException) {
            // A NumberFormatException anywhere in the block ends the whole write here: commands
            // already sent stay sent, the remaining rows are not sent, and the only trace is this
            // console line.
            println("Aba \"ArmeProg\" - Erro na conversão para inteiro")
        }
    }

    /**
     * Stores the clicked row's two times and twelve box states in the buffer so that any row's
     * Colar can reproduce them.
     */
    @FXML fun actionBtnArmeProgCopiar(event: ActionEvent) {
        var day = -1

        // The source is compared against each Copiar field in turn; a source that matches none
        // leaves day at -1.
        when (event.source) {
            btnArmeProgCopiarDom -> day = 0
            btnArmeProgCopiarSeg -> day = 1
            btnArmeProgCopiarTer -> day = 2
            btnArmeProgCopiarQua -> day = 3
            btnArmeProgCopiarQui -> day = 4
            btnArmeProgCopiarSex -> day = 5
            btnArmeProgCopiarSab -> day = 6
        }
        // Without this guard, day -1 would index the arrays out of bounds.
        if (day != -1) {
            copyEditArmeProg = editArmeProg[day].text
            copyEditDesarmeProg = editDesarmeProg[day].text
            for (i in 0..5) {
                copyCbArmeProg[i] = cbArmeProg[day][i].isSelected
                copyCbDesarmeProg[i] = cbDesarmeProg[day][i].isSelected
            }
        }
        // This is what turns the paste buttons on after the first copy, since changing the buffer
        // fires no listener.
        validateArmeProgramado()
    }

    /**
     * Overwrites the target row with the buffer, including copying a row onto itself, which
     * changes nothing.
     */
    @FXML fun actionBtnArmeProgColar(event: ActionEvent) {
        var day = -1

        when (event.source) {
            btnArmeProgColarDom -> day = 0
            btnArmeProgColarSeg -> day = 1
            btnArmeProgColarTer -> day = 2
            btnArmeProgColarQua -> day = 3
            btnArmeProgColarQui -> day = 4
            btnArmeProgColarSex -> day = 5
            btnArmeProgColarSab -> day = 6
        }
        if (day != -1) {
            // Setting the text fires the field listeners, so validateArmeProgramado reruns and the
            // target row's Copiar becomes enabled when the pasted times are valid.
            editArmeProg[day].text = copyEditArmeProg
            editDesarmeProg[day].text = copyEditDesarmeProg
            for (i in 0..5) {
                cbArmeProg[day][i].isSelected = copyCbArmeProg[i]
                cbDesarmeProg[day][i].isSelected = copyCbDesarmeProg[i]
            }
        }
    }

    /**
     * showAndWait does not return until that stage is hidden, so this handler stays blocked while
     * the exception calendar is open.
     */
    @FXML fun actionBtnArmeProgExceptionList() {
        Main.stageCalendarList.showAndWait()
    }
}
