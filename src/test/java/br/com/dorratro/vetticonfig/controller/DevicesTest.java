/*
 * Exercises the Devices and Automation tabs against a stub central: register parsing, list reads,
 * device edits and writes, and the advanced dialog. It also covers automation and IR commands,
 * deactivation and deletion, and accented names over UDP and TCP. Most tests call read, which
 * restarts the stub with the given options, connects, selects the tab and reads. quiet sequences
 * every step by waiting until nothing is queued and the stub log stops growing. heard and answered
 * search that log for requests received and replies sent. @Order fixes the sequence, and the ninth
 * test reuses the advanced dialog controller from the eighth.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.DevZone;
import br.com.dorratro.vetticonfig.util.DevZs;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStatus;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.ResourceBundle;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Devices and Automation tabs against the stand-in. The device registers cannot be made anew
 * (the central adds them by pairing), so the tests that change them run on a stand-in of their
 * own (other options: a fresh seed, thrown away at the end); the order only groups them to save
 * restarts.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DevicesTest {
    /**
     * Stub options: a stub named Devices with its own registers; OLD adds --version 1.10 for the
     * older-firmware tests.
     */
    private static final String[] OWN = {"--name", "Devices"};
    private static final String[] OLD = {"--name", "Devices", "--version", "1.10"};
    /**
     * The label the combo boxes use for register 5: register, type and name joined by " - ".
     */
    private static final String PLUG = "5 - Plg - Tomada abajur";
    /**
     * The tab shown before this class ran, selected again in restore so later classes find the
     * window as they left it.
     */
    private static Tab tabBefore;
    /**
     * The main controller's bundle, so assertions compare against translated texts rather than one
     * language.
     */
    private static ResourceBundle bundle;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        tabBefore = fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().getSelectedItem());
        bundle = field(Main.ctrlMain, "resourceBundle");
    }

    @AfterAll
    static void restore() throws Exception {
        // Puts the default stub back for the test classes that follow.
        useStub();
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(tabBefore));
    }

    /** Waits until every queued command is answered and the stand-in has heard nothing for a while. */
    private static void quiet() throws Exception {
        // Gives up after 60 s, so a program that never stops talking fails here instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 60000;
        // Starting at -1 means the first sample can never match. Returning therefore needs at
        // least one 1.5 s pause, two equal log sizes in a row, and idle true on the second.
        int lines = -1;
        while (System.currentTimeMillis() < end) {
            int now = stubLog().size();
            if (now == lines && fx(TestApp::idle)) return;
            lines = now;
            Thread.sleep(1500);
        }
        throw new AssertionError("the program kept talking to the stand-in");
    }

    /** Connects to a stand-in run with these options, shows the tab and presses Read. */
    private static void read(TabPaneIdx tab, String... options) throws Exception {
        // Switches to a stub run with these options before connecting, then reads only once the
        // connection's own traffic has stopped.
        useStub(options);
        connected();
        // The TabPaneIdx ordinal is used as the tab index, so its constants must follow the tab
        // order.
        fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().select(tab.ordinal()));
        // The first quiet lets the reads started by connecting and changing tab finish, so the
        // explicit Read is not interleaved with them.
        quiet();
        fx(() -> Main.ctrlMain.actionBtnRead());
        quiet();
    }

    private static List<String> rows(String list) throws Exception {
        ListView<String> view = field(Main.ctrlMain, list);
        // Copies the items on the FX thread, giving the test a snapshot that later list updates
        // cannot change.
        return fx(() -> List.copyOf(view.getItems()));
    }

    /** Selects the row of the register in the list and handles the click as the list does. */
    private static void click(String list, int register) throws Exception {
        ListView<String> view = field(Main.ctrlMain, list);
        List<String> items = rows(list);
        int row = -1;
        // Matching the number plus a space keeps register 1 from matching "10 ...". If several
        // rows match, the last one wins; if none does, row stays -1 and the assert fails.
        for (int i = 0; i < items.size(); i++) if (items.get(i).startsWith(register + " ")) row = i;
        assertTrue(row >= 0, "register " + register + " is listed");
        int selected = row;
        fx(() -> view.getSelectionModel().select(selected));
        // The list's click handler is called by name through press, in place of a mouse click.
        press(Main.ctrlMain, list.equals("listViewDev") ? "listViewDevClickEvent" : "listViewAutomClickEvent");
        quiet();                                   // a status reply refills the form: edit after it
    }

    private static String text(String label) throws Exception {
        Label l = field(Main.ctrlMain, label);
        return fx(l::getText);
    }

    /** Sets a box of the main window as a click leaves it. */
    private static void tick(String box, boolean on) throws Exception {
        CheckBox b = field(Main.ctrlMain, box);
        // fire toggles the box and raises its action event as a click does, which setSelected
        // alone would not. It fires only when the state differs, so repeating the call changes
        // nothing.
        fx(() -> { if (b.isSelected() != on) b.fire(); });
    }

    /** True once the stand-in received this request (the text between the sequence and ']'). */
    private static boolean heard(String request) throws Exception {
        // RX lines are what the stub received. Requiring a space before the request and ']' after
        // it means "STAT 7 2" matches " STAT 7 2]" but not " STAT 7 12]".
        return stubLog().stream().anyMatch(l -> l.contains(" RX ") && l.endsWith(" " + request + "]"));
    }

    private static boolean answered(String reply) throws Exception {
        // The same match on TX lines, the replies the stub sent.
        return stubLog().stream().anyMatch(l -> l.contains(" TX ") && l.endsWith(" " + reply + "]"));
    }

    /** Presses a button that asks for confirmation and answers the dialog. */
    private static void confirm(String button, boolean ok) throws Exception {
        Button b = field(Main.ctrlMain, button);
        // Queued with runLater rather than run through fx, so the test thread goes on to wait for
        // the confirmation dialog instead of waiting on the button's handler.
        Platform.runLater(b::fire);
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
        // The dialog's OK or Cancel handler is called directly; quiet then waits for any command
        // that choice sends.
        fx(() -> { if (ok) Main.ctrlAlertDialog.actionBtnOk(); else Main.ctrlAlertDialog.actionBtnCancel(); });
        quiet();
    }

    private static RegData extract(String line) throws Exception {
        return fx(() -> Main.ctrlMain.extractDeviceData(line));
    }

    // ------------------------------------------------------------------ device-line rules

    @Test
    @Order(1)
    void deletedInvalidAndUnknownRegistersKeepTheListGoingAndMalformedOnesDoNot() throws Exception {
        // Stat:DEL, Stat:INV and an unknown status still count as parsed, so a list read can go on
        // past them; an unterminated name and index 300 do not.
        RegData deleted = extract("3 Stat:DEL");
        assertTrue(deleted.getFlagSuccess());
        assertEquals(RegStatus.DELETED, deleted.getRegStatus());
        assertEquals(3, deleted.getRegIdx());
        // A deleted register has no V: field, and deviceVersionToInt turns its version into 0.
        assertEquals(0, Func.Companion.deviceVersionToInt(deleted.getStrVer()), "no version on a deleted register");
        assertEquals(RegStatus.INVALID, extract("4 Stat:INV").getRegStatus());
        assertTrue(extract("4 Stat:INV").getFlagSuccess());
        assertTrue(extract("5 Stat:XYZ").getFlagSuccess());
        assertEquals(RegStatus.NONE, extract("5 Stat:XYZ").getRegStatus());
        assertFalse(extract("9 Stat:OK Tipo:A End:0A V:7.09 Nome:\"open").getFlagSuccess());
        assertFalse(extract("300 Stat:OK").getFlagSuccess());
    }

    // ------------------------------------------------------------------ on a stand-in of its own

    @Test
    @Order(2)
    void readsEveryUsedRegisterAndOffersTheSwitchesElsewhere() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        fx(() -> Main.ctrlMain.actionBtnRead());     // a second read replaces rows, it does not add them
        quiet();
        List<String> devs = rows("listViewDev");
        // The stub lists 11 used registers, the last being 256, so the read goes past the free
        // registers before it.
        assertEquals(11, devs.size());
        assertTrue(devs.get(0).startsWith("1 Stat:OK Tipo:A End:0A1B01 V:7.09 Nome:\""));
        assertTrue(devs.get(10).startsWith("256 Stat:OK Tipo:Fio"));
        assertTrue(fx(() -> Main.ctrlMain.lblStatusBd.getText()).endsWith("11"));
        assertTrue(heard("BDX I") && heard("BDX 10"));
        assertEquals(3, rows("listViewAutom").size(), "plug, switch and IR cloner, once each");
        assertTrue(rows("listViewAutom").get(2).startsWith("7 Stat:OK Tipo:IR"));
        // the end of the list re-reads the keypad shortcuts, which now find the devices
        assertTrue(heard("PAR B11F0000"));
        // Plug entries also reach the alarm PGM and schedule combos, while comboBoxAutomDisp
        // leaves out register 7, the IR cloner.
        assertTrue(fx(() -> Main.ctrlAlarm.comboBoxPgm.getItems().contains(PLUG)
                && Main.ctrlAgenda.comboBoxAgendaPgm.getItems().contains(PLUG)));
        ComboBox<String> disp = field(Main.ctrlMain, "comboBoxAutomDisp");
        assertTrue(fx(() -> disp.getItems().contains(PLUG) && disp.getItems().stream().noneMatch(i -> i.startsWith("7 "))));
    }

    @Test
    @Order(3)
    void showsTheStatusOfTheClickedDevice() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        click("listViewDev", 2);
        press(Main.ctrlMain, "actionButtonDevStatUpdate");
        // RSSI 49 is the stub's value for register 2. Waiting for it means the status reply has
        // arrived before the other labels are checked.
        waitForFx(() -> "49".equals(Main.ctrlMain.labelDevRssi.getText()), 10000);
        assertTrue(heard("STAT 7 2"));
        // Formatted with the default locale like the label, so the decimal separator matches on
        // any machine.
        assertEquals(String.format("%.1f V", 2.4f), text("labelDevBat"));
        assertEquals("ok", text("labelDevTamper"));
        assertEquals(bundle.getString("normal"), text("labelDevSensor"));
        assertFalse(fx(() -> Main.ctrlMain.hBoxDevStat.isVisible()), "supervised: no warning");
    }

    @Test
    @Order(4)
    void writesTheEditedDeviceInOneLineAndRefusesABadName() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        click("listViewDev", 1);
        type(Main.ctrlMain, "editDevName", "Porta da sala 2");
        // Each ticked box adds its letter to the written line: P3 gives p:1-3---, the six zone
        // boxes give z:2TSIPO, and zs1 with zs8 give zs:1------8.
        tick("cbDevPart3", true);
        for (String box : List.of("cbDevZoneH24", "cbDevZoneTemp", "cbDevZoneSilenc", "cbDevZoneInibido", "cbDevZoneStay",
                "cbDevZonePortao", "cbDevZs1", "cbDevZs8"))
            tick(box, true);
        fx(() -> Main.ctrlMain.actionBtnWrite());
        quiet();
        assertTrue(heard("BD 1 Nome:\"Porta da sala 2\" p:1-3--- z:2TSIPO zs:1------8"));
        assertTrue(rows("listViewDev").get(0).startsWith(
                "1 Stat:OK Tipo:A End:0A1B01 V:7.09 Nome:\"Porta da sala 2\" p:1-3--- z:2TSIPO zs:1------8"));

        Label content = field(Main.ctrlAlertDialog, "lblContent");
        // An empty name, and one of 21 characters (one past the 20 allowed), must each raise the
        // alert with its message and send nothing.
        for (String[] bad : new String[][]{{"", "o_campo_nao_pode_ficar_vazio"},
                {"Nome com vinte e um c", "o_tamanho_maximo_para_este_campo_e_de_20_caracteres"}}) {
            click("listViewDev", 1);
            type(Main.ctrlMain, "editDevName", bad[0]);
            // runLater for the same reason as in confirm: the write opens a dialog the test must
            // then answer.
            Platform.runLater(() -> Main.ctrlMain.actionBtnWrite());
            waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
            assertEquals(bundle.getString(bad[1]), fx(content::getText));
            fx(() -> Main.ctrlAlertDialog.actionBtnOk());
        }
        quiet();
        // Neither rejected name may have reached the stub.
        assertFalse(heard("BD 1 Nome:\"\"") || stubLog().stream().anyMatch(l -> l.contains("vinte e um")));
    }

    @Test
    @Order(5)
    void lifeSignalSupervisionSensitivityAndActionAreEncoded() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        click("listViewDev", 3);                               // long-range PIR, firmware 8.00
        tick("checkBoxDevSinalVidaLr", false);                 // 0x80: life signal off
        tick("checkBoxDevPlrExtSup24h", true);                 // 0x08
        RadioButton five = field(Main.ctrlMain, "radioButtonDevPlrExt5");
        fx(() -> five.setSelected(true));
        fx(() -> Main.ctrlMain.actionBtnWrite());
        quiet();
        // cfg:8D is 0x80 for life signal off, plus 0x08 for 24 h supervision, plus 5 from the
        // selected radio button.
        assertTrue(heard("BD 3 Nome:\"Garagem LR\" p:-2---- z:------ zs:-------- cfg:8D"));
        // Clicking the register again refills the form from the list, showing the written values
        // were kept.
        click("listViewDev", 3);
        CheckBox lifeSignal = field(Main.ctrlMain, "checkBoxDevSinalVidaLr");
        assertFalse(fx(lifeSignal::isSelected));
        assertTrue(fx(five::isSelected));

        click("listViewDev", 5);                               // plug: default action
        RadioButton on = field(Main.ctrlMain, "radioButtonDevAutomOn");
        fx(() -> on.setSelected(true));
        fx(() -> Main.ctrlMain.actionBtnWrite());
        quiet();
        // Acao:1 comes from the On radio button; row index 4 holds register 5.
        assertTrue(heard("BD 5 Nome:\"Tomada abajur\" p:1----- z:------ Acao:1"));
        assertTrue(rows("listViewDev").get(4).endsWith("Acao:1"));
    }

    @Test
    @Order(6)
    void zoneFlagsFollowEachModelFamily() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        click("listViewDev", 1);                               // a magnetic sensor: every zone flag applies
        // The static model field of Comm and the private getStrZone are reached by reflection, so
        // each model family can be tried without reconnecting.
        Field model = Comm.class.getDeclaredField("model");
        model.setAccessible(true);
        Method zone = CtrlMain.class.getDeclaredMethod("getStrZone");
        zone.setAccessible(true);
        CheckBox gate = field(Main.ctrlMain, "cbDevZonePortao");
        Comm.Model connectedModel = Comm.getModel();
        // Each family is paired with the letters getStrZone must give when all six zone boxes are
        // ticked. Letters a model lacks are left out, so V1 stops at 2TSI and only V5 has O.
        Object[][] families = {{Comm.Model.SMARTALARM32_V1, "2TSI"}, {Comm.Model.SMARTALARM32_V3, "2TSIY"},
                {Comm.Model.SMARTALARM32_V4, "2TSIP"}, {Comm.Model.SMARTALARM32_V5, "2TSIPO"}};
        try {
            for (Object[] family : families) {
                // Runs inside fx because updateDevSelected and the boxes belong to the live scene;
                // the lambda returns null to give fx a value.
                fx(() -> {
                    model.set(null, family[0]);
                    Main.ctrlMain.updateDevSelected();
                    boolean hasGate = family[0] == Comm.Model.SMARTALARM32_V5;
                    // The gate box state is not checked on V1; from V3 on it is enabled only on
                    // V5.
                    if (family[0] != Comm.Model.SMARTALARM32_V1)
                        assertEquals(!hasGate, gate.isDisabled(), "gate box on " + family[0]);
                    for (String box : List.of("cbDevZoneH24", "cbDevZoneTemp", "cbDevZoneSilenc", "cbDevZoneInibido",
                            "cbDevZoneStay", "cbDevZonePortao"))
                        ((CheckBox) field(Main.ctrlMain, box)).setSelected(true);
                    assertEquals(family[1], zone.invoke(Main.ctrlMain).toString(), "z: on " + family[0]);
                    if (family[0] != Comm.Model.SMARTALARM32_V1) {
                        // Reading a line with every zone letter must set the gate flag only where
                        // the model has one.
                        DevZone read = Main.ctrlMain.extractDeviceData(
                                "1 Stat:OK Tipo:A End:1 V:7.09 Nome:\"x\" p:1----- z:2TSIPO zs:1------8 cfg:00 Acao:0").getDevZone();
                        assertEquals(new DevZone(true, true, true, true, true, hasGate), read, "read on " + family[0]);
                    }
                    return null;
                });
            }
        } finally {
            // Restores the connected model even after a failed assertion, so later tests see the
            // real family.
            fx(() -> {
                model.set(null, connectedModel);
                Main.ctrlMain.updateDevSelected();
                return null;
            });
        }
        // zs:1-3----8 sets the first, third and eighth flags only.
        assertEquals(new DevZs(true, false, true, false, false, false, false, true),
                extract("1 Stat:OK Tipo:A End:1 V:7.09 Nome:\"x\" p:1----- z:------ zs:1-3----8 cfg:00 Acao:0").getDevZs());
    }

    @Test
    @Order(7)
    void remoteEnrolmentStartsAndStopsAndTheLoggerIsAsked() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        fx(() -> Main.ctrlMain.buttonDevCadRemoto.fire());
        // Starting remote enrolment switches the button to the encerrar text and shows a countdown
        // of at most 60; stopping switches it back and hides the countdown.
        waitForFx(() -> bundle.getString("encerrar").equals(Main.ctrlMain.buttonDevCadRemoto.getText()), 10000);
        assertTrue(fx(() -> Main.ctrlMain.labelDevCadRemoto.isVisible()));
        int left = Integer.parseInt(fx(() -> Main.ctrlMain.labelDevCadRemoto.getText()));
        assertTrue(left > 0 && left <= 60);
        fx(() -> Main.ctrlMain.buttonDevCadRemoto.fire());
        waitForFx(() -> bundle.getString("iniciar").equals(Main.ctrlMain.buttonDevCadRemoto.getText()), 10000);
        assertFalse(fx(() -> Main.ctrlMain.labelDevCadRemoto.isVisible()));
        assertTrue(answered("CMD 8 60") && answered("CMD 8 0"));

        // Between them, the two logger buttons send CMD 17 and CMD 19.
        fx(() -> Main.ctrlMain.buttonDevLoggerTxList.fire());
        fx(() -> Main.ctrlMain.buttonDevLoggerTxStat.fire());
        quiet();
        assertTrue(heard("CMD 17") && heard("CMD 19"));
    }

    @Test
    @Order(8)
    void advancedConfigurationIsReadAndWrittenPerDevice() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        click("listViewDev", 5);
        CtrlCfgAdvanced adv = Main.ctrlCfgAdvanced;
        Button open = field(Main.ctrlMain, "btnDevCfgAdvanced");
        try {
            fx(open::fire);                                   // hands the dialog the device and opens it
            // Without a window manager (Xvfb) the dialog loses the focus it opened with and closes
            // itself, as it does on any focus loss; its Read and Write buttons work on all the same.
            quiet();
            fx(() -> adv.actionButtonRead());
            // The status label ends with the device name once the read finishes; quiet then waits
            // for any trailing traffic.
            waitForFx(() -> adv.labelStatus.getText().endsWith("\"Tomada abajur\""), 20000);
            quiet();

            // Sets every box to a known state, then fires the others so their listeners clear the
            // conflicting boxes as a user's clicks would.
            fx(() -> {
                for (CheckBox b : List.of(adv.checkBoxArmarDesligar, adv.checkBoxDesarmarPulso, adv.checkBoxDesarmarLigar,
                        adv.checkBoxDesarmarDesligar, adv.checkBoxDispararLigar, adv.checkBoxDispararDesligar,
                        adv.checkBoxDispararLastState))
                    b.setSelected(false);
                adv.checkBoxArmarPulso.setSelected(true);
                adv.checkBoxArmarLigar.setSelected(true);
                adv.checkBoxRepetidorRf.setSelected(false);
                adv.checkBoxArmarDesligar.fire();             // and Armar ligar goes off
                adv.checkBoxDesarmarDesligar.fire();          // the ninth bit
                adv.checkBoxDispararDesligar.fire();
                adv.checkBoxDispararLastState.fire();         // and Disparar desligar goes off
                adv.textFieldTempoPulso.setText("250");
                adv.radioButtonMilissegundos.setSelected(true);
                adv.actionButtonWrite();
            });
            waitForFx(() -> adv.labelStatus.getText().endsWith("\"Tomada abajur\""), 20000);
            quiet();
            // Three writes for register 5: CMD 15 5 33, 35 and 23. The last carries 60250, the 250
            // typed with milliseconds chosen, the same value the automation label shows as (250
            // ms).
            assertTrue(heard("CMD 15 5 33 0") && heard("CMD 15 5 35 337") && heard("CMD 15 5 23 60250"));

            fx(() -> adv.actionButtonRead());
            waitForFx(() -> adv.labelStatus.getText().endsWith("\"Tomada abajur\""), 20000);
            quiet();
            // The read-back shows the exclusions held: Armar ligar and Disparar desligar are off
            // after their counterparts were fired.
            assertTrue(fx(() -> !adv.checkBoxRepetidorRf.isSelected() && adv.checkBoxArmarPulso.isSelected()
                    && !adv.checkBoxArmarLigar.isSelected() && adv.checkBoxArmarDesligar.isSelected()
                    && adv.checkBoxDesarmarDesligar.isSelected() && adv.checkBoxDispararLastState.isSelected()
                    && !adv.checkBoxDispararDesligar.isSelected() && !adv.checkBoxDesarmarPulso.isSelected()));
            assertEquals("250", fx(() -> adv.textFieldTempoPulso.getText()));
            assertTrue(fx(() -> adv.radioButtonMilissegundos.isSelected()));
        } finally {
            // Closes the stage even on failure; the next test still uses this controller's fields.
            fx(() -> Main.stageCfgAdvanced.close());
        }
    }

    @Test
    @Order(9)
    void pulseTimesOutsideTheirBoundsAreNotSent() throws Exception {
        CtrlCfgAdvanced adv = Main.ctrlCfgAdvanced;
        // Pairs of pulse text and whether Write must be disabled: 1 and 64800 are the accepted
        // ends, while 0, 64801 and a non-number are refused.
        for (String[] t : new String[][]{{"0", "true"}, {"1", "false"}, {"64800", "false"}, {"64801", "true"}, {"2s", "true"}}) {
            fx(() -> adv.textFieldTempoPulso.setText(t[0]));
            assertEquals(Boolean.parseBoolean(t[1]), fx(() -> adv.buttonWrite.isDisabled()), "pulse time " + t[0]);
        }

        read(TabPaneIdx.AUTOM, OWN);
        click("listViewAutom", 6);
        // Expected label for each value: singular for 1, plural for 64, milliseconds for 60250 and
        // empty when out of range.
        String[][] label = {{"1", bundle.getString("segundo")}, {"64", bundle.getString("segundos")},
                {"60250", "(250 ms)"}, {"64801", ""}};
        for (String[] t : label) {
            type(Main.ctrlMain, "editAutomTempoPulso", t[0]);
            // press calls the private label updater directly once the text is set.
            press(Main.ctrlMain, "updateLblAutomTempoPulso");
            assertEquals(t[1], text("lblAutomTempoPulso"), "label for " + t[0]);
            fx(() -> Main.ctrlMain.actionBtnAutomPulso());
        }
        quiet();
        // Only the in-range values 1 and 60250 go out for register 6; 64801 must not.
        assertTrue(heard("CMD 3 6 100 1") && heard("CMD 3 6 100 60250"));
        assertFalse(heard("CMD 3 6 100 64801"));
    }

    @Test
    @Order(10)
    void automationSwitchesTheSelectedDeviceAndShowsThatDevicesStatus() throws Exception {
        read(TabPaneIdx.AUTOM, OWN);
        // Register 5 is the plug. Its status shows ligado after On and desligado after Toggle,
        // with its own RSSI 40 rather than the earlier device's.
        click("listViewAutom", 5);
        fx(() -> Main.ctrlMain.actionBtnAutomOn());
        press(Main.ctrlMain, "actionButtonDevStatUpdate");
        waitForFx(() -> bundle.getString("ligado").equals(Main.ctrlMain.labelDevSensor.getText()), 10000);
        assertEquals("40", text("labelDevRssi"), "the plug's own RSSI");
        fx(() -> Main.ctrlMain.actionBtnAutomToggle());
        press(Main.ctrlMain, "actionButtonDevStatUpdate");
        waitForFx(() -> bundle.getString("desligado").equals(Main.ctrlMain.labelDevSensor.getText()), 10000);

        fx(() -> Main.ctrlMain.actionBtnAutomOff());
        fx(() -> Main.ctrlMain.actionBtnAutomPulsoPadrao());
        type(Main.ctrlMain, "editAutomTempoPulso", "3");
        fx(() -> Main.ctrlMain.actionBtnAutomPulso());
        fx(() -> Main.ctrlMain.actionBtnAutomAcaoPadrao());
        quiet();
        // Each of the six commands sent must appear among the stub's replies.
        for (String reply : List.of("CMD 3 5 100", "CMD 3 5 102", "CMD 3 5 0", "CMD 3 5 101", "CMD 3 5 100 3", "CMD 29 5 OK"))
            assertTrue(answered(reply), reply);
    }

    @Test
    @Order(11)
    void irClonerAndTheDevicesSwitchedOnAlarmAndOnArming() throws Exception {
        read(TabPaneIdx.AUTOM, OWN);
        click("listViewAutom", 7);
        Button slot3 = field(Main.ctrlMain, "btnAutomIr3");
        // Slot 3 is captured, transmitted and erased in turn. Refreshing after the transmit and at
        // the end asks for the slot state, which the stub answers with CMD 12 OK 3 and CMD 12 OK
        // 2.
        for (String mode : List.of("rbAutomIrCapturar", "rbAutomIrTransmitir", "rbAutomIrApagar")) {
            RadioButton rb = field(Main.ctrlMain, mode);
            fx(() -> { rb.setSelected(true); slot3.fire(); });
            quiet();
            if (mode.equals("rbAutomIrTransmitir")) {
                press(Main.ctrlMain, "actionBtnAutomIrRefresh");
                quiet();
            }
        }
        press(Main.ctrlMain, "actionBtnAutomIrRefresh");
        quiet();
        for (String reply : List.of("CMD 10 7 3 OK", "CMD 9 7 3 OK", "CMD 12 OK 3", "CMD 11 7 3 OK", "CMD 12 OK 2"))
            assertTrue(answered(reply), reply);

        ComboBox<String> disp = field(Main.ctrlMain, "comboBoxAutomDisp");
        ComboBox<String> arme = field(Main.ctrlMain, "comboBoxAutomArme");
        fx(() -> disp.getSelectionModel().select(PLUG));
        fx(() -> arme.getSelectionModel().select("6 - Int - Luz jardim"));
        fx(() -> Main.ctrlMain.actionBtnAutomDispWrite());
        fx(() -> Main.ctrlMain.actionBtnAutomArmeWrite());
        quiet();
        // The alarm and arming choices are written as PAR B1010000 and PAR B1020000 with the
        // register number; a fresh read selects them again.
        assertTrue(answered("PAR B1010000 5") && answered("PAR B1020000 6"));
        fx(() -> Main.ctrlMain.actionBtnRead());
        quiet();
        assertEquals(PLUG, fx(() -> disp.getSelectionModel().getSelectedItem()));
        assertEquals("6 - Int - Luz jardim", fx(() -> arme.getSelectionModel().getSelectedItem()));
    }

    @Test
    @Order(12)
    void reactivationGoesToTheSelectedRegisterPastAGapInTheList() throws Exception {
        // Connects first, so a raw BD command can mark register 256 deactivated at the central
        // before the list is read.
        useStub(OWN);
        connected();
        fx(() -> Comm.cmd(Comm.Action.TX, "BD 256 Stat:DES", Comm.timeout()));   // deactivated at the central
        quiet();
        read(TabPaneIdx.DEV, OWN);
        click("listViewDev", 256);                             // row 11: registers 11..255 are free
        Button reactivate = field(Main.ctrlMain, "btnDevDeactivate");
        assertEquals(bundle.getString("reativar"), fx(reactivate::getText));
        // Confirming must address register 256 by its number, not by its row.
        confirm("btnDevDeactivate", true);
        assertTrue(heard("BD 256 Stat:OK"));
        assertTrue(rows("listViewDev").get(10).startsWith("256 Stat:OK Tipo:Fio"));
    }

    // ------------------------------------------------------------------ older firmware

    @Test
    @Order(13)
    void deactivatesReactivatesAndDeletesOnlyAfterConfirmation() throws Exception {
        read(TabPaneIdx.DEV, OLD);
        assertEquals(10, rows("listViewDev").size(), "BD n chain up to the first free register");
        click("listViewDev", 2);
        press(Main.ctrlMain, "actionButtonDevStatUpdate");
        Button deactivate = field(Main.ctrlMain, "btnDevDeactivate");
        assertEquals(bundle.getString("desativar"), fx(deactivate::getText));
        // Cancel must send nothing. OK deactivates, and the row, the type label and the button
        // text all switch to the deactivated state.
        confirm("btnDevDeactivate", false);
        assertFalse(heard("BD 2 Stat:DES"));
        confirm("btnDevDeactivate", true);
        assertTrue(rows("listViewDev").get(1).startsWith("2 Stat:DES Tipo:P"));
        click("listViewDev", 2);
        assertTrue(text("lblDevType").endsWith(bundle.getString("desativado")));
        assertEquals(bundle.getString("reativar"), fx(deactivate::getText));
        confirm("btnDevDeactivate", true);
        assertTrue(rows("listViewDev").get(1).startsWith("2 Stat:OK Tipo:P"));

        click("listViewDev", 3);
        // Deletion leaves a bare "3 Stat:DEL" row in place, and a fresh read still lists all 10
        // rows.
        confirm("btnDevDelete", true);
        assertEquals("3 Stat:DEL", rows("listViewDev").get(2));
        fx(() -> Main.ctrlMain.actionBtnRead());
        quiet();
        List<String> devs = rows("listViewDev");
        assertEquals(10, devs.size(), "the deleted register does not end the list");
        assertEquals("3 Stat:DEL", devs.get(2));
        click("listViewDev", 3);
        assertEquals(bundle.getString("dispositivo_excluido"), text("lblDevType"));
        assertTrue(heard("BD 2 Stat:DES") && heard("BD 2 Stat:OK") && heard("BD 3 Stat:DEL") && heard("STAT 6 2"));
    }

    @Test
    @Order(14)
    void olderModelsSwitchWithPar3AndKeepTheTriggeredDevicesInPar75And76() throws Exception {
        read(TabPaneIdx.AUTOM, OLD);
        // Older firmware reads PAR 75 and PAR 76. Switching On goes out as PAR 3, and the alarm
        // choice as PAR 75 with the register.
        assertTrue(heard("PAR 75") && heard("PAR 76"));
        click("listViewAutom", 5);
        fx(() -> Main.ctrlMain.actionBtnAutomOn());
        ComboBox<String> disp = field(Main.ctrlMain, "comboBoxAutomDisp");
        fx(() -> disp.getSelectionModel().select(PLUG));
        fx(() -> Main.ctrlMain.actionBtnAutomDispWrite());
        quiet();
        assertTrue(answered("PAR 3 5 100") && answered("PAR 75 5"));
    }

    // ------------------------------------------------------------------ text on both links

    /** Renames the register as typed, writes it, reads the list again and returns the register's line. */
    private static String renameAndReadBack(int register, String name) throws Exception {
        // Indexes rows by register - 1, so registers 1 to n must be listed in order, as they are
        // for the low registers used here.
        click("listViewDev", register);
        type(Main.ctrlMain, "editDevName", name);
        fx(() -> Main.ctrlMain.actionBtnWrite());
        quiet();
        fx(() -> Main.ctrlMain.actionBtnRead());
        quiet();
        return rows("listViewDev").get(register - 1);
    }

    @Test
    @Order(15)
    void accentedNamesAreWrittenAndReadBackUnchangedOverBothLinks() throws Exception {
        read(TabPaneIdx.DEV, OWN);
        // Over UDP, an accented name must come back unchanged after a write and a full read.
        assertTrue(renameAndReadBack(3, "Salão Açaí").contains(" Nome:\"Salão Açaí\" "));

        disconnect();
        // The same stub is then reached through the monitoring server: the name written over UDP
        // is read over TCP, and another name is written and read back over TCP.
        connectRemote("D8-80-39-00-00-01", "0001");
        waitForFx(() -> Comm.isConnected() && !Main.ctrlMain.lblStatusBd.getText().isEmpty(), 20000);
        quiet();                                   // the connection reads the shown tab first
        fx(() -> Main.ctrlMain.actionBtnRead());
        quiet();
        assertTrue(rows("listViewDev").get(2).contains(" Nome:\"Salão Açaí\" "));
        assertTrue(renameAndReadBack(1, "Portão").contains(" Nome:\"Portão\" "));
        disconnect();
    }

    @Test
    @Order(16)
    void advancedReadWithoutAFinalReplyEndsInTheErrorWithTheButtonsBack() throws Exception {
        // With --busy-polls 1000 the advanced read never gets a final reply. The dialog must show
        // the no-reply failure and enable Read and Write again.
        read(TabPaneIdx.DEV, "--name", "Devices", "--busy-polls", "1000");
        click("listViewDev", 5);
        CtrlCfgAdvanced adv = Main.ctrlCfgAdvanced;
        Button open = field(Main.ctrlMain, "btnDevCfgAdvanced");
        try {
            fx(open::fire);
            quiet();
            fx(() -> adv.actionButtonRead());
            waitForFx(() -> adv.labelStatus.getText().equals(bundle.getString("falha_sem_resposta_do_dispositivo"))
                    && !adv.buttonRead.isDisabled() && !adv.buttonWrite.isDisabled(), 20000);
        } finally {
            fx(() -> Main.stageCfgAdvanced.close());
        }
    }
}
