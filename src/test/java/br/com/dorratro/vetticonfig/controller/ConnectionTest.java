/*
 * Drives the JavaFX program against a stub central to check connection handling: logging in over
 * UDP and connecting through the monitoring server over TCP. It also covers refusals, the
 * automatic start from command-line arguments, and dropping malformed or out-of-sequence replies.
 * Every test shares the application that TestApp.start launches once. Each test acts through
 * controller methods on the FX thread, then polls with waitFor or waitForFx until the asynchronous
 * replies have reached the window.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;
import br.com.dorratro.vetticonfig.util.AppCfg;
import javafx.scene.control.Label;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ResourceBundle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** Find the central, connect, log in and disconnect, locally (UDP) and through the monitoring server (TCP). */
class ConnectionTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Runs before every test, so a link left open, or a stub started with other options by an
     * earlier test, does not carry into the next one.
     */
    @BeforeEach
    void noConnection() throws Exception {
        useStub();
        disconnect();
    }

    @Test
    void searchConnectAndDisconnectLocally() throws Exception {
        connectLocal("1234");
        // Waits for three things together: the link is up, the lblStatusBd label has been filled
        // by the reads that follow login, and no command is still queued. Checking the labels any
        // earlier could see them half filled.
        waitForFx(() -> Comm.isConnected() && !Main.ctrlMain.lblStatusBd.getText().isEmpty() && idle(), 20000);
        assertTrue(fx(() -> Main.ctrlMain.labelMac.getText()).endsWith("D8:80:39:00:00:01"));
        assertTrue(fx(() -> Main.ctrlMain.labelIp.getText()).endsWith("127.0.0.1"));
        assertEquals("SMARTALARM32  -  V6.70", fx(() -> Main.ctrlMain.labelModVer.getText()));
        assertEquals("Central Stub", fx(() -> Main.ctrlMain.labelName.getText()));
        assertFalse(fx(() -> Main.ctrlMain.lblStatusBar.getText()).isEmpty());
        assertEquals(Comm.Model.SMARTALARM32_V6, Comm.getModel());

        // Pressing the local button while connected disconnects, after which the remote button
        // must be usable again.
        fx(() -> Main.ctrlMain.actionBtnLocal());
        waitFor(() -> !UdpCom.isConnected(), 10000);
        assertTrue(fx(() -> Main.ctrlMain.btnRemote.isDisabled()) == Boolean.FALSE);
    }

    @Test
    void wrongPasswordEndsInTheErrorDialogAndShortOneIsRefused() throws Exception {
        // A 2-digit password is refused before anything is sent: the list window shows the
        // four-digit message and stays open.
        connectLocal("12");
        Label status = field(Main.ctrlCentralList, "labelStatusBar");
        ResourceBundle bundle = field(Main.ctrlCentralList, "bundle");
        assertEquals(bundle.getString("a_senha_da_central_deve_ter_4_digitos"), fx(() -> status.getText()));
        assertTrue(fx(() -> Main.stageCentralList.isShowing()), "a 2-digit password keeps the list open");
        assertFalse(UdpCom.isConnected());

        // A 4-digit but wrong password reaches the central, whose refusal ends in the alert
        // dialog; closing it must leave no UDP link.
        type(Main.ctrlCentralList, "editPsw", "9999");
        press(Main.ctrlCentralList, "actionBtnConnect");
        waitForFx(() -> Main.stageAlertDialog.isShowing(), 20000);
        fx(() -> Main.stageAlertDialog.close());
        waitFor(() -> !UdpCom.isConnected(), 10000);
    }

    @Test
    void emptyShortOrGarbledRepliesFromPort5000LeaveTheLocalLinkWorking() throws Exception {
        connectLocal("1234");
        waitForFx(() -> Comm.isConnected() && !Main.ctrlMain.lblStatusBd.getText().isEmpty() && idle(), 20000);
        // Reads the program's private UDP socket by reflection, so the bad replies can be sent to
        // its local address.
        DatagramSocket program = field(Main.udpCom, "udpCom");
        try (DatagramSocket port5000 = new DatagramSocket(new InetSocketAddress("127.0.0.2", 5000))) {
            for (String reply : new String[]{"", "[R]", "[Rx12 ID]"})
                port5000.send(new DatagramPacket(reply.getBytes(), reply.length(), program.getLocalSocketAddress()));
        }
        // A normal request afterwards must still complete and Main.udpCom must still be alive,
        // which shows the bad datagrams were dropped without ending it.
        fx(() -> Main.ctrlMain.actionBtnReadStatus());
        waitForFx(TestApp::idle, 10000);
        assertTrue(Main.udpCom.isAlive());
    }

    @Test
    void connectAndDisconnectThroughTheMonitoringServer() throws Exception {
        // Connects by MAC and hash through the monitoring server; success closes the TCP dialog
        // and fills the same labels as the local path.
        connectRemote("D8-80-39-00-00-01", "0001");
        waitForFx(() -> Comm.isConnected() && !Main.ctrlMain.lblStatusBd.getText().isEmpty() && idle(), 20000);
        assertFalse(fx(() -> Main.stageTcpDialog.isShowing()));
        assertEquals("Central Stub", fx(() -> Main.ctrlMain.labelName.getText()));
        assertEquals("SMARTALARM32  -  V6.70", fx(() -> Main.ctrlMain.labelModVer.getText()));
        assertTrue(Comm.isTCP());

        fx(() -> Main.ctrlMain.actionBtnRemote());
        waitFor(() -> !Main.tcpCom.isConnected(), 10000);
    }

    @Test
    void unknownCentralAndWrongHashAreRefusedByTheMonitoringServer() throws Exception {
        ResourceBundle bundle = field(Main.ctrlTcpDialog, "bundle");
        Label status = field(Main.ctrlTcpDialog, "lblStatus");
        // Each case is a MAC, a hash and the resource key of the refusal the dialog must show:
        // first an unregistered MAC, then the known MAC with a wrong hash.
        String[][] cases = {{"D8-80-39-00-00-99", "0001", "conexao_recusada_central_nao_cadastrada"},
                {"D8-80-39-00-00-01", "0002", "conexao_recusada_hash_invalido"}};
        for (String[] refused : cases) {
            connectRemote(refused[0], refused[1]);
            String reason = bundle.getString(refused[2]);
            waitForFx(() -> status.getText().contains(reason), 10000);
            waitFor(() -> !Main.tcpCom.isConnected(), 5000);
            // Cancel closes the dialog, so the next case opens it afresh.
            press(Main.ctrlTcpDialog, "actionBtnCancel");
        }
    }

    @Test
    void replyWithAnotherSequenceIsNotTaken() {
        // Builds a reply one ahead of the current transmit sequence, wrapping 999 to 1 so it keeps
        // three digits; with sequence 42 it is "[R043 INFO stale]". handleMsg must return false
        // for it and for a non-numeric sequence.
        String stale = String.format("[R%03d INFO stale]", Comm.getTxSeq() == 999 ? 1 : Comm.getTxSeq() + 1);
        assertFalse(Comm.handleMsg(Comm.Source.UDP, stale));
        assertFalse(Comm.handleMsg(Comm.Source.UDP, "[Rx12 INFO stale]"), "a sequence that is not a number");
    }

    @Test
    void fiveArgumentsStartTheRemoteConnection() throws Exception {
        // The arguments are MAC, hash, host, port and password, followed by NOSAVE. Parsing them
        // arms the automatic TCP start, which showing the TCP dialog then carries out.
        AppCfg.initObjectAndHandleCommandLineArgs(new String[]{"D8-80-39-00-00-01", "0001", "127.0.0.1", "9018", "1234", "NOSAVE"});
        assertTrue(AppCfg.isTcpAutoStart());
        fx(() -> Main.stageTcpDialog.show());
        waitForFx(() -> Comm.isConnected() && "Central Stub".equals(Main.ctrlMain.labelName.getText()) && idle(), 20000);
        assertFalse(AppCfg.isTcpAutoStart(), "the automatic connection runs once");
        fx(() -> Main.ctrlMain.actionBtnRemote());
        waitFor(() -> !Main.tcpCom.isConnected(), 10000);
    }
}
