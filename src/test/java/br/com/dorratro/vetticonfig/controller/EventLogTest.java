/*
 * Exercises the event log tab of the running application against the stub server. Each test
 * connects, drives the shared controller in Main.ctrlLog on the FX thread, then checks the table
 * rows and the requests the stub logged. The helpers work in sequence: openLogTab makes the tab
 * send its counters request again, read sets order and quantity and waits until the pane is
 * enabled and idle, and received counts RX lines in the stub log. Tests that start the stub with
 * another firmware version restore the shared one in finally. The column-layout test swaps
 * AppCfg's static state by reflection and puts it back.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.AppCfg;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TableColumn;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** The event log (buffer) tab: counters, reading newest or oldest first, saving, kept columns, deleting. */
class EventLogTest {

    /**
     * Blank text that decoded rows carry in the sent-time column for events not yet transmitted.
     * The assertions compare it with getColTsTxd verbatim, so its spaces must match exactly.
     */
    private static final String NO_TX = "                     ";

    @BeforeAll
    static void start() throws Exception {
        // Startup is shared by the test classes through TestApp, so this class only joins the
        // application already running.
        TestApp.start();
    }

    private static CtrlLog log() {
        return Main.ctrlLog;
    }

    /**
     * Uses the main log controller's bundle, so the expected descriptions come out in the same
     * locale the view was loaded with.
     */
    private static String text(String key) throws Exception {
        return text(log(), key);
    }

    private static String text(CtrlLog view, String key) throws Exception {
        // resourceBundle is a private field of the controller, read by reflection through
        // TestApp.field.
        ResourceBundle bundle = field(view, "resourceBundle");
        return bundle.getString(key);
    }

    /** How many requests holding this text the stand-in received since it started. */
    private static long received(String request) {
        try {
            // Matches by substring on lines holding " RX ". Callers include the closing bracket,
            // as in "LOGX STAT]", so a request name that is only a prefix of another is not
            // counted.
            return stubLog().stream().filter(l -> l.contains(" RX ") && l.contains(request)).count();
        } catch (Exception e) {
            // A failure reading the log gives -1, which no expected count equals. The assertion
            // then fails instead of the helper throwing.
            return -1;
        }
    }

    /** Opens the Log tab (from the Status tab, so the opening is seen again). */
    private static void openLogTab() throws Exception {
        // Selecting the Status tab first matters. Selecting the Log tab while it is already
        // selected fires no change, so the counters request would not be sent again.
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(0));
        waitFor(TestApp::idle, 20000);
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(Main.ctrlMain.tabLog));
        waitFor(TestApp::idle, 20000);
    }

    /** Chooses the order and quantity (0: all), presses Read and returns the rows once the pane is free again. */
    private static List<CtrlLog.LogReg> read(boolean newest, int quantity) throws Exception {
        // Everything happens in one FX task, so actionBtnRead sees the chosen order and quantity.
        fx(() -> {
            (newest ? log().radioButtonOrderNew : log().radioButtonOrderOld).setSelected(true);
            (quantity == 0 ? log().radioButtonQtyAll : log().radioButtonQtySpecific).setSelected(true);
            // The text is set even when All is chosen. In that case the field holds "0".
            log().textFieldQtySpecific.setText(String.valueOf(quantity));
            Main.ctrlMain.actionBtnRead();
        });
        // The pane stays disabled while a read runs. Enabled plus idle is the sign that every
        // batch has arrived, with up to 30 s allowed.
        waitForFx(() -> !log().anchorPaneLog.isDisable() && idle(), 30000);
        // Copied on the FX thread, so a later read cannot change a list a test still compares.
        return fx(() -> List.copyOf(log().tableViewLog.getItems()));
    }

    private static boolean inOrder(List<CtrlLog.LogReg> rows, boolean newest) {
        // Compares timestamp strings as text. This works because they are written year first with
        // zero-padded fields. Newest first needs each row to compare greater than or equal to the
        // next, and the factor -1 reverses that for oldest first. Example, newest first: a later
        // stamp followed by an earlier one gives a positive product, so the check passes. Equal
        // stamps pass in either order.
        for (int i = 1; i < rows.size(); i++)
            if (rows.get(i - 1).getColTsEvent().compareTo(rows.get(i).getColTsEvent()) * (newest ? 1 : -1) < 0) return false;
        return true;
    }

    @Test
    void openingTheTabShowsTheCountersAndReadFetchesNewestFirst() throws Exception {
        connected();
        // The baseline is taken before the tab opens, so the check below proves that opening sent
        // exactly one counters request.
        long stats = received("LOGX STAT]");
        openLogTab();
        assertEquals(stats + 1, received("LOGX STAT]"));
        assertEquals("1024", fx(() -> log().labelTotal.getText()));

        List<CtrlLog.LogReg> rows = read(true, 0);
        // The row count must equal the central's "in use" counter. Reading with All is expected to
        // leave nothing out.
        assertEquals(Integer.parseInt(fx(() -> log().labelUse.getText())), rows.size(), "every event the central keeps");
        assertFalse(fx(() -> log().labelPend.getText()).isEmpty());
        assertTrue(inOrder(rows, true));
        // In newest-first order the first row is still numbered "0001", so the sequence numbers
        // the rows as shown.
        assertEquals("0001", rows.get(0).getColSeq());
        // orElseThrow fails the test if the seeded event with this code and zone/user is missing.
        CtrlLog.LogReg stay = rows.stream().filter(r -> r.getColEvent().equals("3441") && r.getColZoneOrUser().equals("2")).findFirst().orElseThrow();
        assertEquals(List.of("1234", text("arme_stay"), "3", "Ethernet", NO_TX), List.of(stay.getColAccount(),
                stay.getColDesc().trim(), stay.getColPart(), stay.getColInterface(), stay.getColTsTxd()), "seeded, not sent yet");
        assertFalse(fx(() -> log().buttonSave.isDisable()));
    }

    @Test
    void readOldestFirstStopsAtTheChosenQuantity() throws Exception {
        connected();
        openLogTab();
        List<CtrlLog.LogReg> all = read(false, 0);
        assertTrue(all.size() > 3);
        assertTrue(inOrder(all, false));
        assertEquals("3401", all.get(0).getColEvent(), "the oldest seeded event: armed by user 1");
        // Reading three must give exactly the first three rows of the full oldest-first list.
        assertEquals(all.subList(0, 3), read(false, 3), "one batch holds them all; only three are shown");
        assertEquals(all, read(false, 2000), "more than 1024 reads them all");
        // After a quantity over the limit, the test expects All to be the selected choice.
        assertTrue(fx(() -> log().radioButtonQtyAll.isSelected()));
    }

    @Test
    void olderFirmwareReadsTheLegacyRecordsOverUdp() throws Exception {
        try {
            // Restarts the stub reporting older firmware. The finally block restarts the default
            // one for the other tests.
            useStub("--version", "5.10");
            connected();
            openLogTab();
            // For this firmware the order and statistics panes are disabled, so only a plain read
            // is possible.
            assertTrue(fx(() -> log().titledPaneOrder.isDisable() && log().titledPaneStat.isDisable()));
            List<CtrlLog.LogReg> rows = read(true, 0);
            assertEquals(8, rows.size(), "the fresh stand-in's seeded events, up to its end marker");
            assertEquals(List.of("0001", "1234", "3401", text("usuario_arme"), "1", "1", "Ethernet", NO_TX),
                    List.of(rows.get(0).getColSeq(), rows.get(0).getColAccount(), rows.get(0).getColEvent(),
                            rows.get(0).getColDesc().trim(), rows.get(0).getColZoneOrUser(), rows.get(0).getColPart(),
                            rows.get(0).getColInterface(), rows.get(0).getColTsTxd()));
            assertEquals(List.of("Ethernet", "GPRS", "Wi-Fi"), rows.stream().map(CtrlLog.LogReg::getColInterface).distinct().sorted().toList());
            // Exactly one legacy request and no LOGX request: the older firmware is read only
            // through the legacy path.
            assertEquals(1, received("LOG 1]"));
            assertEquals(0, received("LOGX"));
        } finally {
            useStub();
        }
    }

    @Test
    void readingOverTheMonitoringServerTakesSeveralBatches() throws Exception {
        connected();
        openLogTab();
        // The rows read over the local connection are the baseline the remote read must reproduce.
        List<CtrlLog.LogReg> overUdp = read(true, 0);
        disconnect();
        try {
            connectRemote("D8-80-39-00-00-01", "0001");
            // The read must not start until the link is TCP, connected, the status label is filled
            // and no task is running.
            waitForFx(() -> Comm.isTCP() && Comm.isConnected() && !Main.ctrlMain.lblStatusBd.getText().isEmpty() && idle(), 20000);
            // The baseline count makes the next assertion prove that one more request for record 8
            // was sent.
            long next = received("LOGX NEW 8]");
            assertEquals(overUdp, read(true, 0));
            assertEquals(next + 1, received("LOGX NEW 8]"), "a TCP frame carries 7 records: the 8th is asked next");
        } finally {
            disconnect();
        }
    }

    @Test
    void saveWritesTheTableToTheChosenFile() throws Exception {
        connected();
        openLogTab();
        List<CtrlLog.LogReg> rows = read(true, 0);
        // A fresh temporary directory means the file exists only once the save has written it.
        // answerSaveDialog relies on this to stop retrying.
        Path file = Files.createTempDirectory("eventlog").resolve("events.csv");
        // Posted without waiting, because the handler stays inside the native dialog until
        // answerSaveDialog answers it from this thread.
        Platform.runLater(() -> log().actionButtonSave());
        answerSaveDialog(file);
        List<String> lines = Files.readAllLines(file);
        assertEquals(rows.size(), lines.size());
        CtrlLog.LogReg r = rows.get(1);
        // Fields are joined with ';'. The first field is the 1-based line number ("2" for the
        // second row), not the row's sequence text.
        assertEquals(String.join(";", "2", r.getColTsEvent(), r.getColAccount(), r.getColEvent(), r.getColDesc(),
                r.getColZoneOrUser(), r.getColPart(), r.getColInterface(), r.getColTsTxd()), lines.get(1));
    }

    /** Types the path into the native save dialog and presses Enter, as often as needed until it is up. */
    private static void answerSaveDialog(Path file) throws Exception {
        // java.awt.Robot sends keystrokes at the operating-system level, which reaches the native
        // dialog that JavaFX events cannot.
        Robot robot = new Robot();
        robot.setAutoDelay(10);
        try {
            // Up to ten attempts. The loop stops as soon as the file exists, so a dialog that
            // opens late is still answered.
            for (int attempt = 0; attempt < 10 && !Files.exists(file); attempt++) {
                // Gives the dialog time to appear and take focus before anything is typed.
                Thread.sleep(1500);
                // Ctrl+A selects whatever name the dialog proposes, so the typed path replaces it.
                keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_A);
                for (char c : file.toString().toCharArray()) {
                    // Uppercase letters and '_' need Shift. Other characters are sent with their
                    // plain extended key code.
                    if (Character.isUpperCase(c) || c == '_') keys(robot, KeyEvent.VK_SHIFT, KeyEvent.getExtendedKeyCodeForChar(c));
                    else keys(robot, KeyEvent.getExtendedKeyCodeForChar(c));
                }
                keys(robot, KeyEvent.VK_ENTER);
                Thread.sleep(500);
            }
        } finally {
            // If the file never appeared, Escape closes the dialog so it does not block the FX
            // thread for later tests.
            if (!Files.exists(file)) keys(robot, KeyEvent.VK_ESCAPE);
        }
        fx(() -> null);   // the save ran to its end
    }

    /**
     * Presses every key in order, then releases them in reverse, so a modifier is held throughout.
     * Example, Shift+A: Shift down, A down, A up, Shift up.
     */
    private static void keys(Robot robot, int... codes) {
        for (int code : codes) robot.keyPress(code);
        for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
    }

    @Test
    void columnOrderAndWidthsChosenAreRestoredAtTheNextStart() throws Exception {
        // AppCfg keeps its settings and log writer in private static fields. They are saved here
        // so the finally block can put back the exact objects.
        Field valField = AppCfg.class.getDeclaredField("val"), logField = AppCfg.class.getDeclaredField("textFileHandler");
        valField.setAccessible(true);
        logField.setAccessible(true);
        Object savedVal = valField.get(null), savedLog = logField.get(null);
        boolean savedAutoStart = AppCfg.isTcpAutoStart();
        String savedHome = System.getProperty("user.home"), savedDir = System.getProperty("user.dir");
        // The live table's columns are copied so the reordering done below can be undone.
        List<TableColumn<CtrlLog.LogReg, ?>> columns = fx(() -> List.copyOf(log().tableViewLog.getColumns()));
        try {
            // A temporary home directory keeps the written config.properties away from the user's
            // real settings.
            Path home = Files.createTempDirectory("eventlog-home");
            Files.createDirectories(home.resolve("DorratroConfig"));
            System.setProperty("user.home", home.toString());
            // Re-initializing makes AppCfg use the temporary home set just before.
            AppCfg.initObjectAndHandleCommandLineArgs(new String[0]);
            double before = fx(() -> log().colDesc.getWidth());
            double width = fx(() -> {
                // Removing and re-adding colDesc at index 0 reproduces a drag to the front.
                log().tableViewLog.getColumns().remove(log().colDesc);
                log().tableViewLog.getColumns().add(0, log().colDesc);        // dragged to the front
                log().tableViewLog.resizeColumn(log().colDesc, 37);           // and widened
                // Done inside the same FX task, so the saved order and widths are the ones just
                // set.
                AppCfg.writeProperties();                                     // as closing the window does
                return log().colDesc.getWidth();
            });
            Properties saved = new Properties();
            try (var in = Files.newInputStream(home.resolve("DorratroConfig/config.properties"))) {
                saved.load(in);
            }
            // The saved order lists the original column indexes in their new order. The original
            // order is colSeq 0, colTsEvent 1, colAccount 2, colEvent 3, colDesc 4, colZoneOrUser
            // 5, colPart 6, colInterface 7, colTsTxd 8. Moving colDesc to the front gives 4
            // followed by 0,1,2,3,5,6,7,8.
            assertEquals("401235678", saved.getProperty("LogColumnOrder"));
            // resizeColumn adds the delta, so the new width is the old one plus 37.
            assertEquals(before + 37, width);

            // Reloads the settings from the file just written, as a new start would.
            AppCfg.initObjectAndHandleCommandLineArgs(new String[0]);         // the next start
            CtrlLog next = fx(() -> {
                // A new controller is loaded from the FXML, so the saved layout is applied while
                // it initializes, not to the live table.
                FXMLLoader loader = new FXMLLoader(CtrlLog.class.getResource("/br/com/dorratro/vetticonfig/view/TabLog.fxml"),
                        ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", Locale.forLanguageTag("en-US")));
                loader.load();
                return loader.getController();
            });
            assertEquals(List.of("colDesc", "colSeq", "colTsEvent", "colAccount", "colEvent", "colZoneOrUser", "colPart",
                    "colInterface", "colTsTxd"), next.tableViewLog.getColumns().stream().map(TableColumn::getId).collect(Collectors.toList()));
            // The saved width comes back as the preferred width of the new column.
            assertEquals(width, next.colDesc.getPrefWidth());
            assertEquals(fx(() -> log().colTsTxd.getWidth()), next.colTsTxd.getPrefWidth());
        } finally {
            // If re-initialization replaced the log writer, the new one is closed before the saved
            // writer is put back.
            if (logField.get(null) != savedLog) ((java.io.PrintWriter) logField.get(null)).close();
            logField.set(null, savedLog);
            valField.set(null, savedVal);
            AppCfg.setTcpAutoStart(savedAutoStart);
            System.setProperty("user.home", savedHome);
            System.setProperty("user.dir", savedDir);
            // Restores the live table's column order for the tests that follow.
            fx(() -> log().tableViewLog.getColumns().setAll(columns));
        }
    }

    @Test
    void deletingTheLogAfterConfirmationEmptiesTheCentralAndTheTable() throws Exception {
        try {
            // Each pass starts its own stub, so the events deleted in the first pass are seeded
            // again for the second.
            for (String version : new String[]{"6.70", "5.10"}) {   // LOGX DEL, then the legacy LOG DEL
                useStub("--version", version);                      // a stand-in of its own: the seeded events come back after
                connected();
                openLogTab();
                assertFalse(read(true, 0).isEmpty());
                Platform.runLater(() -> Main.ctrlMain.actionBtnAdvLogDel());
                waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
                // Cancelling the confirmation must send neither delete command.
                press(Main.ctrlAlertDialog, "actionBtnCancel");
                waitFor(TestApp::idle, 10000);
                assertEquals(0, received("LOG DEL]") + received("LOGX DEL]"));

                Platform.runLater(() -> Main.ctrlMain.actionBtnAdvLogDel());
                waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
                press(Main.ctrlAlertDialog, "actionBtnOk");
                // Only the delete command matching the firmware version is expected.
                String delete = version.equals("6.70") ? "LOGX DEL]" : "LOG DEL]";
                waitFor(() -> received(delete) == 1 && idle(), 10000);
                // The table is emptied after the delete, even before any new read.
                waitForFx(() -> log().tableViewLog.getItems().isEmpty(), 5000);
                assertTrue(read(true, 0).isEmpty(), "the central keeps no event");
            }
        } finally {
            useStub();
        }
    }

    @Test
    void recordsAreDecodedUpToTheEndMarker() throws Exception {
        connected();   // a finished read asks the central for its counters
        // A separate controller loaded from the FXML receives the hand-made records, so the live
        // log tab is left untouched. All is selected before any record is handed in.
        CtrlLog view = fx(() -> {
            FXMLLoader loader = new FXMLLoader(CtrlLog.class.getResource("/br/com/dorratro/vetticonfig/view/TabLog.fxml"),
                    ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", Locale.forLanguageTag("en-US")));
            loader.load();
            CtrlLog c = loader.getController();
            c.radioButtonQtyAll.setSelected(true);
            return c;
        });
        String evt = text(view, "evento_dois_pontos"), rst = text(view, "restauracao");
        // The list starts with "NEW" and "1", followed by the records. The seventh record comes
        // after the end marker and must be ignored.
        fx(() -> view.handleLogxReg(new ArrayList<>(List.of("NEW", "1",
                "6500000012343130000C025765000010",    // restore of zone 12, partition 2, Wi-Fi, sent 16 s later
                "650010000A1B140100030144FFFFFFFF",    // disarmed by user 3, DTMF, not sent
                "650020001234199900000000FFFFFFFF",    // unknown code, no interface
                "650030001234386000050047FFFFFFFF",    // PGM off (restore of 0860), GPRS
                "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",    // end marker
                "650040001234113000010145FFFFFFFF"))));
        // Rows are numbered 0001 to 0004 in arrival order. The unknown code keeps a "???"
        // description, zone and partition 0, and a blank interface.
        assertEquals(List.of(
                new CtrlLog.LogReg("0001", "2023/09/12 - 06:06:56", "1234", "3130", rst + " " + text(view, "disparo_de_zona"), "12", "2", "Wi-Fi", "2023/09/12 - 06:07:12"),
                new CtrlLog.LogReg("0002", "2023/09/12 - 07:15:12", "0A1B", "1401", " " + text(view, "usuario_desarme"), "3", "1", "DTMF", NO_TX),
                new CtrlLog.LogReg("0003", "2023/09/12 - 08:23:28", "1234", "1999", evt + " ???", "0", "0", " ", NO_TX),
                new CtrlLog.LogReg("0004", "2023/09/12 - 09:31:44", "1234", "3860", rst + " " + text(view, "pgm_desligado"), "5", "0", "GPRS", NO_TX)),
                fx(() -> List.copyOf(view.tableViewLog.getItems())));

        // The legacy record: decimal epoch, interface as a bit (1 Ethernet, 2 GPRS, 4 Wi-Fi, 8 DTMF); a zero time ends it.
        fx(() -> view.handleLogReg("[1694476800 1234 3401 0001 01 01][1694476801 0A1B 1130 000A 02 08]"
                + "[1694476802 1234 1602 0000 00 04][1694476803 1234 3301 0000 00 02][1694476804 1234 1301 0000 00 03]"
                + "[0000000000 0000 0000 0000 00 00][1694476805 1234 1401 0001 01 01]"));
        // The legacy rows are appended after the four LOGX rows, so they take indexes 4 to 8 and
        // continue the numbering at 0005.
        List<CtrlLog.LogReg> legacy = fx(() -> List.copyOf(view.tableViewLog.getItems())).subList(4, 9);
        assertEquals(new CtrlLog.LogReg("0005", "2023/09/12 - 00:00:00", "1234", "3401", " " + text(view, "usuario_arme"), "1", "1", "Ethernet", NO_TX), legacy.get(0));
        assertEquals(new CtrlLog.LogReg("0006", "2023/09/12 - 00:00:01", "0A1B", "1130", evt + " " + text(view, "disparo_de_zona"), "10", "2", "DTMF", NO_TX), legacy.get(1));
        // The interface bits map one to one: 08 DTMF, 04 Wi-Fi, 02 GPRS. The value 03 sets two
        // bits at once and shows "???".
        assertEquals(List.of("DTMF", "Wi-Fi", "GPRS", "???"), legacy.stream().skip(1).map(CtrlLog.LogReg::getColInterface).toList());
        // 4 LOGX rows plus 5 legacy rows make 9. Neither record that follows an end marker was
        // added.
        assertEquals(9, fx(() -> view.tableViewLog.getItems().size()), "nothing after the end marker");
        // Waits for the counters request that a finished read sends, so it does not spill into the
        // next test.
        waitFor(TestApp::idle, 10000);
    }
}
