/*
 * Drives a JavaFX tab that lists, shows, checks, adds, edits and deletes user records held by a
 * device reached through Comm. readUser sends the first request. The public handlers handleStatus
 * and handleUserReg take the replies: each adds or updates a row in listViewUser, keeps
 * arrayListUser in step with it and may request the next record. Selecting a row reparses its text
 * into curReg, copies curReg into the controls and runs validateAllFields, whose verdict enables
 * or disables the main write button. Adding and editing go through a modal dialog, and writeUser
 * sends the result back as one USER command.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main.Companion.ctrlAlertDialog
import br.com.dorratro.vetticonfig.Main.Companion.ctrlMain
import br.com.dorratro.vetticonfig.Main.Companion.ctrlUserAdd
import br.com.dorratro.vetticonfig.Main.Companion.ctrlUserEdit
import br.com.dorratro.vetticonfig.Main.Companion.stageAlertDialog
import br.com.dorratro.vetticonfig.Main.Companion.stageUserEdit
import br.com.dorratro.vetticonfig.application.Comm
import br.com.dorratro.vetticonfig.application.Comm.Action.TX
import br.com.dorratro.vetticonfig.controller.CtrlAlertDialog.Img
import br.com.dorratro.vetticonfig.controller.CtrlAlertDialog.ReturnCode
import br.com.dorratro.vetticonfig.util.AppCfg
import br.com.dorratro.vetticonfig.util.Func
import br.com.dorratro.vetticonfig.util.TabPaneIdx
import java.text.Normalizer
import java.util.ArrayList
import java.util.Locale
import java.util.ResourceBundle
import java.util.regex.Pattern
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.ListView
import javafx.scene.control.SplitPane
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.input.MouseEvent
import javafx.scene.layout.AnchorPane
import javafx.scene.layout.GridPane

class CtrlUser
{
	// Every @FXML field is injected by FXMLLoader from the matching fx:id before initialize runs;
	// because they are lateinit, reading one earlier throws.
	@FXML
	lateinit var anchorPaneUserSelected: AnchorPane
	
	@FXML
	lateinit var splitPaneUser: SplitPane
	
	@FXML
	lateinit var listViewUser: ListView<String>
	
	@FXML
	lateinit var buttonUserEdit: Button
	
	@FXML
	lateinit var buttonUserAdd: Button
	
	@FXML
	lateinit var titledPaneUserBasic: TitledPane
	
	@FXML
	lateinit var gridPaneUserBasicInfo: GridPane
	
	@FXML
	lateinit var checkBoxUserEnabled: CheckBox
	
	@FXML
	lateinit var textFieldUserName: TextField
	
	@FXML
	lateinit var textFieldUserPsw: TextField
	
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
	
	@FXML
	lateinit var checkBoxUserArmarDataHora: CheckBox
	
	// checkBoxEnableClicked disables this grid when the record's armarDataHora flag is off, so the
	// day and hour controls cannot be edited without the schedule option.
	@FXML
	lateinit var gridPaneUserArmar: GridPane
	
	// checkPart paints this grid's border red when none of P1 to P6 is ticked while
	// checkBoxUserArmar is on.
	@FXML
	lateinit var gridPaneUserArmarPart: GridPane
	
	// checkDow paints this grid's border red when no day is ticked while checkBoxUserArmar is on.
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
	
	// These hold "HH:MM" text checked by isTimeValid; the defaults 00:00 and 23:59 span the whole
	// day.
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
	
	// Panic has partitions only, with no schedule, so it has no DataHora box, day grid or hour
	// fields.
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
	
	// Each change of this box is passed straight to AppCfg.setUserAutoUpdate by the listener added
	// in initialize.
	@FXML
	lateinit var checkBoxUserAutoUpdate: CheckBox
	
	@FXML
	lateinit var buttonUserDelete: Button
	
	// Indices into the perm list of a UserReg for the three scheduled actions; panic permissions
	// live in panicoPart instead.
	private var USER_PERM_ARMAR = 0
	private val USER_PERM_DESARMAR = 1
	private val USER_PERM_PGM = 2
	// writeUser and actionButtonUserDelete set this. The next handleUserReg then treats its reply
	// as the answer to a user action: it selects a newly added row and clears the flag instead of
	// continuing the read chain.
	private var flagUserAction = false
	
	// Record behind the current selection. listViewClickEvent and accepted dialog results replace
	// it, and writeUser sends it as it is, not the controls.
	private var curReg = UserReg()
	// The 99-character string saved by handleStatus. Character i concerns user i+1, and 'O' marks
	// a user to fetch. handleUserReg's edit-mode loop indexes into it, so handleStatus must fill
	// it first.
	private var statusStr = ""
	// Holds the idx of each list row at the same position as the row, so indexOf(idx) gives the
	// row to replace or remove; the two lists must always be changed together.
	private lateinit var arrayListUser: ArrayList<Int>
	
	@FXML
	fun initialize()
	{
		// The locale comes from the language and country in AppCfg; only the delete confirmation
		// reads strings from this bundle.
		resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build())
		arrayListUser = ArrayList<Int>()
		buttonUserDelete.isDisable = true
		// Any selection change reparses the selected row, including programmatic selects in
		// handleUserReg and the clearing of the list.
		listViewUser.selectionModel.selectedItemProperty().addListener{ _, _, _ -> listViewClickEvent() }
		// A double click does the same as the Edit button, so the same model and status gate in
		// actionButtonUserEdit applies.
		listViewUser.onMouseClicked = EventHandler{ t: MouseEvent -> if (t.clickCount == 2) actionButtonUserEdit()	}
		checkBoxUserAutoUpdate.selectedProperty().addListener{ _, _, selected -> AppCfg.setUserAutoUpdate(selected) }
		// Starts with an empty list, a blank curReg and reset controls.
		clear()
	}//initialize
	
	private lateinit var resourceBundle: ResourceBundle
	
	// Resets every control to a blank state. Unlike updateVisualComponents, the day boxes end up
	// unticked here; the password shows "00" (no index prefix), and the hours span the whole day.
	private fun clearAllVisualComponents()
	{
		checkBoxUserEnabled.isSelected = false
		textFieldUserName.text = ""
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
	}//clearAllVisualComponents
	
	// Copies curReg into the controls but leaves their enabled and expanded state alone;
	// checkBoxEnableClicked sets that state.
	private fun updateVisualComponents()
	{
		checkBoxUserEnabled.isSelected = curReg.flags.enabled
		textFieldUserName.text = curReg.name
		
		// Free, invalid or deleted records show an empty password field.
		if (curReg.stat != UserRegStatus.USER_REG_STATUS_OK)
			textFieldUserPsw.text = ""
		else
		{
			if (curReg.idx in 1..99)
				// For example, idx 7 and psw "4321" display as "074321"; validateAllFields later
				// splits the text back apart at position 2.
				textFieldUserPsw.text = String.format("%02d%s", curReg.idx, curReg.psw) //the user index is shown as a two-digit prefix of the password
			else
				textFieldUserPsw.text = "00"
		}//else
		
		// This reads the box just set from curReg.flags.enabled. A disabled user therefore shows
		// all four actions unticked even though curReg still holds their flags.
		if (checkBoxUserEnabled.isSelected)
		{
			checkBoxUserArmar.isSelected = curReg.flags.armar
			checkBoxUserDesarmar.isSelected = curReg.flags.desarmar
			checkBoxUserPgm.isSelected = curReg.flags.pgm
			checkBoxUserPanico.isSelected = curReg.flags.panico
		}//if
		else
		{
			checkBoxUserArmar.isSelected = false
			checkBoxUserDesarmar.isSelected = false
			checkBoxUserPgm.isSelected = false
			checkBoxUserPanico.isSelected = false
		}//else
		
		// Partition boxes always mirror the record, but day and hour values are shown only when
		// the schedule flag is set.
		checkBoxUserArmarDataHora.isSelected = curReg.flags.armarDataHora
		checkBoxUserArmarP1.isSelected = curReg.perm[USER_PERM_ARMAR].part.p1
		checkBoxUserArmarP2.isSelected = curReg.perm[USER_PERM_ARMAR].part.p2
		checkBoxUserArmarP3.isSelected = curReg.perm[USER_PERM_ARMAR].part.p3
		checkBoxUserArmarP4.isSelected = curReg.perm[USER_PERM_ARMAR].part.p4
		checkBoxUserArmarP5.isSelected = curReg.perm[USER_PERM_ARMAR].part.p5
		checkBoxUserArmarP6.isSelected = curReg.perm[USER_PERM_ARMAR].part.p6
		
		if (checkBoxUserArmarDataHora.isSelected)
		{
			checkBoxUserArmarDom.isSelected = curReg.perm[USER_PERM_ARMAR].dow.dom
			checkBoxUserArmarSeg.isSelected = curReg.perm[USER_PERM_ARMAR].dow.seg
			checkBoxUserArmarTer.isSelected = curReg.perm[USER_PERM_ARMAR].dow.ter
			checkBoxUserArmarQua.isSelected = curReg.perm[USER_PERM_ARMAR].dow.qua
			checkBoxUserArmarQui.isSelected = curReg.perm[USER_PERM_ARMAR].dow.qui
			checkBoxUserArmarSex.isSelected = curReg.perm[USER_PERM_ARMAR].dow.sex
			checkBoxUserArmarSab.isSelected = curReg.perm[USER_PERM_ARMAR].dow.sab
			textFieldUserArmarHourIni.text = curReg.perm[USER_PERM_ARMAR].hourIni
			textFieldUserArmarHourFin.text = curReg.perm[USER_PERM_ARMAR].hourFin
		}//if
		else
		{
			// Without a schedule, every day and 00:00 to 23:59 are shown, so these controls still
			// pass checkDow and checkTime.
			checkBoxUserArmarDom.isSelected = true
			checkBoxUserArmarSeg.isSelected = true
			checkBoxUserArmarTer.isSelected = true
			checkBoxUserArmarQua.isSelected = true
			checkBoxUserArmarQui.isSelected = true
			checkBoxUserArmarSex.isSelected = true
			checkBoxUserArmarSab.isSelected = true
			textFieldUserArmarHourIni.text = "00:00"
			textFieldUserArmarHourFin.text = "23:59"
		}//else
		
		// Same scheme as the arm section, applied to the disarm permission.
		checkBoxUserDesarmarDataHora.isSelected = curReg.flags.desarmarDataHora
		checkBoxUserDesarmarP1.isSelected = curReg.perm[USER_PERM_DESARMAR].part.p1
		checkBoxUserDesarmarP2.isSelected = curReg.perm[USER_PERM_DESARMAR].part.p2
		checkBoxUserDesarmarP3.isSelected = curReg.perm[USER_PERM_DESARMAR].part.p3
		checkBoxUserDesarmarP4.isSelected = curReg.perm[USER_PERM_DESARMAR].part.p4
		checkBoxUserDesarmarP5.isSelected = curReg.perm[USER_PERM_DESARMAR].part.p5
		checkBoxUserDesarmarP6.isSelected = curReg.perm[USER_PERM_DESARMAR].part.p6
		
		if (checkBoxUserDesarmarDataHora.isSelected)
		{
			checkBoxUserDesarmarDom.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.dom
			checkBoxUserDesarmarSeg.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.seg
			checkBoxUserDesarmarTer.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.ter
			checkBoxUserDesarmarQua.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.qua
			checkBoxUserDesarmarQui.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.qui
			checkBoxUserDesarmarSex.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.sex
			checkBoxUserDesarmarSab.isSelected = curReg.perm[USER_PERM_DESARMAR].dow.sab
			textFieldUserDesarmarHourIni.text = curReg.perm[USER_PERM_DESARMAR].hourIni
			textFieldUserDesarmarHourFin.text = curReg.perm[USER_PERM_DESARMAR].hourFin
		}//if
		else
		{
			checkBoxUserDesarmarDom.isSelected = true
			checkBoxUserDesarmarSeg.isSelected = true
			checkBoxUserDesarmarTer.isSelected = true
			checkBoxUserDesarmarQua.isSelected = true
			checkBoxUserDesarmarQui.isSelected = true
			checkBoxUserDesarmarSex.isSelected = true
			checkBoxUserDesarmarSab.isSelected = true
			textFieldUserDesarmarHourIni.text = "00:00"
			textFieldUserDesarmarHourFin.text = "23:59"
		}//else
		
		// Same scheme again, applied to the pgm permission.
		checkBoxUserPgmDataHora.isSelected = curReg.flags.pgmDataHora
		checkBoxUserPgmP1.isSelected = curReg.perm[USER_PERM_PGM].part.p1
		checkBoxUserPgmP2.isSelected = curReg.perm[USER_PERM_PGM].part.p2
		checkBoxUserPgmP3.isSelected = curReg.perm[USER_PERM_PGM].part.p3
		checkBoxUserPgmP4.isSelected = curReg.perm[USER_PERM_PGM].part.p4
		checkBoxUserPgmP5.isSelected = curReg.perm[USER_PERM_PGM].part.p5
		checkBoxUserPgmP6.isSelected = curReg.perm[USER_PERM_PGM].part.p6
		
		if (checkBoxUserPgmDataHora.isSelected)
		{
			checkBoxUserPgmDom.isSelected = curReg.perm[USER_PERM_PGM].dow.dom
			checkBoxUserPgmSeg.isSelected = curReg.perm[USER_PERM_PGM].dow.seg
			checkBoxUserPgmTer.isSelected = curReg.perm[USER_PERM_PGM].dow.ter
			checkBoxUserPgmQua.isSelected = curReg.perm[USER_PERM_PGM].dow.qua
			checkBoxUserPgmQui.isSelected = curReg.perm[USER_PERM_PGM].dow.qui
			checkBoxUserPgmSex.isSelected = curReg.perm[USER_PERM_PGM].dow.sex
			checkBoxUserPgmSab.isSelected = curReg.perm[USER_PERM_PGM].dow.sab
			textFieldUserPgmHourIni.text = curReg.perm[USER_PERM_PGM].hourIni
			textFieldUserPgmHourFin.text = curReg.perm[USER_PERM_PGM].hourFin
		}//if
		else
		{
			checkBoxUserPgmDom.isSelected = true
			checkBoxUserPgmSeg.isSelected = true
			checkBoxUserPgmTer.isSelected = true
			checkBoxUserPgmQua.isSelected = true
			checkBoxUserPgmQui.isSelected = true
			checkBoxUserPgmSex.isSelected = true
			checkBoxUserPgmSab.isSelected = true
			textFieldUserPgmHourIni.text = "00:00"
			textFieldUserPgmHourFin.text = "23:59"
		}//else
		
		// Panic partitions are shown whatever the flags say.
		checkBoxUserPanicoP1.isSelected = curReg.panicoPart.p1
		checkBoxUserPanicoP2.isSelected = curReg.panicoPart.p2
		checkBoxUserPanicoP3.isSelected = curReg.panicoPart.p3
		checkBoxUserPanicoP4.isSelected = curReg.panicoPart.p4
		checkBoxUserPanicoP5.isSelected = curReg.panicoPart.p5
		checkBoxUserPanicoP6.isSelected = curReg.panicoPart.p6
	}//updateVisualComponents
	
	private fun listViewClickEvent()
	{
		val produtoByte: Int = Comm.getModel().ordinal
		val versionInt: Int = Comm.getVersion()
		// For example, ordinal 6 with version 661 gives false and 662 gives true; any ordinal of 7
		// or more gives true whatever the version.
		val hasUserEdit: Boolean = ((produtoByte == 5) && (versionInt >= 562)) || ((produtoByte == 6) && (versionInt >= 662)) || (produtoByte >= 7)
		// Both buttons are switched off first, so an empty selection, such as after the list is
		// cleared, leaves them disabled.
		buttonUserEdit.isDisable = true
		buttonUserDelete.isDisable = true
		
		if (listViewUser.selectionModel.selectedItem != null)
		{
			// The row text is the raw parameter string of the device reply. It is parsed again on
			// every selection; no parsed record is kept per row.
			val parameters = Comm.splitMsgParameters(listViewUser.selectionModel.selectedItem)
			curReg = extractUserData(parameters)
			updateVisualComponents()
			// checkBoxEnableClicked repeats updateVisualComponents and then validates, so the
			// panes are set only after the fields are loaded.
			checkBoxEnableClicked()
			// With edit support, Edit is disabled for records that are not OK; without it, Edit
			// stays enabled. Delete is enabled only for OK records.
			buttonUserEdit.isDisable = hasUserEdit && (curReg.stat != UserRegStatus.USER_REG_STATUS_OK)
			buttonUserDelete.isDisable = curReg.stat != UserRegStatus.USER_REG_STATUS_OK
		}//if
	}//listViewClickEvent
	
	// Sets pane state from curReg's flags; the enabled checkbox is the only control it reads. An
	// idx of -1 (the fallback passed to Func.convertToInt when parsing) locks every pane.
	private fun checkBoxEnableClicked()
	{
		if (curReg.idx == -1)
		{
			titledPaneUserBasic.isDisable = true
			titledPaneUserArmar.isDisable = true
			titledPaneUserArmar.isExpanded = false
			titledPaneUserDesarmar.isDisable = true
			titledPaneUserDesarmar.isExpanded = false
			titledPaneUserPgm.isDisable = true
			titledPaneUserPgm.isExpanded = false
			titledPaneUserPanico.isDisable = true
			titledPaneUserPanico.isExpanded = false
		}//if
		else
		{
			titledPaneUserBasic.isDisable = false
			
			if (checkBoxUserEnabled.isSelected)
			{
				// Each action pane is enabled and expanded exactly when its flag is set. Each
				// schedule grid is disabled when its DataHora flag is off.
				gridPaneUserBasicInfo.isDisable = false
				titledPaneUserArmar.isDisable = !curReg.flags.armar
				titledPaneUserArmar.isExpanded = curReg.flags.armar
				gridPaneUserArmar.isDisable = !curReg.flags.armarDataHora
				titledPaneUserDesarmar.isDisable = !curReg.flags.desarmar
				titledPaneUserDesarmar.isExpanded = curReg.flags.desarmar
				gridPaneUserDesarmar.isDisable = !curReg.flags.desarmarDataHora
				titledPaneUserPgm.isDisable = !curReg.flags.pgm
				titledPaneUserPgm.isExpanded = curReg.flags.pgm
				gridPaneUserPgm.isDisable = !curReg.flags.pgmDataHora
				titledPaneUserPanico.isDisable = !curReg.flags.panico
				titledPaneUserPanico.isExpanded = curReg.flags.panico
			}//if
			else
			{
				gridPaneUserBasicInfo.isDisable = true
				titledPaneUserArmar.isDisable = true
				titledPaneUserArmar.isExpanded = false
				titledPaneUserDesarmar.isDisable = true
				titledPaneUserDesarmar.isExpanded = false
				titledPaneUserPgm.isDisable = true
				titledPaneUserPgm.isExpanded = false
				titledPaneUserPanico.isDisable = true
				titledPaneUserPanico.isExpanded = false
			}//else
		}//else
		
		// The controls are refreshed after the pane changes, then validated so the write button
		// matches what is shown.
		updateVisualComponents()
		validateAllFields()
	}//checkBoxEnableClicked
	
	fun updateModelDependentComponents()
	{
		val produtoByte: Int = Comm.getModel().ordinal
		val versionInt = Comm.getVersion()
		// The list needs version 550 or 650, while adding needs 562 or 662. For example, ordinal 5
		// with version 555 shows the list but keeps Add disabled.
		val hasUserList: Boolean = ((produtoByte == 5) && (versionInt >= 550)) || ((produtoByte == 6) && (versionInt >= 650)) || (produtoByte >= 7)
		val hasUserEdit: Boolean = ((produtoByte == 5) && (versionInt >= 562)) || ((produtoByte == 6) && (versionInt >= 662)) || (produtoByte >= 7)
		anchorPaneUserSelected.isDisable = !hasUserList
		buttonUserAdd.isDisable = !hasUserEdit
	}//updateModelDependentComponents
	
	// The requested state applies only when the device supports the list; otherwise the pane stays
	// disabled whatever the caller asks.
	fun setDisableProperty(state: Boolean)
	{
		val produtoByte: Int = Comm.getModel().ordinal
		val versionInt: Int = Comm.getVersion()
		val hasUserList: Boolean = ((produtoByte == 5) && (versionInt >= 550)) || ((produtoByte == 6) && (versionInt >= 650)) || (produtoByte >= 7)
		
		if (hasUserList == true)
			anchorPaneUserSelected.isDisable = state
		else
			anchorPaneUserSelected.isDisable = true
	}//setDisableProperty
	
	// Resets the list, the add controller and the form; readUser also clears arrayListUser before
	// a new read.
	fun clear()
	{
		curReg = UserReg()
		listViewUser.items.clear()
		ctrlUserAdd.clear()
		clearAllVisualComponents()
	}//clear
	
	fun readUser()
	{
		val produtoByte: Int = Comm.getModel().ordinal
		val versionInt: Int = Comm.getVersion()
		val hasUserEdit: Boolean = ((produtoByte == 5) && (versionInt >= 562)) || ((produtoByte == 6) && (versionInt >= 662)) || (produtoByte >= 7)
		// The row list and the parallel idx list are emptied together, so indexOf in handleUserReg
		// starts from nothing.
		listViewUser.items.clear()
		ctrlUserAdd.clear()
		arrayListUser.clear()
		
		// With edit support, the fixed PAR request string is sent as is. Otherwise reading starts
		// at user 1, and handleUserReg walks upward one index at a time.
		if (hasUserEdit)
			Comm.cmd(TX, "PAR 610C0000", Comm.timeout())
		else
			Comm.cmd(TX, "USER Idx=1", Comm.timeout())
	}//readUser
	
	// Six characters, with the partition digit in its slot when set and '-' otherwise; p1 and p3
	// give "1-3---".
	private fun buildPartString(part: UserPart): String
	{
		val dataStr = StringBuilder("------")
		if (part.p1) dataStr.setCharAt(0, '1')
		if (part.p2) dataStr.setCharAt(1, '2')
		if (part.p3) dataStr.setCharAt(2, '3')
		if (part.p4) dataStr.setCharAt(3, '4')
		if (part.p5) dataStr.setCharAt(4, '5')
		if (part.p6) dataStr.setCharAt(5, '6')
		return dataStr.toString()
	}//buildPartString
	
	// Seven slots from Sunday onward, with a letter when the day is set and '-' otherwise; dom and
	// sab give "D-----S". stringToDow treats any character other than '-' or '0' as set, so the
	// letters read back correctly.
	private fun buildDowString(dow: UserDow): String
	{
		val dataStr = StringBuilder("-------")
		if (dow.dom) dataStr.setCharAt(0, 'D')
		if (dow.seg) dataStr.setCharAt(1, 'S')
		if (dow.ter) dataStr.setCharAt(2, 'T')
		if (dow.qua) dataStr.setCharAt(3, 'Q')
		if (dow.qui) dataStr.setCharAt(4, 'Q')
		if (dow.sex) dataStr.setCharAt(5, 'S')
		if (dow.sab) dataStr.setCharAt(6, 'S')
		return dataStr.toString()
	}//buildDowString
	
	// The slot order is armar, armarDataHora, desarmar, desarmarDataHora, pgm, pgmDataHora,
	// panico, enabled; armar plus enabled gives "1------1".
	private fun buildFlagsString(flags: UserFlags): String
	{
		val dataStr = StringBuilder("--------")
		if (flags.armar) dataStr.setCharAt(0, '1')
		if (flags.armarDataHora) dataStr.setCharAt(1, '1')
		if (flags.desarmar) dataStr.setCharAt(2, '1')
		if (flags.desarmarDataHora) dataStr.setCharAt(3, '1')
		if (flags.pgm) dataStr.setCharAt(4, '1')
		if (flags.pgmDataHora) dataStr.setCharAt(5, '1')
		if (flags.panico) dataStr.setCharAt(6, '1')
		if (flags.enabled) dataStr.setCharAt(7, '1')
		return dataStr.toString()
	}//buildFlagsString
	
	// Indexes eight characters without checking; extractUserData calls it only when the value has
	// exactly 8. Any character other than '-' or '0' counts as true.
	private fun stringToFlags(FlagsString: String): UserFlags
	{
		val flags = UserFlags()
		
		flags.armar = true
		if ((FlagsString[0] == '-') || (FlagsString[0] == '0'))
			flags.armar = false
		
		flags.armarDataHora = true
		if ((FlagsString[1] == '-') || (FlagsString[1] == '0'))
			flags.armarDataHora = false
		
		flags.desarmar = true
		if ((FlagsString[2] == '-') || (FlagsString[2] == '0'))
			flags.desarmar = false
		
		flags.desarmarDataHora = true
		if ((FlagsString[3] == '-') || (FlagsString[3] == '0'))
			flags.desarmarDataHora = false
		
		flags.pgm = true
		if ((FlagsString[4] == '-') || (FlagsString[4] == '0'))
			flags.pgm = false
		
		flags.pgmDataHora = true
		if ((FlagsString[5] == '-') || (FlagsString[5] == '0'))
			flags.pgmDataHora = false
		
		flags.panico = true
		if ((FlagsString[6] == '-') || (FlagsString[6] == '0'))
			flags.panico = false
		
		flags.enabled = true
		if ((FlagsString[7] == '-') || (FlagsString[7] == '0'))
			flags.enabled = false
		
		return flags
	}//stringToFlags
	
	// A value that is not exactly six characters long returns an unchanged UserPart().
	private fun stringToPart(PartString: String): UserPart
	{
		val part = UserPart()
		
		if (PartString.length == 6)
		{
			part.p1 = true
			if ((PartString[0] == '-') || (PartString[0] == '0'))
				part.p1 = false
			part.p2 = true
			if ((PartString[1] == '-') || (PartString[1] == '0'))
				part.p2 = false
			part.p3 = true
			if ((PartString[2] == '-') || (PartString[2] == '0'))
				part.p3 = false
			part.p4 = true
			if ((PartString[3] == '-') || (PartString[3] == '0'))
				part.p4 = false
			part.p5 = true
			if ((PartString[4] == '-') || (PartString[4] == '0'))
				part.p5 = false
			part.p6 = true
			if ((PartString[5] == '-') || (PartString[5] == '0'))
				part.p6 = false
		}//if
		
		return part
	}//stringToPart
	
	// A value that is not exactly seven characters long returns an unchanged UserDow().
	private fun stringToDow(DowString: String): UserDow
	{
		val dow = UserDow()
		
		if (DowString.length == 7)
		{
			dow.dom = true
			
			if ((DowString[0] == '-') || (DowString[0] == '0'))
				dow.dom = false
			dow.seg = true
			if ((DowString[1] == '-') || (DowString[1] == '0'))
				dow.seg = false
			dow.ter = true
			if ((DowString[2] == '-') || (DowString[2] == '0'))
				dow.ter = false
			dow.qua = true
			if ((DowString[3] == '-') || (DowString[3] == '0'))
				dow.qua = false
			dow.qui = true
			if ((DowString[4] == '-') || (DowString[4] == '0'))
				dow.qui = false
			dow.sex = true
			if ((DowString[5] == '-') || (DowString[5] == '0'))
				dow.sex = false
			dow.sab = true
			if ((DowString[6] == '-') || (DowString[6] == '0'))
				dow.sab = false
		}//if
		
		return dow
	}//stringToDow
	
	// The command is built from curReg, not from the controls. Example: USER Idx=3 Stat=OK
	// Flags=1------1 Nome="Ana" Senha=1234 Armar=12----/DSTQQSS/08:00/18:00 followed by Desarmar,
	// Pgm and Panico. Senha carries no index prefix because Idx carries the index.
	fun writeUser()
	{
		// Set before sending so the reply's handleUserReg selects the row and does not keep
		// reading.
		flagUserAction = true
		val flagsStr: String = buildFlagsString(curReg.flags)
		val armarPartStr: String = buildPartString(curReg.perm[USER_PERM_ARMAR].part)
		val armarDowStr: String = buildDowString(curReg.perm[USER_PERM_ARMAR].dow)
		val desarmarPartStr: String = buildPartString(curReg.perm[USER_PERM_DESARMAR].part)
		val desarmarDowStr: String = buildDowString(curReg.perm[USER_PERM_DESARMAR].dow)
		val pgmPartStr: String = buildPartString(curReg.perm[USER_PERM_PGM].part)
		val pgmDowStr: String = buildDowString(curReg.perm[USER_PERM_PGM].dow)
		val panicoPartStr: String = buildPartString(curReg.panicoPart)
		Comm.cmd(TX, "USER Idx=" + curReg.idx + " Stat=OK Flags=" + flagsStr +
			" Nome=\"" + deAccent(curReg.name) + "\"" + " Senha=" + curReg.psw +
			" Armar=" + armarPartStr + "/" + armarDowStr + "/" + curReg.perm[USER_PERM_ARMAR].hourIni + "/" + curReg.perm[USER_PERM_ARMAR].hourFin +
			" Desarmar=" + desarmarPartStr + "/" + desarmarDowStr + "/" + curReg.perm[USER_PERM_DESARMAR].hourIni + "/" + curReg.perm[USER_PERM_DESARMAR].hourFin +
			" Pgm=" + pgmPartStr + "/" + pgmDowStr + "/" + curReg.perm[USER_PERM_PGM].hourIni + "/" + curReg.perm[USER_PERM_PGM].hourFin +
			" Panico=" + panicoPartStr, Comm.timeout())
	}//writeUser
	
	// NFD splits accented letters into a base letter plus combining marks, and the regex removes
	// the marks; "Conceição" becomes "Conceicao".
	private fun deAccent(str: String): String
	{
		val nfdNormalizedString: String = Normalizer.normalize(str, Normalizer.Form.NFD)
		val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
		return pattern.matcher(nfdNormalizedString).replaceAll("")
	}//deAccent
	
	// Expects exactly 26 characters, as in "12----/DSTQQSS/08:00/18:00": 6 partition characters,
	// '/', 7 day characters, '/', "HH:MM", '/', "HH:MM". If the length, a slash or either time
	// fails, the default UserPermissions() is returned.
	private fun stringToPermission(PermissionString: String): UserPermissions
	{
		val permission = UserPermissions()
		val permissionStringLength = PermissionString.length
		
		if (permissionStringLength == 26)
		{
			if ((PermissionString[6] == '/') && (PermissionString[14] == '/') && (PermissionString[20] == '/'))
			{
				val hourIniStr: String = PermissionString.substring(15, 20)
				
				if (isTimeValid(hourIniStr))
				{
					val hourFinStr: String = PermissionString.substring(21, 26)
					
					if (isTimeValid(hourFinStr))
					{
						val partStr = PermissionString.substring(0, 6)
						permission.part = stringToPart(partStr)
						val dowStr = PermissionString.substring(7, 7 + 7)
						permission.dow = stringToDow(dowStr)
						permission.hourIni = PermissionString.substring(15, 15 + 5)
						// Because the length is 26, substring(21) is the same five characters as
						// 21 to 26.
						permission.hourFin = PermissionString.substring(21)
					}//if
				}//if
			}//if
		}//if
		
		return permission
	}//stringToPermission
	
	// True when at least one of the six partitions is set.
	private fun isPartValid(part: UserPart): Boolean
	{
		return part.p1 || part.p2 || part.p3 || part.p4 || part.p5 || part.p6
	}//isPartValid
	
	// Returns false only when no partition is ticked and enabledCB is on. Unlike checkTime, it
	// does not look at checkBoxUserEnabled.
	private fun checkPart(enabledCB: CheckBox, p1: CheckBox, p2: CheckBox, p3: CheckBox, p4: CheckBox, p5: CheckBox, p6: CheckBox, gridPane: GridPane): Boolean
	{
		var anyCheckBox = false
		val part = UserPart(p1.isSelected, p2.isSelected, p3.isSelected, p4.isSelected, p5.isSelected, p6.isSelected)
		if (!isPartValid(part) && enabledCB.isSelected)
			gridPane.style = "-fx-border-radius: 5; -fx-border-color: red"
		else
		{
			anyCheckBox = true
			gridPane.style = "-fx-border-radius: 5; -fx-border-color: lightGray"
		}//else
		return anyCheckBox
	}//checkPart
	
	private fun isDowValid(dow: UserDow): Boolean
	{
		return dow.dom || dow.seg || dow.ter || dow.qua || dow.qui || dow.sex || dow.sab
	}//isDowValid
	
	// Returns false only when no day is ticked and enabledCB is on. updateVisualComponents ticks
	// every day when there is no schedule, so this normally passes then.
	private fun checkDow(enabledCB: CheckBox, dom: CheckBox, seg: CheckBox, ter: CheckBox, qua: CheckBox, qui: CheckBox, sex: CheckBox, sab: CheckBox, gridPane: GridPane): Boolean
	{
		var anyCheckBox = false
		val dow = UserDow(dom.isSelected, seg.isSelected, ter.isSelected, qua.isSelected, qui.isSelected, sex.isSelected, sab.isSelected)
		if (!isDowValid(dow) && enabledCB.isSelected)
			gridPane.style = "-fx-border-radius: 5; -fx-border-color: red"
		else
		{
			anyCheckBox = true
			gridPane.style = "-fx-border-radius: 5; -fx-border-color: lightGray"
		}//else
		return anyCheckBox
	}//checkDow
	
	// Accepts five characters with ':' at position 2 and numeric parts within hour 23 and minute
	// 59. "08:30" passes; "8:30" fails on length and "23:60" fails on the minute.
	private fun isTimeValid(hourStr: String): Boolean
	{
		var validHour = false
		
		if (hourStr.length == 5)
		{
			val hUnit: Int = hourStr.substring(0, 2).toIntOrNull() ?: return false
			val mUnit: Int = hourStr.substring(3, 5).toIntOrNull() ?: return false
			
			if (hourStr[2] == ':')
			{
				if ((hUnit <= 23) && (mUnit <= 59))
					validHour = true
			}//if
		}//if
		
		return validHour
	}//isTimeValid
	
	// Invalid text counts as a failure only when the user, its action and that action's DataHora
	// box are all ticked; otherwise the field stays black and passes.
	private fun checkTime(enabledCB: CheckBox, dataHoraCB: CheckBox, text: TextField): Boolean
	{
		var success = false
		val textFieldStr: String = text.text
		
		if (!isTimeValid(textFieldStr))
		{
			if (checkBoxUserEnabled.isSelected
				&& enabledCB.isSelected
				&& dataHoraCB.isSelected
			)
			{
				text.style = "-fx-text-fill: red"
				success = false
			}//if
			else
			{
				text.style = "-fx-text-fill: black"
				success = true
			}//else
		}//if
		else
		{
			success = true
			text.style = "-fx-text-fill: black"
		}//else
		
		return success
	}//checkTime
	
	// Runs every check before combining the results so that each control gets its colour. Only
	// reg.flagSuccess leaves the method, through ctrlMain.buttonWriteDisable.
	fun validateAllFields()
	{
		val reg = UserReg()
		reg.flagSuccess = true
		val isArmarHourIniOk: Boolean = checkTime(checkBoxUserArmar, checkBoxUserArmarDataHora, textFieldUserArmarHourIni)
		val isArmarHourFinOk: Boolean = checkTime(checkBoxUserArmar, checkBoxUserArmarDataHora, textFieldUserArmarHourFin)
		val isDesarmarHourIniOk: Boolean = checkTime(checkBoxUserDesarmar, checkBoxUserDesarmarDataHora, textFieldUserDesarmarHourIni)
		val isDesarmarHourFinOk: Boolean = checkTime(checkBoxUserDesarmar, checkBoxUserDesarmarDataHora, textFieldUserDesarmarHourFin)
		val isPgmHourIniOk: Boolean = checkTime(checkBoxUserPgm, checkBoxUserPgmDataHora, textFieldUserPgmHourIni)
		val isPgmHourFinOk: Boolean = checkTime(checkBoxUserPgm, checkBoxUserPgmDataHora, textFieldUserPgmHourFin)
		val isArmarPartOk: Boolean = checkPart(checkBoxUserArmar, checkBoxUserArmarP1, checkBoxUserArmarP2, checkBoxUserArmarP3, checkBoxUserArmarP4, checkBoxUserArmarP5, checkBoxUserArmarP6, gridPaneUserArmarPart)
		val isDesarmarPartOk: Boolean = checkPart(checkBoxUserDesarmar, checkBoxUserDesarmarP1, checkBoxUserDesarmarP2, checkBoxUserDesarmarP3, checkBoxUserDesarmarP4, checkBoxUserDesarmarP5, checkBoxUserDesarmarP6, gridPaneUserDesarmarPart)
		val isPgmPartOk: Boolean = checkPart(checkBoxUserPgm, checkBoxUserPgmP1, checkBoxUserPgmP2, checkBoxUserPgmP3, checkBoxUserPgmP4, checkBoxUserPgmP5, checkBoxUserPgmP6, gridPaneUserPgmPart)
		val isPanicoPartOk: Boolean = checkPart(checkBoxUserPanico, checkBoxUserPanicoP1, checkBoxUserPanicoP2, checkBoxUserPanicoP3, checkBoxUserPanicoP4, checkBoxUserPanicoP5, checkBoxUserPanicoP6, gridPaneUserPanicoPart)
		val isArmarDowOk: Boolean = checkDow(checkBoxUserArmar, checkBoxUserArmarDom, checkBoxUserArmarSeg, checkBoxUserArmarTer, checkBoxUserArmarQua, checkBoxUserArmarQui, checkBoxUserArmarSex, checkBoxUserArmarSab, gridPaneUserArmarDow)
		val isDesarmarDowOk: Boolean = checkDow(checkBoxUserDesarmar, checkBoxUserDesarmarDom, checkBoxUserDesarmarSeg, checkBoxUserDesarmarTer, checkBoxUserDesarmarQua, checkBoxUserDesarmarQui, checkBoxUserDesarmarSex, checkBoxUserDesarmarSab, gridPaneUserDesarmarDow)
		val isPgmDowOk: Boolean = checkDow(checkBoxUserPgm, checkBoxUserPgmDom, checkBoxUserPgmSeg, checkBoxUserPgmTer, checkBoxUserPgmQua, checkBoxUserPgmQui, checkBoxUserPgmSex, checkBoxUserPgmSab, gridPaneUserPgmDow)
		
		// Name must have 1 to 20 characters, the same bounds extractUserData applies.
		if (textFieldUserName.text.isEmpty() || textFieldUserName.text.length > 20)
		{
			textFieldUserName.style = "-fx-text-fill: red"
			reg.flagSuccess = false
		}//if
		else
		{
			textFieldUserName.style = "-fx-text-fill: black"
			reg.name = textFieldUserName.text
		}//else
		
		// The field holds a two-digit index plus the password, so 4 to 10 characters means 2 to 8
		// password digits, matching extractUserData. For "071234" the index is 7, the value 1234,
		// and psw becomes "1234"; "001234" fails because index 0 is below 1.
		if ((textFieldUserPsw.length < 4) || (textFieldUserPsw.length > 10))
		{
			textFieldUserPsw.style = "-fx-text-fill: red"
			reg.flagSuccess = false
		}//if
		else
		{
			val number: Int = Func.convertToInt(textFieldUserPsw.text.substring(0, 2), -1)
			val pswVal: Int = Func.convertToInt(textFieldUserPsw.text.substring(2), -1)
			
			if ((number < 1) || (number > 99) || (pswVal == -1))
			{
				textFieldUserPsw.style = "-fx-text-fill: red"
				reg.flagSuccess = false
			}//if
			else
			{
				textFieldUserPsw.style = "-fx-text-fill: black"
				reg.psw = textFieldUserPsw.text.substring(2)
			}//else
		}//else
		
		// The checks are applied in stages: hours, then partitions, then days. Any failure clears
		// flagSuccess.
		if (reg.flagSuccess && isArmarHourIniOk && isArmarHourFinOk && isDesarmarHourIniOk && isDesarmarHourFinOk && isPgmHourIniOk && isPgmHourFinOk)
		{
			if (reg.flagSuccess && isArmarPartOk && isDesarmarPartOk && isPgmPartOk && isPanicoPartOk)
			{
				if (reg.flagSuccess && isArmarDowOk && isDesarmarDowOk && isPgmDowOk)
				{
					reg.flags.enabled = checkBoxUserEnabled.isSelected
					
					// For a disabled user, the action flags are taken from curReg, because
					// updateVisualComponents shows those boxes cleared.
					if (reg.flags.enabled)
					{
						reg.flags.armar = checkBoxUserArmar.isSelected
						reg.flags.armarDataHora = checkBoxUserArmarDataHora.isSelected
						reg.flags.desarmar = checkBoxUserDesarmar.isSelected
						reg.flags.desarmarDataHora = checkBoxUserDesarmarDataHora.isSelected
						reg.flags.pgm = checkBoxUserPgm.isSelected
						reg.flags.pgmDataHora = checkBoxUserPgmDataHora.isSelected
						reg.flags.panico = checkBoxUserPanico.isSelected
					}//if
					else
					{
						reg.flags.armar = curReg.flags.armar
						reg.flags.armarDataHora = curReg.flags.armarDataHora
						reg.flags.desarmar = curReg.flags.desarmar
						reg.flags.desarmarDataHora = curReg.flags.desarmarDataHora
						reg.flags.pgm = curReg.flags.pgm
						reg.flags.pgmDataHora = curReg.flags.pgmDataHora
						reg.flags.panico = curReg.flags.panico
					}//else
					
					reg.perm[USER_PERM_ARMAR].part.p1 = checkBoxUserArmarP1.isSelected
					reg.perm[USER_PERM_ARMAR].part.p2 = checkBoxUserArmarP2.isSelected
					reg.perm[USER_PERM_ARMAR].part.p3 = checkBoxUserArmarP3.isSelected
					reg.perm[USER_PERM_ARMAR].part.p4 = checkBoxUserArmarP4.isSelected
					reg.perm[USER_PERM_ARMAR].part.p5 = checkBoxUserArmarP5.isSelected
					reg.perm[USER_PERM_ARMAR].part.p6 = checkBoxUserArmarP6.isSelected
					reg.perm[USER_PERM_ARMAR].dow.dom = checkBoxUserArmarDom.isSelected
					reg.perm[USER_PERM_ARMAR].dow.seg = checkBoxUserArmarSeg.isSelected
					reg.perm[USER_PERM_ARMAR].dow.ter = checkBoxUserArmarTer.isSelected
					reg.perm[USER_PERM_ARMAR].dow.qua = checkBoxUserArmarQua.isSelected
					reg.perm[USER_PERM_ARMAR].dow.qui = checkBoxUserArmarQui.isSelected
					reg.perm[USER_PERM_ARMAR].dow.sex = checkBoxUserArmarSex.isSelected
					reg.perm[USER_PERM_ARMAR].dow.sab = checkBoxUserArmarSab.isSelected
					reg.perm[USER_PERM_ARMAR].hourIni = textFieldUserArmarHourIni.text
					reg.perm[USER_PERM_ARMAR].hourFin = textFieldUserArmarHourFin.text
					reg.perm[USER_PERM_DESARMAR].part.p1 = checkBoxUserDesarmarP1.isSelected
					reg.perm[USER_PERM_DESARMAR].part.p2 = checkBoxUserDesarmarP2.isSelected
					reg.perm[USER_PERM_DESARMAR].part.p3 = checkBoxUserDesarmarP3.isSelected
					reg.perm[USER_PERM_DESARMAR].part.p4 = checkBoxUserDesarmarP4.isSelected
					reg.perm[USER_PERM_DESARMAR].part.p5 = checkBoxUserDesarmarP5.isSelected
					reg.perm[USER_PERM_DESARMAR].part.p6 = checkBoxUserDesarmarP6.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.dom = checkBoxUserDesarmarDom.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.seg = checkBoxUserDesarmarSeg.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.ter = checkBoxUserDesarmarTer.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.qua = checkBoxUserDesarmarQua.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.qui = checkBoxUserDesarmarQui.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.sex = checkBoxUserDesarmarSex.isSelected
					reg.perm[USER_PERM_DESARMAR].dow.sab = checkBoxUserDesarmarSab.isSelected
					reg.perm[USER_PERM_DESARMAR].hourIni = textFieldUserDesarmarHourIni.text
					reg.perm[USER_PERM_DESARMAR].hourFin = textFieldUserDesarmarHourFin.text
					reg.perm[USER_PERM_PGM].part.p1 = checkBoxUserPgmP1.isSelected
					reg.perm[USER_PERM_PGM].part.p2 = checkBoxUserPgmP2.isSelected
					reg.perm[USER_PERM_PGM].part.p3 = checkBoxUserPgmP3.isSelected
					reg.perm[USER_PERM_PGM].part.p4 = checkBoxUserPgmP4.isSelected
					reg.perm[USER_PERM_PGM].part.p5 = checkBoxUserPgmP5.isSelected
					reg.perm[USER_PERM_PGM].part.p6 = checkBoxUserPgmP6.isSelected
					reg.perm[USER_PERM_PGM].dow.dom = checkBoxUserPgmDom.isSelected
					reg.perm[USER_PERM_PGM].dow.seg = checkBoxUserPgmSeg.isSelected
					reg.perm[USER_PERM_PGM].dow.ter = checkBoxUserPgmTer.isSelected
					reg.perm[USER_PERM_PGM].dow.qua = checkBoxUserPgmQua.isSelected
					reg.perm[USER_PERM_PGM].dow.qui = checkBoxUserPgmQui.isSelected
					reg.perm[USER_PERM_PGM].dow.sex = checkBoxUserPgmSex.isSelected
					reg.perm[USER_PERM_PGM].dow.sab = checkBoxUserPgmSab.isSelected
					reg.perm[USER_PERM_PGM].hourIni = textFieldUserPgmHourIni.text
					reg.perm[USER_PERM_PGM].hourFin = textFieldUserPgmHourFin.text
					reg.panicoPart.p1 = checkBoxUserPanicoP1.isSelected
					reg.panicoPart.p2 = checkBoxUserPanicoP2.isSelected
					reg.panicoPart.p3 = checkBoxUserPanicoP3.isSelected
					reg.panicoPart.p4 = checkBoxUserPanicoP4.isSelected
					reg.panicoPart.p5 = checkBoxUserPanicoP5.isSelected
					reg.panicoPart.p6 = checkBoxUserPanicoP6.isSelected
				}//if
				else
					reg.flagSuccess = false
			}//if
			else
				reg.flagSuccess = false
		}//if
		else
			reg.flagSuccess = false
		
		// A false result disables the write button of the user tab.
		if (reg.flagSuccess) reg.stat = UserRegStatus.USER_REG_STATUS_OK
		ctrlMain.buttonWriteDisable(TabPaneIdx.USER, !reg.flagSuccess)
	}//validateAllFields
	
	// Each parameter is "KEY=value". The key is uppercased but the value is kept as is. A
	// parameter without '=' yields an empty key and is ignored, as are unknown keys. A repeated
	// key overwrites the earlier value.
	private fun extractUserData(parameters: ArrayList<String>): UserReg
	{
		val reg = UserReg()
		
		for (i in parameters.indices)
		{
			val field: String = parameters[i].substringBefore('=', "").uppercase(Locale.getDefault())
			val data: String = parameters[i].substringAfter('=', "")
			
			when (field)
			{
				"IDX" -> reg.idx = Func.convertToInt(data, -1)
				"FLAGS" -> { if (data.length == 8) reg.flags = stringToFlags(data) }
				"ARMAR" -> reg.perm[USER_PERM_ARMAR] = stringToPermission(data)
				"DESARMAR" -> reg.perm[USER_PERM_DESARMAR] = stringToPermission(data)
				"PGM" -> reg.perm[USER_PERM_PGM] = stringToPermission(data)
				"NOME" -> reg.name = data
				"SENHA" -> reg.psw = data
				"PANICO" -> reg.panicoPart = stringToPart(data)
				"STAT" ->
				{
					when (data)
					{
						"LIV" -> reg.stat = UserRegStatus.USER_REG_STATUS_FREE
						"OK" -> reg.stat = UserRegStatus.USER_REG_STATUS_OK
						"INV" -> reg.stat = UserRegStatus.USER_REG_STATUS_INVALID
						"DEL" -> reg.stat = UserRegStatus.USER_REG_STATUS_DELETED
					}//when
				}//STAT
			}//when
		}//for
		
		// The validity checks stop at the first failure: status, idx 1 to 99, name 1 to 20
		// characters, psw 2 to 8 characters, then all six times, then at least one partition in
		// each of the four sets.
		reg.flagSuccess = true
		if (reg.stat != UserRegStatus.USER_REG_STATUS_OK)
			reg.flagSuccess = false
		else
		{
			if ((reg.idx < 1) || (reg.idx > 99))							reg.flagSuccess = false
			else if (reg.name.isEmpty() || reg.name.length > 20)			reg.flagSuccess = false
			else if ((reg.psw.length < 2) || (reg.psw.length > 8))		{ reg.flagSuccess = false }
			else
			{
				if (!isTimeValid(reg.perm[USER_PERM_ARMAR].hourIni))		reg.flagSuccess = false
				else if (!isTimeValid(reg.perm[USER_PERM_ARMAR].hourFin))	reg.flagSuccess = false
				else if (!isTimeValid(reg.perm[USER_PERM_DESARMAR].hourIni))reg.flagSuccess = false
				else if (!isTimeValid(reg.perm[USER_PERM_DESARMAR].hourFin))reg.flagSuccess = false
				else if (!isTimeValid(reg.perm[USER_PERM_PGM].hourIni))		reg.flagSuccess = false
				else if (!isTimeValid(reg.perm[USER_PERM_PGM].hourFin))		reg.flagSuccess = false
				else if ((!isPartValid(reg.perm[USER_PERM_ARMAR].part)) ||
					(!isPartValid(reg.perm[USER_PERM_DESARMAR].part)) ||
					(!isPartValid(reg.perm[USER_PERM_PGM].part)) ||
					(!isPartValid(reg.panicoPart)))							reg.flagSuccess = false
			}//else
		}//else
		
		return reg
	}//extractUserData
	
	fun handleUserReg(parameters: ArrayList<String>, parametersAsString: String)
	{
		val produtoByte: Int = Comm.getModel().ordinal
		val versionInt: Int = Comm.getVersion()
		val hasUserEdit: Boolean = ((produtoByte == 5) && (versionInt >= 562)) || ((produtoByte == 6) && (versionInt >= 662)) || (produtoByte >= 7)
		var flagCmd = false
		val reg: UserReg = extractUserData(parameters)
		// The position found in arrayListUser is also the position of the row in listViewUser.
		val index: Int = arrayListUser.indexOf(reg.idx)
		
		// A new idx is appended at the end, so rows follow arrival order, not idx order.
		if (index == -1)
		{
			listViewUser.items.add(parametersAsString)
			arrayListUser.add(reg.idx)
			
			if (flagUserAction)
			{
				listViewUser.scrollTo(listViewUser.items.size - 1)
				listViewUser.selectionModel.select(listViewUser.items.size - 1)
			}//if
		}//if
		else
		{
			// With edit support, a record that is no longer OK, such as the reply to Stat=DEL, is
			// removed from both lists. Without edit support, its row text is simply replaced.
			if (hasUserEdit && (reg.stat != UserRegStatus.USER_REG_STATUS_OK))
			{
				listViewUser.items.removeAt(index)
				arrayListUser.removeAt(index)
			}//if
			else
				listViewUser.items[index] = parametersAsString
		}//else
		
		// The add controller is told about every received record, whatever its status.
		ctrlUserAdd.reg(reg.idx, reg.stat, reg.name)
		// Selecting row 0 when nothing is selected fires the selection listener and so
		// listViewClickEvent.
		if (listViewUser.selectionModel.selectedIndex == -1) listViewUser.selectionModel.select(0)
		listViewUser.requestFocus()
		
		// After a user action, the flag is cleared and the next idx is requested only when the row
		// count equals idx. For example, rows for users 1 to 4 and a reply for idx 4 request 5.
		if (flagUserAction)
		{
			flagUserAction = false
			if (listViewUser.items.size == reg.idx)
				Comm.cmd(TX, "USER Idx=" + (reg.idx + 1), Comm.timeout())
		}//if
		else
		{
			if (hasUserEdit)
			{
				// statusStr position reg.idx concerns user reg.idx+1, so the scan starts at the
				// next user. For example, idx 3 with the first later 'O' at position 5 requests
				// user 6. When no 'O' is left, or idx is 99, listViewClickEvent refreshes the
				// form.
				for (i in reg.idx..98)
				{
					if (statusStr[i] == 'O')
					{
						flagCmd = true
						Comm.cmd(TX, "USER Idx=" + (i + 1), Comm.timeout())
						break
					}//if
				}//for
				
				if (!flagCmd) listViewClickEvent()
			}//if
			else
			{
				// Without edit support, reading continues upward until idx 99 or the first free
				// record.
				if ((reg.idx < 99) && (reg.stat != UserRegStatus.USER_REG_STATUS_FREE))
					Comm.cmd(TX, "USER Idx=" + (reg.idx + 1), Comm.timeout())
				else
					listViewClickEvent()
			}//else
		}//else
	}//handleUserReg
	
	// Ignores any status that is not exactly 99 characters. It requests the first user marked 'O',
	// so "--O…" sends USER Idx=3; with no 'O' it asks for user 1.
	fun handleStatus(status: String)
	{
		var cmd = false
		if (status.length == 99)
		{
			statusStr = status
			
			for (i in 0..98)
			{
				if (statusStr[i] == 'O')
				{
					cmd = true
					Comm.cmd(TX, "USER Idx=" + (i + 1), Comm.timeout())
					break
				}//if
			}//for
			
			if (!cmd)
				Comm.cmd(TX, "USER Idx=1", Comm.timeout())
		}//if
	}//handleStatus
	
	@FXML
	fun actionButtonUserEdit()
	{
		val produtoByte: Int = Comm.getModel().ordinal
		val versionInt: Int = Comm.getVersion()
		val hasUserEdit = ((produtoByte == 5) && (versionInt >= 562)) || ((produtoByte == 6) && (versionInt >= 662)) || (produtoByte >= 7)
		
		// With edit support, only OK records open the dialog; without it, any selected record
		// does.
		if ((hasUserEdit == false) || (curReg.stat == UserRegStatus.USER_REG_STATUS_OK))
		{
			// The false argument opens the dialog in edit mode, unlike the true in
			// actionButtonUserAdd. showAndWait blocks until the dialog closes, after which
			// getResult pairs the record with an accepted flag.
			ctrlUserEdit.setReg(curReg, false)
			stageUserEdit.showAndWait()
			
			val p = ctrlUserEdit.getResult()
			val reg = p.first
			
			if (p.second)
			{
				// The accepted record becomes curReg and is shown, validated and given its pane
				// state before writeUser sends it.
				curReg = reg
				updateVisualComponents()
				validateAllFields()
				checkBoxEnableClicked()
				writeUser()
			}//if
		}//if
	}//actionButtonUserEdit
	
	@FXML
	fun actionButtonUserAdd()
	{
		// Starts from a blank UserReg. The record that comes back is sent with whatever idx it
		// carries.
		ctrlUserEdit.setReg(UserReg(), true)
		stageUserEdit.showAndWait()
		
		val p = ctrlUserEdit.getResult()
		val reg = p.first
		
		if (p.second)
		{
			curReg = reg
			updateVisualComponents()
			validateAllFields()
			checkBoxEnableClicked()
			writeUser()
		}//if
	}//actionButtonUserAdd
	
	@FXML
	fun actionButtonUserDelete()
	{
		// The two boolean arguments passed to updateText are kept as they are; execution continues
		// only after the dialog closes.
		ctrlAlertDialog.updateText(resourceBundle.getString("excluir_usuario"), resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"), Img.CONFIRMATION, true, true)
		stageAlertDialog.showAndWait()
		
		if (ctrlAlertDialog.returnCode == ReturnCode.OK)
		{
			// Only idx and Stat=DEL are sent. With edit support, the reply's non-OK status makes
			// handleUserReg remove the row.
			flagUserAction = true
			Comm.cmd(TX, "USER Idx=" + curReg.idx + " Stat=DEL", Comm.timeout())
		}//if
	}//actionButtonUserDelete
}//CtrlUser
