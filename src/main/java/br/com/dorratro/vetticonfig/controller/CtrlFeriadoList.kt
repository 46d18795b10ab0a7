/*
 * Reads holiday records one at a time from a connected device through Comm, shows each raw reply
 * as a row in a list, and lets the user overwrite or delete the selected record. actionBtnReadAll
 * sends the request for record 1. Each reply passed to handleFeriadoReg is parsed by
 * extractFeriadoData and stored, and the next index is requested, until index 64 or a FREE record
 * ends the chain. List rows and arrayListFeriado are kept in step. flagUserAction tells
 * handleFeriadoReg that a reply answers a write or delete rather than the read chain.
 * validateAllFields runs on every form edit and enables the write button only for a valid form.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import java.text.MessageFormat
import java.text.Normalizer
import java.util.Locale
import java.util.ResourceBundle
import java.util.regex.Pattern
import javafx.beans.InvalidationListener
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.control.TextField

class CtrlFeriadoList {
    @FXML lateinit var buttonReadAll: Button
    @FXML lateinit var labelStatus: Label
    @FXML lateinit var listViewFeriado: ListView<String>
    @FXML lateinit var textFieldDesc: TextField
    @FXML lateinit var comboBoxMonth: ComboBox<String>
    @FXML lateinit var comboBoxDay: ComboBox<String>
    @FXML lateinit var buttonDelete: Button
    @FXML lateinit var buttonWrite: Button
    /**
     * Set just before a write or delete command is sent. The next handleFeriadoReg call clears it
     * and then continues reading only if the reply is for the last row.
     */
    private var flagUserAction: Boolean = false
    /**
     * Holds device record indices in the same order as the list rows. handleFeriadoReg later reads
     * items[idx-1], which relies on indices arriving as 1, 2, 3… so that index n sits at row n-1.
     */
    private val arrayListFeriado = ArrayList<Int>()
    /**
     * extractFeriadoData maps the Stat values OK, DEL, INV and LIV to OK, DELETED, INVALID and
     * FREE. NONE remains when no Stat field is found, and such a record fails the check.
     */
    enum class FeriadoRegStat {NONE, OK, DELETED, INVALID, FREE}
    /**
     * One record, either parsed from a reply or built from the form. An idx of -1 and a stat of
     * NONE mean the field is unset, and flagSuccess records whether parsing or validation passed.
     */
    data class FeriadoReg(
        var idx: Int = -1,
        var stat: FeriadoRegStat = FeriadoRegStat.NONE,
        var month: Int = 0,
        var day: Int = 0,
        var desc: String = "",
        var flagSuccess: Boolean = false) {}
    private lateinit var resourceBundle: ResourceBundle

    /**
     * All three action buttons start disabled. Reading is enabled in shownEvent, and writing and
     * deleting are enabled by validation and selection.
     */
    @FXML fun initialize() {
        // Carrega objeto de tradução para o idioma configurado
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())

        labelStatus.text = resourceBundle.getString("nenhum_registro_cadastrado_na_lista_de_feriados")
        buttonReadAll.isDisable = true
        buttonDelete.isDisable = true
        buttonWrite.isDisable = true

        comboBoxMonth.items.clear()
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_janeiro"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_fevereiro"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_marco"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_abril"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_maio"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_junho"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_julho"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_agosto"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_setembro"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_outubro"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_novembro"))
        comboBoxMonth.items.add(resourceBundle.getString("agendamento_dezembro"))

        comboBoxDay.items.clear()
        comboBoxDay.items.add("1")
        comboBoxDay.items.add("2")
        comboBoxDay.items.add("3")
        comboBoxDay.items.add("4")
        comboBoxDay.items.add("5")
        comboBoxDay.items.add("6")
        comboBoxDay.items.add("7")
        comboBoxDay.items.add("8")
        comboBoxDay.items.add("9")
        comboBoxDay.items.add("10")
        comboBoxDay.items.add("11")
        comboBoxDay.items.add("12")
        comboBoxDay.items.add("13")
        comboBoxDay.items.add("14")
        comboBoxDay.items.add("15")
        comboBoxDay.items.add("16")
        comboBoxDay.items.add("17")
        comboBoxDay.items.add("18")
        comboBoxDay.items.add("19")
        comboBoxDay.items.add("20")
        comboBoxDay.items.add("21")
        comboBoxDay.items.add("22")
        comboBoxDay.items.add("23")
        comboBoxDay.items.add("24")
        comboBoxDay.items.add("25")
        comboBoxDay.items.add("26")
        comboBoxDay.items.add("27")
        comboBoxDay.items.add("28")
        comboBoxDay.items.add("29")
        comboBoxDay.items.add("30")
        comboBoxDay.items.add("31")

        // Selecting a row re-parses it, which sets the delete button and may refill the form. Any
        // change to the month, day or description revalidates the form, and that toggles the write
        // button.
        listViewFeriado.selectionModel.selectedItemProperty().addListener { _, _, _ -> listViewClickEvent() }
        comboBoxMonth.selectionModel.selectedIndexProperty().addListener { _, _, _ -> validateAllFields() }
        comboBoxDay.selectionModel.selectedIndexProperty().addListener { _, _, _ -> validateAllFields() }
        textFieldDesc.textProperty().addListener(InvalidationListener { validateAllFields() })

        clearAllVisualComponents()
    }

    /**
     * Reading starts only when Comm reports a connection. Otherwise the read button stays disabled
     * and the list stays empty.
     */
    fun shownEvent() {
        Main.stageFeriadoList.setTitle(resourceBundle.getString("lista_de_feriados"))

        listViewFeriado.requestFocus()
        if (Comm.isConnected()) {
            buttonReadAll.setDisable(false)
            actionBtnReadAll()
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * the marks, so "São João" becomes "Sao Joao". Only outgoing descriptions pass through this.
     */
    private fun deAccent(str: String): String {
        val nfdNormalizedString: String = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(nfdNormalizedString).replaceAll("")
    }

    private fun clearAllVisualComponents() {
        textFieldDesc.text = ""
        comboBoxMonth.selectionModel.select(-1)
        comboBoxDay.selectionModel.select(-1)
    }

    /**
     * Delete is enabled only when the selected row's Stat field is OK; a failed range check does
     * not disable it. extractFeriadoData may also refill the form from that row.
     */
    private fun listViewClickEvent() {
        println("Selected item = " + listViewFeriado.selectionModel.selectedItem)
        println("Selected index = " + listViewFeriado.selectionModel.selectedIndex)
        buttonDelete.isDisable = true
        if (listViewFeriado.selectionModel.selectedItem != null) {
            val parameters = Comm.splitMsgParameters(listViewFeriado.selectionModel.selectedItem)
            val reg = extractFeriadoData(parameters)
            buttonDelete.isDisable = (reg.stat != FeriadoRegStat.OK)
        }
    }

    @FXML
    fun actionBtnReadAll() {
        // Both parallel lists are cleared together so indices stay aligned. Only record 1 is
        // requested here; handleFeriadoReg requests the rest.
        arrayListFeriado.clear()
        listViewFeriado.items.clear()
        buttonDelete.isDisable = true
        buttonWrite.isDisable = true
        Comm.cmd(Comm.Action.TX, "FERIADO 1", Comm.timeout())
    }

    @FXML
    fun actionBtnDelete() {
        Main.ctrlAlertDialog.updateText(
            resourceBundle.getString("excluir_este_registro_da_lista"),
            resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"),
            CtrlAlertDialog.Img.CONFIRMATION,
            true, true)
        Main.stageAlertDialog.showAndWait()
        if (Main.ctrlAlertDialog.returnCode == CtrlAlertDialog.ReturnCode.OK) {
            // The row position plus one is sent as the device index, which relies on row n holding
            // record n+1.
            val idx: Int = listViewFeriado.selectionModel.selectedIndex
            // The flag must be set before sending so the reply takes the user-action branch in
            // handleFeriadoReg.
            flagUserAction = true
            Comm.cmd(Comm.Action.TX, "FERIADO " + (idx+1).toString() + " Stat:DEL", Comm.timeout())
        }
    }

    @FXML
    fun actionBtnWrite() {
        // Validation is rerun to build the record from the current form. Its idx is the selected
        // row plus one, or 1 when no row is selected.
        val reg = validateAllFields()
        if (reg.flagSuccess) {
            flagUserAction = true
            // The command looks like FERIADO 3 Stat:OK Mes:12 Dia:25 Desc:"Natal".
            Comm.cmd(Comm.Action.TX,
                "FERIADO " + reg.idx.toString() +
                        " Stat:OK Mes:" + reg.month.toString() +
                        " Dia:" + reg.day.toString() +
                        " Desc:\"" + deAccent(reg.desc) + "\"", Comm.timeout())
        }
    }

    /**
     * Combo selections are 0-based and become 1-based values, so February (index 1) with day index
     * 29 gives month 2, day 30 and fails. February 29 and April 30 pass. The description must be 1
     * to 40 characters, measured before deAccent.
     */
    private fun validateAllFields(): FeriadoReg {
        val reg = FeriadoReg()

        reg.month = comboBoxMonth.selectionModel.selectedIndex
        reg.day = comboBoxDay.selectionModel.selectedIndex

        reg.flagSuccess = true // Assume-se que todos os campos estão corretos

        if (reg.month == -1 || reg.day == -1) {
            reg.flagSuccess = false
        } else {
            reg.day++
            reg.month++
            if (reg.month == 2 ) {
                if (reg.day > 29) reg.flagSuccess = false
            } else if (reg.month == 4 || reg.month == 6 || reg.month == 9 || reg.month == 11) {
                if (reg.day > 30) reg.flagSuccess = false
            }
        }

        if (textFieldDesc.text.isEmpty() || textFieldDesc.text.length > 40) reg.flagSuccess = false
        else reg.desc = textFieldDesc.text

        if (reg.flagSuccess) {
            reg.idx = if (listViewFeriado.selectionModel.selectedIndex != -1) {
                listViewFeriado.selectionModel.selectedIndex+1
            } else {
                1
            }
            reg.stat = FeriadoRegStat.OK
        }

        // The write button is enabled exactly when the whole form is valid.
        buttonWrite.isDisable = reg.flagSuccess.not()

        return reg
    }

    /**
     * parameters[0] is the record index, and every later item is split at its first colon into a
     * key and a value. Items with no colon or with an unknown key are ignored. A non-numeric
     * index, Mes or Dia fails the parse, but fields read before it keep their values.
     */
    private fun extractFeriadoData(parameters: ArrayList<String>): FeriadoReg {
        val reg = FeriadoReg()
        reg.flagSuccess = true
        try {
            reg.idx = parameters[0].toInt()
            for (i in 1 until parameters.size) {
                val key = parameters[i].substringBefore(':', "")
                val value = parameters[i].substringAfter(':', "")
                when (key) {
                    "Mes" -> reg.month = value.toInt()
                    "dia", "Dia" -> reg.day = value.toInt()
                    "Desc" -> reg.desc = value
                    "Stat" -> when (value) {
                        "OK" -> reg.stat = FeriadoRegStat.OK
                        "DEL" -> reg.stat = FeriadoRegStat.DELETED
                        "INV" -> reg.stat = FeriadoRegStat.INVALID
                        "LIV" -> reg.stat = FeriadoRegStat.FREE
                    }
                }
            }
        } catch (e: NumberFormatException) {
            reg.flagSuccess = false
            println("FERIADO - Erro na conversão para inteiro")
        }
        // Checa campo STAT
        if ((reg.stat != FeriadoRegStat.OK) &&
            (reg.stat != FeriadoRegStat.DELETED) &&
            (reg.stat != FeriadoRegStat.FREE)) {
            reg.flagSuccess = false
        } else if (reg.stat == FeriadoRegStat.OK){
            if (reg.desc.length > 40) reg.flagSuccess = false
            else if (reg.month < 1 || reg.month > 12) reg.flagSuccess = false
            else if (reg.day < 1 || reg.day > 31) reg.flagSuccess = false
        }
        // This method also drives the form. A failed parse clears it. A good one fills it only
        // when no row is selected or the selected row matches this index. A record with month 0
        // selects -1, which leaves that combo empty.
        if (!reg.flagSuccess) {
            clearAllVisualComponents()
        } else {
            if ((listViewFeriado.selectionModel.selectedIndex == -1) ||
                (listViewFeriado.selectionModel.selectedIndex == reg.idx - 1)) {
                // Atualiza campos visuais quando não há seleção ou
                // quando o índice selecionado coincide com o índice recebido
                clearAllVisualComponents()
                textFieldDesc.text = reg.desc
                comboBoxMonth.selectionModel.select(reg.month-1)
                comboBoxDay.selectionModel.select(reg.day-1)
            }
        }
        return reg
    }

    /**
     * A record that fails parsing is kept and marked INVALID, not dropped, so it still gets a row
     * and the read chain goes on.
     */
    fun handleFeriadoReg(parameters: ArrayList<String>, parametersAsString: String) {
        val reg = extractFeriadoData(parameters)

        if (!reg.flagSuccess) {
            reg.stat = FeriadoRegStat.INVALID // Marca dados inválidos
            reg.flagSuccess = true // Para continuar a função
        }

        // Atualiza dados da lista (visor)
        val i = arrayListFeriado.indexOf(reg.idx) // arrayListFeriado guarda os índices (e não as posições) dos registros de feriados
        // An unseen index is appended as a new row. A reply for an index already listed, such as
        // after a write to record 3, replaces that row in place.
        if (i == -1) {
            // Adiciona ao final da lista se o índice ainda não está na arrayListFeriado
            listViewFeriado.items.add(parametersAsString)
            arrayListFeriado.add(reg.idx)
        } else {
            // Atualiza valores se este índice já estiver na arrayListFeriado
            listViewFeriado.items[i] = parametersAsString
        }

        // Selecting row 0 fires the selection listener, so listViewClickEvent runs and the form
        // may be filled from that row.
        if (listViewFeriado.selectionModel.selectedIndex == -1) {
            // Seleciona o item do visor quando não há nada selecionado
            listViewFeriado.selectionModel.select(0)
        }

        // Atualiza label de registros encontrados
        var recordCount: Int = 0
        // Counts OK records by re-parsing every stored row. Each extractFeriadoData call here can
        // also refill the form.
        for (idx in arrayListFeriado) {
            val parameters = Comm.splitMsgParameters(listViewFeriado.items[idx-1])
            val reg = extractFeriadoData(parameters)
            if (reg.flagSuccess && reg.stat == FeriadoRegStat.OK) recordCount++
        }
        if (recordCount == 0) {
            labelStatus.text = resourceBundle.getString("nenhum_registro_cadastrado_na_lista_de_feriados")
        } else {
            labelStatus.text = MessageFormat.format(resourceBundle.getString("registros_encontrados"), recordCount)
        }
        listViewFeriado.requestFocus()

        // Lê o próximo registro, se estiver dentro do limite, caso contrário
        // faz a atualização final dos dados sendo visualizados (registro do índice fica selecionado)
        if (flagUserAction) {
            flagUserAction = false
            // The chain resumes only if the reply is for the last row. With 5 rows, reading
            // stopped at a FREE record 5; once the user writes to it, record 6 becomes the next
            // one to fetch.
            if (listViewFeriado.items.size == reg.idx) {
                // Registro recebido é do índice mais alto já recebido
                Comm.cmd(Comm.Action.TX, "FERIADO " + (reg.idx+1).toString(), Comm.timeout())
            }
        } else if ((reg.idx >= 64) || (reg.stat == FeriadoRegStat.FREE)) {
            listViewClickEvent()
        } else {
            // Otherwise the next record is requested, and its reply comes back through this
            // method.
            Comm.cmd(Comm.Action.TX, "FERIADO " + (reg.idx+1).toString(), Comm.timeout())
        }
    }
}
