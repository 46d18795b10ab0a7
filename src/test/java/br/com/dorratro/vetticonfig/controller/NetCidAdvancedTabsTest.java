/*
 * Drives the Network, CID and Advanced tabs of the shared CtrlMain against the stub server. A test
 * fills fields on the FX thread, then writeAndReadBack presses Write, collects the RX frames
 * logged since a mark, and presses Read. The assertions then check both the frames sent and the
 * values reloaded into the view. settle waits until no task runs and then runs an empty FX task,
 * so the values that were read are in place before any check. Tests that change values other tests
 * rely on use a stub of their own. The @AfterEach method restarts the shared stub and returns to
 * the Status tab, so every test starts from the same state.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** Network, CID (monitoring) and Advanced tabs: write through the tab, read back into a cleared view. */
class NetCidAdvancedTabsTest {
    /**
     * The main controller, shared by every test in this class.
     */
    private static CtrlMain m;
    private static ResourceBundle bundle;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        m = Main.ctrlMain;
        // The private bundle is used to build the texts the view is expected to show.
        bundle = field(m, "resourceBundle");
    }

    @AfterEach
    void sharedStandInAndStatusTab() throws Exception {
        // Restarting the shared stub after each test undoes whatever a test wrote to it or changed
        // about it.
        useStub();
        fx(() -> m.tabPaneMain.getSelectionModel().select(0));
        settle();
    }

    private static void settle() throws Exception {
        waitFor(TestApp::idle, 20000);
        fx(() -> null);   // the fields are set in tasks queued before this one
    }

    /** Opens the tab, which reads it (or presses Read when it is open already). */
    private static void openTab(TabPaneIdx tab) throws Exception {
        fx(() -> {
            // Selecting a tab that is already selected fires no change, so Read is pressed instead
            // to make the tab load again.
            if (m.tabPaneMain.getSelectionModel().getSelectedIndex() == tab.ordinal()) m.actionBtnRead();
            else m.tabPaneMain.getSelectionModel().select(tab.ordinal());
        });
        settle();
    }

    /** Shift+Ctrl+click on the header. */
    private static void showAdvancedTab() throws Exception {
        // Arguments after the click count: shift and control pressed, alt and meta not, primary
        // button down.
        MouseEvent click = new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                true, true, false, false, true, false, false, false, false, false, null);
        fx(() -> m.gridPaneHeaderMiddleClick(click));
    }

    /** The frames the stand-in received since the mark. */
    private static String received(int mark) throws Exception {
        // mark is the stub log's line count taken earlier, so only lines added since then are
        // kept.
        List<String> log = stubLog();
        return log.subList(mark, log.size()).stream().filter(l -> l.contains(" RX ")).collect(Collectors.joining("\n"));
    }

    /** Presses Write, then Read (which clears the view first); returns what Write sent. */
    private static String writeAndReadBack() throws Exception {
        // The mark is taken before Write, so the frames that Read causes are not counted.
        int mark = stubLog().size();
        press(m, "actionBtnWrite");
        settle();
        String sent = received(mark);
        press(m, "actionBtnRead");
        settle();
        return sent;
    }

    /** Runs a handler that asks for a confirmation in the alert dialog and answers OK. */
    private static void confirm(Runnable handler) throws Exception {
        // Posted without waiting, so this thread stays free to answer the confirmation dialog.
        Platform.runLater(handler);
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
        press(Main.ctrlAlertDialog, "actionBtnOk");
        settle();
    }

    /**
     * Connects to a stand-in of the test's own: the station Wi-Fi and the account written here would
     * change what the shared one reports to other tests (its STAT link, its new events' account).
     * After the test, useStub() starts the shared one anew.
     */
    private static void connectedToOwnStandIn() throws Exception {
        // Restarts the stub under another name, then returns to the Status tab before connecting.
        useStub("--name", "Own Stand-in");
        fx(() -> m.tabPaneMain.getSelectionModel().select(0));
        connected();
    }

    @Test
    void networkTabWritesEveryValueAndReadsItBack() throws Exception {
        connectedToOwnStandIn();
        openTab(TabPaneIdx.NET);
        fx(() -> {
            m.cbIpStaticPar.setSelected(true);
            m.editIpAddrPar.setText("10.20.30.40");
            m.editIpMaskPar.setText("255.255.0.0");
            m.editIpGatewayPar.setText("10.20.0.1");
            m.editIpDnsPar.setText("10.20.0.2");
            m.radioButtonCellNetwork2G.setSelected(true);
            m.cbGprsStaticPar.setSelected(true);
            m.editGprsLoginPar.setText("gprsuser");
            m.editGprsPswPar.setText("gprspass");
            m.editGprsApnPar.setText("apn.test");
            m.editWifiStSsid.setText("Casa");
            m.editWifiStPsw.setText("senha-wifi");
            m.editWifiApSsid.setText("Central-AP");
            // The surrounding spaces are there to check that the password is trimmed before it is
            // sent and when it is shown again.
            m.editWifiApPsw.setText("  ap-senha-1 ");
            m.editWifiApChannel.setText("11");
            m.rbWifiApEncryptWpaWpa2.setSelected(true);
            m.cbWifiApSsidVisible.setSelected(true);
        });
        String sent = writeAndReadBack();
        // The message carries every frame sent, so a failure shows what actually went out.
        assertTrue(sent.contains("PAR E10A0000 \"ap-senha-1\"]"), "the AP password goes out trimmed\n" + sent);
        // The checkbox is sent inverted: ticked goes out as 0.
        assertTrue(sent.contains("PAR 91110000 0]"), "a visible SSID is sent as 0\n" + sent);

        assertEquals(List.of(true, "10.20.30.40", "255.255.0.0", "10.20.0.1", "10.20.0.2", true, true,
                        "gprsuser", "gprspass", "apn.test", "Casa", "senha-wifi", "Central-AP", "ap-senha-1", "11", true, true),
                fx(() -> List.of(m.cbIpStaticPar.isSelected(), m.editIpAddrPar.getText(), m.editIpMaskPar.getText(),
                        m.editIpGatewayPar.getText(), m.editIpDnsPar.getText(), m.radioButtonCellNetwork2G.isSelected(),
                        m.cbGprsStaticPar.isSelected(), m.editGprsLoginPar.getText(), m.editGprsPswPar.getText(),
                        m.editGprsApnPar.getText(), m.editWifiStSsid.getText(), m.editWifiStPsw.getText(),
                        m.editWifiApSsid.getText(), m.editWifiApPsw.getText(), m.editWifiApChannel.getText(),
                        m.rbWifiApEncryptWpaWpa2.isSelected(), m.cbWifiApSsidVisible.isSelected())));
        // the read-only values the central holds now
        assertEquals(List.of(true, "10.20.30.40", "255.255.0.0", "10.20.0.1", "10.20.0.2", "gprsuser", "gprspass", "apn.test",
                        "127.0.0.1", "D8:80:39:00:00:01", "192.168.4.1", "D8:80:39:00:00:02", "4G",
                        bundle.getString("net.modem_model") + "  BG96", bundle.getString("net.modem_imei") + "  861234050012345",
                        bundle.getString("net.modem_iccid") + "  89550100000000000001"),
                fx(() -> List.of(m.cbIpStaticVar.isSelected(), m.editIpAddrVar.getText(), m.editIpMaskVar.getText(),
                        m.editIpGatewayVar.getText(), m.editIpDnsVar.getText(), m.editGprsLoginVar.getText(),
                        m.editGprsPswVar.getText(), m.editGprsApnVar.getText(), m.textFieldWifiStIp.getText(),
                        m.textFieldWifiStMac.getText(), m.textFieldWifiApIp.getText(), m.textFieldWifiApMac.getText(),
                        m.radioButtonCellNetwork3G4G.getText(), m.labelGprsModemModel.getText(),
                        m.labelGprsModemImei.getText(), m.labelGprsModemIccid.getText())));
    }

    @Test
    void accessPointPasswordUnderEightCharactersIsRefusedBeforeAnythingIsSent() throws Exception {
        connected();
        openTab(TabPaneIdx.NET);
        // Trimmed, this leaves seven characters, one short of the minimum, so Write stops at the
        // alert.
        fx(() -> m.editWifiApPsw.setText(" 1234567 "));
        int mark = stubLog().size();
        // Posted without waiting, because the alert must be answered from this thread.
        Platform.runLater(m::actionBtnWrite);
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 10000);
        Label header = field(Main.ctrlAlertDialog, "lblHeader");
        assertEquals(bundle.getString("erro_no_campo_access_point_senha"), fx(() -> header.getText()));
        press(Main.ctrlAlertDialog, "actionBtnOk");
        settle();
        // No PAR frame at all reached the stub, so the check happens before anything is sent.
        assertFalse(received(mark).contains(" PAR "), received(mark));
    }

    @Test
    void cidTabWritesEveryValueAndReadsItBack() throws Exception {
        connectedToOwnStandIn();
        openTab(TabPaneIdx.CID);
        fx(() -> {
            m.editCidServer1.setText("mon1.example");
            m.editCidPort1.setText("9101");
            m.editCidServer2.setText("mon2.example");
            m.editCidPort2.setText("9102");
            m.editCidAccount.setText("1A2B");
            m.editCidInterval.setText("45");
            m.editCidTel1.setText("1133334444");
            m.editCidTel2.setText("21988887777");
            m.checkBoxCidForcedDtmfDial.setSelected(true);
            m.checkBoxCidEventoOnOffPgm.setSelected(true);
            m.checkBoxCidEventoSupervisaoPgm.setSelected(true);
            m.checkBoxCidReset.setSelected(true);
            m.textFieldCidResetTime.setText("10:30");
            m.rbCidPriCon4.setSelected(true);
            m.textFieldCidHeartbeatEthernet.setText("30");
            m.textFieldCidHeartbeatGprs.setText("60");
            m.textFieldCidHeartbeatWifi.setText("90");
        });
        String sent = writeAndReadBack();
        // "1A2B" read as hex is 1·4096 + 10·256 + 2·16 + 11 = 6699.
        assertTrue(sent.contains("PAR B1060000 6699]"), "the account typed in hex goes out in decimal\n" + sent);
        assertTrue(sent.contains("PAR 911A0000 0]"), "a ticked PGM on/off box is sent as 0\n" + sent);
        // The enable bit 0x8000, the hour 10 shifted 8, and the minute 30 give 35358.
        assertTrue(sent.contains("PAR B1180000 " + (0x8000 | 10 << 8 | 30) + "]"), "enable bit, hour, minute\n" + sent);

        assertEquals(List.of("mon1.example", "9101", "mon2.example", "9102", "1A2B", "45", "1133334444", "21988887777",
                        true, true, true, true, "10:30", true, "30", "60", "90"),
                fx(() -> List.of(m.editCidServer1.getText(), m.editCidPort1.getText(), m.editCidServer2.getText(),
                        m.editCidPort2.getText(), m.editCidAccount.getText(), m.editCidInterval.getText(),
                        m.editCidTel1.getText(), m.editCidTel2.getText(), m.checkBoxCidForcedDtmfDial.isSelected(),
                        m.checkBoxCidEventoOnOffPgm.isSelected(), m.checkBoxCidEventoSupervisaoPgm.isSelected(),
                        m.checkBoxCidReset.isSelected(), m.textFieldCidResetTime.getText(), m.rbCidPriCon4.isSelected(),
                        m.textFieldCidHeartbeatEthernet.getText(), m.textFieldCidHeartbeatGprs.getText(),
                        m.textFieldCidHeartbeatWifi.getText())));
    }

    @Test
    void cidRefusesANonNumericAccountOrIntervalAndAnInvalidResetTimeFallsBackTo0333() throws Exception {
        connectedToOwnStandIn();
        openTab(TabPaneIdx.CID);
        // One pair has an account that is not hex, the other an interval that is not a number.
        // Each must block the whole write.
        for (String[] bad : new String[][]{{"12G4", "60"}, {"1234", "6x"}}) {
            fx(() -> {
                m.editCidAccount.setText(bad[0]);
                m.editCidInterval.setText(bad[1]);
            });
            int mark = stubLog().size();
            press(m, "actionBtnWrite");
            settle();
            assertFalse(received(mark).contains(" PAR "), String.join("/", bad) + "\n" + received(mark));
        }
        fx(() -> {
            m.editCidAccount.setText("00FF");
            m.editCidInterval.setText("60");
            m.checkBoxCidReset.setSelected(false);
            // An hour of 25 and a minute of 70 are invalid, and the reset box is cleared.
            m.textFieldCidResetTime.setText("25:70");
        });
        String sent = writeAndReadBack();
        // With the box cleared there is no enable bit. The fallback time gives 3<<8 | 33 = 801.
        assertTrue(sent.contains("PAR B1180000 " + (3 << 8 | 33) + "]"), sent);
        assertEquals(List.of("00FF", false, "03:33"), fx(() -> List.of(m.editCidAccount.getText(),
                m.checkBoxCidReset.isSelected(), m.textFieldCidResetTime.getText())));
    }

    @Test
    void oldModelsKeepPhoneNumbersPriorityAndProtocolUnderDecimalCodes() throws Exception {
        // This version makes the stub report the older model, which the assertion below checks.
        useStub("--version", "2.10");
        fx(() -> m.tabPaneMain.getSelectionModel().select(0));
        connected();
        assertEquals(Comm.Model.SMARTALARM32_V2, Comm.getModel());
        openTab(TabPaneIdx.CID);
        fx(() -> {
            m.editCidServer1.setText("old.example");
            m.editCidPort1.setText("9201");
            m.editCidAccount.setText("0ABC");
            m.editCidInterval.setText("30");
            m.editCidTel1.setText("1140041234");
            m.editCidTel2.setText("1150051234");
            m.rbCidPriCon6.setSelected(true);
            m.radioButtonCidProtoGen.setSelected(true);
        });
        String sent = writeAndReadBack();
        // The account 0ABC goes out as decimal 2748 (10·256 + 11·16 + 12). Phone, priority and
        // protocol go out under short decimal codes.
        assertTrue(sent.contains("PAR 21 \"1140041234\"]") && sent.contains("PAR 113 2748]")
                && sent.contains("PAR 66 6]") && sent.contains("PAR 114 1]"), sent);
        assertEquals(List.of("old.example", "9201", "0ABC", "30", "1140041234", "1150051234", true, true),
                fx(() -> List.of(m.editCidServer1.getText(), m.editCidPort1.getText(), m.editCidAccount.getText(),
                        m.editCidInterval.getText(), m.editCidTel1.getText(), m.editCidTel2.getText(),
                        m.rbCidPriCon6.isSelected(), m.radioButtonCidProtoGen.isSelected())));
    }

    @Test
    void advancedTabShownByShiftCtrlClickWritesEveryValueAndReadsItBack() throws Exception {
        connected();
        // The header is clicked twice to show that the tab is added only once.
        showAdvancedTab();
        showAdvancedTab();
        assertEquals(1, fx(() -> Collections.frequency(m.tabPaneMain.getTabs(), m.tabAdvanced)), "added once");
        openTab(TabPaneIdx.ADVANCED);
        fx(() -> {
            m.checkBoxAdvBetaTest.setSelected(true);
            m.checkBoxAdvAutoUpdate.setSelected(true);
            m.checkBoxAdvPreservarSenha.setSelected(true);
            m.checkBoxAdvAppConnectionAllowed.setSelected(true);
            m.textFieldAdvEmpresa.setText("Empresa Teste");
            m.radioButtonAdvLoggerRemote.setSelected(true);
            m.textFieldAdvLoggerUrl.setText("logger.example");
            m.textFieldAdvLoggerPortEthernet.setText("7001");
            m.textFieldAdvLoggerPortWifi.setText("7002");
            m.textFieldAdvLoggerPortGprs.setText("7003");
            m.textFieldAdvLoggerMaxDays.setText("15");
            m.textFieldAdvEthernetDebugPort.setText("6001");
            m.textFieldAdvWifiDebugPort.setText("6002");
            m.textFieldAdvMnsEthernetIp.setText("10.1.2.3");
            m.textFieldAdvMnsEthernetPort.setText("8001");
            m.textFieldAdvMnsWifiIp.setText("10.1.2.4");
            m.textFieldAdvMnsWifiPort.setText("8002");
            m.rbAdvSnifferPlusCid.setSelected(true);
            m.textFieldAdvLowDutyCycleTimeOn.setText("50");
            m.textFieldAdvLowDutyCycleTimeOff.setText("300");
            m.comboBoxAdvSirenFreq1.getSelectionModel().select(3);
            m.comboBoxAdvSirenTime1.getSelectionModel().select(4);
            m.radioButtonAdvSirenRamp1.setSelected(true);
            m.comboBoxAdvSirenFreq2.getSelectionModel().select(7);
            m.comboBoxAdvSirenTime2.getSelectionModel().select(2);
            m.radioButtonAdvSirenEdge2.setSelected(true);
        });
        String sent = writeAndReadBack();
        // Tone 1 frequency 3 sits in the low bits, its time 4 is shifted 6, the ramp sets bit 11,
        // tone 2 frequency 7 is shifted 12 and its time 2 is shifted 18. The edge choice for tone
        // 2 adds no bit, so the total is 555267.
        assertTrue(sent.contains("PAR C1020000 " + (3 | 4 << 6 | 1 << 11 | 7 << 12 | 2 << 18) + "]"), "siren tones\n" + sent);
        assertTrue(sent.contains("PAR 91100000 0]") && sent.contains("PAR 91250000 0]"),
                "ticked auto-update and app connection are sent as 0\n" + sent);
        // With the remote logger chosen, CMD 18 goes out with 1. Switching to local below sends 0.
        assertTrue(sent.contains("PAR A12D0000 30]") && sent.contains("CMD 18 1]"), sent);

        assertEquals(List.of(true, true, true, true, "Empresa Teste", true, "logger.example", "7001", "7002", "7003", "15",
                        "6001", "6002", "10.1.2.3", "8001", "10.1.2.4", "8002", true, "50", "300", 3, 4, true, 7, 2, true),
                fx(() -> List.of(m.checkBoxAdvBetaTest.isSelected(), m.checkBoxAdvAutoUpdate.isSelected(),
                        m.checkBoxAdvPreservarSenha.isSelected(), m.checkBoxAdvAppConnectionAllowed.isSelected(),
                        m.textFieldAdvEmpresa.getText(), m.radioButtonAdvLoggerRemote.isSelected(),
                        m.textFieldAdvLoggerUrl.getText(), m.textFieldAdvLoggerPortEthernet.getText(),
                        m.textFieldAdvLoggerPortWifi.getText(), m.textFieldAdvLoggerPortGprs.getText(),
                        m.textFieldAdvLoggerMaxDays.getText(), m.textFieldAdvEthernetDebugPort.getText(),
                        m.textFieldAdvWifiDebugPort.getText(), m.textFieldAdvMnsEthernetIp.getText(),
                        m.textFieldAdvMnsEthernetPort.getText(), m.textFieldAdvMnsWifiIp.getText(),
                        m.textFieldAdvMnsWifiPort.getText(), m.rbAdvSnifferPlusCid.isSelected(),
                        m.textFieldAdvLowDutyCycleTimeOn.getText(), m.textFieldAdvLowDutyCycleTimeOff.getText(),
                        m.comboBoxAdvSirenFreq1.getSelectionModel().getSelectedIndex(),
                        m.comboBoxAdvSirenTime1.getSelectionModel().getSelectedIndex(), m.radioButtonAdvSirenRamp1.isSelected(),
                        m.comboBoxAdvSirenFreq2.getSelectionModel().getSelectedIndex(),
                        m.comboBoxAdvSirenTime2.getSelectionModel().getSelectedIndex(), m.radioButtonAdvSirenEdge2.isSelected())));
        // The timestamp label begins with the bundle's "valido_ate" text once the remote logger is
        // active.
        assertTrue(fx(() -> m.labelAdvLoggerTimestamp.getText()).startsWith(bundle.getString("valido_ate")),
                "the remote logger shows until when it is valid");

        fx(() -> m.radioButtonAdvLoggerLocal.setSelected(true));
        assertTrue(writeAndReadBack().contains("CMD 18 0]"));
        // With the local logger the timestamp label is cleared.
        assertEquals(List.of(true, ""), fx(() -> List.of(m.radioButtonAdvLoggerLocal.isSelected(), m.labelAdvLoggerTimestamp.getText())));
    }

    @Test
    void advancedWriteLeavesOutHiddenIpv6EmptyPortsAndAnOutOfRangeDutyCycle() throws Exception {
        connected();
        showAdvancedTab();
        openTab(TabPaneIdx.ADVANCED);
        fx(() -> {
            // An empty port, a port that is not a number, and an on-time of 256 must each leave
            // their parameter out without stopping the rest of the write.
            m.textFieldAdvMnsEthernetPort.clear();
            m.textFieldAdvMnsWifiPort.setText("porta");
            m.textFieldAdvLowDutyCycleTimeOn.setText("256");
        });
        String sent = writeAndReadBack();
        for (String left : List.of("PAR 91220000", "PAR B1150000", "PAR B1160000", "PAR A12C0000", "PAR A12D0000"))
            assertFalse(sent.contains(left), left + "\n" + sent);
        // Other Advanced parameters are still sent, so the skipped values did not abort the write.
        assertTrue(sent.contains("PAR F1060000"), sent);
    }

    @Test
    void gsmIpv6IsWrittenWhereShownAndItsAddressIsAsked() throws Exception {
        // The IPv6 setting lives in a private field of AppCfg's private val object, so it is set
        // by reflection. The finally block puts back the value it had.
        Field valField = AppCfg.class.getDeclaredField("val");
        valField.setAccessible(true);
        Object val = valField.get(null);
        Field showIpv6 = val.getClass().getDeclaredField("showIpv6");
        showIpv6.setAccessible(true);
        Object before = showIpv6.get(val);
        showIpv6.set(val, "1");   // ShowIpv6=1 in the settings
        try {
            connected();
            showAdvancedTab();
            openTab(TabPaneIdx.ADVANCED);
            fx(() -> m.checkBoxAdvGsmIpv6.setSelected(true));
            assertTrue(writeAndReadBack().contains("PAR 91220000 1]"));
            assertTrue(fx(() -> m.checkBoxAdvGsmIpv6.isSelected()));
            press(m, "actionButtonAdvGsmIpv6");
            settle();
            // After the button is pressed, the field shows the address the stub reports.
            assertEquals("0:0:0:0:0:0:0:1", fx(() -> m.textFieldAdvGsmIpv6Addr.getText()));
        } finally {
            showIpv6.set(val, before);
        }
    }

    @Test
    void customerCodeModemFirmwareAndLogDeletionReachTheCentral() throws Exception {
        connectedToOwnStandIn();   // deleting the log empties the stand-in
        showAdvancedTab();
        openTab(TabPaneIdx.ADVANCED);
        // The button is private, so it is read by reflection.
        Button logDel = field(m, "btnAdvLogDel");
        assertFalse(fx(() -> logDel.isDisabled()), "the standard customer code allows deleting the log");
        int mark = stubLog().size();
        confirm(() -> m.actionBtnAdvLogDel());
        // Also private, read by reflection.
        TextField file = field(m, "textFieldAdvAtFirmware");
        fx(() -> file.setText("modem-fw.bin"));
        press(m, "actionBtnAdvAtFirmware");
        // Picks the list item whose text starts with 0x0203. In decimal that is 2·256 + 3 = 515,
        // the value expected in CMD 28.
        String code = fx(() -> m.comboBoxAdvCustomerCode.getItems().stream().filter(i -> i.startsWith("0x0203")).findFirst().get());
        fx(() -> m.comboBoxAdvCustomerCode.getSelectionModel().select(code));
        confirm(() -> m.actionButtonAdvCustomerCodeWrite());
        settle();
        String sent = received(mark);
        assertTrue(sent.contains("LOGX DEL]") && sent.contains("CMD 60 \"modem-fw.bin\"]")
                && sent.contains("CMD 28 515]"), sent);
        // The stub logs its own confirmation line when it records the modem firmware command.
        assertTrue(String.join("\n", stubLog()).contains("RECORDED: MODEM FIRMWARE (CMD 60 \"modem-fw.bin\")"));

        // Selecting another item and then reading proves that the code shown comes from the
        // central, not from the combo box.
        fx(() -> m.comboBoxAdvCustomerCode.getSelectionModel().select(0));
        press(m, "actionBtnRead");
        settle();
        assertEquals(code, fx(() -> m.comboBoxAdvCustomerCode.getSelectionModel().getSelectedItem()));
    }
}
