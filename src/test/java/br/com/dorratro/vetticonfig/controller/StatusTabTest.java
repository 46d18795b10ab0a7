/*
 * Exercises the main window's status tab and the clock dialog against the stub central that
 * TestApp runs. Most tests press a handler, then compare labels with what the stub's log says it
 * transmitted. lastReply finds the newest such frame that starts with a given text, and
 * stubPartitions cuts the six partition letters from it, choosing PAR or CMD by model. Other tests
 * skip the network: reply() feeds a frame straight to Comm.handleMsg under the sequence number in
 * flight, to check how single fields are decoded. pressAndWait and reply wait for the program to
 * go idle and then drain the FX queue before any label is read.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;
import br.com.dorratro.vetticonfig.util.Func;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** Status tab: central status, partition commands, local access, clock dialog, reset/firmware/resync. */
class StatusTabTest {
    /**
     * Taken from the controller itself, so expected texts are in whatever language the program is
     * running in.
     */
    private static ResourceBundle bundle;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        bundle = field(Main.ctrlMain, "resourceBundle");
    }

    private static String[] partLabels() throws Exception {
        CtrlMain m = Main.ctrlMain;
        return fx(() -> new String[]{m.lblStatP1.getText(), m.lblStatP2.getText(), m.lblStatP3.getText(),
                m.lblStatP4.getText(), m.lblStatP5.getText(), m.lblStatP6.getText()});
    }

    private static String partText(char c) {
        // Expected decoding of one partition letter: digits 1 to 6 count as armed like A, and an
        // unlisted character maps to the triple question mark.
        return bundle.getString(switch (c) {
            case 'A', '1', '2', '3', '4', '5', '6' -> "armada";
            case 'D' -> "disparada";
            case 'P' -> "panico";
            case 'E' -> "disparo_silencioso";
            case 'N' -> "nao_utilizada";
            case '-' -> "desarmada";
            case 'S' -> "stay";
            default -> "interrogacao_tripla";
        });
    }

    /** The last reply of the stand-in that starts with this text, from there to the frame's end. */
    private static String lastReply(String start) throws Exception {
        // Each match overwrites the previous one, so the last wins; only lines with " TX " count.
        // For example, a line ending in CMD 7 "2031/05/06 10:20:30"] with start "CMD 7 " yields
        // CMD 7 "2031/05/06 10:20:30", because the regex drops the final ] and an optional quote
        // after it. Callers strip the inner quotes themselves. The result stays null when nothing
        // matches.
        String found = null;
        for (String line : stubLog()) {
            int i = line.indexOf(" " + start);
            if (line.contains(" TX ") && i >= 0) found = line.substring(i + 1).replaceAll("\\]\"?$", "");
        }
        return found;
    }

    /** Partition states the stand-in answered last (its "p:XXXXXX"). */
    private static String stubPartitions() throws Exception {
        // Models with ordinal 0 to 2 answer with PAR 2 and later ones with CMD 2; the six
        // characters after p: are partitions P1 to P6.
        String reply = lastReply(Comm.getModel().ordinal() <= 2 ? "PAR 2 p:" : "CMD 2 p:");
        return reply.substring(reply.indexOf("p:") + 2, reply.indexOf("p:") + 8);
    }

    private static void assertPartitionsShown() throws Exception {
        String states = stubPartitions();
        String[] shown = partLabels();
        // The assertion message names the partition, P1 to P6, that differs.
        for (int i = 0; i < 6; i++) assertEquals(partText(states.charAt(i)), shown[i], "P" + (i + 1));
    }

    private static void clickPart(int n) throws Exception {
        Label label = field(Main.ctrlMain, "lblP" + n);
        // A single primary-button click event: click count 1 with the primary button down.
        fx(() -> label.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null)));
    }

    private static void pressAndWait(Object controller, String handler) throws Exception {
        press(controller, handler);
        // Allows up to 20 s for the exchange to finish before the FX queue is drained.
        waitFor(TestApp::idle, 20000);
        fx(() -> null);   // the labels are set in tasks queued before this one
    }

    /** Handles a reply as if the central had answered the command in flight. */
    private static void reply(String text) throws Exception {
        waitFor(TestApp::idle, 20000);
        // Waiting for idle means no other exchange is under way, so the reply carries the current
        // sequence. For example, sequence 7 and text CMD 2 OK give [R007 CMD 2 OK], handled as if
        // it came over UDP.
        Comm.handleMsg(Comm.Source.UDP, String.format("[R%03d %s]", Comm.getTxSeq(), text));
        fx(() -> null);
    }

    @Test
    void statusIsReadOnConnectAndWithRead() throws Exception {
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(0));
        disconnect();
        connected();
        // The tamper label being filled shows that the status read on connect has been displayed.
        waitForFx(() -> idle() && !Main.ctrlMain.labelStatTamper.getText().isEmpty(), 20000);
        assertPartitionsShown();

        pressAndWait(Main.ctrlMain, "actionBtnRead");
        CtrlMain m = Main.ctrlMain;
        assertPartitionsShown();
        // Date and time must show as the stub sent them in CMD 7, without the quotes.
        assertEquals(lastReply("CMD 7 ").replace("CMD 7 ", "").replace("\"", ""), fx(() -> m.labelStatDateTime.getText()));
        // Formatted with the default locale, so the decimal mark matches the label's.
        assertEquals(String.format("%.1f V", 13.8f), fx(() -> m.labelStatTensaoFonte.getText()));
        assertEquals(String.format("%.1f V", 13.2f), fx(() -> m.labelStatTensaoBat.getText()));
        assertEquals("OK", fx(() -> m.labelStatTamper.getText()));
        assertEquals(bundle.getString("presente"), fx(() -> m.labelStatSirComFio.getText()));
        assertEquals(bundle.getString("conectado_via_ethernet"), fx(() -> m.labelStatCid.getText()));
        assertEquals(String.format(bundle.getString("intensidade_de_sinal"), 20) + " (STUB - 4G)",
                fx(() -> m.labelStatModem.getText()));
    }

    @Test
    void armStayPanicAndDisarmThePickedPartition() throws Exception {
        connected();
        // Picks partition 4; the commands below must act on it alone.
        clickPart(4);
        String[] ops = {"actionBtnArmarPart", "actionBtnStayPart", "actionBtnPanicoPart", "actionBtnDesarmarPart"};
        char[] states = {'A', 'S', 'P', '-'};
        String others = stubPartitions().substring(0, 3);
        for (int i = 0; i < ops.length; i++) {
            pressAndWait(Main.ctrlMain, ops[i]);
            // After each command P4 must hold A, S, P and - in turn, while P1 to P3 keep the
            // letters they had before the first command.
            assertEquals(states[i], stubPartitions().charAt(3), ops[i]);
            assertEquals(others, stubPartitions().substring(0, 3), "only P4 changes");
            assertPartitionsShown();
        }
        clickPart(1);
    }

    private static void connectedRemotely() throws Exception {
        disconnect();
        connectRemote("D8-80-39-00-00-01", "0001");
        // The remote login counts as done once the name label shows the stub's name and nothing is
        // pending, within 30 s.
        waitForFx(() -> Comm.isConnected() && "Central Stub".equals(Main.ctrlMain.labelName.getText()) && idle(), 30000);
    }

    @Test
    void localAccessOverTheMonitoringServer() throws Exception {
        CtrlMain m = Main.ctrlMain;
        fx(() -> m.tabPaneMain.getSelectionModel().select(0));
        connectedRemotely();
        pressAndWait(m, "actionBtnRead");
        assertTrue(fx(() -> m.titledPaneStatLocalConn.isVisible()));
        // FFFFFFFF reads back as always allowed, and 00000000 below as not allowed.
        assertEquals("LOCAL FFFFFFFF", lastReply("LOCAL "));
        assertTrue(fx(() -> m.radioButtonStatLocalConnAlways.isSelected()));

        fx(() -> m.radioButtonStatLocalConnNot.setSelected(true));
        pressAndWait(m, "actionRadioButtonStatLocalConn");
        assertEquals("LOCAL 00000000", lastReply("LOCAL "));
        pressAndWait(m, "actionBtnRead");
        assertTrue(fx(() -> m.radioButtonStatLocalConnNot.isSelected()));

        Toggle[] toggles = {m.toggleButtonStatLocalConn1, m.toggleButtonStatLocalConn4,
                m.toggleButtonStatLocalConn12, m.toggleButtonStatLocalConn24};
        int[] hours = {1, 4, 12, 24};
        // The until time is shown in GMT, so the expected text is formatted in the same zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        for (int i = 0; i < toggles.length; i++) {
            Toggle toggle = toggles[i];
            fx(() -> toggle.setSelected(true));
            // The expected end is now plus the toggle's hours in seconds; 4 h, for example, adds
            // 14400. The eight hex digits after LOCAL are parsed as seconds and must land within 5
            // s of this value.
            long expected = Func.Companion.currentTimestamp() + hours[i] * 3600L;
            pressAndWait(m, "actionToggleButtonStatLocalConn");
            pressAndWait(m, "actionBtnRead");
            long until = Long.parseLong(lastReply("LOCAL ").substring(6), 16);
            assertTrue(Math.abs(until - expected) <= 5, hours[i] + " h: " + until + " vs " + expected);
            assertTrue(fx(() -> m.radioButtonStatLocalConnUntil.isSelected()));
            assertEquals(bundle.getString("conexao_local_vetticonfig_permitido_ate") + " " + format.format(new Date(until * 1000)),
                    fx(() -> m.radioButtonStatLocalConnUntil.getText()));
            // The label text stays black for these future end times.
            assertEquals(Color.BLACK, fx(() -> m.radioButtonStatLocalConnUntil.getTextFill()));
        }

        // Ends with access always allowed, the state the stub reported at the start of the test.
        fx(() -> m.radioButtonStatLocalConnAlways.setSelected(true));
        pressAndWait(m, "actionRadioButtonStatLocalConn");
        assertEquals("LOCAL FFFFFFFF", lastReply("LOCAL "));
        disconnect();
    }

    private static void openClock() throws Exception {
        fx(() -> Main.ctrlMain.actionButtonClockSet());
        waitForFx(() -> Main.stageClockSet.isShowing(), 5000);
        // Opening the dialog reads from the central. Waiting for idle and then draining the FX
        // queue lets the dialog fill in before the checks.
        waitFor(TestApp::idle, 20000);
        fx(() -> null);
    }

    @Test
    void clockDialogReadsAndSetsManualOrAutomaticClock() throws Exception {
        connected();
        CtrlClockSet c = Main.ctrlClockSet;
        openClock();
        // A value of 0 here goes with the auto-update box being checked.
        assertEquals("PAR 910B0000 0", lastReply("PAR 910B0000"));
        assertTrue(fx(() -> c.checkBoxAutoUpdate.isSelected()));
        assertFalse(fx(() -> c.checkBoxDst.isSelected()));
        assertEquals("-3", fx(() -> c.comboBoxTimeZone.getValue()));
        String rtc = lastReply("CMD 7 ").replace("CMD 7 ", "").replace("\"", "");
        assertEquals(rtc, fx(() -> c.textFieldDate.getText() + " " + c.textFieldTime.getText()));

        fx(() -> {
            c.checkBoxAutoUpdate.setSelected(false);
            c.actionCheckBoxAutoUpdate();
        });
        // Auto update is cleared first so the typed date and time are sent.
        type(c, "textFieldTime", "10:20:30");
        type(c, "textFieldDate", "2031/05/06");
        pressAndWait(c, "actionButtonOk");
        assertFalse(fx(() -> Main.stageClockSet.isShowing()));
        // Only the start of the minute is checked, so the central's clock may run on a little
        // before the reply is read.
        assertTrue(lastReply("CMD 7 ").startsWith("CMD 7 \"2031/05/06 10:2"), lastReply("CMD 7 "));
        assertTrue(fx(() -> Main.ctrlMain.labelStatDateTime.getText()).startsWith("2031/05/06 10:2"));
        openClock();
        assertFalse(fx(() -> c.checkBoxAutoUpdate.isSelected()));
        // After a manual set, the zone reads back as GMT.
        assertEquals("0 (GMT)", fx(() -> c.comboBoxTimeZone.getValue()));

        fx(() -> {
            c.checkBoxAutoUpdate.setSelected(true);
            c.actionCheckBoxAutoUpdate();
            c.checkBoxDst.setSelected(true);
            c.comboBoxTimeZone.getSelectionModel().select("+5");
        });
        pressAndWait(c, "actionButtonOk");
        // Zone codes are 116 plus the combo index: +5 is index 17, giving 133, and -3 below is
        // index 9, giving 125.
        assertEquals("PAR A10D0000 133", lastReply("PAR A10D0000"));
        LocalDateTime shown = LocalDateTime.parse(fx(() -> Main.ctrlMain.labelStatDateTime.getText()),
                DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        // +5 with daylight saving on must put the shown clock six hours ahead of UTC, within a
        // minute.
        LocalDateTime expected = LocalDateTime.now(ZoneOffset.UTC).plusHours(6);
        assertTrue(Math.abs(java.time.Duration.between(expected, shown).getSeconds()) < 60, shown + " vs " + expected);
        openClock();
        assertTrue(fx(() -> c.checkBoxAutoUpdate.isSelected() && c.checkBoxDst.isSelected()));
        assertEquals("+5", fx(() -> c.comboBoxTimeZone.getValue()));

        fx(() -> {
            c.checkBoxDst.setSelected(false);
            c.comboBoxTimeZone.getSelectionModel().select("-3");
        });
        pressAndWait(c, "actionButtonOk");
        assertEquals("PAR A10D0000 125", lastReply("PAR A10D0000"));
    }

    @Test
    void clockDialogRefusesAnInvalidDateOrTime() throws Exception {
        connected();
        CtrlClockSet c = Main.ctrlClockSet;
        openClock();
        fx(() -> {
            c.checkBoxAutoUpdate.setSelected(false);
            c.actionCheckBoxAutoUpdate();
        });
        int before = stubLog().size();
        // Each entry breaks one rule: hour 24, minute 60, a one-digit minute, month 13, day 0,
        // year 1999, day-first order, 31 April, and 29 February in 2031, which is not a leap year.
        String[][] refused = {{"24:00:00", "2031/05/06"}, {"10:60:00", "2031/05/06"}, {"10:2:30", "2031/05/06"},
                {"10:20:30", "2031/13/06"}, {"10:20:30", "2031/05/00"}, {"10:20:30", "1999/05/06"}, {"10:20:30", "06/05/2031"},
                {"10:20:30", "2031/04/31"}, {"10:20:30", "2031/02/29"}};
        for (String[] entry : refused) {
            type(c, "textFieldTime", entry[0]);
            type(c, "textFieldDate", entry[1]);
            // OK must be disabled; the handler is then called anyway to show that it leaves the
            // dialog open.
            assertTrue(fx(() -> c.buttonOk.isDisabled()), entry[0] + " " + entry[1]);
            press(c, "actionButtonOk");
            assertTrue(fx(() -> Main.stageClockSet.isShowing()));
        }
        // No PAR 910B0000 1 frame may have reached the stub while the entries were refused.
        assertFalse(String.join("\n", stubLog().subList(before, stubLog().size())).contains("910B0000 1"));
        type(c, "textFieldDate", "2032/02/29");
        assertFalse(fx(() -> c.buttonOk.isDisabled()), "a leap day is a date");
        // With automatic mode back on, an impossible time no longer blocks OK.
        type(c, "textFieldTime", "99:99:99");
        fx(() -> {
            c.checkBoxAutoUpdate.setSelected(true);
            c.actionCheckBoxAutoUpdate();
        });
        assertFalse(fx(() -> c.buttonOk.isDisabled()), "automatic mode takes no manual entry");
        press(c, "actionButtonCancel");
    }

    @Test
    void resetFirmwareUpdateAndResyncReachTheCentral() throws Exception {
        connected();
        int before = stubLog().size();
        pressAndWait(Main.ctrlMain, "actionBtnReset");
        pressAndWait(Main.ctrlMain, "actionBtnAtFirmware");
        pressAndWait(Main.ctrlMain, "actionBtnResync");
        String log = String.join("\n", stubLog().subList(before, stubLog().size()));
        assertTrue(log.contains("RECORDED: RESET (CMD 1 0"), log);
        // Splitting with limit -1 counts the frames: exactly one CMD 1 0 appears in the new log
        // lines.
        assertEquals(1, log.split(" CMD 1 0]", -1).length - 1, "sent once, no answer awaited: " + log);
        assertTrue(log.contains("RECORDED: FIRMWARE UPDATE (CMD 6)"), log);
        assertTrue(log.contains("RECORDED: RESYNC (CMD 5)"), log);
        // CMD 6 and CMD 5, sent after the reset, are still answered, and the UDP link stays up.
        assertTrue(log.contains("CMD 6 OK") && log.contains("CMD 5 OK"), "the commands after the reset are answered");
        assertTrue(UdpCom.isConnected());
    }

    @Test
    void oldestModelsUseParCommands() throws Exception {
        // Restarts the stub reporting version 1.10, which must be read as SMARTALARM32_V1; the
        // finally block goes back to the default stub.
        useStub("--version", "1.10");
        try {
            fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(0));
            connected();
            assertEquals(Comm.Model.SMARTALARM32_V1, Comm.getModel());
            pressAndWait(Main.ctrlMain, "actionBtnRead");
            assertPartitionsShown();
            pressAndWait(Main.ctrlMain, "actionBtnArmarPart");
            // Arming turns the first four partitions to A, while the last two stay N.
            assertEquals("AAAANN", stubPartitions());
            assertPartitionsShown();
            pressAndWait(Main.ctrlMain, "actionBtnDesarmarPart");
            assertEquals("----NN", stubPartitions());

            int before = stubLog().size();
            pressAndWait(Main.ctrlMain, "actionBtnReset");
            pressAndWait(Main.ctrlMain, "actionBtnAtFirmware");
            String log = String.join("\n", stubLog().subList(before, stubLog().size()));
            // On this model, reset and firmware update go out as PAR 1 frames rather than CMD 1
            // and CMD 6.
            assertTrue(log.contains("RECORDED: RESET (PAR 1;"), log);
            assertTrue(log.contains("RECORDED: FIRMWARE UPDATE (PAR 1 1000)"), log);
        } finally {
            useStub();
        }
    }

    @Test
    void partitionLettersAreDecoded() throws Exception {
        connected();
        // In A1D-PE the digit 1 shows as armed, the same as A.
        reply("CMD 2 p:A1D-PE");
        assertArrayEquals(new String[]{partText('A'), partText('A'), partText('D'), partText('-'), partText('P'),
                partText('E')}, partLabels());
        // X is not a known letter and shows the triple question mark, while 6 shows as armed.
        reply("CMD 2 p:SN6X-A");
        assertArrayEquals(new String[]{partText('S'), partText('N'), partText('A'), bundle.getString("interrogacao_tripla"),
                partText('-'), partText('A')}, partLabels());
        // A CMD 2 reply without p: sets all six labels to the triple question mark.
        reply("CMD 2 OK");
        for (String shown : partLabels()) assertEquals(bundle.getString("interrogacao_tripla"), shown);
    }

    @Test
    void voltageTamperSirenAndGsmAreDecoded() throws Exception {
        connected();
        CtrlMain m = Main.ctrlMain;
        // GSM=99 reads as no signal and Vdc=3300 as an absent supply, while Vbat=12345 becomes
        // 12.3 V. Tamper=1 reads as violated and Sir=1 as absent.
        reply("STAT 4 CID=GPRS GSM=99 Vdc=3300 Vbat=12345 Tamper=1 Sir=1 Modem=BG96 Cops=0,0,'X',7");
        assertEquals(bundle.getString("conectado_via_modem_gprs"), fx(() -> m.labelStatCid.getText()));
        assertEquals(bundle.getString("sem_sinal"), fx(() -> m.labelStatModem.getText()));
        assertEquals(bundle.getString("ausente"), fx(() -> m.labelStatTensaoFonte.getText()));
        assertEquals(String.format("%.1f V", 12.3f), fx(() -> m.labelStatTensaoBat.getText()));
        assertEquals(bundle.getString("violada"), fx(() -> m.labelStatTamper.getText()));
        assertEquals(bundle.getString("ausente"), fx(() -> m.labelStatSirComFio.getText()));

        // Values that cannot be read show ???, here Vdc=abc and Tamper=2. Vbat=3301, one above the
        // 3300 shown as absent, reads 3.3 V.
        reply("STAT 4 CID=NC GSM=NI Vdc=abc Vbat=3301 Tamper=2 Sir=0");
        assertEquals(bundle.getString("nao_conectado"), fx(() -> m.labelStatCid.getText()));
        assertEquals(bundle.getString("nao_instalado"), fx(() -> m.labelStatModem.getText()));
        assertEquals("???", fx(() -> m.labelStatTensaoFonte.getText()));
        assertEquals(String.format("%.1f V", 3.3f), fx(() -> m.labelStatTensaoBat.getText()));
        assertEquals("???", fx(() -> m.labelStatTamper.getText()));

        String level = String.format(bundle.getString("intensidade_de_sinal"), 15);
        // The operator name and the number after it in Cops give the suffix, read per modem.
        // EG915U with 4 and ME910 with 2 give 3G, BG95 with 3 gives 2G, and ME910 with 7 adds no
        // technology. GL865 with no number gives 2G, and an unquoted name drops the operator.
        String[][] gsm = {{"Modem=EG915U Cops=0,0,'VIVO',4", " (VIVO - 3G)"}, {"Modem=BG95 Cops=0,0,'VIVO',3", " (VIVO - 2G)"},
                {"Modem=ME910 Cops=0,0,'CLARO',2", " (CLARO - 3G)"}, {"Modem=ME910 Cops=0,0,'CLARO',7", " (CLARO)"},
                {"Modem=GL865 Cops=0,0,'TIM'", " (TIM - 2G)"}, {"Modem=ME910 Cops=0,0,x,0", " (2G)"}};
        for (String[] c : gsm) {
            reply("STAT 4 " + c[0] + " GSM=15");
            assertEquals(level + c[1], fx(() -> m.labelStatModem.getText()), c[0]);
        }
    }

    @Test
    void timeZoneCodeGivesTheComboIndex() throws Exception {
        connected();
        CtrlClockSet c = Main.ctrlClockSet;
        // Pairs of received zone code and expected combo index; in every pair the index is the
        // code minus 116.
        int[][] cases = {{116, 0}, {125, 9}, {128, 12}, {140, 24}};
        for (int[] tz : cases) {
            reply("PAR A10D0000 " + tz[0]);
            assertEquals(tz[1], fx(() -> c.comboBoxTimeZone.getSelectionModel().getSelectedIndex()), "code " + tz[0]);
        }
        List<String> items = fx(() -> List.copyOf(c.comboBoxTimeZone.getItems()));
        // The items at 0, 9, 12 and 24 are -12, -3, GMT and +12, so at these points the index is
        // the hour offset plus 12.
        assertEquals(List.of("-12", "-3", "0 (GMT)", "+12"), List.of(items.get(0), items.get(9), items.get(12), items.get(24)));
    }
}
