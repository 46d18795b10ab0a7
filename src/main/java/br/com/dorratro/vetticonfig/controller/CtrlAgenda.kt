/*
 * Drives the schedule tab: it reads a device's schedule records one at a time, lists them, loads
 * the selected one into a form, validates that form and sends new, edited or deleted records back
 * as single AGENDA command lines. readAgendamento asks for record 1. Each reply reaches
 * handleAgendaReg, which parses it with extractAgendaData, stores the raw reply text as a list row
 * and requests the next index until record 64 or the first free record. Selecting a row re-parses
 * its stored text and fills the form. Every form change runs validateAllFields, which builds an
 * AgendaReg and enables or disables the write button, and writeAgendamento encodes that same
 * AgendaReg. flagUserAction and arrayListAgenda are the state that ties outgoing commands to the
 * replies handled later.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.DevPart
import br.com.dorratro.vetticonfig.util.TabPaneIdx
import java.text.Normalizer
import java.util.Locale
import java.util.ResourceBundle
import java.util.regex.Pattern
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.control.RadioButton
import javafx.scene.control.SplitPane
import javafx.scene.control.TextField
import javafx.scene.layout.AnchorPane
import javafx.scene.layout.GridPane

class CtrlAgenda {

    /**
     * Container of the record editor. Its disable state is set only by the model and firmware
     * checks in updateModelDependentComponents and setDisableProperty.
     */
    @FXML lateinit var anchorPaneAgendaSelected: AnchorPane
    @FXML lateinit var splitPaneAgenda: SplitPane
    /**
     * Each row is the raw reply text of one record and is re-parsed when selected. Records are
     * read in order from 1, so row position n is used as record number n+1 in delete and write
     * commands.
     */
    @FXML lateinit var listViewAgenda: ListView<String>
    @FXML lateinit var textFieldAgendaDesc: TextField
    @FXML lateinit var textFieldAgendaTime: TextField
    @FXML lateinit var comboBoxAgendaAnualMes: ComboBox<String>
    @FXML lateinit var comboBoxAgendaAnualDia: ComboBox<String>
    @FXML lateinit var comboBoxAgendaMensalDia: ComboBox<String>
    @FXML lateinit var checkBoxAgendaFeriados: CheckBox
    @FXML lateinit var radioButtonAgendaAnual: RadioButton
    @FXML lateinit var radioButtonAgendaMensal: RadioButton
    @FXML lateinit var radioButtonAgendaSemanal: RadioButton
    @FXML lateinit var radioButtonAgendaFeriados: RadioButton
    @FXML lateinit var labelAgendaFeriados: Label
    @FXML lateinit var gridPaneAgendaDiaSemana: GridPane
    @FXML lateinit var checkBoxAgendaDom: CheckBox
    @FXML lateinit var checkBoxAgendaSeg: CheckBox
    @FXML lateinit var checkBoxAgendaTer: CheckBox
    @FXML lateinit var checkBoxAgendaQua: CheckBox
    @FXML lateinit var checkBoxAgendaQui: CheckBox
    @FXML lateinit var checkBoxAgendaSex: CheckBox
    @FXML lateinit var checkBoxAgendaSab: CheckBox
    @FXML lateinit var radioButtonAgendaArmar: RadioButton
    @FXML lateinit var radioButtonAgendaArmarStay: RadioButton
    @FXML lateinit var radioButtonAgendaDesarmar: RadioButton
    @FXML lateinit var radioButtonAgendaLigarPgm: RadioButton
    @FXML lateinit var radioButtonAgendaDesligarPgm: RadioButton
    @FXML lateinit var radioButtonAgendaPulsarPgm: RadioButton
    @FXML lateinit var radioButtonAgendaMsgTesteCid: RadioButton
    @FXML lateinit var gridPaneAgendaParticoes: GridPane
    @FXML lateinit var checkBoxAgendaP1: CheckBox
    @FXML lateinit var checkBoxAgendaP2: CheckBox
    @FXML lateinit var checkBoxAgendaP3: CheckBox
    @FXML lateinit var checkBoxAgendaP4: CheckBox
    @FXML lateinit var checkBoxAgendaP5: CheckBox
    @FXML lateinit var checkBoxAgendaP6: CheckBox
    /**
     * Items are read as a PGM number followed by a space, such as "3 - X". validateAllFields and
     * extractAgendaData both take the text before the first space as the number.
     */
    @FXML lateinit var comboBoxAgendaPgm: ComboBox<String>
    @FXML lateinit var buttonAgendaRefreshPgm: Button
    /**
     * Only mirrors its state into AppCfg through the listener in initialize. Nothing else in this
     * class reads it.
     */
    @FXML lateinit var checkBoxAgendaAutoUpdate: CheckBox
    @FXML lateinit var buttonAgendaDelete: Button
    @FXML lateinit var buttonAgendaListaFeriados: Button

    // Variável de controle (escrever apenas as alterações feitas pelo usuário)
    private var flagUserAction = false
    /**
     * Holds each row's record idx at the same position as listViewAgenda.items, so indexOf(idx)
     * gives the row to replace. Both lists must be cleared and appended together, or rows and
     * indices drift apart.
     */
    private lateinit var arrayListAgenda: ArrayList<Int> // Lista ordenada de índices
    /**
     * Loaded in initialize for the configured language and country. It supplies the month names
     * and the delete dialog texts.
     */
    private lateinit var resourceBundle: ResourceBundle

    /**
     * One flag per weekday from Sunday to Saturday. The order matches the seven characters of the
     * DDS field written and parsed below.
     */
    data class AgendaDow(var dom: Boolean = false, var seg: Boolean = false, var ter: Boolean = false,
        var qua: Boolean = false, var qui: Boolean = false, var sex: Boolean = false, var sab: Boolean = false)

    /**
     * Stat values OK, DEL, INV and LIV map to OK, DELETED, INVALID and FREE. NONE remains when the
     * field is absent or unknown, and extractAgendaData treats that as a failed parse.
     */
    enum class AgendaRegStatus {AGENDA_REG_STATUS_NONE, AGENDA_REG_STATUS_OK, AGENDA_REG_STATUS_DELETED,
        AGENDA_REG_STATUS_INVALID, AGENDA_REG_STATUS_FREE}

    /**
     * Ordinals are sent as Freq:n and mapped back with enumValues, so ANUAL is 1, MENSAL 2,
     * SEMANAL 3 and FERIADOS 4. Reordering the entries changes the values on the wire.
     * AGENDA_FREQ_MAX serves only as the exclusive upper bound in range checks.
     */
    enum class AgendaFreq {AGENDA_FREQ_NONE, AGENDA_FREQ_ANUAL, AGENDA_FREQ_MENSAL, AGENDA_FREQ_SEMANAL,
        AGENDA_FREQ_FERIADOS, AGENDA_FREQ_MAX}

    /**
     * Ordinals go on the wire as Acao:n: ARMAR 1, DESARMAR 2, LIGAR_PGM 3, DESLIGAR_PGM 4,
     * PULSAR_PGM 5, ARMAR_STAY 6, MSG_TESTE_CID 7. AGENDA_ACAO_MAX is the exclusive upper bound
     * used when parsing.
     */
    enum class AgendaAcao {AGENDA_ACAO_NONE, AGENDA_ACAO_ARMAR, AGENDA_ACAO_DESARMAR, AGENDA_ACAO_LIGAR_PGM,
        AGENDA_ACAO_DESLIGAR_PGM, AGENDA_ACAO_PULSAR_PGM, AGENDA_ACAO_ARMAR_STAY,
        AGENDA_ACAO_MSG_TESTE_CID, AGENDA_ACAO_MAX}

    /**
     * idx is the 1-based record number. idx and pgmIdx start at -1 and flagSuccess starts false.
     * validateAllFields and extractAgendaData both set flagSuccess true first and clear it on a
     * failed check. month and day are 1-based, and 1 is written where the frequency does not use
     * them.
     */
    data class AgendaReg (var idx: Int = -1, var stat: AgendaRegStatus = AgendaRegStatus.AGENDA_REG_STATUS_NONE,
        var time: String = "", var freq: AgendaFreq = AgendaFreq.AGENDA_FREQ_NONE, var feriado: Boolean = false,
        var month: Int = 0, var day: Int = 0, var dow: AgendaDow = AgendaDow(), var acao: AgendaAcao = AgendaAcao.AGENDA_ACAO_NONE,
        var part: DevPart = DevPart(), var pgmIdx: Int = -1, var desc: String = "", var flagSuccess: Boolean = false)

    @FXML
    fun initialize() {
        /**
         * Resolves the strings bundle from AppCfg's language and country, so the month names and
         * dialog texts follow the app setting rather than the system locale.
         */
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", Locale.Builder()
            .setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())
        /**
         * Starts empty. Records are appended as replies arrive through handleAgendaReg.
         */
        arrayListAgenda = ArrayList()

        /**
         * Stays disabled until listViewClickEvent finds a selected row whose record is OK.
         */
        buttonAgendaDelete.isDisable = true

        // Mudança de seleção na lista
        listViewAgenda.selectionModel.selectedItemProperty().addListener { _, _, _ -> listViewClickEvent() }

        /**
         * Every control that feeds the record re-runs validation, so the write button follows the
         * form live. This also fires on the programmatic changes made by clearAllVisualComponents
         * and extractAgendaData.
         */
        textFieldAgendaDesc.textProperty().addListener { _, _, _ -> validateAllFields() }
        textFieldAgendaTime.textProperty().addListener { _, _, _ -> validateAllFields() }
        /**
         * Frequency radios go through radioButtonFreqClicked, which first enables that frequency's
         * own inputs and then validates.
         */
        radioButtonAgendaAnual.selectedProperty().addListener { _, _, _ -> radioButtonFreqClicked() }
        radioButtonAgendaMensal.selectedProperty().addListener { _, _, _ -> radioButtonFreqClicked() }
        radioButtonAgendaSemanal.selectedProperty().addListener { _, _, _ -> radioButtonFreqClicked() }
        radioButtonAgendaFeriados.selectedProperty().addListener { _, _, _ -> radioButtonFreqClicked() }
        comboBoxAgendaAnualMes.selectionModel.selectedIndexProperty().addListener { _, _, _ -> validateAllFields() }
        comboBoxAgendaAnualDia.selectionModel.selectedIndexProperty().addListener { _, _, _ -> validateAllFields() }
        comboBoxAgendaMensalDia.selectionModel.selectedIndexProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaDom.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaSeg.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaTer.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaQua.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaQui.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaSex.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaSab.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        /**
         * Action radios go through radioButtonAcaoClicked, which first enables partitions or the
         * PGM combo and then validates.
         */
        radioButtonAgendaArmar.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        radioButtonAgendaArmarStay.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        radioButtonAgendaDesarmar.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        radioButtonAgendaLigarPgm.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        radioButtonAgendaDesligarPgm.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        radioButtonAgendaPulsarPgm.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        radioButtonAgendaMsgTesteCid.selectedProperty().addListener { _, _, _ -> radioButtonAcaoClicked() }
        checkBoxAgendaP1.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaP2.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaP3.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaP4.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaP5.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        checkBoxAgendaP6.selectedProperty().addListener { _, _, _ -> validateAllFields() }
        comboBoxAgendaPgm.selectionModel.selectedIndexProperty().addListener { _, _, _ -> validateAllFields() }
        /**
         * Writes the checkbox's new value straight into AppCfg on every toggle. It does not
         * trigger validation.
         */
        checkBoxAgendaAutoUpdate.selectedProperty().addListener { _, _, newValue -> AppCfg.setAgendaAutoUpdate(newValue) }

        // ComboBox Mês
        comboBoxAgendaAnualMes.items.clear()
        /**
         * Months are added in calendar order because validateAllFields stores selected index + 1
         * as the month. For example, index 2 gives month 3.
         */
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_janeiro"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_fevereiro"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_marco"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_abril"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_maio"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_junho"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_julho"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_agosto"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_setembro"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_outubro"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_novembro"))
        comboBoxAgendaAnualMes.items.add(resourceBundle.getString("agendamento_dezembro"))

        // ComboBox Dia
        comboBoxAgendaAnualDia.items.clear()
        /**
         * Both day combos hold 1 to 31, so selected index + 1 is the day and index 0 means day 1.
         */
        for (i in 1..31) {
            comboBoxAgendaAnualDia.items.add(i.toString())
            comboBoxAgendaMensalDia.items.add(i.toString())
        }

        /**
         * The PGM combo starts empty. Entries come from elsewhere, or from the placeholder added
         * in extractAgendaData.
         */
        comboBoxAgendaPgm.items.clear()

        /**
         * This runs after the listeners are attached, so any control it actually changes fires
         * validation, and an empty description leaves the write button disabled.
         */
        clearAllVisualComponents()
    }

    // Clear em todos os componentes visuais exceto lista e botão UPDATE
    private fun clearAllVisualComponents() {
        // A control whose value actually changes fires its listener, so clearing can re-run
        // radioButtonFreqClicked, radioButtonAcaoClicked and validateAllFields several times. The
        // list and the PGM items are left untouched.
        textFieldAgendaDesc.text = ""
        textFieldAgendaTime.text = ""
        radioButtonAgendaAnual.isSelected = false
        radioButtonAgendaMensal.isSelected = false
        radioButtonAgendaSemanal.isSelected = false
        radioButtonAgendaFeriados.isSelected = false

        // Index -1 clears the combo selection. validateAllFields treats -1 as a missing month or
        // day.
        comboBoxAgendaAnualMes.selectionModel.select(- 1)
        comboBoxAgendaAnualDia.selectionModel.select(- 1)
        comboBoxAgendaMensalDia.selectionModel.select(- 1)

        checkBoxAgendaDom.isSelected = false
        checkBoxAgendaSeg.isSelected = false
        checkBoxAgendaTer.isSelected = false
        checkBoxAgendaQua.isSelected = false
        checkBoxAgendaQui.isSelected = false
        checkBoxAgendaSex.isSelected = false
        checkBoxAgendaSab.isSelected = false
        checkBoxAgendaFeriados.isSelected = false

        radioButtonAgendaArmar.isSelected = false
        radioButtonAgendaArmarStay.isSelected = false
        radioButtonAgendaDesarmar.isSelected = false
        radioButtonAgendaLigarPgm.isSelected = false
        radioButtonAgendaDesligarPgm.isSelected = false
        radioButtonAgendaPulsarPgm.isSelected = false
        radioButtonAgendaMsgTesteCid.isSelected = false

        checkBoxAgendaP1.isSelected = false
        checkBoxAgendaP2.isSelected = false
        checkBoxAgendaP3.isSelected = false
        checkBoxAgendaP4.isSelected = false
        checkBoxAgendaP5.isSelected = false
        checkBoxAgendaP6.isSelected = false

        comboBoxAgendaPgm.selectionModel.select(- 1)
    }

    // Método para tratar clique no ListView
    private fun listViewClickEvent() {
        // Debug output to standard output only. Nothing reads it.
        println("Selected item = " + listViewAgenda.selectionModel.selectedItem)
        println("Selected index = " + listViewAgenda.selectionModel.selectedIndex)
        // Disabled first, so an empty selection after a clear or reload leaves deleting off.
        buttonAgendaDelete.isDisable = true

        // Se há um registro válido no item da lista...
        if (listViewAgenda.selectionModel.selectedItem != null) {
            // Re-parses the row's stored reply text. As a side effect, extractAgendaData refills
            // the form when the parsed idx equals this row plus one, and clears the form if the
            // record fails to parse.
            val reg = extractAgendaData(Comm.splitMsgParameters(listViewAgenda.selectionModel.selectedItem))
            // Se for um registro válido, habilita o botão delete/esvaziar registro...
            buttonAgendaDelete.isDisable = reg.stat != AgendaRegStatus.AGENDA_REG_STATUS_OK
        }
    }

    // Método para tratar o clique nos RadioButtons de "Frequência" dos agendamentos
    private fun radioButtonFreqClicked() {
        // Each frequency enables only its own inputs: both combos for annual, the day combo for
        // monthly, and the weekday grid for weekly. Values in disabled controls stay as they are.
        comboBoxAgendaAnualMes.isDisable = !radioButtonAgendaAnual.isSelected
        comboBoxAgendaAnualDia.isDisable = !radioButtonAgendaAnual.isSelected
        comboBoxAgendaMensalDia.isDisable = !radioButtonAgendaMensal.isSelected
        gridPaneAgendaDiaSemana.isDisable = !radioButtonAgendaSemanal.isSelected
        labelAgendaFeriados.isDisable = !radioButtonAgendaFeriados.isSelected
        // This line is inverted compared with the others. The holiday checkbox is disabled exactly
        // when the holiday frequency is chosen, while the holiday label is enabled only then.
        checkBoxAgendaFeriados.isDisable = radioButtonAgendaFeriados.isSelected
        // Runs after the enable states are set, so the write button reflects the new frequency.
        validateAllFields()
    }

    // Método para tratar o clique nos RadioButtons de "Ação" dos agendamentos
    private fun radioButtonAcaoClicked() {
        // Partitions are enabled only for arm, arm stay and disarm. The PGM combo is enabled only
        // for the three PGM actions, and the test message enables neither.
        gridPaneAgendaParticoes.isDisable = !radioButtonAgendaArmar.isSelected && !radioButtonAgendaArmarStay.isSelected &&
                !radioButtonAgendaDesarmar.isSelected
        comboBoxAgendaPgm.isDisable = !radioButtonAgendaLigarPgm.isSelected && !radioButtonAgendaDesligarPgm.isSelected &&
                !radioButtonAgendaPulsarPgm.isSelected
        // The refresh button follows the PGM combo, so re-reading PGMs is offered only when a PGM
        // action is chosen.
        buttonAgendaRefreshPgm.isDisable = comboBoxAgendaPgm.isDisable
        validateAllFields()
    }

    // Habilita o agendamento e a mensagem de teste conforme o modelo e a versão do firmware
    fun updateModelDependentComponents(model: Comm.Model, version: Int) {
        // Compares the model's enum ordinal with fixed thresholds. The editor is enabled for
        // ordinal 5 from version 516, ordinal 6 from 605, and any ordinal of 7 or more at any
        // version. The test message option uses 561 and 661 instead. Since ordinals follow
        // declaration order, reordering Comm.Model would change which models qualify.
        val ordinal = model.ordinal
        val pane = (ordinal == 5 && version >= 516) || (ordinal == 6 && version >= 605) || ordinal >= 7
        val msgTeste = (ordinal == 5 && version >= 561) || (ordinal == 6 && version >= 661) || ordinal >= 7
        radioButtonAgendaMsgTesteCid.isDisable = !msgTeste
        anchorPaneAgendaSelected.isDisable = !pane
    }

    /**
     * Applies the requested state only where updateModelDependentComponents would enable the
     * editor, reading model and version from Comm. Otherwise it forces the editor disabled, so the
     * two sets of thresholds must stay equal. For example, ordinal 6 with version 600 stays
     * disabled even when state is false.
     */
    fun setDisableProperty(state: Boolean) {
        val ordinal = Comm.getModel().ordinal
        val version = Comm.getVersion()
        anchorPaneAgendaSelected.isDisable = if ((ordinal == 5 && version >= 516) ||
            (ordinal == 6 && version >= 605) ||
            ordinal >= 7) state else true
    }

    /**
     * Public entry to reset the form. The list, the index list and the PGM items are kept.
     */
    fun clearAgendamento() {
        clearAllVisualComponents()
    }

    /**
     * Empties both lists together, then asks for record 1. handleAgendaReg chains every following
     * read from the replies.
     */
    fun readAgendamento() {
        listViewAgenda.items.clear()
        arrayListAgenda.clear()
        Comm.cmd(Comm.Action.TX, "AGENDA 1", Comm.timeout())
    }

    /**
     * Sends nothing unless the current form validates. The AgendaReg that decides the write button
     * is rebuilt here and encoded, so what is sent matches what was validated.
     */
    fun writeAgendamento() {
        // Primeiro verifica se todos os campos foram preenchidos
        val reg = validateAllFields()
        if (reg.flagSuccess) {
            // Marks the next reply as the answer to this write, so handleAgendaReg does not
            // continue a sequential read from it.
            flagUserAction = true

            // Converte de flag para int
            val freriado = if (reg.feriado) 1 else 0

            // Converte os flags de dia da semana em uma string
            val sbDow= StringBuilder("-------")
            if (reg.dow.dom) sbDow.setCharAt(0, 'D')
            if (reg.dow.seg) sbDow.setCharAt(1, 'S')
            if (reg.dow.ter) sbDow.setCharAt(2, 'T')
            if (reg.dow.qua) sbDow.setCharAt(3, 'Q')
            if (reg.dow.qui) sbDow.setCharAt(4, 'Q')
            if (reg.dow.sex) sbDow.setCharAt(5, 'S')
            if (reg.dow.sab) sbDow.setCharAt(6, 'S')

            // Six positions for partitions 1 to 6. For example, partitions 1 and 3 give "1-3---".
            val sbPart = StringBuilder("------")
            if (reg.part.p1) sbPart.setCharAt(0, '1')
            if (reg.part.p2) sbPart.setCharAt(1, '2')
            if (reg.part.p3) sbPart.setCharAt(2, '3')
            if (reg.part.p4) sbPart.setCharAt(3, '4')
            if (reg.part.p5) sbPart.setCharAt(4, '5')
            if (reg.part.p6) sbPart.setCharAt(5, '6')

            // Builds one line of Key:value fields, with frequency and action as enum ordinals and
            // month and day as 1-based numbers. PGM is sent as 1 when pgmIdx is still -1, which is
            // the case for the test message. For example, record 3, weekly on Monday at 07:30,
            // arming partition 1, gives "AGENDA 3 Stat:OK Hora:07:30 Freq:3 Feriado:0 Mes:1 Dia:1
            // DDS:-S----- Acao:1 Part:1----- PGM:1 Desc:" followed by the quoted, accent-stripped
            // description.
            Comm.cmd(Comm.Action.TX, "AGENDA ${reg.idx} Stat:OK Hora:${reg.time} Freq:${reg.freq.ordinal} Feriado:"+
                    "$freriado Mes:${reg.month} Dia:${reg.day} DDS:$sbDow Acao:${reg.acao.ordinal} Part:$sbPart PGM:" +
                    "${if (reg.pgmIdx >= 0)reg.pgmIdx else 1} Desc:\"${deAccent(reg.desc)}\"", Comm.timeout())
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * those marks. For example, "Manhã às 7" becomes "Manha as 7". Characters with no
     * decomposition pass through unchanged.
     */
    private fun deAccent(str: String): String {
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(nfdNormalizedString).replaceAll("")
    }

    // Método para tratar o clique no botão "Excluir este registro da lista"
    @FXML
    fun actionButtonAgendaDelete() {
        // Shows a modal confirmation. showAndWait blocks until the dialog closes, and the command
        // goes out only when it returns OK.
        Main.ctrlAlertDialog.updateText(resourceBundle.getString("excluir_este_registro_da_lista"),
            resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"),
            CtrlAlertDialog.Img.CONFIRMATION, true, true)
        Main.stageAlertDialog.showAndWait()
        if (Main.ctrlAlertDialog.returnCode == CtrlAlertDialog.ReturnCode.OK) {
            // Row position plus one is the record number, because rows were appended while reading
            // sequentially from record 1.
            val idx = listViewAgenda.selectionModel.selectedIndex + 1

            // Flags the reply as the answer to this delete. handleAgendaReg then replaces the row
            // in place and does not restart the sequential read.
            flagUserAction = true
            Comm.cmd(Comm.Action.TX, "AGENDA $idx Stat:DEL", Comm.timeout())
        }
    }

    // Método para tratar o clique no botão "ATUALIZAR" (relê as partições e PGM)
    @FXML
    fun actionButtonAgendaRefreshPgm() {
        // Limpa tudo...
        clearAllVisualComponents()
        // With no row selected, the next record that extractAgendaData parses successfully is
        // loaded into the form.
        listViewAgenda.selectionModel.select(-1)
        listViewAgenda.requestFocus()
        // Drops every PGM entry, including placeholders added by extractAgendaData, before the
        // main controller's device read runs.
        comboBoxAgendaPgm.items.clear()

        Main.ctrlMain.actionBtnReadDev()
    }

    // Método para tratar o clique no botão "Lista Feriados Brasileiros"
    @FXML
    fun actionButtonAgendaListaFeriados() {
        // Modal; this call returns only after the holiday list window is closed.
        Main.stageFeriadoList.showAndWait()
    }

    // Valida todos os controles da aba agenda e retorna o registro montado a partir deles
    fun validateAllFields(): AgendaReg {
        // Description and time are checked in nested order, so a failure there skips everything
        // after. From frequency on, several checks can each clear flagSuccess. Every field
        // listener and writeAgendamento call this, and the result always ends by enabling or
        // disabling this tab's write button.
        val reg = AgendaReg()
        reg.flagSuccess = true

        // Valida a descrição
        if ((textFieldAgendaDesc.text.isEmpty()) || (textFieldAgendaDesc.text.length > 40)) reg.flagSuccess = false
        else {
            // The time check below tests the control's length first, so indexing characters 0 to 4
            // stays within the text.
            reg.desc = textFieldAgendaDesc.text

            // Valida a hora
            if (textFieldAgendaTime.length != 5 ||
                !Character.isDigit(textFieldAgendaTime.text[0]) ||
                !Character.isDigit(textFieldAgendaTime.text[1]) ||
                textFieldAgendaTime.text[2] != ':' ||
                !Character.isDigit(textFieldAgendaTime.text[3]) ||
                !Character.isDigit(textFieldAgendaTime.text[4])
            ) reg.flagSuccess = false
            else {
                // Reached only with the exact shape "dd:dd", so both substrings parse as numbers.
                // For example, "07:30" gives 7 and 30, while "24:00" and "12:60" fail the range
                // check.
                val hora = textFieldAgendaTime.text.substring(0, 2)
                val minuto = textFieldAgendaTime.text.substring(3, 5)

                if (hora.toInt() > 23 || minuto.toInt() > 59) reg.flagSuccess = false
                else {
                    // Stored exactly as typed, including the leading zero, because the command
                    // sends it verbatim.
                    reg.time = textFieldAgendaTime.text

                    // Valida a frequência da ocorrência do agendamento
                    if (!radioButtonAgendaAnual.isSelected && !radioButtonAgendaMensal.isSelected &&
                        !radioButtonAgendaSemanal.isSelected && !radioButtonAgendaFeriados.isSelected
                    ) {
                        // No frequency chosen fails the record, and the action checks below are
                        // skipped.
                        reg.flagSuccess = false
                    } else {
                        // Annual needs both combos. Month and day are still taken from the
                        // indices, so an unset combo yields 0 alongside the cleared flag.
                        if (radioButtonAgendaAnual.isSelected) {
                            // Pega o mês e dia do combo box
                            if (comboBoxAgendaAnualMes.selectionModel.selectedIndex == -1) reg.flagSuccess = false
                            if (comboBoxAgendaAnualDia.selectionModel.selectedIndex == -1) reg.flagSuccess = false

                            reg.freq = AgendaFreq.AGENDA_FREQ_ANUAL
                            // Index 11 gives month 12 and index 0 gives day 1, matching the combo
                            // contents built in initialize.
                            reg.month = comboBoxAgendaAnualMes.selectionModel.selectedIndex + 1
                            reg.day = comboBoxAgendaAnualDia.selectionModel.selectedIndex + 1
                        }
                        // Monthly needs only the day. Month is fixed at 1 so the command always
                        // carries a value in range.
                        if (radioButtonAgendaMensal.isSelected) {
                            // Pega o dia do combo box
                            if (comboBoxAgendaMensalDia.selectionModel.selectedIndex == -1) reg.flagSuccess = false

                            reg.freq = AgendaFreq.AGENDA_FREQ_MENSAL
                            reg.month = 1
                            reg.day = comboBoxAgendaMensalDia.selectionModel.selectedIndex + 1
                        }
                        // Weekly needs at least one weekday checked. Each checked box sets its
                        // flag in reg.dow.
                        if (radioButtonAgendaSemanal.isSelected) {
                            // Pega os dias da semana
                            if (!checkBoxAgendaDom.isSelected && !checkBoxAgendaSeg.isSelected && !checkBoxAgendaTer.isSelected &&
                                !checkBoxAgendaQua.isSelected && !checkBoxAgendaQui.isSelected && !checkBoxAgendaSex.isSelected &&
                                !checkBoxAgendaSab.isSelected) reg.flagSuccess = false
                            if (checkBoxAgendaDom.isSelected) reg.dow.dom = true
                            if (checkBoxAgendaSeg.isSelected) reg.dow.seg = true
                            if (checkBoxAgendaTer.isSelected) reg.dow.ter = true
                            if (checkBoxAgendaQua.isSelected) reg.dow.qua = true
                            if (checkBoxAgendaQui.isSelected) reg.dow.qui = true
                            if (checkBoxAgendaSex.isSelected) reg.dow.sex = true
                            if (checkBoxAgendaSab.isSelected) reg.dow.sab = true

                            // Month and day are filler values of 1 for weekly records.
                            reg.freq = AgendaFreq.AGENDA_FREQ_SEMANAL
                            reg.month = 1
                            reg.day = 1
                        }
                        // The holiday frequency needs no extra input. Month and day are filler
                        // values of 1.
                        if (radioButtonAgendaFeriados.isSelected) {
                            reg.freq = AgendaFreq.AGENDA_FREQ_FERIADOS
                            reg.month = 1
                            reg.day = 1
                        }
                        // Read for every frequency, even when the holiday frequency has disabled
                        // this checkbox, so a value left checked is still sent.
                        reg.feriado = checkBoxAgendaFeriados.isSelected

                        // The action is inspected only if the time and date part passed.
                        if (reg.flagSuccess) {
                            // Pega o tipo de ação
                            // Ok, primeiro verifica se pelo menos uma ação foi selecionada
                            if (!radioButtonAgendaArmar.isSelected && !radioButtonAgendaArmarStay.isSelected &&
                                !radioButtonAgendaDesarmar.isSelected && !radioButtonAgendaLigarPgm.isSelected &&
                                !radioButtonAgendaDesligarPgm.isSelected && !radioButtonAgendaPulsarPgm.isSelected &&
                                !radioButtonAgendaMsgTesteCid.isSelected
                            ) {
                                reg.flagSuccess = false
                            } else {
                                // Arm, arm stay and disarm need at least one partition. pgmIdx is
                                // set to 1 as a filler so the command carries a value in range.
                                if (radioButtonAgendaArmar.isSelected || radioButtonAgendaArmarStay.isSelected ||
                                    radioButtonAgendaDesarmar.isSelected
                                ) {
                                    // Verifica partições.
                                    // Se pelo menos uma partição foi selecionada
                                    if (!checkBoxAgendaP1.isSelected && !checkBoxAgendaP2.isSelected && !checkBoxAgendaP3.isSelected &&
                                        !checkBoxAgendaP4.isSelected && !checkBoxAgendaP5.isSelected && !checkBoxAgendaP6.isSelected
                                    ) {
                                        reg.flagSuccess = false
                                    }

                                    if (radioButtonAgendaArmar.isSelected) reg.acao = AgendaAcao.AGENDA_ACAO_ARMAR
                                    else if (radioButtonAgendaArmarStay.isSelected) reg.acao = AgendaAcao.AGENDA_ACAO_ARMAR_STAY
                                    else reg.acao = AgendaAcao.AGENDA_ACAO_DESARMAR

                                    reg.part.p1 = checkBoxAgendaP1.isSelected
                                    reg.part.p2 = checkBoxAgendaP2.isSelected
                                    reg.part.p3 = checkBoxAgendaP3.isSelected
                                    reg.part.p4 = checkBoxAgendaP4.isSelected
                                    reg.part.p5 = checkBoxAgendaP5.isSelected
                                    reg.part.p6 = checkBoxAgendaP6.isSelected

                                    reg.pgmIdx = 1
                                }
                                // The three PGM actions need a combo selection whose leading
                                // number is between 1 and 256.
                                if (radioButtonAgendaLigarPgm.isSelected || radioButtonAgendaDesligarPgm.isSelected ||
                                    radioButtonAgendaPulsarPgm.isSelected
                                ) {
                                    reg.acao = if (radioButtonAgendaLigarPgm.isSelected) AgendaAcao.AGENDA_ACAO_LIGAR_PGM
                                    else if (radioButtonAgendaDesligarPgm.isSelected) AgendaAcao.AGENDA_ACAO_DESLIGAR_PGM
                                    else AgendaAcao.AGENDA_ACAO_PULSAR_PGM

                                    // Verifica o índice selecionado da PGM
                                    if (comboBoxAgendaPgm.selectionModel.selectedIndex == -1) reg.flagSuccess = false
                                    else {
                                        // Takes the number before the first space. For example,
                                        // "12 - X" gives 12. An item with no space falls back to
                                        // "0", which fails the range check below.
                                        reg.pgmIdx = comboBoxAgendaPgm.selectionModel.selectedItem.substringBefore(' ', "0").toInt()

                                        if (reg.pgmIdx < 1 || reg.pgmIdx > 256) reg.flagSuccess = false
                                    }
                                }
                                // The test message needs no partitions or PGM, so pgmIdx stays -1
                                // and writeAgendamento sends 1 instead.
                                if (radioButtonAgendaMsgTesteCid.isSelected) {
                                    reg.acao = AgendaAcao.AGENDA_ACAO_MSG_TESTE_CID
                                }
                            }
                        }
                    }
                }
            }
        }

        if (reg.flagSuccess) {
            // The target record is the selected row plus one, or record 1 when nothing is
            // selected.
            reg.idx = if (listViewAgenda.selectionModel.selectedIndex != -1)
                listViewAgenda.selectionModel.selectedIndex + 1 else 1
            reg.stat = AgendaRegStatus.AGENDA_REG_STATUS_OK
        }
        // Reported on every call, so the write button always matches the most recent validation.
        Main.ctrlMain.buttonWriteDisable(TabPaneIdx.AGENDAMENTO, !reg.flagSuccess)
        return reg
    }

    // Método que pega um ArrayList<String> e extrai as informações para dentro do registro de agendamento
    private fun extractAgendaData(parameters: ArrayList<String>): AgendaReg {
        // parameters[0] is the record number, and each later entry is a Key:value pair split at
        // the first colon, so "Hora:07:30" yields key Hora and value 07:30. Unknown keys are
        // ignored. A non-numeric number field stops the loop with flagSuccess false and keeps the
        // fields parsed so far.
        val reg = AgendaReg()
        reg.flagSuccess = true

        // Pega o índice separadamente
        try {
            reg.idx = parameters[0].toInt()
            for (i in 1..<parameters.size) {
                // An entry without a colon gives an empty key, which matches no branch and is
                // skipped.
                val arg = parameters[i].substringBefore(':', "")
                val value = parameters[i].substringAfter(':', "")

                when (arg) {
                    "Stat" -> {
                        // An unknown Stat value leaves NONE, which the status check below rejects.
                        when (value) {
                            "OK" -> reg.stat = AgendaRegStatus.AGENDA_REG_STATUS_OK
                            "DEL" -> reg.stat = AgendaRegStatus.AGENDA_REG_STATUS_DELETED
                            "INV" -> reg.stat = AgendaRegStatus.AGENDA_REG_STATUS_INVALID
                            "LIV" -> reg.stat = AgendaRegStatus.AGENDA_REG_STATUS_FREE
                        }
                    }
                    "Hora" -> {
                        // A malformed time leaves reg.time empty, and the length check below then
                        // rejects OK records.
                        if (value.length != 5 ||
                            !Character.isDigit(value[0]) ||
                            !Character.isDigit(value[1]) ||
                            value[2] != ':' ||
                            !Character.isDigit(value[3]) ||
                            !Character.isDigit(value[4])
                        ) {
                        } else reg.time = value
                    }
                    "Freq" -> {
                        // Values of MAX or more leave NONE, which the checks for OK records
                        // reject.
                        var j = value.toInt()
                        if (j < AgendaFreq.AGENDA_FREQ_MAX.ordinal) {
                            reg.freq = enumValues<AgendaFreq>()[j]
                        }
                    }
                    "Feriado" -> {
                        // Only the exact value 1 counts as a holiday, matching the 0 or 1 that
                        // writeAgendamento sends.
                        reg.feriado = value.toInt() == 1
                    }
                    "Mes" -> {
                        reg.month = value.toInt()
                    }
                    "dia", "Dia" -> {
                        reg.day = value.toInt()
                    }
                    "DDS" -> {
                        // A value of the wrong length is ignored entirely. Within seven
                        // characters, any character other than '-' sets that weekday.
                        if (value.length == 7) {
                            if (value[0] != '-') reg.dow.dom = true
                            if (value[1] != '-') reg.dow.seg = true
                            if (value[2] != '-') reg.dow.ter = true
                            if (value[3] != '-') reg.dow.qua = true
                            if (value[4] != '-') reg.dow.qui = true
                            if (value[5] != '-') reg.dow.sex = true
                            if (value[6] != '-') reg.dow.sab = true
                        }
                    }
                    "Acao" -> {
                        // Out-of-range action codes leave NONE, which fails the action check for
                        // OK records.
                        val a = value.toInt()
                        if (a < AgendaAcao.AGENDA_ACAO_MAX.ordinal)
                            reg.acao = enumValues<AgendaAcao>()[a]
                    }
                    "Part" -> {
                        // Same rule as the weekdays: exactly six characters, and anything other
                        // than '-' selects that partition.
                        if (value.length == 6) {
                            if (value[0] != '-') reg.part.p1 = true
                            if (value[1] != '-') reg.part.p2 = true
                            if (value[2] != '-') reg.part.p3 = true
                            if (value[3] != '-') reg.part.p4 = true
                            if (value[4] != '-') reg.part.p5 = true
                            if (value[5] != '-') reg.part.p6 = true
                        }
                    }
                    "PGM" -> {
                        // An out-of-range PGM leaves pgmIdx at -1. That fails only for PGM actions
                        // below.
                        val v = value.toInt()
                        if (v in 1..256) reg.pgmIdx = v
                    }
                    "Desc" -> {
                        // Kept as received. Length is checked only for OK records.
                        reg.desc = value
                    }
                }
            }
        } catch (e: NumberFormatException) {
            reg.flagSuccess = false
            println("AGENDA - Erro na conversão para inteiro")
        }

        // Only OK, DEL and FREE pass. INV or a missing status fails. Deleted and free records skip
        // the field checks below.
        if ((reg.stat != AgendaRegStatus.AGENDA_REG_STATUS_OK) &&
            (reg.stat != AgendaRegStatus.AGENDA_REG_STATUS_DELETED) &&
            (reg.stat != AgendaRegStatus.AGENDA_REG_STATUS_FREE)
        ) {
            reg.flagSuccess = false
        }
        else if (reg.stat == AgendaRegStatus.AGENDA_REG_STATUS_OK) {
            // Field checks for OK records form one chain, and the first failing branch decides. A
            // month outside 1 to 12 fails only annual records, and a day outside 1 to 31 fails
            // only annual or monthly ones.
            try {
                // Verifica o tamanho da descrição
                if (reg.desc.length > 40) {
                    reg.flagSuccess = false
                } else if (reg.time.length != 5) { // Verifica a hora
                    reg.flagSuccess = false
                } else {
                    // reg.time was stored only in the "dd:dd" shape, so both substrings are digits
                    // here.
                    val hora = reg.time.substring(0, 2).toInt()
                    val minuto = reg.time.substring(3, 5).toInt()
                    if (hora > 23 || minuto > 59) {
                        reg.flagSuccess = false
                    } else if (reg.freq <= AgendaFreq.AGENDA_FREQ_NONE || reg.freq >= AgendaFreq.AGENDA_FREQ_MAX) {
                        // Frequência inválida
                        reg.flagSuccess = false
                    } else if (reg.month < 1 || reg.month > 12) {
                        // Se a freq == anual, então o mês deve ser válido...
                        if (reg.freq == AgendaFreq.AGENDA_FREQ_ANUAL) reg.flagSuccess = false
                    } else if (reg.day < 1 || reg.day > 31) {
                        // Se não é mensal nem anual, não é necessário verificar o dia...
                        if (reg.freq == AgendaFreq.AGENDA_FREQ_ANUAL || reg.freq == AgendaFreq.AGENDA_FREQ_MENSAL)
                            reg.flagSuccess = false
                    } else if (reg.acao <= AgendaAcao.AGENDA_ACAO_NONE || reg.acao >= AgendaAcao.AGENDA_ACAO_MAX) {
                        // Ação inválida
                        reg.flagSuccess = false
                    } else if ((reg.pgmIdx < 1 || reg.pgmIdx > 256) && (reg.acao == AgendaAcao.AGENDA_ACAO_LIGAR_PGM
                                || reg.acao == AgendaAcao.AGENDA_ACAO_DESLIGAR_PGM
                                || reg.acao == AgendaAcao.AGENDA_ACAO_PULSAR_PGM)) {
                        // Índice da PGM inválido
                        reg.flagSuccess = false
                    }
                }
            }
            catch (e: NumberFormatException) {
                reg.flagSuccess = false
                println("AGENDA - Erro na conversão para inteiro")
            }
        }
        // A failed record clears the form. A good one fills it only when no row is selected or the
        // selected row is this record's idx minus one, so background reads do not overwrite the
        // record being viewed.
        if (!reg.flagSuccess) clearAllVisualComponents()
        else if ((listViewAgenda.selectionModel.selectedIndex == -1) ||
            (listViewAgenda.selectionModel.selectedIndex == reg.idx - 1)) {
            // Clears first so values from the previous record do not linger. Each assignment below
            // fires the listeners, so validation reruns as the form fills.
            clearAllVisualComponents()

            textFieldAgendaDesc.text = reg.desc
            textFieldAgendaTime.text = reg.time

            // Aqui usar radioButtonAgendaXXXX.isSelected vai retornar qual radioButton deve ser habilitado
            radioButtonAgendaAnual.isSelected = reg.freq == AgendaFreq.AGENDA_FREQ_ANUAL
            radioButtonAgendaMensal.isSelected = reg.freq == AgendaFreq.AGENDA_FREQ_MENSAL
            radioButtonAgendaSemanal.isSelected = reg.freq == AgendaFreq.AGENDA_FREQ_SEMANAL
            radioButtonAgendaFeriados.isSelected = reg.freq == AgendaFreq.AGENDA_FREQ_FERIADOS

            // Reads back the radio states just set, which mirror reg.freq. Month and day become
            // 0-based combo indices, so month 12 selects index 11.
            if (radioButtonAgendaAnual.isSelected){
                comboBoxAgendaAnualMes.selectionModel.select(reg.month - 1)
                comboBoxAgendaAnualDia.selectionModel.select(reg.day - 1)
            }
            if (radioButtonAgendaMensal.isSelected) comboBoxAgendaMensalDia.selectionModel.select(reg.day - 1)
            if (radioButtonAgendaSemanal.isSelected) {
                checkBoxAgendaDom.isSelected = reg.dow.dom
                checkBoxAgendaSeg.isSelected = reg.dow.seg
                checkBoxAgendaTer.isSelected = reg.dow.ter
                checkBoxAgendaQua.isSelected = reg.dow.qua
                checkBoxAgendaQui.isSelected = reg.dow.qui
                checkBoxAgendaSex.isSelected = reg.dow.sex
                checkBoxAgendaSab.isSelected = reg.dow.sab
            }

            // The holiday flag is restored for every frequency, not only for the holiday one.
            checkBoxAgendaFeriados.isSelected = reg.feriado

            // Exactly one action radio is selected unless reg.acao is NONE.
            radioButtonAgendaArmar.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_ARMAR
            radioButtonAgendaArmarStay.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_ARMAR_STAY
            radioButtonAgendaDesarmar.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_DESARMAR
            radioButtonAgendaLigarPgm.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_LIGAR_PGM
            radioButtonAgendaDesligarPgm.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_DESLIGAR_PGM
            radioButtonAgendaPulsarPgm.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_PULSAR_PGM
            radioButtonAgendaMsgTesteCid.isSelected = reg.acao == AgendaAcao.AGENDA_ACAO_MSG_TESTE_CID

            // Partitions are restored only for the arm-type actions. For other actions the
            // checkboxes stay cleared.
            if (radioButtonAgendaArmar.isSelected || radioButtonAgendaArmarStay.isSelected ||
                radioButtonAgendaDesarmar.isSelected){
                checkBoxAgendaP1.isSelected = reg.part.p1
                checkBoxAgendaP2.isSelected = reg.part.p2
                checkBoxAgendaP3.isSelected = reg.part.p3
                checkBoxAgendaP4.isSelected = reg.part.p4
                checkBoxAgendaP5.isSelected = reg.part.p5
                checkBoxAgendaP6.isSelected = reg.part.p6
            }
            if (radioButtonAgendaLigarPgm.isSelected || radioButtonAgendaDesligarPgm.isSelected ||
                radioButtonAgendaPulsarPgm.isSelected){
                // Searches for the combo entry whose leading number equals reg.pgmIdx. Non-numeric
                // entry text throws, and the catch below then leaves no PGM selected.
                try {
                    // Procura pela PGM
                    var i = -1
                    for (j in 0..<comboBoxAgendaPgm.items.size) {
                        // An entry with no space yields "-1", which never equals a valid pgmIdx of
                        // 1 to 256.
                        val pgmNumber = comboBoxAgendaPgm.items[j].substringBefore(' ', "-1")
                        if (pgmNumber.toInt() == reg.pgmIdx) {
                            i = j
                            break
                        }
                    }
                    if (i != -1) {
                        comboBoxAgendaPgm.selectionModel.select(i)
                    } else { // Se não achou, então inclui seja lá o que PGM tenha acusado na lista e seleciona
                        // No matching entry, so a placeholder carrying the stored number is added
                        // once and selected. For example, pgmIdx 9 gives "9 - ___ - _________",
                        // which validateAllFields parses back to 9.
                        val str = "${reg.pgmIdx} - ___ - _________"

                        if (!comboBoxAgendaPgm.items.contains(str)) {
                            comboBoxAgendaPgm.items.add(str)
                        }
                        comboBoxAgendaPgm.selectionModel.select(str)
                    }
                } catch (e: NumberFormatException) {
                    comboBoxAgendaPgm.selectionModel.select(-1)
                }
            }
        }
        // Returned even when flagSuccess is false, so callers must check the flag or the status.
        return reg
    }

    // Método que recebe os parâmetros de um registro de agendamento e o inclui ou atualiza na lista
    fun handleAgendaReg(parameters: ArrayList<String>, parametersAsString: String) {
        // Called with one reply's parameters and its raw text. The raw text becomes the list row,
        // so listViewClickEvent can re-parse it later.
        val reg = extractAgendaData(parameters)
        if (!reg.flagSuccess) {
            // A record that fails to parse is kept as an INVALID row, so it still occupies its
            // slot and the sequential read goes on.
            reg.stat = AgendaRegStatus.AGENDA_REG_STATUS_INVALID // Trata agenda com Erro como Agenda Inválida
            reg.flagSuccess = true  // Força esse flag a true
        }
        // Se o índice não está na lista (-1), então adiciona...
        val index = arrayListAgenda.indexOf(reg.idx)
        // A known idx replaces its row in place, which is how write and delete replies update the
        // list. A new idx is appended to both lists together.
        if (index == -1) {
            listViewAgenda.items.add(parametersAsString)
            arrayListAgenda.add(reg.idx)
        } else listViewAgenda.items[index] = parametersAsString

        // Pontapé inicial
        if (listViewAgenda.selectionModel.selectedIndex == -1) {
            // The first reply selects row 0, which fires listViewClickEvent through the selection
            // listener.
            listViewAgenda.selectionModel.select(0)
        }
        // Focus goes back to the list so the selection stays visible after each reply.
        listViewAgenda.requestFocus()

        // After a user write or delete, the flag is cleared. If the replied record is the last
        // row, meaning the list size equals its idx, the next index is requested so one more slot
        // appears. For example, with 5 rows, writing record 5 requests record 6.
        if (flagUserAction) {
            flagUserAction = false
            if (listViewAgenda.items.size == reg.idx) Comm.cmd(Comm.Action.TX, "AGENDA ${reg.idx + 1}", Comm.timeout())
        } else {
            // Continua lendo o próximo registro até o registro 64 ou até o primeiro livre
            if ((reg.idx < 64) && (reg.stat != AgendaRegStatus.AGENDA_REG_STATUS_FREE)) {
                // During a sequential read, record n leads to a request for n+1 while n is below
                // 64 and the record is not FREE. At most 64 records are read, and the first free
                // slot ends the list. When reading stops, listViewClickEvent refreshes the delete
                // button for the selected row.
                Comm.cmd(Comm.Action.TX, "AGENDA ${reg.idx + 1}", Comm.timeout())
            } else listViewClickEvent()
        }
    }
}
