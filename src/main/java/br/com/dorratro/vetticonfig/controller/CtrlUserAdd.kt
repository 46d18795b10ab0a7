/*
 * Runs a JavaFX dialog that lists 99 numbered user slots and lets the user pick a free one.
 * Callers run clear to fill the rows, then reg to overwrite single slots, and freeReg to test a
 * slot. A row counts as free when its status text equals the localized "user.free" string. The
 * picked row's zero-based index is left in returnCode when the stage closes, and -1 means none was
 * chosen.
 */
package br.com.dorratro.vetticonfig.controller

import br.com.dorratro.vetticonfig.Main
import br.com.dorratro.vetticonfig.util.AppCfg
import java.util.Locale
import java.util.ResourceBundle
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.control.cell.PropertyValueFactory
import javafx.scene.input.MouseEvent

class CtrlUserAdd {
    data class UserAddReg(var colIndex: String = "", var colStatus: String = "", var colUserName: String = "")

    @FXML
    lateinit var tableViewUserAdd: TableView<UserAddReg>

    @FXML
    lateinit var colIndex: TableColumn<UserAddReg, String>

    @FXML
    lateinit var colStatus: TableColumn<UserAddReg, String>

    @FXML
    lateinit var colUserName: TableColumn<UserAddReg, String>

    @FXML
    lateinit var buttonAdd: Button

    @FXML
    lateinit var buttonCancel: Button

    private lateinit var resourceBundle: ResourceBundle

    // Selected row index, or -1 when the dialog was cancelled
    var returnCode: Int = -1

    @FXML
    fun initialize() {
        resourceBundle = ResourceBundle.getBundle(
            "/br/com/dorratro/vetticonfig/res.strings",
            Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()
        )

        tableViewUserAdd.onMouseClicked = EventHandler<MouseEvent> { event ->
            // A click that selects no row (the header, or an empty table) does nothing.
            val status = tableViewUserAdd.selectionModel.selectedItem?.colStatus ?: return@EventHandler
            // Status is compared as display text, so this check and freeReg work only with the
            // bundle that also filled the rows.
            val free = status.compareTo(resourceBundle.getString("user.free")) == 0
            if (event.clickCount == 1) {
                // A single click enables Add only while the clicked row is free.
                buttonAdd.isDisable = !free
            } else if ((event.clickCount == 2) and free) {
                // A double click on a free row picks it at once. The index is zero-based, so slot
                // "05" returns 4.
                returnCode = tableViewUserAdd.selectionModel.selectedIndex
                Main.stageUserAdd.close()
            }
        }

        colIndex.cellValueFactory = PropertyValueFactory("colIndex")
        colStatus.cellValueFactory = PropertyValueFactory("colStatus")
        colUserName.cellValueFactory = PropertyValueFactory("colUserName")
    }

    fun shownEvent() {
        Main.stageUserAdd.title = resourceBundle.getString("user.database")
        // Reset here so a window closed without either button reports -1.
        returnCode = -1
    }

    // Fills the table with slots 01..99, all marked free
    fun clear() {
        tableViewUserAdd.items.clear()
        for (i in 1..99) {
            val reg = UserAddReg()
            // Zero-pads the slot number, so 7 shows as "07".
            reg.colIndex = String.format("%02d", i)
            reg.colStatus = resourceBundle.getString("user.free")
            tableViewUserAdd.items.add(reg)
        }
        // Add stays disabled until a click lands on a free row.
        buttonAdd.isDisable = true
        tableViewUserAdd.selectionModel.clearSelection()
    }

    fun reg(index: Int, status: UserRegStatus, name: String) {
        // Any status other than USER_REG_STATUS_OK is shown as free.
        val status_str = if (status == UserRegStatus.USER_REG_STATUS_OK) resourceBundle.getString("user.in_use")
        else resourceBundle.getString("user.free")

        val reg = UserAddReg(String.format("%02d", index), status_str, name)
        // The index is one-based, so slot 1 replaces items[0]. The slot must already exist from
        // clear.
        tableViewUserAdd.items.set(index - 1, reg)
    }

    fun freeReg(index: Int): Boolean {
        // An out-of-range slot counts as not free instead of throwing.
        return if (index < 1 || index > 99) false
        else tableViewUserAdd.items[index-1].colStatus.compareTo(resourceBundle.getString("user.free")) == 0
    }

    @FXML
    fun actionButtonAdd() {
        returnCode = tableViewUserAdd.selectionModel.selectedIndex
        Main.stageUserAdd.close()
    }

    @FXML
    fun actionButtonCancel() {
        returnCode = -1
        Main.stageUserAdd.close()
    }
}
