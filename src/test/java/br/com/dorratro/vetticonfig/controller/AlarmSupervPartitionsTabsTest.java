/*
 * Drives the Alarm, Supervision and Partitions tabs against the stub central over a local link.
 * Round-trip tests snapshot every control, press Write and then Read, and compare the snapshot;
 * kept then checks the raw value the stub last sent for a parameter code. The helpers share the
 * stub log and the command queue: settle waits until the queue stays empty, and refused expects
 * the alert dialog and no written value. Tests that need other firmware restart the stub with a
 * version option and restore its defaults in finally.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** The Alarm, Supervision and Partitions tabs: Write sends what the user set, Read shows what the central keeps. */
class AlarmSupervPartitionsTabsTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @AfterAll
    static void leaveDisconnected() throws Exception {
        // Other test classes then start from no open link instead of this class's connection.
        disconnect();
    }

    /** Waits until every queued command has been answered and the answers are on screen. */
    private static void settle() throws Exception {
        // Sixty seconds bound the whole wait; the assertion fails the test if the queue never
        // drains.
        long end = System.currentTimeMillis() + 60000;
        // quiet counts consecutive empty readings and drops to 0 whenever a command is queued, so
        // five in a row (about half a second) are needed because one reply can queue more
        // commands.
        for (int quiet = 0; quiet < 5; quiet = fx(TestApp::idle) ? quiet + 1 : 0) {
            assertTrue(System.currentTimeMillis() < end, "commands still queued");
            Thread.sleep(100);
        }
    }

    private static void read(TabPaneIdx tab) throws Exception {
        // Pressing the main Read button for this tab queues its commands; settle then waits for
        // every answer.
        fx(() -> Main.ctrlMain.btnReadPressed(tab));
        settle();
    }

    private static void write(TabPaneIdx tab) throws Exception {
        fx(() -> Main.ctrlMain.btnWritePressed(tab));
        settle();
    }

    /** What each text field, check box, radio button and combo box of a view shows, by name. */
    private static Map<String, Object> shown(Object view) throws Exception {
        // Runs on the JavaFX thread and reads private fields too; the TreeMap keeps name order so
        // two snapshots compare equal only when every control matches.
        return fx(() -> {
            Map<String, Object> values = new TreeMap<>();
            for (Field f : view.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object c = f.get(view);
                if (c instanceof TextField t) values.put(f.getName(), t.getText());
                else if (c instanceof CheckBox b) values.put(f.getName(), b.isSelected());
                else if (c instanceof RadioButton r) values.put(f.getName(), r.isSelected());
                else if (c instanceof ComboBox<?> x) values.put(f.getName(), String.valueOf(x.getSelectionModel().getSelectedItem()));
            }
            return values;
        });
    }

    /** The value of a parameter in the stand-in's latest answer about it. */
    private static String kept(String code) throws Exception {
        // Stays null when the stub never sent the code.
        String value = null;
        for (String line : stubLog()) {
            int at = line.indexOf(" PAR " + code + " ");
            // Only lines the stub sent over UDP and that end in "]" count; later lines overwrite
            // earlier ones, so the latest answer wins.
            if (line.contains("UDP TX") && at > 0 && line.endsWith("]"))
                value = line.substring(at + code.length() + 6, line.length() - 1);
        }
        return value;
    }

    /** Presses Write; the tab must refuse with the dialog whose header is that key, sending no value. */
    private static void refused(TabPaneIdx tab, Object view, String headerKey) throws Exception {
        // Only log lines added after this point are searched for writes.
        int before = stubLog().size();
        // The write is posted without waiting for it to return; the dialog is then checked and
        // closed from the test thread.
        Platform.runLater(() -> Main.ctrlMain.btnWritePressed(tab));
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
        // The expected header comes from the view's own bundle, so the check holds in any
        // language.
        ResourceBundle bundle = field(view, "resourceBundle");
        Label header = field(Main.ctrlAlertDialog, "lblHeader");
        assertEquals(bundle.getString(headerKey), fx(header::getText));
        press(Main.ctrlAlertDialog, "actionBtnOk");
        waitForFx(() -> !Main.stageAlertDialog.isShowing(), 5000);
        settle();
        List<String> log = stubLog();
        // The pattern matches a PAR the stub received with a value after its code, so a PAR
        // carrying only a code does not count as a write.
        assertTrue(log.subList(before, log.size()).stream().noneMatch(l -> l.matches(".*UDP RX .*\\[T\\d+ PAR \\S+ \\S.*")),
                "nothing is written");
    }

    private static void select(ComboBox<String> combo, String device) {
        // The item must start with the number and a space, so device "5" does not pick an item
        // such as "56 ..."; a missing device fails through orElseThrow.
        combo.getSelectionModel().select(combo.getItems().stream().filter(i -> i.startsWith(device + " ")).findFirst().orElseThrow());
    }

    @Test
    void alarmTabWritesEveryValueAndReadsItBack() throws Exception {
        connected();
        CtrlAlarm a = Main.ctrlAlarm;
        read(TabPaneIdx.ALARM);
        fx(a::actionButtonTecladoRefresh);          // the shortcut lists come from the device list
        // Device 6 is chosen for the on shortcut below, so the list must hold it before anything
        // is set.
        waitForFx(() -> a.comboBoxOn.getItems().stream().anyMatch(i -> i.startsWith("6 ")), 30000);
        settle();
        // finally writes back the stub's original name so later tests see it unchanged.
        try {
            fx(() -> {
                a.editIdName.setText("Alarm Tab Test");
                a.editAlarmTempoPareamento.setText("45");
                a.editAlarmTempoSirene.setText("7");
                a.editAlarmMaxCiclos.setText("4");
                a.editAlarmTempoPortao.setText("90");
                a.textFieldTempoResetZs.setText("2");
                a.radioButtonTempoResetZsMin.setSelected(true);
                a.rbAlarmPadraoSensorAberto.setSelected(true);
                a.cbAlarmArmePortaAberta.setSelected(true);
                a.cbAlarmArmeAvaria.setSelected(true);
                a.cbAlarmTeclasInferiores.setSelected(true);
                a.checkBoxAlarmArmeForcado.setSelected(true);
                a.textFieldAlarmArmeForcado.setText("4");
                a.rbAlarmModoArmeAmbos.setSelected(true);
                a.rbAlarmModoPanDiscOuSilencioso.setSelected(true);
                a.rbAlarmModoArmeStayBuzzer.setSelected(true);
                a.radioButtonAlarmTempoBotaoPanico3.setSelected(true);
                a.radioButtonAlarmPresencaLr60.setSelected(true);
                a.checkBoxAutoBypass.setSelected(true);
                a.textFieldAutoBypassInterval.setText("20");
                a.textFieldAutoBypassEvents.setText("4");
                a.checkBoxTecladoArmeExigeSenha.setSelected(true);
                a.checkBoxTecladoPanicoExigeSenha.setSelected(true);
                a.checkBoxTecladoPgmExigeSenha.setSelected(false);
                a.checkBoxTecladoBeepsTempoSaida.setSelected(true);
                a.textFieldTecladoSenhaCoacao.setText("4321");
                a.radioButtonTecladoArmeForcadoZonaAnulada.setSelected(true);
                a.radioButtonTecladoInvalidPsw7.setSelected(true);
                a.radioButtonPgmPulse.setSelected(true);
                select(a.comboBoxPgm, "5");
                a.radioButtonOnToggle.setSelected(true);
                select(a.comboBoxOn, "6");
                a.radioButtonOffNotUsed.setSelected(true);
                a.comboBoxOff.getSelectionModel().clearSelection();
            });
            // Snapshot taken before Write; after reading back, every control must show the same
            // value.
            Map<String, Object> written = shown(a);
            write(TabPaneIdx.ALARM);
            read(TabPaneIdx.ALARM);
            assertEquals(written, shown(a));
            assertEquals("\"Alarm Tab Test\"", kept("E1020000"));
            // The minutes radio button is selected, so 2 becomes 2 × 60 = 120.
            assertEquals("120", kept("B1220000"), "2 minutes are kept in seconds");
            assertEquals(String.valueOf(3 << 13 | 5), kept("B11F0000"), "mode pulse in the top 3 bits, device below");
            // The on shortcut with toggle is mode 4 on device 6: 4 << 13 = 32768, plus 6 gives
            // 32774; the pgm line above is 3 << 13 = 24576, plus 5 gives 24581.
            assertEquals(String.valueOf(4 << 13 | 6), kept("B1200000"));
            assertEquals("0", kept("79"), "ticked 'arm with a fault' is 0 from V3 on");
            assertEquals("0", kept("91290000"), "ticked 'arm needs a password' is 0");
            assertEquals("0", kept("91260000"), "ticked 'exit beeps' is 0");
            // Unticked 'pgm needs a password' is kept as 1.
            assertEquals("1", kept("91280000"));
        } finally {
            fx(() -> a.editIdName.setText("Central Stub"));
            write(TabPaneIdx.ALARM);
        }
    }

    @Test
    void alarmTabRefusesABadPasswordOrNumberAndKeepsShortcutsAndForcedArm() throws Exception {
        connected();
        CtrlAlarm a = Main.ctrlAlarm;
        read(TabPaneIdx.ALARM);
        // A letter in the password must stop the whole write.
        type(a, "editIdPsw", "12a4");
        refused(TabPaneIdx.ALARM, a, "alarm.alert_header_psw_error");
        // Reading again replaces the bad text left in the field, so the next refusal has only one
        // cause.
        read(TabPaneIdx.ALARM);
        type(a, "editAlarmTempoSirene", "");
        refused(TabPaneIdx.ALARM, a, "alert_header_number_error");

        // A shortcut on the last device (256), shown by a placeholder, is written back unchanged.
        read(TabPaneIdx.ALARM);
        // 3 << 13 | 256 is 24832: pulse mode on device 256, set directly because that device has
        // no real list entry.
        fx(() -> a.updateTecShortcut(2, 3 << 13 | 256));
        fx(() -> a.checkBoxAlarmArmeForcado.setSelected(false));
        write(TabPaneIdx.ALARM);
        assertEquals(String.valueOf(3 << 13 | 256), kept("B1210000"));
        assertEquals("1", kept("A1110000"), "no forced arm is 1");

        // After connecting, an unticked forced arm leaves its value field disabled.
        disconnect();
        // A fresh connection shows how the tab is filled from the central rather than left from
        // this session.
        connected();
        read(TabPaneIdx.ALARM);
        assertTrue(fx(() -> a.radioButtonOffPulse.isSelected()));
        // The off shortcut written above is read back as pulse on device 256.
        assertTrue(fx(() -> a.comboBoxOff.getSelectionModel().getSelectedItem()).startsWith("256 "));
        assertFalse(fx(() -> a.checkBoxAlarmArmeForcado.isSelected()));
        assertTrue(fx(() -> a.textFieldAlarmArmeForcado.isDisabled()));
    }

    @Test
    void alarmTabWritesEverythingOnFirmwareWithoutMaxCycles() throws Exception {
        try {
            // On this firmware the max-cycles field is disabled, yet the other values must still
            // be written.
            useStub("--version", "5.05");
            connected();
            read(TabPaneIdx.ALARM);
            assertTrue(fx(() -> Main.ctrlAlarm.editAlarmMaxCiclos.isDisabled()));
            type(Main.ctrlAlarm, "editAlarmTempoSirene", "9");
            write(TabPaneIdx.ALARM);
            // On this firmware the siren time is kept under code 65.
            assertEquals("9", kept("65"));
        } finally {
            // Restarts the stub with its default options for the tests that follow.
            useStub();
        }
    }

    @Test
    void supervisionTabWritesEveryValueAndReadsItBack() throws Exception {
        connected();
        CtrlSuperv s = Main.ctrlSuperv;
        read(TabPaneIdx.SUPERV);
        fx(() -> {
            s.checkBoxAlarmTamperSensEnabled.setSelected(false);
            s.checkBoxAlarmTamper24Horas.setSelected(true);
            s.checkBoxAlarmMonitorarSireneComFio.setSelected(false);
            s.textFieldAlarmDebounceAc.setText("15");
            s.textFieldAlarmRestauroTempoEntrada.setText("3");
            s.checkboxAlarmTecladoInstalado.setSelected(true);
            s.textFieldAlarmTecladoKeepAlive.setText("90");
            s.radioButtonAlarmSupRfComumDes.setSelected(true);
            s.radioButtonAlarmSupRfLrAtivada.setSelected(true);
            s.textFieldAlarmSupRfLrTempo.setText("3");
            s.radioButtonAlarmSinalVidaLr2.setSelected(true);
            s.checkBoxEventTxSensorLowBat.setSelected(false);
            s.checkBoxEventTxSensorMissing.setSelected(false);
            s.checkBoxEventTxSensorInhibited.setSelected(true);
            s.checkBoxEventTxVariableSchedule.setSelected(false);
            s.textFieldEventTxTime.setText("21:30");
            s.checkBoxAlarmSireneTempoEntrada.setSelected(true);
            s.checkBoxAlarmBuzzerTempoEntrada.setSelected(true);
            s.checkBoxAlarmBuzzerQuedaEnergia.setSelected(true);
            s.checkBoxAlarmBuzzerTamper.setSelected(true);
            s.checkBoxAlarmBuzzerSireneComFio.setSelected(true);
            s.checkBoxAlarmBuzzerBateriaAusente.setSelected(true);
        });
        // Snapshot of every control before Write, compared after reading back.
        Map<String, Object> written = shown(s);
        write(TabPaneIdx.SUPERV);
        read(TabPaneIdx.SUPERV);
        assertEquals(written, shown(s));
        assertEquals("192", kept("78"), "3 steps of 64");
        assertEquals("2", kept("A1100000"), "2 h is code 2");
        // 21:30 is kept as minutes since midnight: 21 × 60 + 30 = 1290.
        assertEquals("1290", kept("B11E0000"));
        assertEquals("1", kept("911C0000"), "unticked tamper sensor is 1");
        assertEquals("1", kept("91130000"), "unticked wired-siren monitoring is 1");
        assertEquals("1", kept("912B0000"), "unticked 'sensor missing' is 1 from 6.67 on");
        assertEquals("0", kept("912C0000"), "ticked 'sensor inhibited' is 0");
        assertEquals("1", kept("912D0000"), "a fixed schedule is 1");
    }

    @Test
    void supervisionStepsFollowTheHeartbeatAndBadTimesAreRefused() throws Exception {
        connected();
        CtrlSuperv s = Main.ctrlSuperv;
        read(TabPaneIdx.SUPERV);
        fx(() -> {
            s.radioButtonAlarmSupRfLrAtivada.setSelected(true);
            s.textFieldAlarmSupRfLrTempo.setText("1");
            // fire() runs the radio button's action handler, which setSelected would not, so the
            // step field is adjusted.
            s.radioButtonAlarmSinalVidaLr4.fire();
        });
        assertEquals("4", fx(() -> s.textFieldAlarmSupRfLrTempo.getText()), "a 4 h heartbeat needs 4 steps");
        fx(() -> s.setTextFieldAlarmSupRfLrTempoValue(100));
        assertEquals("2", fx(() -> s.textFieldAlarmSupRfLrTempo.getText()), "100 rounds up to 2 steps (128)");

        // Three steps are fewer than the four a 4 h heartbeat needs, so the write is refused.
        type(s, "textFieldAlarmSupRfLrTempo", "3");
        refused(TabPaneIdx.SUPERV, s, "superv.alert_header_invalid_lr_superv_time");
        // The step value is made valid again so the next refusal comes only from the time.
        type(s, "textFieldAlarmSupRfLrTempo", "4");
        fx(() -> s.checkBoxEventTxVariableSchedule.setSelected(false));
        // 24:00 is out of range for a time of day.
        type(s, "textFieldEventTxTime", "24:00");
        refused(TabPaneIdx.SUPERV, s, "superv.alert_header_time_error");
        type(s, "textFieldEventTxTime", "21:30");
        // With the keypad ticked, its keep-alive field is checked as a number.
        fx(() -> s.checkboxAlarmTecladoInstalado.setSelected(true));
        type(s, "textFieldAlarmTecladoKeepAlive", "9x");
        refused(TabPaneIdx.SUPERV, s, "alert_header_number_error");
    }

    @Test
    void partitionsTabWritesEveryValueAndReadsItBack() throws Exception {
        connected();
        CtrlPartitions p = Main.ctrlPartitions;
        read(TabPaneIdx.PARTITIONS);
        fx(() -> {
            for (int i = 1; i <= 6; i++) {
                ((TextField) get(p, "textFieldAlarmTempoSaidaP" + i)).setText(String.valueOf(10 + i));
                ((TextField) get(p, "textFieldAlarmTempoEntP" + i)).setText(String.valueOf(20 + i));
                ((TextField) get(p, "textFieldAlarmTempoRearmeAutoP" + i)).setText(String.valueOf(30 + i));
                ((CheckBox) get(p, "checkBoxAlarmSirComFioPart" + i)).setSelected(i % 2 == 1);
            }
            p.textFieldAlarmRearmTimeFrom.setText("22:15");
            p.textFieldAlarmRearmTimeTo.setText("05:45");
        });
        Map<String, Object> written = shown(p);
        write(TabPaneIdx.PARTITIONS);
        read(TabPaneIdx.PARTITIONS);
        assertEquals(written, shown(p));
        // Partitions 1, 3 and 5 are bits 0, 2 and 4: 1 + 4 + 16 = 21.
        assertEquals("21", kept("A1170000"), "sirens on partitions 1, 3 and 5");
        // 22:15 is 22 × 60 + 15 = 1335 minutes; 05:45 below is 5 × 60 + 45 = 345.
        assertEquals("1335", kept("B11C0000"));
        assertEquals("345", kept("B11D0000"));
    }

    @Test
    void partitionsTabSkipsABadWindowAndRefusesABadRearmTime() throws Exception {
        connected();
        CtrlPartitions p = Main.ctrlPartitions;
        read(TabPaneIdx.PARTITIONS);
        // The window's current start is kept to show that a bad one is not sent.
        String from = fx(() -> p.textFieldAlarmRearmTimeFrom.getText());
        type(p, "textFieldAlarmTempoSaidaP1", "17");
        type(p, "textFieldAlarmRearmTimeFrom", "24:00");
        // A bad rearm window raises no dialog here; the tab writes the rest and skips the window.
        write(TabPaneIdx.PARTITIONS);
        read(TabPaneIdx.PARTITIONS);
        assertEquals("17", fx(() -> p.textFieldAlarmTempoSaidaP1.getText()), "the rest is written");
        assertEquals(from, fx(() -> p.textFieldAlarmRearmTimeFrom.getText()), "an out-of-range window is not sent");

        type(p, "textFieldAlarmTempoSaidaP1", "18");
        // A non-numeric rearm time stops the whole write, so the 18 typed above must not reach the
        // central.
        type(p, "textFieldAlarmTempoRearmeAutoP3", "x");
        // Posted without waiting for it to return; settle then waits for the queue.
        Platform.runLater(() -> Main.ctrlMain.btnWritePressed(TabPaneIdx.PARTITIONS));
        settle();
        read(TabPaneIdx.PARTITIONS);
        assertEquals("17", fx(() -> p.textFieldAlarmTempoSaidaP1.getText()), "nothing is sent");
    }

    @Test
    void partitionsTabUsesTheSingleRearmKeyWithoutPerPartitionRearm() throws Exception {
        try {
            useStub("--version", "6.10");
            connected();
            CtrlPartitions p = Main.ctrlPartitions;
            read(TabPaneIdx.PARTITIONS);
            // This firmware has no per-partition rearm, so the other partitions' fields are
            // disabled and P1's value uses the single key 57.
            assertTrue(fx(() -> p.textFieldAlarmTempoRearmeAutoP2.isDisabled()));
            type(p, "textFieldAlarmTempoRearmeAutoP1", "7");
            write(TabPaneIdx.PARTITIONS);
            read(TabPaneIdx.PARTITIONS);
            assertEquals("7", fx(() -> p.textFieldAlarmTempoRearmeAutoP1.getText()));
            assertEquals("7", kept("57"));
            // Starting the stub truncates its log file, so this searches only the run on this
            // firmware; the pattern covers codes B10C0000 to B1110000.
            assertTrue(stubLog().stream().noneMatch(l -> l.matches(".* PAR B1(0[C-F]|1[01])0000.*")), "no per-partition key is asked or sent");
        } finally {
            useStub();
        }
    }

    /**
     * Wraps the checked exception of field so it can be called inside the Runnable passed to fx.
     */
    private static Object get(Object view, String name) {
        try {
            return field(view, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
