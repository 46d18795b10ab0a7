/*
 * Shows the event log read from the connected panel in a JavaFX table, and keeps the table's
 * column layout and read options in AppCfg. read() clears the table, disables the pane and sends
 * the first request: "LOG 1" on older firmware, or "LOGX NEW 1" / "LOGX OLD 1" where the model and
 * version allow it. Each reply batch reaches handleLogReg or handleLogxReg. These decode
 * fixed-width records into LogReg rows and either request the next batch starting at numOfRegsRead
 * + 1 or re-enable the pane. The counters numOfRegsRead and numOfRegsToBeRead are shared across
 * batches, and the disabled state of anchorPaneLog blocks a second read from starting while one is
 * running.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func

import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.ResourceBundle

import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.RadioButton
import javafx.scene.control.SplitPane
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.control.cell.PropertyValueFactory
import javafx.scene.layout.AnchorPane
import javafx.stage.FileChooser

class CtrlLog {

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	// LAYOUT

	@FXML lateinit var anchorPaneLog: AnchorPane
	@FXML lateinit var splitPaneLog: SplitPane
	/**
	 * Rows are LogReg objects; each column reads one property through the COL_* names bound in
	 * initialize().
	 */
	@FXML lateinit var tableViewLog: TableView<LogReg>
	@FXML lateinit var colSeq: TableColumn<LogReg, String>
	@FXML lateinit var colTsEvent: TableColumn<LogReg, String>
	@FXML lateinit var colAccount: TableColumn<LogReg, String>
	@FXML lateinit var colEvent: TableColumn<LogReg, String>
	@FXML lateinit var colDesc: TableColumn<LogReg, String>
	@FXML lateinit var colZoneOrUser: TableColumn<LogReg, String>
	@FXML lateinit var colPart: TableColumn<LogReg, String>
	@FXML lateinit var colInterface: TableColumn<LogReg, String>
	@FXML lateinit var colTsTxd: TableColumn<LogReg, String>
	@FXML lateinit var titledPaneOrder: TitledPane
	@FXML lateinit var radioButtonOrderNew: RadioButton
	@FXML lateinit var radioButtonOrderOld: RadioButton
	@FXML lateinit var titledPaneQty: TitledPane
	@FXML lateinit var radioButtonQtyAll: RadioButton
	@FXML lateinit var radioButtonQtySpecific: RadioButton
	@FXML lateinit var textFieldQtySpecific: TextField
	@FXML lateinit var buttonSave: Button
	@FXML lateinit var titledPaneStat: TitledPane
	@FXML lateinit var labelTotal: Label
	@FXML lateinit var labelUse: Label
	@FXML lateinit var labelPend: Label


	// ---------------------------------------------------------------------------------------------------------------------------------------------------------

	private val COL_SEQ           = "colSeq"
	private val COL_TS_EVENT      = "colTsEvent"
	private val COL_ACCOUNT       = "colAccount"
	private val COL_EVENT         = "colEvent"
	private val COL_DESC          = "colDesc"
	private val COL_ZONE_OR_USER  = "colZoneOrUser"
	private val COL_PART          = "colPart"
	private val COL_INTERFACE     = "colInterface"
	private val COL_TS_TXD        = "colTsTxd"

	/**
	 * The property names must match the COL_* strings, because PropertyValueFactory finds the
	 * getter by name (colSeq resolves to getColSeq). The same strings must also be the FXML ids of
	 * the columns, which getColumnOrder reads.
	 */
	data class LogReg(
		var colSeq:          String = "",
		var colTsEvent:      String = "",
		var colAccount:      String = "",
		var colEvent:        String = "",
		var colDesc:         String = "",
		var colZoneOrUser:   String = "",
		var colPart:         String = "",
		var colInterface:    String = "",
		var colTsTxd:        String = ""
	)


	// ---------------------------------------------------------------------------------------------------------------------------------------------------------

	private var numOfRegsRead = 0
	/**
	 * numOfRegsRead counts the rows shown in the current read and gives the next batch start index
	 * (numOfRegsRead + 1). numOfRegsToBeRead is the limit in Specific mode and stays 0 otherwise.
	 */
	private var numOfRegsToBeRead = 0
	/**
	 * Formatted output is always 21 characters, the same width as the blank colTsTxd placeholder.
	 */
	val dateTimePattern: String = "yyyy/MM/dd - HH:mm:ss"
	private lateinit var resourceBundle: ResourceBundle


	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	// LAYOUT

	@FXML
	fun initialize() {		// Chamado automaticamente apos o métodos de inicialização dos componentes de tela
		// Strings for the event descriptions in eventDesc come from this bundle, so it must be
		// loaded before any reply is decoded.
		resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
													Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())

		clear()

		// Both buttons trigger the same handler, so every change of selection, including the ones
		// made in code below and in read(), re-syncs the enabled state of the text field.
		radioButtonQtyAll.selectedProperty().addListener { _, _, _ -> actionRadioButtonQty() }
		radioButtonQtySpecific.selectedProperty().addListener { _, _, _ -> actionRadioButtonQty() }

		colSeq.setCellValueFactory(PropertyValueFactory(COL_SEQ))
		colTsEvent.setCellValueFactory(PropertyValueFactory(COL_TS_EVENT))
		colAccount.setCellValueFactory(PropertyValueFactory(COL_ACCOUNT))
		colEvent.setCellValueFactory(PropertyValueFactory(COL_EVENT))
		colDesc.setCellValueFactory(PropertyValueFactory(COL_DESC))
		colZoneOrUser.setCellValueFactory(PropertyValueFactory(COL_ZONE_OR_USER))
		colPart.setCellValueFactory(PropertyValueFactory(COL_PART))
		colInterface.setCellValueFactory(PropertyValueFactory(COL_INTERFACE))
		colTsTxd.setCellValueFactory(PropertyValueFactory(COL_TS_TXD))

		// Order setting 1 selects oldest-first; any other value selects newest-first.
		if (AppCfg.getLogReadOrder() == 1) {
			radioButtonOrderOld.isSelected = true
		}
		else {
			radioButtonOrderNew.isSelected = true
		}

		// The stored quantity packs two settings into one value: a positive number means Specific
		// with that count, and zero or a negative number means All, with the magnitude kept for
		// the text field. For example, -50 selects All and shows "50"; getReadQty reverses this.
		var qty = AppCfg.getLogReadQty()

		if (qty > 0) {
			radioButtonQtySpecific.isSelected = true
		}
		else {
			radioButtonQtyAll.isSelected = true
			textFieldQtySpecific.isDisable = true
			qty *= -1
		}

		textFieldQtySpecific.text = qty.toString()

		colSeq.prefWidth        = AppCfg.getLogColSeq().toDouble()
		colTsEvent.prefWidth    = AppCfg.getLogColTsEvent().toDouble()
		colAccount.prefWidth    = AppCfg.getLogColAccount().toDouble()
		colEvent.prefWidth      = AppCfg.getLogColEvent().toDouble()
		colDesc.prefWidth       = AppCfg.getLogColDesc().toDouble()
		colZoneOrUser.prefWidth = AppCfg.getLogColZoneOrUser().toDouble()
		colPart.prefWidth       = AppCfg.getLogColPart().toDouble()
		colInterface.prefWidth  = AppCfg.getLogColInterface().toDouble()
		colTsTxd.prefWidth      = AppCfg.getLogColTsTxd().toDouble()

		// Must run after the widths are set and while the columns still sit in their FXML order,
		// which setColumnOrder assumes.
		setColumnOrder(AppCfg.getLogColumnOrder())
	}

	/**
	 * Builds one digit per column from its id, left to right. For example, columns Seq, Desc,
	 * TsEvent give "041". A column with an unknown id adds '*', because '0' + ('*' - '0') is '*'.
	 */
	fun getColumnOrder(): String {
		var colOrder = ""

		for (colIdx in 0 until tableViewLog.columns.count()) {
			colOrder += '0' + when (tableViewLog.columns[colIdx].id.toString()) {
				COL_SEQ           -> 0
				COL_TS_EVENT      -> 1
				COL_ACCOUNT       -> 2
				COL_EVENT         -> 3
				COL_DESC          -> 4
				COL_ZONE_OR_USER  -> 5
				COL_PART          -> 6
				COL_INTERFACE     -> 7
				COL_TS_TXD        -> 8
				else              -> '*' - '0'		// Coluna desconhecida vira '*'
			}
		}
		return colOrder
	}

	/**
	 * Rearranges the columns so that column id columnOrder[k] ends up at position k, by moving the
	 * columns one at a time to the end. A string shorter than the column count leaves the order
	 * unchanged.
	 */
	private fun setColumnOrder(columnOrder: String) {
		val colCount = tableViewLog.columns.count()

		if (columnOrder.length >= colCount) {
			// ordCur[p] holds the id of the column now at position p. It starts as the identity,
			// so the columns must be in id order 0..8 on entry.
			val ordCur = IntArray(colCount)
			for (i in 0 until colCount) {
				ordCur[i] = i
			}

			// Trace with 3 columns and "102": move id 1 to the end to get [0,2,1], then id 0 to
			// get [2,1,0], then id 2 to get [1,0,2], which is the requested order.
			for (targetIdx in 0 until colCount) {
				val colId = Character.getNumericValue(columnOrder[targetIdx])
				// A digit with no matching column falls back to the last position. Moving the last
				// column to the end changes nothing, so characters such as '*' (numeric value -1)
				// are skipped in effect.
				var originalIdx = colCount - 1

				for (idx in 0 until colCount) {
					if (ordCur[idx] == colId) {
						originalIdx = idx
						break
					}
				}

				tableViewLog.columns.add(tableViewLog.columns.removeAt(originalIdx))
				// Mirrors the move in ordCur: the moved id goes to the end and the ids after it
				// shift left by one.
				var originalValue = ordCur[originalIdx]

				for (i in originalIdx until colCount - 1) {
					ordCur[i] = ordCur[i + 1]
				}

				ordCur[colCount - 1] = originalValue
			}
		}
	}

	fun getReadOrder(): String {
		return if (radioButtonOrderOld.isSelected) "1" else "0"
	}

	/**
	 * Saves the quantity in the signed form that initialize() decodes. Unparseable text becomes 0,
	 * which reads back as All.
	 */
	fun getReadQty(): String {
		var logReadQty = Func.convertToInt(textFieldQtySpecific.text, 0)

		if (radioButtonQtyAll.isSelected) {
			logReadQty *= -1
		}
		return logReadQty.toString()
	}

	private fun actionRadioButtonQty() {
		textFieldQtySpecific.isDisable = !radioButtonQtySpecific.isSelected
	}

	@FXML
	fun mouseClickedTitledPaneStat() {
		val model = Comm.getModel()
		val version = Comm.getVersion()

		// Statistics are requested only when the model and version pass the capability test also
		// used in updateModelDependentComponents, read() and readStatus(): ordinal 5 from version
		// 554, ordinal 6 from version 654, or any ordinal of 7 or above.
		if (model.ordinal == 5 && version >= 554 || (model.ordinal == 6 && version >= 654 || model.ordinal >= 7)) {
			Comm.cmd(Comm.Action.TX, "LOGX STAT", Comm.timeout())
		}
	}

	@FXML
	fun actionButtonSave() {
		val fileChooser = FileChooser()

		fileChooser.extensionFilters.addAll(FileChooser.ExtensionFilter("Arquivos CSV", "*.csv"),
											FileChooser.ExtensionFilter("Arquivos de log", "*.log"),
											FileChooser.ExtensionFilter("Arquivos texto", "*.txt"),
											FileChooser.ExtensionFilter("Todos os arquivos", "*.*"))
		fileChooser.title = "Salvar arquivo de log"

		val labelName = Main.ctrlMain.labelName?.text
		val labelMac = Main.ctrlMain.labelMac?.text?.replace(":", "")

		fileChooser.initialFileName = "Log - $labelName $labelMac v${Comm.getVersion()}"

		val file = fileChooser.showSaveDialog(Main.stageMain)

		if (file != null) {
			// The charset depends only on the operating system.
			val charSet = if (Func.isWindows) Charsets.ISO_8859_1 else Charsets.UTF_8

			// use closes the writer even if a row fails to convert.
			File(file.path).printWriter(charSet).use { printWriter ->
				for (row in tableViewLog.items) {
					// Writes one semicolon-separated line per row. Seq and zone/user go through
					// toInt(), so "0007" is written as 7.
					printWriter.println(
						"${row.colSeq.toInt()};" +
						"${row.colTsEvent};" +
						"${row.colAccount};" +
						"${row.colEvent};" +
						"${row.colDesc};" +
						"${row.colZoneOrUser.toInt()};" +
						"${row.colPart};" +
						"${row.colInterface};" +
						"${row.colTsTxd}")
				}
			}

		}
	}

	fun updateModelDependentComponents() {
		val model = Comm.getModel()
		val version = Comm.getVersion()

		// When the capability test fails, the order and statistics panes are disabled and read()
		// uses the plain LOG command. For example, ordinal 6 at version 650 disables them.
		val disable = if (model.ordinal == 5 && version >= 554 || (model.ordinal == 6 && version >= 654 || model.ordinal >= 7)) false else true

		titledPaneOrder.isDisable = disable
		titledPaneStat.isDisable = disable
	}

	fun setDisableProperty(value: Boolean) {
		anchorPaneLog.isDisable = value
		// Saving is also blocked while the table is empty, so an empty file cannot be written.
		buttonSave.isDisable = value || if (tableViewLog.items.isEmpty()) true else false
	}

	/**
	 * Builds "prefix description" from a 16-bit event code. Bit 0x2000 picks the restore prefix
	 * and also picks the paired texts (such as arm or disarm) of some codes. Codes in the 0x04xx
	 * group get no prefix, but still start with a space.
	 */
	private fun eventDesc(event: Int): String {
		var eventDesc = ""

		// Prefixo
		if ((event and 0x0F00) != 0x0400) {
			eventDesc += if (((event and 0x2000) > 0)) resourceBundle.getString("restauracao") else resourceBundle.getString("evento_dois_pontos")
		}

		// Descrição
		eventDesc += ' '
		// Bits above 0x0FFF are dropped here. So 0x2130 gives the restore prefix with the
		// zone-trigger text, and 0x2401 gives no prefix with the user-arm text. Unlisted codes
		// give "???".
		eventDesc += when (event and 0x0FFF) {
			0x0120 -> resourceBundle.getString("panico_audivel")
			0x0121 -> resourceBundle.getString("coacao")
			0x0122 -> resourceBundle.getString("panico_silencioso")
			0x0130 -> resourceBundle.getString("disparo_de_zona")
			0x0133 -> resourceBundle.getString("disparo_de_zona_24_horas")
			0x0137 -> resourceBundle.getString("violacao_da_chave_tamper_da_central")
			0x0141 -> resourceBundle.getString("tentativa_de_arme_com_porta_janela_aberta")
			0x0144 -> resourceBundle.getString("violacao_da_chave_tamper_dos_sensores")
			0x0146 -> resourceBundle.getString("disparo_de_zona_silenciosa")
			0x0147 -> resourceBundle.getString("falha_de_supervisao")
			0x0301 -> resourceBundle.getString("ac_power")
			0x0302 -> resourceBundle.getString("bateria_principal_baixa")
			0x0305 -> resourceBundle.getString("reset_do_sistema")
			0x0308 -> resourceBundle.getString("system_shutdown")
			0x0309 -> resourceBundle.getString("battery_test_fail")
			0x0311 -> resourceBundle.getString("bateria_principal_ausente")
			0x0313 -> resourceBundle.getString("reset_de_fabrica")
			0x0321 -> resourceBundle.getString("sirene_com_fio_ausente")
			0x0384 -> resourceBundle.getString("bateria_baixa_de_sensor_sem_fio")

			0x0401 -> if (((event and 0x2000) > 0)) resourceBundle.getString("usuario_arme") else resourceBundle.getString("usuario_desarme")
			0x0403 -> if (((event and 0x2000) > 0)) resourceBundle.getString("arme_automatico_programado") else resourceBundle.getString("desarme_automatico_programado")
			0x0407 -> if (((event and 0x2000) > 0)) resourceBundle.getString("arme_remoto") else resourceBundle.getString("desarme_remoto")
			0x0441 -> resourceBundle.getString("arme_stay")
			0x0454 -> resourceBundle.getString("falha_ao_armar")
			0x0456 -> resourceBundle.getString("arme_parcial")

			0x0530 -> resourceBundle.getString("sensor_zona_inibido")
			0x0531 -> resourceBundle.getString("sensor_zona_adicionado")
			0x0532 -> resourceBundle.getString("sensor_zona_removido")
			0x0570 -> resourceBundle.getString("sensor_zona_isolada")

			0x0602 -> resourceBundle.getString("teste_periodico")
			0x0627 -> resourceBundle.getString("conexao_do_vetticonfig_na_central")
			0x0628 -> resourceBundle.getString("desconexao_do_vetticonfig_da_central")
			0x0708 -> resourceBundle.getString("acionamento_de_pgm_identificacao_do_usuario")

			0x0840 -> resourceBundle.getString("disparo_causado_por_sensor_shox")
			0x0850 -> resourceBundle.getString("disparo_causado_por_sensor_portao")
			0x0860 -> if (((event and 0x2000) > 0)) resourceBundle.getString("pgm_desligado") else resourceBundle.getString("pgm_ligado")
			0x0861 -> resourceBundle.getString("pgm_acionado_no_modo_pulso")

			0x0870 -> resourceBundle.getString("teclado_violacao_da_chave_tamper")
			0x0871 -> resourceBundle.getString("teclado_excesso_de_tentativas_com_senha_invalida")
			0x0872 -> resourceBundle.getString("teclado_bateria_baixa")
			0x0873 -> resourceBundle.getString("teclado_ac_power")
			0x0874 -> resourceBundle.getString("teclado_falha_de_comunicacao")

			0x0903 -> if (((event and 0x2000) > 0)) resourceBundle.getString("atualizacao_de_firmware_terminou") else resourceBundle.getString("atualizacao_de_firmware_comecou")
			0x0904 -> resourceBundle.getString("atualizacao_de_firmware_falhou")
			0x0905 -> resourceBundle.getString("atualizacao_de_firmware_concluida_com_exito")

			else -> "???"
		}

		return eventDesc
	}

	fun clear() {
		labelTotal.text = ""
		labelUse.text = ""
		labelPend.text = ""

		tableViewLog.items.clear()
	}

	/**
	 * Does nothing while the pane is disabled, so a read in progress cannot be restarted until its
	 * last batch re-enables the pane.
	 */
	fun read() {
		val model = Comm.getModel()
		val version = Comm.getVersion()
		val enableLogx = if (model.ordinal == 5 && version >= 554 || (model.ordinal == 6 && version >= 654 || model.ordinal >= 7)) true else false

		if (!anchorPaneLog.isDisable) {
			numOfRegsRead = 0
			numOfRegsToBeRead = 0
			tableViewLog.items.clear()
			anchorPaneLog.isDisable = true

			// A specific count of 0, or above 1024, switches the mode to All. The listener then
			// disables the text field, and numOfRegsToBeRead stays 0.
			if (radioButtonQtySpecific.isSelected) {
				val inputQtd = Func.convertToInt(textFieldQtySpecific.text, 0)
				if (inputQtd == 0 || inputQtd > 1024) {
					radioButtonQtyAll.isSelected = true
				}
				else {
					numOfRegsToBeRead = inputQtd
				}
			}

			// Only the first batch is requested here; each handler asks for the following batches.
			if (enableLogx) {
				if (radioButtonOrderNew.isSelected) {
					Comm.cmd(Comm.Action.TX, "LOGX NEW 1", Comm.timeout())
				}
				else {
					Comm.cmd(Comm.Action.TX, "LOGX OLD 1", Comm.timeout())
				}
			}
			else {
				Comm.cmd(Comm.Action.TX, "LOG 1", Comm.timeout())
			}
		}
	}

	/**
	 * Sends the request only on capable models and only while no read is running.
	 */
	fun readStatus() {
		val model = Comm.getModel()
		val version = Comm.getVersion()

		if (model.ordinal == 5 && version >= 554 || (model.ordinal == 6 && version >= 654 || model.ordinal >= 7)) {
			if (!anchorPaneLog.isDisable) {
				Comm.cmd(Comm.Action.TX, "LOGX STAT", Comm.timeout())
			}
		}
	}

	/**
	 * Decodes records from a LOG reply into rows. It returns true only when an end marker is
	 * found, meaning a timestamp of 0 or 0xFFFFFFFF, here read as decimal digits.
	 */
	private fun extractLogData(parameters: ArrayList<String>): Boolean {
		var lastCmdFound = false

		for (i in 0 until parameters.size) {
			// Record layout is "[" + 10 decimal digits of epoch seconds + separators + account(4)
			// + hex event(4) + hex zone/user(4) + hex partition(2) + hex interface(2) + "]", 33
			// chars in all. A record of another length stops the batch without marking the end.
			// A batch can hold more records than the chosen quantity: the rest are not shown.
			if (parameters[i].length != 33 || radioButtonQtySpecific.isSelected && numOfRegsRead >= numOfRegsToBeRead) {
				break
			}
			// Extrair data e hora do evento

			val tsEvent = parameters[i].substring(1, 11).toLong()

			// No row is added for the marker record.
			if (tsEvent == 0L || tsEvent == 0xFFFFFFFFL) {			// Se o TS nao estiver presente
				lastCmdFound = true
				break
			}

			val logReg = LogReg()

			// Timestamps are shown as UTC with no conversion to local time.
			val dateTime = LocalDateTime.ofEpochSecond(tsEvent, 0, ZoneOffset.UTC)
			logReg.colTsEvent = dateTime.format(DateTimeFormatter.ofPattern(dateTimePattern))

			// Extrair ID da conta
			logReg.colAccount = parameters[i].substring(12, 16)

			// Extrair codigo e descricao do evento
			logReg.colEvent = parameters[i].substring(17, 21)
			logReg.colDesc = eventDesc(parameters[i].substring(17, 21).toInt(16))

			// Extrair zona ou usuario
			logReg.colZoneOrUser = parameters[i].substring(22, 26).toInt(16).toString()

			// Extrair particao
			logReg.colPart = parameters[i].substring(27, 29).toInt(16).toString()

			// Extrair interface
			logReg.colInterface = when (parameters[i].substring(30, 32).toInt(16)) {
				1 -> "Ethernet"
				2 -> "GPRS"
				4 -> "Wi-Fi"
				8 -> "DTMF"
				else -> "???"
			}

			// Data e hora do envio do evento nao disponivel
			logReg.colTsTxd = "                     "

			// The previous contents are cleared only just before the first decoded row of a read,
			// so batches that add nothing leave the table as it was.
			if (numOfRegsRead == 0) {
				tableViewLog.items.clear()
			}

			numOfRegsRead++

			logReg.colSeq = "%04d".format(numOfRegsRead)

			tableViewLog.items.add(logReg)
		}

		return lastCmdFound
	}

	/**
	 * Splits a LOG reply into its bracketed segments. It then either asks for the password again
	 * or decodes the records, and finally requests the next batch or ends the read.
	 */
	fun handleLogReg(par: String) {
		var lastCmdFound = true
		val parameters = ArrayList<String>()
		var idxSearch = 0
		var idxStartPar: Int
		var idxEndPar: Int

		do {
			idxStartPar = par.indexOf('[', idxSearch)
			// Each segment runs from '[' to the next ']'. For example, "[a][b]" gives "[a]" and
			// "[b]", and the loop stops when either bracket is missing.
			idxEndPar = par.indexOf(']', idxSearch + 1)

			if (idxStartPar != -1 && idxEndPar != -1) {
				parameters.add(par.substring(idxStartPar, idxEndPar + 1))
				idxSearch = idxEndPar + 1
			}
		} while (idxStartPar != -1 && idxEndPar != -1)

		// A reply with exactly one segment is not treated as data. If it is not the password
		// error, lastCmdFound stays true and the read ends.
		if (parameters.size == 1) {														// Resposta unica: verifica erro de senha (ERR 7)
			val parValue = parameters[0].replace("[", "").replace("]", "")

			val commMembers = parValue.split(" ")
			// On the password error, the stored password is sent and lastCmdFound is set to false.
			// The else branch below then resends LOG from the same start index.
			if ((commMembers.size >= 3) && (commMembers[1] == "ERR") && (commMembers[2] == "7")) {
				Comm.cmd(Comm.Action.TX, "PSW ${AppCfg.getCentralPsw()}", Comm.timeout())
				lastCmdFound = false
			}
		}
		else {
			lastCmdFound = extractLogData(parameters)
		}

		// Selects the first row if nothing is selected, so the table has a selection before it
		// receives focus.
		if (tableViewLog.selectionModel.selectedIndex == -1) {
			tableViewLog.selectionModel.select(0)
		}

		tableViewLog.requestFocus()

		// Reading stops once the requested quantity is shown.
		if (radioButtonQtySpecific.isSelected && numOfRegsRead >= numOfRegsToBeRead) {
			lastCmdFound = true
		}

		// Ending the read re-enables the pane, which also allows the next read().
		if (lastCmdFound) {
			anchorPaneLog.isDisable = false
			buttonSave.isDisable = if (tableViewLog.items.isEmpty()) true else false
		}
		else {
			// The start index is 1-based. After 3 rows, the next request is "LOG 4".
			Comm.cmd(Comm.Action.TX, "LOG ${numOfRegsRead + 1}", Comm.timeout())
		}
	}

	/**
	 * Decodes a LOGX reply of 32 hex characters per record. Entries 0 and 1 are skipped, and entry
	 * 0 is the subcommand already checked by handleLogxReg. Only 0xFFFFFFFF marks the end, not 0.
	 */
	private fun extractLogxData(parameters: ArrayList<String>): Boolean {
		var lastCmdFound = false

		for (i in 2 until parameters.size) {
			if (parameters[i].length != 32 || radioButtonQtySpecific.isSelected && numOfRegsRead >= numOfRegsToBeRead) {
				break
			}
			// Unlike the LOG format, the timestamp here is 8 hex digits rather than decimal.
			val tsEvent = parameters[i].substring(0, 8).toLong(16)

			if (tsEvent == 0xFFFFFFFFL) {
				lastCmdFound = true
				break
			}

			val logReg = LogReg()

			val dateTime = LocalDateTime.ofEpochSecond(tsEvent, 0, ZoneOffset.UTC)
			logReg.colTsEvent = dateTime.format(DateTimeFormatter.ofPattern(dateTimePattern))

			// Extrair ID da conta
			logReg.colAccount = parameters[i].substring(8, 12)

			// Extrair codigo e descricao do evento
			logReg.colEvent = parameters[i].substring(12, 16)
			logReg.colDesc = eventDesc(parameters[i].substring(12, 16).toInt(16))

			// Extrair zona ou usuario
			logReg.colZoneOrUser = parameters[i].substring(16, 20).toInt(16).toString()

			// Extrair particao
			logReg.colPart = parameters[i].substring(20, 22).toInt(16).toString()

			// Extrair interface
			val interfaceParam = parameters[i].substring(22, 24).toInt(16).toChar()


			// The two hex digits are an ASCII code. For example, "45" is 'E' and shows as
			// Ethernet; a code that is not a letter or digit shows a blank.
			logReg.colInterface = if (interfaceParam !in '0'..'9' && interfaceParam !in 'a'.. 'z' && interfaceParam !in 'A'..'Z') {
				" "
			} else {

				when (interfaceParam) {
					'D' -> "DTMF"
					'E' -> "Ethernet"
					'G' -> "GPRS"
					'W' -> "Wi-Fi"
					else -> "???"
				}
			}

			// Extrair data e hora do envio do evento
			var tsTxd = parameters[i].substring(24, 32).toLong(16)

			// A send timestamp of 0xFFFFFFFF shows the same 21 spaces as an unsent event.
			logReg.colTsTxd =
					if (tsTxd == 0xFFFFFFFFL) {
						"                     "
					}
					else {
						val dateTime = LocalDateTime.ofEpochSecond(tsTxd, 0, ZoneOffset.UTC)
						dateTime.format(DateTimeFormatter.ofPattern(dateTimePattern))
					}

			if (numOfRegsRead == 0) {
				tableViewLog.items.clear()
			}

			numOfRegsRead++

			logReg.colSeq = "%04d".format(numOfRegsRead)

			tableViewLog.items.add(logReg)
		}

		return lastCmdFound
	}

	/**
	 * Handles LOGX replies: statistics, deletion and record batches. Only NEW and OLD reach the
	 * decoding below, and any other subcommand is ignored.
	 */
	fun handleLogxReg(parameters: ArrayList<String>) {
		when (parameters[0]) {
			"NEW", "OLD"	-> {}
			"STAT"			-> {
				labelTotal.text = ""
				labelUse.text = ""
				labelPend.text = ""

				// Each entry is KEY=value with a key in any case. For example, "tot=12" sets the
				// total to 12; an entry without '=' gets an empty key and is ignored.
				for (i in 1 until parameters.size) {
					val statTyp = parameters[i].substringBefore('=', "").uppercase(Locale.getDefault())
					val statVal = parameters[i].substringAfter('=', "")

					when (statTyp) {
						"TOT"  -> labelTotal.text = statVal
						"USO"  -> labelUse.text = statVal
						"PEND" -> labelPend.text = statVal
					}
				}
				return
			}
			"DEL OK" 		-> {
				// The rows are cleared on a deletion reply, but the statistics labels are left as
				// they are.
				tableViewLog.items.clear()
				return
			}
			else -> return
		}

		var lastCmdFound = extractLogxData(parameters)

		if (tableViewLog.selectionModel.selectedIndex == -1) {
			tableViewLog.selectionModel.select(0)
		}

		tableViewLog.requestFocus()

		if (radioButtonQtySpecific.isSelected && numOfRegsRead >= numOfRegsToBeRead) {
			lastCmdFound = true
		}

		// When the read ends, the statistics are requested again so that the labels match the log
		// just read.
		if (lastCmdFound) {
			Comm.cmd(Comm.Action.TX, "LOGX STAT", Comm.timeout())
			anchorPaneLog.isDisable = false
			buttonSave.isDisable = if (tableViewLog.items.isEmpty()) true else false
		}
		else {
			// Later batches keep the order of the first request and start from the next 1-based
			// index.
			if (radioButtonOrderNew.isSelected) {
				Comm.cmd(Comm.Action.TX, "LOGX NEW ${numOfRegsRead + 1}", Comm.timeout())
			}
			else {
				Comm.cmd(Comm.Action.TX, "LOGX OLD ${numOfRegsRead + 1}", Comm.timeout())
			}
		}
	}

}
