/*
 * Drives the Users tab of the running program against the central simulated by the test stub,
 * acting on the FX thread through TestApp's helpers and checking the stub's log for what was sent.
 * Most tests connect, read the users, act through the tab, the user editor, the free-slot list or
 * the confirm dialog, then read again to see what the central keeps. Tests that store a record in
 * their own slot from 90 to 98 delete it at the end, so a later test or run finds the slot free.
 * The users 1, 2, 3 and 5 and the deleted slot 4 are expected in the stub's data.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import java.lang.reflect.Method;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** Users tab: list, add, edit and delete the central's users (slots 90..98 are this class's own). */
class UsersTest {
    /**
     * Tab selected when the class starts, so it can be put back for later test classes.
     */
    private static Tab tabBefore;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        tabBefore = fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().getSelectedItem());
    }

    @AfterAll
    static void restoreTab() throws Exception {
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(tabBefore));
    }

    /** Waits until every queued command is answered and no answer queues another (idle for 0.8 s). */
    private static void settle() throws Exception {
        // Each 100 ms poll counts up while the link is idle and resets to 0 on any activity; eight
        // idle polls in a row, 0.8 s, end the wait, and 30 s without that fails.
        long end = System.currentTimeMillis() + 30000;
        // The update part runs after the sleep, so the first idle check comes 100 ms after the
        // call; busy once and then idle eight times takes about 0.9 s.
        for (int quiet = 0; quiet < 8; quiet = fx(() -> idle()) ? quiet + 1 : 0) {
            assertTrue(System.currentTimeMillis() < end, "the link settles");
            Thread.sleep(100);
        }
    }

    /** Connected, with whatever the connection started reading read. */
    private static void connect() throws Exception {
        // connected() only ensures the link; settle() lets the reads the connection starts finish
        // before the test goes on.
        connected();
        settle();
    }

    /** Shows the Users tab and presses Read. */
    private static void readUsers() throws Exception {
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(Main.ctrlMain.tabUser));
        settle();
        // Settling between selecting the tab and pressing Read keeps any commands the switch
        // queued apart from the read's own.
        fx(() -> Main.ctrlMain.actionBtnRead());
        settle();
    }

    /** Sends a USER line to the stand-in as the program sends it, and waits for its answer. */
    private static void store(String line) throws Exception {
        // Sent as a TX command with the default timeout, so the central stores the record just as
        // it would a write from the program.
        fx(() -> Comm.cmd(Comm.Action.TX, line, Comm.timeout()));
        settle();
    }

    /** Hands the program a USER reply as if the central had sent it. */
    private static void reply(String text) throws Exception {
        // Uses the current transmit sequence number in three digits, e.g. 7 gives [R007 USER ...],
        // so the reply carries the number of the last command sent.
        fx(() -> Comm.handleMsg(Comm.Source.UDP, String.format("[R%03d %s]", Comm.getTxSeq(), text)));
        settle();
    }

    private static int row(int idx) throws Exception {
        return fx(() -> {
            List<String> items = Main.ctrlUser.listViewUser.getItems();
            // Matches the prefix with a trailing space so Idx=9 is not found in Idx=90; gives -1
            // when the slot is not listed.
            for (int i = 0; i < items.size(); i++) if (items.get(i).startsWith("Idx=" + idx + " ")) return i;
            return -1;
        });
    }

    private static void select(int idx) throws Exception {
        int r = row(idx);
        assertTrue(r >= 0, "user " + idx + " is listed");
        // Selecting the row shows that user's fields in the tab.
        fx(() -> Main.ctrlUser.listViewUser.getSelectionModel().select(r));
    }

    /** Presses a button whose handler opens a modal window: returns while the window is open. */
    private static void click(Object controller, String handler) throws Exception {
        // Looked up on the controller's own class, so a handler it only inherits is not found.
        Method method = controller.getClass().getDeclaredMethod(handler);
        method.setAccessible(true);
        // Not waited for, since the handler opens a modal window and the test must go on while it
        // is open; a reflective failure is thrown on the FX thread, not in the test.
        Platform.runLater(() -> {
            try {
                method.invoke(controller);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Clicks a check box of a view (nothing happens while it is disabled). */
    private static void tick(Object controller, String checkBox) throws Exception {
        CheckBox box = field(controller, checkBox);
        fx(() -> box.fire());
    }

    private static String text(Object controller, String textField) throws Exception {
        TextField control = field(controller, textField);
        return fx(() -> control.getText());
    }

    private static boolean ticked(Object controller, String checkBox) throws Exception {
        CheckBox box = field(controller, checkBox);
        return fx(() -> box.isSelected());
    }

    private static boolean writeDisabled() throws Exception {
        return fx(() -> Main.ctrlUserEdit.buttonWrite.isDisable());
    }

    private static void openEditor(int idx) throws Exception {
        select(idx);
        click(Main.ctrlUser, "actionButtonUserEdit");
        waitForFx(() -> Main.stageUserEdit.isShowing(), 5000);
    }

    private static void clickSlot(int slot) throws Exception {
        fx(() -> {
            // Slot 0 clears the selection, as a click on the header would leave it; slot n selects
            // row n-1, e.g. slot 97 is row 96.
            if (slot == 0) Main.ctrlUserAdd.tableViewUserAdd.getSelectionModel().clearSelection();
            else Main.ctrlUserAdd.tableViewUserAdd.getSelectionModel().select(slot - 1);
            // A synthetic single primary click, so the table's click handler reads the selection
            // as it would after a user's click.
            Main.ctrlUserAdd.tableViewUserAdd.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
        });
    }

    @Test
    void listsTheUsersAndShowsTheSelectedOne() throws Exception {
        connect();
        readUsers();
        // On the current firmware the read asks for that parameter, which the older-firmware test
        // expects to be absent.
        assertTrue(stubLog().stream().anyMatch(l -> l.contains("RX") && l.contains("PAR 610C0000")));
        for (int idx : new int[]{1, 2, 3, 5}) assertTrue(row(idx) >= 0, "user " + idx);
        assertEquals(-1, row(4), "a deleted slot is not listed");

        select(2);   // Joao: 1-----/-STQQS-/08:00/18:00 for all three, panic on partition 1
        CtrlUser u = Main.ctrlUser;
        assertEquals("Joao", text(u, "textFieldUserName"));
        // The password field shows the two-digit index, here 02, before the stored password.
        assertEquals("025678", text(u, "textFieldUserPsw"));
        assertTrue(ticked(u, "checkBoxUserEnabled") && ticked(u, "checkBoxUserArmar") && ticked(u, "checkBoxUserPanico"));
        assertTrue(ticked(u, "checkBoxUserDesarmarP1") && !ticked(u, "checkBoxUserDesarmarP2"));
        assertTrue(!ticked(u, "checkBoxUserPgmDom") && ticked(u, "checkBoxUserPgmSeg") && !ticked(u, "checkBoxUserPgmSab"));
        assertEquals("08:00", text(u, "textFieldUserArmarHourIni"));
        assertEquals("18:00", text(u, "textFieldUserDesarmarHourFin"));
        assertTrue(ticked(u, "checkBoxUserPanicoP1") && !ticked(u, "checkBoxUserPanicoP2"));
        // A listed, valid user can be edited and deleted.
        assertFalse(fx(() -> u.buttonUserEdit.isDisable() || u.buttonUserDelete.isDisable()));

        select(5);   // Faxina: no PGM, no panic
        assertEquals("Faxina", text(u, "textFieldUserName"));
        assertTrue(!ticked(u, "checkBoxUserPgm") && !ticked(u, "checkBoxUserPanico"));
        assertTrue(ticked(u, "checkBoxUserArmarTer") && !ticked(u, "checkBoxUserArmarSeg"));
    }

    @Test
    void olderFirmwareReadsOneByOneUntilAFreeSlot() throws Exception {
        try {
            // Restarts the stub reporting firmware 6.55; the finally block restarts it with
            // defaults so other tests see the current firmware.
            useStub("--version", "6.55");
            connect();
            readUsers();
            List<String> items = fx(() -> List.copyOf(Main.ctrlUser.listViewUser.getItems()));
            // Slots are read one at a time up to the first free one: 1 to 5 and the free slot 6,
            // with the deleted slot 4 listed as DEL.
            assertEquals(6, items.size(), items.toString());
            assertTrue(items.get(3).startsWith("Idx=4 Stat=DEL") && items.get(5).equals("Idx=6 Stat=LIV"));
            assertFalse(stubLog().stream().anyMatch(l -> l.contains("610C0000")));
            assertTrue(fx(() -> Main.ctrlUser.buttonUserAdd.isDisable()), "adding needs 6.62");

            select(6);   // the free slot shows empty
            assertEquals("", text(Main.ctrlUser, "textFieldUserPsw"));
            // A free slot has no user to delete.
            assertTrue(fx(() -> Main.ctrlUser.buttonUserDelete.isDisable()));
        } finally {
            useStub();
        }
    }

    @Test
    void addsAUserInAFreeSlot() throws Exception {
        connect();
        readUsers();
        CtrlUserEdit e = Main.ctrlUserEdit;
        click(Main.ctrlUser, "actionButtonUserAdd");
        waitForFx(() -> Main.stageUserEdit.isShowing(), 5000);
        tick(e, "checkBoxUserEnabled");
        click(e, "actionButtonUserList");
        waitForFx(() -> Main.stageUserAdd.isShowing(), 5000);
        clickSlot(0);                  // no row: a click on the header
        clickSlot(1);
        assertTrue(fx(() -> Main.ctrlUserAdd.buttonAdd.isDisable()), "slot 01 is in use");
        clickSlot(97);
        // Slot 97 is free, so it can be taken.
        assertFalse(fx(() -> Main.ctrlUserAdd.buttonAdd.isDisable()));
        press(Main.ctrlUserAdd, "actionButtonAdd");
        // Taking a slot puts its index 97 in the password field as the first two digits.
        waitForFx(() -> "97".equals(e.textFieldUserPsw.getText()), 5000);

        // 974321 is index 97 followed by password 4321.
        type(e, "textFieldUserPsw", "974321");
        type(e, "textFieldUserName", "Novo 97");
        tick(e, "checkBoxUserArmar");
        assertTrue(writeDisabled(), "arming needs a partition");
        tick(e, "checkBoxUserArmarP1");
        assertFalse(writeDisabled());
        press(e, "actionButtonWrite");
        settle();
        // After the write the list selects the new user's row.
        assertEquals(fx(() -> Main.ctrlUser.listViewUser.getSelectionModel().getSelectedIndex()), row(97));

        readUsers();   // listed again from what the stand-in keeps
        select(97);
        assertEquals("Novo 97", text(Main.ctrlUser, "textFieldUserName"));
        assertEquals("974321", text(Main.ctrlUser, "textFieldUserPsw"));
        assertTrue(ticked(Main.ctrlUser, "checkBoxUserArmarP1") && !ticked(Main.ctrlUser, "checkBoxUserDesarmar"));
        // Frees slot 97 again.
        store("USER Idx=97 Stat=DEL");
    }

    @Test
    void editsAUserAndWritesOnlyAChange() throws Exception {
        connect();
        // A full record in slot 98, whose PGM window is 09:00-12:00.
        String user = "USER Idx=98 Stat=OK Flags=11111111 Nome=\"Edit 98\" Senha=1111 Armar=12----/-STQQS-/08:00/18:00"
                + " Desarmar=12----/DSTQQSS/00:00/23:59 Pgm=1-----/--T-Q--/09:00/12:00 Panico=1-----";
        store(user);
        readUsers();
        openEditor(98);   // shows the PGM window 09:00-12:00
        CtrlUserEdit e = Main.ctrlUserEdit;
        // Pressed rather than clicked, since with nothing changed no dialog opens to block the
        // handler.
        press(e, "actionButtonCancel");
        assertFalse(fx(() -> Main.stageUserEdit.isShowing()), "nothing changed: closed without asking");
        store(user.replace("Flags=11111111", "Flags=11110011"));   // the same window, its date/time option off
        readUsers();
        openEditor(98);
        assertTrue(writeDisabled(), "nothing changed yet");
        // An empty password is refused and the field returns to 981111, index 98 and password
        // 1111, so nothing counts as changed.
        type(e, "textFieldUserPsw", "");
        assertEquals("981111", text(e, "textFieldUserPsw"), "the index cannot be cleared");
        assertTrue(writeDisabled(), "the field is back as it was");

        // The accented name is a change and enables Write.
        type(e, "textFieldUserName", "M\u00e3e 98");
        assertFalse(writeDisabled());
        type(e, "textFieldUserPsw", "982222");
        tick(e, "checkBoxUserPanico");
        type(e, "textFieldUserArmarHourIni", "07:30");
        press(e, "actionButtonWrite");
        settle();
        assertFalse(fx(() -> Main.stageUserEdit.isShowing()));

        readUsers();
        int r = row(98);
        // What the central keeps: the name without its accent, password 2222 from 982222 with the
        // index dropped, arming from 07:30, and a PGM window of the whole day.
        assertEquals("Idx=98 Stat=OK Flags=1111---1 Nome=\"Mae 98\" Senha=2222 Armar=12----/-STQQS-/07:30/18:00"
                        + " Desarmar=12----/DSTQQSS/00:00/23:59 Pgm=1-----/--T-Q--/00:00/23:59 Panico=1-----",
                fx(() -> Main.ctrlUser.listViewUser.getItems().get(r)));
        store("USER Idx=98 Stat=DEL");
    }

    @Test
    void deletesAUserAfterConfirmation() throws Exception {
        connect();
        store("USER Idx=96 Stat=OK Flags=1------1 Nome=\"Apagar\" Senha=9696 Armar=1-----/DSTQQSS/00:00/23:59"
                + " Desarmar=1-----/DSTQQSS/00:00/23:59 Pgm=1-----/DSTQQSS/00:00/23:59 Panico=1-----");
        readUsers();
        // Cancel first, then OK, on the same user, so only the second may send a delete.
        for (String answer : new String[]{"actionBtnCancel", "actionBtnOk"}) {
            select(96);
            click(Main.ctrlUser, "actionButtonUserDelete");
            waitForFx(() -> Main.stageAlertDialog.isShowing(), 5000);
            press(Main.ctrlAlertDialog, answer);
            settle();
        }
        assertEquals(-1, row(96));
        // One DEL line for slot 96 in the log shows the cancelled attempt sent nothing.
        assertTrue(stubLog().stream().filter(l -> l.contains("RX") && l.contains("USER Idx=96 Stat=DEL")).count() == 1,
                "only the confirmed delete is sent");
        readUsers();
        assertEquals(-1, row(96));
        // The deleted slot is offered again as free in the slot list.
        assertTrue(fx(() -> Main.ctrlUserAdd.freeReg(96)));
    }

    @Test
    void editorRefusesBadInputAndAsksBeforeDiscarding() throws Exception {
        connect();
        store("USER Idx=95 Stat=OK Flags=11-----1 Nome=\"Regras\" Senha=5555 Armar=1-----/-STQQS-/08:00/18:00"
                + " Desarmar=1-----/DSTQQSS/00:00/23:59 Pgm=1-----/DSTQQSS/00:00/23:59 Panico=1-----");
        readUsers();
        openEditor(95);
        CtrlUserEdit e = Main.ctrlUserEdit;
        // Each case holds a field, a bad value and the value that restores it: an empty name, a
        // password with 1 or 9 digits after index 95, hour 24 and minute 60.
        String[][] bad = {{"textFieldUserName", "", "Regras"}, {"textFieldUserPsw", "951", "955555"},
                {"textFieldUserPsw", "95123456789", "955555"}, {"textFieldUserArmarHourIni", "24:00", "08:00"},
                {"textFieldUserArmarHourFin", "18:60", "18:00"}};
        for (String[] c : bad) {
            type(e, c[0], c[1]);
            assertTrue(writeDisabled(), c[0] + " = " + c[1]);
            // Restoring each field means the next case's disabled Write comes from its own value
            // alone.
            type(e, c[0], c[2]);
        }
        // Index 95 followed by eight digits passes.
        type(e, "textFieldUserPsw", "9512345678");
        assertFalse(writeDisabled(), "eight digits are enough");
        // The record arms on partition 1 only, so unticking it leaves arming without a partition.
        tick(e, "checkBoxUserArmarP1");
        assertTrue(writeDisabled(), "arming without a partition");

        // With changes made, Cancel asks first: the dialog's Cancel keeps the editor open, its OK
        // discards the edits.
        click(e, "actionButtonCancel");
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 5000);
        press(Main.ctrlAlertDialog, "actionBtnCancel");
        assertTrue(fx(() -> Main.stageUserEdit.isShowing()), "kept open");
        click(e, "actionButtonCancel");
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 5000);
        press(Main.ctrlAlertDialog, "actionBtnOk");
        waitForFx(() -> !Main.stageUserEdit.isShowing(), 5000);
        settle();
        // The only Stat=OK line for slot 95 is the store at the start of the test.
        assertEquals(1, stubLog().stream().filter(l -> l.contains("RX") && l.contains("USER Idx=95 Stat=OK")).count(),
                "nothing written but the record stored above");
        store("USER Idx=95 Stat=DEL");
    }

    @Test
    void userRepliesAreParsedWholeOrNotAtAll() throws Exception {
        connect();
        readUsers();
        CtrlUser u = Main.ctrlUser;
        String rest = " Desarmar=1-----/DSTQQSS/00:00/23:59 Pgm=1-----/DSTQQSS/00:00/23:59 Panico=-----6";
        reply("USER Idx=91 Stat=OK Flags=11-----1 Nome=\"Regra 91\" Senha=12345678 Armar=1-3---/-STQQS-/08:00/18:00" + rest);
        select(91);
        // Eight password digits after index 91 are accepted in a reply.
        assertEquals("9112345678", text(u, "textFieldUserPsw"));
        // Armar=1-3---/-STQQS- gives partitions 1 and 3 and the days Seg to Sex but not Dom or
        // Sab; Panico=-----6 gives partition 6 only.
        assertTrue(ticked(u, "checkBoxUserArmarP1") && !ticked(u, "checkBoxUserArmarP2") && ticked(u, "checkBoxUserArmarP3"));
        assertTrue(!ticked(u, "checkBoxUserArmarDom") && ticked(u, "checkBoxUserArmarSex") && !ticked(u, "checkBoxUserArmarSab"));
        assertEquals("08:00", text(u, "textFieldUserArmarHourIni"));
        assertEquals("18:00", text(u, "textFieldUserArmarHourFin"));
        assertTrue(ticked(u, "checkBoxUserPanicoP6") && !ticked(u, "checkBoxUserDesarmar"));
        assertFalse(fx(() -> Main.ctrlMain.btnWrite.isDisable()), "a whole record can be written");

        // 25 characters, or an hour that is not a number: the permission is not taken, so arming
        // has no partition and no window
        for (int idx : new int[]{92, 96}) {
            // 8:00 drops a digit, making the permission 25 characters; 8h:00 keeps the length but
            // its hour is not a number.
            String armar = idx == 92 ? "8:00/18:00" : "8h:00/18:00";
            reply("USER Idx=" + idx + " Stat=OK Flags=11-----1 Nome=\"Regra " + idx + "\" Senha=1234 Armar=1-3---/-STQQS-/" + armar + rest);
            select(idx);
            assertFalse(ticked(u, "checkBoxUserArmarP1") || ticked(u, "checkBoxUserArmarP3"));
            // The rejected permission leaves the window at its default start of 00:00.
            assertEquals("00:00", text(u, "textFieldUserArmarHourIni"));
            assertTrue(fx(() -> Main.ctrlMain.btnWrite.isDisable()), "an invalid record cannot be written");
        }

        for (int idx : new int[]{93, 94}) {
            // A free (LIV) and an invalid (INV) record are both shown empty and offered as free
            // slots.
            String stat = idx == 93 ? "LIV" : "INV";
            reply("USER Idx=" + idx + " Stat=" + stat);
            select(idx);
            assertEquals("", text(u, "textFieldUserName"));
            assertEquals("", text(u, "textFieldUserPsw"));
            assertTrue(fx(() -> u.buttonUserEdit.isDisable() && u.buttonUserDelete.isDisable()), stat);
            assertTrue(fx(() -> Main.ctrlUserAdd.freeReg(idx)), stat);
        }
        // Reads again so the list holds what the central keeps rather than the replies handed in
        // above.
        readUsers();
    }

    @Test
    void writeLineHasTheCentralsOrder() throws Exception {
        connect();
        // Stored with its fields out of order, while the program's write must send them in the
        // fixed order checked below.
        store("USER Idx=90 Stat=OK Panico=1----- Senha=4321 Pgm=-----6/DSTQQSS/00:00/23:59 Nome=\"Ordem 90\""
                + " Desarmar=12----/DSTQQSS/00:00/23:59 Flags=11111111 Armar=1-----/-STQQS-/08:00/18:00");
        readUsers();
        select(90);
        fx(() -> Main.ctrlMain.actionBtnWrite());
        settle();
        // The last matching RX line is the program's write, not the store above.
        String sent = stubLog().stream().filter(l -> l.contains("RX") && l.contains("USER Idx=90 Stat=OK"))
                .reduce((a, b) -> b).orElseThrow();
        assertTrue(sent.endsWith(" USER Idx=90 Stat=OK Flags=11111111 Nome=\"Ordem 90\" Senha=4321"
                + " Armar=1-----/-STQQS-/08:00/18:00 Desarmar=12----/DSTQQSS/00:00/23:59"
                + " Pgm=-----6/DSTQQSS/00:00/23:59 Panico=1-----]"), sent);
        store("USER Idx=90 Stat=DEL");
    }
}
