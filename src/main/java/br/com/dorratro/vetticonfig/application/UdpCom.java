/*
 * Runs a background thread that talks UDP on port 5000 with centrals, either broadcasting ID
 * probes to find them or exchanging commands with one chosen central. The UI thread drives it
 * through static flags: startSearchForCentral, connect, stopSearchForCentral and closeConnection
 * set the state, and run() polls it every 10 ms. While flagEnabled is set, run() opens a socket
 * and, in an inner loop, sends probes or drains the Comm command queue until a search ends, a
 * disconnect completes or the app ends. Replies are filtered by handleMsg and passed to Comm, and
 * every UI update goes through Platform.runLater.
 */
package br.com.dorratro.vetticonfig.application;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.ReturnValue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import javafx.application.Platform;

// Udp com must be executed to enable udp services
// It can be in three modes
// - Not active - does nothing
// - Active searching for centrals in the local network
// - Connected to one central in the local network

@SuppressWarnings("BusyWait")
public class UdpCom extends Thread {

    /**
     * Probes still to send in the current search: 10 at start and 0 when not searching. It also
     * drives the progress bar as (10 - count) / 10.
     */
    private static int cntSearchFor = 0;
    /**
     * While false, the worker sends the PSW login instead of queued commands.
     */
    private static boolean flagPswAccepted = false;
    /**
     * Set by the UI to ask the worker to open a socket; the worker clears it when the socket
     * session ends.
     */
    private static boolean flagEnabled = false;
    /**
     * True while a sent command waits for its reply; cleared by a matching reply, by its timeout,
     * or by stopping the search.
     */
    private static boolean flagWaitingResp = false;
    /**
     * Set once the last probe is sent or the search is stopped; the inner loop exits when it is
     * set and no reply is awaited.
     */
    private static boolean flagEndOfSearch = false;
    /**
     * Set by closeConnection; makes the worker send DCN and then leave the inner loop.
     */
    private static boolean flagActionDisconnect = false;
    private static InetSocketAddress addrCentral = null;
    /**
     * Resends left after a reply timeout; reset to 9 on each fresh send from the queue.
     */
    private int txRetries;
    /**
     * Send time of the awaited command and how long to wait for it, both in milliseconds, set by
     * txCmd.
     */
    private long tmrWaitingResp;
    private long timeoutValWaitingResp;
    private DatagramSocket udpCom;
    /**
     * Index into addrList of the address to bind to; -1 or any out-of-range value binds to the
     * wildcard address.
     */
    private static int interfaceIndex = -1;
    /**
     * Parallel lists filled by run(): entry i of each list describes the same IPv4 address and its
     * interface, so an interface with two IPv4 addresses appears twice.
     */
    ArrayList<InetAddress> addrList = new ArrayList<>();
    ArrayList<String> interfaceNameList = new ArrayList<>();
    ArrayList<String> interfaceDisplayNameList = new ArrayList<>();
    ArrayList<NetworkInterface> networkInterfaceList = new ArrayList<>();

    public static boolean isConnected() {
        return addrCentral != null;
    }

    public static boolean isPswAccepted() {
        return flagPswAccepted;
    }

    public static boolean isSearchingForCentral() {
        return cntSearchFor > 0;
    }

    /**
     * Points the worker at one central at ipAddr:5000 and cancels any running search. The login
     * flag is reset, so once the queue holds a command the worker first sends a PSW login.
     */
    public static void connect(String ipAddr, int selectIdx) {
        flagWaitingResp = false;
        cntSearchFor = 0;
        Platform.runLater(() -> Main.ctrlCentralList.setProgressBar(false, cntSearchFor));
        addrCentral = new InetSocketAddress(ipAddr, 5000);
        AppCfg.showDebugString(String.format("------- - *****  Comunicando com a central pela rede local (%s)\r\n\r\n", addrCentral.toString().substring(1)));
        flagPswAccepted = false;
        interfaceIndex = selectIdx;
        flagEnabled = true;
    }

    /**
     * Only raises a flag; the worker sends DCN and closes the socket from its own loop.
     */
    public static void closeConnection() {
        flagActionDisconnect = true;
    }

    /**
     * Starts a broadcast search of 10 ID probes; clearing addrCentral is what makes txCmd
     * broadcast.
     */
    public static void startSearchForCentral(int selectIdx) {
        addrCentral = null;
        flagEndOfSearch = false;
        cntSearchFor = 10;
        Platform.runLater(() -> Main.ctrlCentralList.setProgressBar(true, cntSearchFor));
        AppCfg.showDebugString("------- - ***** Procurando centrais na rede local (255.255.255.255:5000)\r\n\r\n");
        interfaceIndex = selectIdx;
        flagEnabled = true;
    }

    /**
     * Ends a search early: flagEndOfSearch is raised only if a search was running, and clearing
     * flagWaitingResp lets the inner loop exit at once instead of waiting out the last probe.
     */
    public static void stopSearchForCentral() {
        if (cntSearchFor > 0) {
            flagEndOfSearch = true;
        }
        flagWaitingResp = false;
        cntSearchFor = 0;
        Platform.runLater(() -> Main.ctrlCentralList.setProgressBar(false, cntSearchFor));
        flagEnabled = false;
    }

    public int networkInterfaceCount() {
        return addrList.size();
    }

    /**
     * These three accessors read entry idx of the parallel lists and return an empty string when
     * idx is past the end.
     */
    public String networkInterfaceAddr(int idx) {
        if (idx < addrList.size()) {
            return addrList.get(idx).getHostAddress();
        }
        return "";
    }

    public String networkInterfaceName(int idx) {
        if (idx < interfaceNameList.size()) {
            return interfaceNameList.get(idx);
        }
        return "";
    }

    public String networkInterfaceDisplayName(int idx) {
        if (idx < interfaceDisplayNameList.size()) {
            return interfaceDisplayNameList.get(idx);
        }
        return "";
    }

    @Override
    public void run() {

        System.out.println("***** UDP thread start");

        // Builds the parallel lists once per thread start, keeping only IPv4 addresses. A failure
        // to list interfaces ends the thread with an unchecked exception before the main loop
        // starts.
        addrList.clear();
        interfaceNameList.clear();
        interfaceDisplayNameList.clear();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(networkInterface.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        addrList.add(addr);
                        interfaceNameList.add(networkInterface.getName());
                        interfaceDisplayNameList.add(networkInterface.getDisplayName());
                        networkInterfaceList.add(networkInterface);
                    }
                }
            }
        } catch (SocketException socketException) {
            throw new RuntimeException(socketException);
        }

        try {
            do {
                if (flagEnabled) {
                    boolean flagOpenUdpListen = false;
                    try {
                        // Bind to the chosen interface's address on an ephemeral port, or to the
                        // wildcard address when no valid interface is chosen.
                        if (interfaceIndex >= 0 && interfaceIndex < addrList.size()) {
                            udpCom = new DatagramSocket(new InetSocketAddress(addrList.get(interfaceIndex), 0));
                        } else {
                            udpCom = new DatagramSocket(new InetSocketAddress(0));
                        }
                        flagOpenUdpListen = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    if (flagOpenUdpListen) {
                        udpCom.setBroadcast(true);
                        // The 100 ms receive timeout is the loop's tick: each expired receive is
                        // where timeouts are checked and the next command is sent.
                        udpCom.setSoTimeout(100);
                        byte[] rxBuffer = new byte[1536];
                        DatagramPacket rxDp = new DatagramPacket(rxBuffer, rxBuffer.length);
                        // Each session starts logged out and with no pending disconnect.
                        flagPswAccepted = false;
                        flagEndOfSearch = false;
                        flagActionDisconnect = false;
                        boolean flagDcnThreadSent = false;
                        boolean flagDcnThreadProcessed = false;
                        boolean flagTimeout = false;
                        long tmrDcnThread = 0;
                        do {
                            boolean flagRspOk = true;
                            try {
                                udpCom.receive(rxDp);
                            } catch (SocketTimeoutException socketTimeoutException) {
                                flagRspOk = false;
                            }

                            if (flagRspOk) {
                                // Only datagrams from source port 5000 are treated as central
                                // replies.
                                if (rxDp.getPort() == 5000) {
                                    // The whole buffer is decoded and then cut to the received
                                    // length; ISO-8859-1 maps each byte to one char, so the two
                                    // lengths match.
                                    String str = new String(rxDp.getData(), StandardCharsets.ISO_8859_1).substring(0, rxDp.getLength());
                                    Comm.showDebugPacket("UDP RX>", rxDp.getData(), rxDp.getLength(), Comm.DebugFormat.ASCII, 0,0, true, null);
                                    handleMsg(str);
                                }
                            } else {
                                // Timeout after TX
                                if (flagWaitingResp) {
                                    // Retries happen only outside a search; during a search an
                                    // expired wait just clears the flag so the next probe can go
                                    // out.
                                    if (System.currentTimeMillis() - tmrWaitingResp > timeoutValWaitingResp) {
                                        flagWaitingResp = false;
                                        if (cntSearchFor == 0) {
                                            System.out.println("Timeout\r\n");
                                            if (txRetries > 0) {
                                                txRetries --;
                                                // After login, the head of the Comm queue is taken
                                                // again and resent after Comm.decTxSeq(); before
                                                // login, the PSW login is resent with the current
                                                // sequence. Because txRetries starts at 9, a command
                                                // is sent at most ten times.
                                                if (flagPswAccepted) {
                                                    Comm.decTxSeq();
                                                    ReturnValue retVal = Comm.cmd(Comm.Action.EXTRACT, "", 0);
                                                    if(retVal.strCmd() != null) {
                                                        txCmd(retVal.strCmd(), retVal.timeout());
                                                        flagWaitingResp = true;
                                                    }
                                                } else if (isConnected()) {
                                                    txCmd(String.format("[T%03d PSW %s]", Comm.getTxSeq(), AppCfg.getCentralPsw()), 500);
                                                    flagWaitingResp = true;
                                                }
                                            } else {
                                                // Apaga as mensagens pendentes em caso de timeout apos todas as retentativas
                                                Comm.cmd(Comm.Action.DELETE_ALL, "", 0);
                                                // Handle timeout
                                                Platform.runLater(() -> {
                                                    // This runs later on the FX thread; it raises the
                                                    // disconnect flag, so this loop then sends DCN and
                                                    // exits.
                                                    closeConnection();
                                                    Main.ctrlMain.disableAllComponents();
                                                    if (!flagEndOfSearch) {
                                                        Main.ctrlMain.showErrorDialog();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else {
                                    // With no reply awaited during a search, the next broadcast ID
                                    // probe goes out. Each armed 500 ms wait spaces the probes, so
                                    // 10 probes take roughly 5 to 6 s.
                                    if(cntSearchFor > 0) {
                                        Comm.incTxSeq();
                                        txCmd(String.format("[T%03d ID]", Comm.getTxSeq()), 500);
                                        cntSearchFor--;
                                        Platform.runLater(() -> Main.ctrlCentralList.setProgressBar(true, cntSearchFor));
                                        // After the last probe the loop keeps running until its
                                        // 500 ms wait expires, because the exit condition needs
                                        // flagWaitingResp to be false.
                                        if (cntSearchFor == 0) {
                                            flagEndOfSearch = true;
                                        }
                                    } else {
                                        // Outside a search, the head of the Comm queue is
                                        // examined. A command is sent only after login; before
                                        // login, a queued command triggers a PSW login with a new
                                        // sequence number instead.
                                        ReturnValue retVal = Comm.cmd(Comm.Action.EXTRACT, "", 0);
                                        if(retVal.strCmd() != null) {
                                            if (flagPswAccepted) {
                                                txCmd(retVal.strCmd(), retVal.timeout());
                                                // A zero timeout arms no wait, so the command is
                                                // removed right away instead of on reply.
                                                if (retVal.timeout() == 0) {
                                                    Comm.cmd(Comm.Action.DELETE, "", 0);
                                                }
                                            } else if (isConnected()) {
                                                Comm.incTxSeq();
                                                txCmd(String.format("[T%03d PSW %s]", Comm.getTxSeq(), AppCfg.getCentralPsw()), 500);
                                            }
                                            // Every fresh send restarts the retry budget.
                                            txRetries = 9;
                                        }
                                    }
                                }
                            }

                            // Disconnect handshake: DCN goes out once, then the loop ends when the
                            // queue is empty and no reply is awaited, or 1000 ms after DCN at the
                            // latest.
                            if (AppCfg.isEndOfApp()||flagActionDisconnect) {
                                if (!flagDcnThreadSent) {
                                    txCmd(String.format("[T%03d DCN]",Comm.getTxSeq()), 500);
                                    tmrDcnThread = System.currentTimeMillis();
                                }
                                flagDcnThreadSent = true;
                                if ((Comm.cmd(Comm.Action.EXTRACT, "",0).strCmd()==null)&&(!flagWaitingResp)) {
                                    flagDcnThreadProcessed = true;
                                }
                                if (System.currentTimeMillis()-tmrDcnThread > 1000) {
                                    flagTimeout = true;
                                }
                            }

                            // Short pause between ticks. The loop exits once a disconnect has
                            // finished or timed out, or once a search has ended with no reply
                            // pending.
                            sleep(10);
                        } while (((!flagDcnThreadSent || !flagDcnThreadProcessed) && !flagTimeout)&&(!flagEndOfSearch||flagWaitingResp));
                    }
                    // Session cleanup runs whether or not the socket opened: the connection is
                    // dropped, the list window re-enables its search controls, and the worker
                    // returns to idle polling.
                    addrCentral = null;
                    flagPswAccepted = false;
                    flagEndOfSearch = false;
                    Platform.runLater(() -> Main.ctrlCentralList.udpSocketClosed());
                    if (udpCom != null) udpCom.close();
                    flagEnabled = false;
                } else {
                    sleep(10);
                }
            } while (!AppCfg.isEndOfApp());
        } catch (Exception exception) {
            // Any other exception, including an interrupt during sleep, ends the thread.
            exception.printStackTrace();
        }
        System.out.println("***** UDP thread end\r\n");
    }

    /**
     * Sends str to the connected central, or broadcasts it when none is set, and arms the reply
     * timer only when timeout is positive. A failed send is only logged and arms no timer.
     */
    private void txCmd(String str, long timeout) {
        try {
            String[] strArray = str.split(" ");
            // A command whose second word is LOG and whose third word is not DEL calls
            // Comm.legacyCmdLog() before sending; for example "[T012 LOG 3]" splits into "[T012",
            // "LOG" and "3]".
            if(strArray.length >= 3) {
                if (strArray[1].equals("LOG") && !strArray[2].equals("DEL")) {
                    Comm.legacyCmdLog();
                }
            }
            SocketAddress socketAddress = Objects.requireNonNullElseGet(addrCentral, () -> new InetSocketAddress("255.255.255.255", 5000));
            // str.length() equals the byte count because ISO-8859-1 encodes each char as one byte.
            DatagramPacket datagramPacket = new DatagramPacket(str.getBytes(StandardCharsets.ISO_8859_1), str.length(), socketAddress);
            udpCom.send(datagramPacket);
            if (timeout > 0) {
                flagWaitingResp = true;
                tmrWaitingResp = System.currentTimeMillis();
                timeoutValWaitingResp = timeout;
            }
            Comm.showDebugPacket("UDP TX>", datagramPacket.getData(), datagramPacket.getLength(), Comm.DebugFormat.ASCII, 0,0, false, null);
        } catch (IOException iOException) {
            System.out.println("Falha na transmissao UDP\r\n");
        }
    }

    /**
     * Accepts only a bracketed message. Unless Comm's legacy log mode is on, the message must
     * start with [R and three digits equal to the current tx sequence ("[R012 OK]" gives 12), and
     * any other reply is dropped. Outside a search, the wait ends only when Comm.handleMsg reports
     * the reply as handled.
     */
    private void handleMsg(String msg) {
        if ((msg.length() > 1)&&(msg.charAt(0) == '[')&&(msg.charAt(msg.length()-1)==']')) {
            boolean legacyCmdLog = Comm.getLegacyCmdLog();
            if (legacyCmdLog||(msg.matches("(?s)\\[R\\d{3}.*"))) {
                if(legacyCmdLog || Integer.parseInt(msg.substring(2, 5)) == Comm.getTxSeq()) {
                    boolean rspTypHandled = Comm.handleMsg(Comm.Source.UDP, msg);
                    if (cntSearchFor == 0) {
                        flagWaitingResp = !rspTypHandled;
                    }
                }
            }
        }
    }

    /**
     * These callbacks set the login state the worker checks before each send; a rejection also
     * tears the connection down on the FX thread and shows the error dialog.
     */
    public static void pswAccepted() {
        flagPswAccepted = true;
    }

    public static void pswRequested() {
        flagPswAccepted = false;
    }

    public static void pswRejected() {
        flagPswAccepted = false;
        Platform.runLater(() -> {
            closeConnection();
            Main.ctrlMain.disableAllComponents();
            Main.ctrlMain.showErrorDialog();
        });
    }

}
