/*
 * Runs a background thread that keeps at most one TCP session to the monitoring server set in
 * AppCfg, framing every packet as STX, LEN, TAG, payload and a CRC-8. Callers only set request
 * flags through connect() and disconnect(). run() polls those flags every 10 ms, opens the socket
 * (optionally bound to a chosen local IPv4 address) and sends a login frame carrying a SHA-256 of
 * the remote MAC and account. It then loops reading frames, sending the PSW command, draining the
 * Comm command queue, sending keep-alives and checking timeouts. One shared waiting-for-response
 * flag and timer hold back PSW, queued commands and keep-alives until no reply is pending. Results
 * reach the JavaFX dialog through Platform.runLater, and the static password flag is set from
 * outside through pswAccepted() and pswRejected().
 */
package br.com.dorratro.vetticonfig.application;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.controller.CtrlTcpDialog;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.ReturnValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;

/**
 * Meant to be started once; connect() and disconnect() only raise flags that the loop in run()
 * acts on, so they return at once and their effect shows up within about one 10 ms polling pass.
 */
public class TcpCom extends Thread
{

    /**
     * Static, so every instance and the static methods share whichever bundle the most recently
     * constructed instance loaded.
     */
    private static ResourceBundle resourceBundle;

    /**
     * Raised as soon as a connect request is picked up, before the socket exists, and cleared when
     * the session loop ends or the connect attempt fails.
     */
    private boolean flagConnected;
    /**
     * Static, and set from outside through pswAccepted(); while false, the session loop keeps
     * sending the PSW command instead of queued commands.
     */
    private static boolean flagPswAccepted;
    /**
     * Set whenever a frame that expects a reply is sent and cleared by any valid reply tag; while
     * set, the loop sends no PSW, queued command or keep-alive, and if the reply is late the
     * session is closed.
     */
    private static boolean flagWaitingResp;
    /**
     * Connect and disconnect requests raised by the public methods and consumed by run(); the
     * disconnect flag is cleared only when a session actually closes.
     */
    private boolean flagActionConnect;
    private boolean flagActionDisconnect;
    /**
     * Allocated in run() and reused for every outgoing frame; txCmd is only called from run()'s
     * loop, after the allocation.
     */
    private byte[] txBuf;
    /**
     * Start time and allowed milliseconds for the pending reply, compared in the session loop
     * against System.currentTimeMillis().
     */
    private long tmrWaitingResp;
    private long timeoutValWaitingResp;
    /**
     * Replaced on every new connection; txCmd writes to whichever session is current.
     */
    private DataOutputStream myDataOutputStream;
    /**
     * Index into addrList of the local address to bind to; -1 or any out-of-range value means the
     * socket is opened without binding.
     */
    private int interfaceIndex = -1;
    /**
     * Three parallel lists filled together in run(), one entry per IPv4 address, so the same index
     * gives an address, its interface name and its display name.
     */
    ArrayList<InetAddress> addrList = new ArrayList<InetAddress>();
    ArrayList<String> interfaceNameList = new ArrayList<String>();
    ArrayList<String> interfaceDisplayNameList = new ArrayList<String>();


    /**
     * Picks the string bundle for the language and country configured in AppCfg; messages shown to
     * the user come from it.
     */
    public TcpCom()
    {
        resourceBundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build());
    }


    /**
     * Reports the flag described above, so it can already be true while the socket is still being
     * opened.
     */
    public boolean isConnected()
    {
        return flagConnected;
    }


    public static boolean isPswAccepted()
    {
        return flagPswAccepted;
    }


    /**
     * The index refers to the lists filled at thread start, so it is only meaningful after run()
     * has enumerated the interfaces.
     */
    public void connect(int interfaceIndex)
    {
        this.interfaceIndex = interfaceIndex;
        flagActionConnect = true;
    }


    /**
     * Also applies while no session is open; the flag then stays set until a later session closes.
     */
    public void disconnect()
    {
        flagActionDisconnect = true;
    }


    /**
     * CRC-8 with polynomial 0x07 and initial value 0, covering data[1] to data[length - 2], so the
     * STX byte and the trailing CRC slot are left out. For example, with length 3 only data[1] is
     * covered: 0x01 shifts left seven times to 0x80, then the eighth shift drops the top bit and
     * XORs in 0x07, giving 0x07.
     */
    public static int calcCrc(byte[] data, int length)
    {
        int crc = 0;
        int bitVal;

        for (int idx = 1; idx < length - 1; idx++)
        {
            // Masking with 0x00FF turns the signed byte into 0..255 and keeps crc within one byte.
            crc = (crc ^ ((int) data[idx] & 0x00FF)) & 0x00FF;
            for (int bit = 0; bit < 8; bit++)
            {
                bitVal = 0;
                // The top bit is captured before the shift because the shift discards it; when it
                // was set, the polynomial is XORed in.
                if ((crc & 0x80) != 0) bitVal = 1;
                crc <<= 1;
                crc &= 0x00FF;
                if (bitVal == 1) crc ^= 0x07;
            }
        }

        return crc;
    }


    /**
     * A frame is accepted only if it starts with 0x02, its LEN byte equals len - 1 and its last
     * byte matches calcCrc over the bytes in between.
     */
    private boolean checkMsg(byte[] msg, int len)
    {
        boolean valid = false;

        // run() derives len from the LEN byte itself, so for received frames the LEN test always
        // holds and the STX and CRC tests do the real filtering.
        if ((((int) msg[0] & 0xFF) == 0x02) && // STX
                (((int) msg[1] & 0xFF) == len - 1) && // LEN
                (((int) msg[len-1] & 0xFF) == calcCrc(msg, len))) // CRC
        {
            valid = true;
        }

        return valid;
    }


    /**
     * Wraps cmd in a 0xAC command frame and writes it, then arms the reply timer only when
     * timeoutValWaitingResp is positive. With 0, nothing is awaited and the loop may send the next
     * frame on its next pass.
     */
    private void txCmd(String cmd, long timeoutValWaitingResp)
    {
        int length = cmd.length();
        // ISO-8859-1 maps each char to exactly one byte, so cmd.length() is also the payload byte
        // count used for LEN and the copy.
        byte[] bytes = cmd.getBytes(StandardCharsets.ISO_8859_1);

        txBuf[0] = 0x02; // STX
        // LEN counts LEN, TAG, payload and CRC: a 5-character command gives LEN 8 and a 9-byte
        // frame.
        txBuf[1] = (byte) (length + 3); // LEN
        txBuf[2] = (byte) 0xAC; // TAG FOR COMMANDS
        System.arraycopy(bytes, 0, txBuf, 3, length);
        // The CRC sits at index length + 3, the last byte; passing length + 4 makes calcCrc cover
        // indices 1 to length + 2.
        txBuf[length + 3] = (byte) calcCrc(txBuf, length + 4); // CRC

        try
        {
            myDataOutputStream.write(txBuf, 0, length + 4);
        }
        catch (IOException e)
        {
            // A write failure is only printed; the reply timer is still armed below, so a lost
            // command ends up closing the session through the response timeout.
            e.printStackTrace();
        }

        if (timeoutValWaitingResp > 0)
        {
            flagWaitingResp = true;
            tmrWaitingResp = System.currentTimeMillis();
            this.timeoutValWaitingResp = timeoutValWaitingResp;
        }

        Comm.showDebugPacket("TCP TX>", txBuf, length + 4, Comm.DebugFormat.BINASCII, 3, 1, false, null);
    }


    /**
     * Zero until run() has enumerated the interfaces at thread start.
     */
    public int networkInterfaceCount()
    {
        return addrList.size();
    }


    /**
     * An index at or past the end gives an empty string; this and the two getters below read the
     * parallel lists filled in run().
     */
    public String networkInterfaceAddr(int index)
    {
        if (index < addrList.size())
        {
            return addrList.get(index).getHostAddress();
        }
        return "";
    }


    public String networkInterfaceName(int index)
    {
        if (index < interfaceNameList.size())
        {
            return interfaceNameList.get(index);
        }
        return "";
    }


    public String networkInterfaceDisplayName(int index)
    {
        if (index < interfaceDisplayNameList.size())
        {
            return interfaceDisplayNameList.get(index);
        }
        return "";
    }


    /**
     * The first pass enumerates local IPv4 addresses; the outer loop then idles every 10 ms
     * waiting for a connect request, runs one session per request and exits once AppCfg reports
     * the end of the app.
     */
    @Override
    public void run()
    {
        ReturnValue cmdTxRet;
        String msg;
        // 1500 bytes holds any frame, since the one-byte LEN limits a received frame to 256 bytes.
        txBuf = new byte[1500];
        byte[] rxBuf = new byte[1500];
        // Becomes 1 when the server answers the login with status 0x80, and enables the PSW and
        // command-queue step of the session loop.
        int sessionReady = 0;
        InetAddress address = null;
        Socket socket;

        flagConnected = false;
        flagPswAccepted = false;
        flagWaitingResp = false;

        System.out.println("***** TCP thread start\r\n");

        // Cleared before refilling so the three lists stay index-aligned.
        addrList.clear();
        interfaceNameList.clear();
        interfaceDisplayNameList.clear();
        try
        {
            // An interface with several IPv4 addresses appears once per address; IPv6 addresses
            // are skipped.
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis)
            {
                List<InetAddress> ias = Collections.list(ni.getInetAddresses());
                for (InetAddress ia : ias)
                {
                    if (ia instanceof Inet4Address)
                    {
                        addrList.add(ia);
                        interfaceNameList.add(ni.getName());
                        interfaceDisplayNameList.add(ni.getDisplayName());
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces ends the thread before the loop starts.
            throw new RuntimeException(e);
        }

        while (true)
        {
            boolean localSocketError;
            // These live for one outer pass, so across the session loop they remember whether the
            // DCN command was sent and when; once set to true, canClose and disconnectTimedOut
            // stay true.
            boolean canClose = false;
            boolean disconnectTimedOut = false;
            long disconnectTmrWaitingResp = 0;
            boolean disconnectStarted = false;

            if (flagActionConnect)
            {
                // The request flag is consumed at once, so a further connect() call during this
                // session is picked up only after it ends.
                flagConnected = true;
                flagActionConnect = false;
                localSocketError = false;

                try
                {
                    // Resolving the configured URL throws UnknownHostException if it fails,
                    // handled by the outer catch below.
                    address = InetAddress.getByName(AppCfg.getRemoteUrl());
                    AppCfg.showDebugString(String.format("------- - ***** Conectando ao servidor de monitoramento (%s:%d)\r\n",
                            address.toString(), AppCfg.getRemotePortAsInteger()));

                    try
                    {
                        // Binding to the chosen local address makes the connection leave through
                        // that interface; local port 0 lets the system pick a free port.
                        if ((interfaceIndex >= 0) && (interfaceIndex < addrList.size())) {
                            InetAddress localAddr = addrList.get(interfaceIndex);
                            socket = new Socket();
                            socket.bind(new InetSocketAddress(localAddr, 0));
                            socket.connect(new InetSocketAddress(address, AppCfg.getRemotePortAsInteger()));
                        } else {
                            // Without a valid interface index, the system chooses the local
                            // address and route.
                            socket = new Socket(address, AppCfg.getRemotePortAsInteger());
                        }

                        // The keep-alive interval is measured from connection time and from each
                        // keep-alive sent, not from other traffic.
                        long lastKeepAlive = System.currentTimeMillis();

                        AppCfg.showDebugString(String.format("------- - ***** Conectado ao servidor de monitoramento (%s:%d)\r\n\r\n",
                                address, AppCfg.getRemotePortAsInteger()));

                        InputStream inputStream = socket.getInputStream();
                        DataInputStream dataInputStream = new DataInputStream(inputStream);
                        OutputStream outputStream = socket.getOutputStream();
                        myDataOutputStream = new DataOutputStream(outputStream);

                        // Login frame layout: STX, LEN 41, tag 0xAA, 6 MAC bytes at 3..8, a
                        // 32-byte SHA-256 at 9..40 and the CRC at 41, 42 bytes in all.
                        byte[] remoteMac = AppCfg.getRemoteMacAsByte();
                        txBuf[0] = 0x02; // STX
                        txBuf[1] = 41; // LEN
                        txBuf[2] = (byte) 0xAA; // TAG FOR LOGIN PACKET
                        txBuf[3] = remoteMac[0];
                        txBuf[4] = remoteMac[1];
                        txBuf[5] = remoteMac[2];
                        txBuf[6] = remoteMac[3];
                        txBuf[7] = remoteMac[4];
                        txBuf[8] = remoteMac[5];

                        try
                        {
                            // The hash input is the 6 MAC bytes followed by the low 16 bits of the
                            // account, high byte first: account 0x1234 adds 0x12 then 0x34.
                            byte[] hashSrc = new byte[8];
                            hashSrc[0] = remoteMac[0];
                            hashSrc[1] = remoteMac[1];
                            hashSrc[2] = remoteMac[2];
                            hashSrc[3] = remoteMac[3];
                            hashSrc[4] = remoteMac[4];
                            hashSrc[5] = remoteMac[5];
                            hashSrc[6] = (byte) ((AppCfg.getRemoteAccountAsInt() & 0xFF00) >> 8);
                            hashSrc[7] = (byte) (AppCfg.getRemoteAccountAsInt() & 0x00FF);

                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            byte[] hash = digest.digest(hashSrc);
                            // SHA-256 yields 32 bytes, which exactly fill indices 9 to 40 and
                            // leave index 41 for the CRC.
                            System.arraycopy(hash, 0, txBuf, 9, hash.length);
                            txBuf[41] = (byte) calcCrc(txBuf, 42); // CRC
                            myDataOutputStream.write(txBuf, 0, 42);
                            Comm.showDebugPacket("TCP TX>", txBuf, 42, Comm.DebugFormat.BIN, 0, 0, false, "login");
                            // The login reply must arrive within the configured TCP timeout or the
                            // session loop closes the connection.
                            flagWaitingResp = true;
                            tmrWaitingResp = System.currentTimeMillis();
                            timeoutValWaitingResp = AppCfg.getTimeoutTcpAsInteger();
                        } catch (NoSuchAlgorithmException e) {
                            // If SHA-256 were unavailable, nothing is sent and no reply is
                            // awaited, so the session would sit idle until the first keep-alive.
                            e.printStackTrace();
                        }

                        // One pass every 10 ms: read at most one frame, check the reply timeout,
                        // send PSW or the next queued command, send a keep-alive if due, handle
                        // disconnect, then decide whether to close.
                        do
                        {
                            int rxLen;
                            String txt;

                            // Checking available() keeps the loop from blocking when nothing has
                            // arrived; once a frame starts, readFully blocks until all its bytes
                            // are in.
                            if (dataInputStream.available() > 0)
                            {
                                // One whole frame, however it arrives: STX and LEN, then the LEN - 1 bytes from TAG to CRC
                                dataInputStream.readFully(rxBuf, 0, 2);
                                // Total frame length is LEN + 1 for the STX byte; the LEN byte is
                                // masked so values 128..255 are not negative.
                                rxLen = (rxBuf[1] & 0xFF) + 1;
                                // Math.max keeps the count at zero for a LEN of 0; such a frame
                                // then fails checkMsg because its STX byte doubles as the CRC
                                // slot.
                                dataInputStream.readFully(rxBuf, 2, Math.max(rxLen - 2, 0));

                                // Frames failing the check are dropped without any log, and the
                                // reply timer keeps running.
                                if (checkMsg(rxBuf, rxLen))
                                {
                                    switch ((int) rxBuf[2] & 0xFF) // TAG
                                    {
                                        case 0xAB: // KEEP-ALIVE ACK
                                            Comm.showDebugPacket("TCP RX>", rxBuf, rxLen, Comm.DebugFormat.BIN, 0, 0, true, "keep-alive");
                                            flagWaitingResp = false;
                                            break;

                                        case 0xAA: // RESPONSE TO LOGIN PACKET
                                            flagWaitingResp = false;
                                            boolean statusErrorTcpResponse = false;

                                            Comm.showDebugPacket("TCP RX>", rxBuf, rxLen,
                                                    Comm.DebugFormat.BIN, 0, 0, true, "login");
                                            switch ((int) rxBuf[3] & 0xFF) // paquete de status
                                            {
                                                case 0x80: // connected, ready
                                                    // Only status 0x80 opens the session; the first
                                                    // queued command depends on the 128 configuration
                                                    // limit setting and is sent after the password is
                                                    // accepted.
                                                    sessionReady = 1;
                                                    msg = resourceBundle.getString("conectado");

                                                    // limita conf caso seja solicitado
                                                    if (AppCfg.getConfigLimit128())
                                                    {
                                                        Comm.cmd(Comm.Action.TX, "PAR 61010000", AppCfg.getTimeoutTcpAsInteger());
                                                    }
                                                    else
                                                    {
                                                        Comm.cmd(Comm.Action.TX, "ID", AppCfg.getTimeoutTcpAsInteger());
                                                    }
                                                    break;

                                                case 0x8D: // connection error, node not registered
                                                    statusErrorTcpResponse = true;
                                                    msg = resourceBundle.getString("conexao_recusada_central_nao_cadastrada");
                                                    break;

                                                case 0x8E: // connection error, node not connected
                                                    statusErrorTcpResponse = true;
                                                    msg = resourceBundle.getString("conexao_recusada_central_offline");
                                                    break;

                                                case 0x8F: // connection error, invalid hash
                                                    statusErrorTcpResponse = true;
                                                    msg = resourceBundle.getString("conexao_recusada_hash_invalido");
                                                    break;

                                                default:
                                                    statusErrorTcpResponse = true;
                                                    msg = resourceBundle.getString("falha_na_conexao");
                                                    break;
                                            }

                                            // Any status other than 0x80 sets localSocketError,
                                            // which makes this same pass close the socket.
                                            if (statusErrorTcpResponse)
                                            {
                                                // login refused: close the connection
                                                localSocketError = true;
                                                AppCfg.showDebugString(String.format("------- - ***** %s (%s:%d)\r\n\r\n",
                                                        msg, address, AppCfg.getRemotePortAsInteger()));
                                            }
                                            // The lambda passed to runLater can only capture
                                            // effectively final locals, so the status and message
                                            // are copied first.
                                            boolean statusErrorTcpResponse1 = statusErrorTcpResponse;

                                            String finalMsg = msg;
                                            // Dialog updates are posted to the JavaFX application
                                            // thread, because this loop runs on its own thread.
                                            Platform.runLater(() ->
                                            {
                                                if (statusErrorTcpResponse1)
                                                {
                                                    Main.ctrlTcpDialog.updateStatus(finalMsg, CtrlTcpDialog.Action.FAILED);
                                                }
                                                else
                                                {
                                                    Main.ctrlTcpDialog.updateStatus(finalMsg, CtrlTcpDialog.Action.CONNECTED);
                                                }
                                            });

                                            break;

                                        case 0xAC: // COMMAND RESPONSE
                                            flagWaitingResp = false;
                                            Comm.showDebugPacket("TCP RX>", rxBuf, rxLen,
                                                    Comm.DebugFormat.BINASCII, 4, 1, true, null);
                                            // The text passed on runs from index 4 up to, but not
                                            // including, the CRC byte; an empty result is not
                                            // passed on.
                                            txt = new String(Arrays.copyOfRange(rxBuf, 4, rxLen - 1), StandardCharsets.ISO_8859_1);
                                            if (!txt.isEmpty())
                                            {
                                                Comm.handleMsg(Comm.Source.TCP, txt);
                                            }
                                            break;

                                        // Valid frames with an unknown tag are only logged and do
                                        // not clear a pending reply.
                                        default:
                                            Comm.showDebugPacket("TCP RX>", rxBuf, rxLen, Comm.DebugFormat.BIN, 0, 0, true, "pacote não identificado");
                                            break;
                                    }
                                }
                            }

                            // --------------------------------------------------------------------------
                            // checa timeout de respostas a comandos ou aos pacotes de login e keep-alive
                            boolean timeoutWaitingResp = false;
                            // When the reply is late, the whole session is closed at the end of
                            // this pass.
                            if (flagWaitingResp && ((System.currentTimeMillis() - tmrWaitingResp) > timeoutValWaitingResp))
                            {
                                timeoutWaitingResp = true;
                            }

                            // --------------------------------------------------------------------------
                            // logo apos o login envia PSW, depois que atualiza status eh porque foi aceita
                            if (!flagWaitingResp && sessionReady != 0)
                            {
                                // While the password is not accepted, each pass with no pending
                                // reply sends a new PSW command with a fresh sequence number; with
                                // sequence 7 the text begins "[T007 PSW ".
                                if (!flagPswAccepted)
                                {
                                    Comm.incTxSeq();
                                    txCmd(String.format("[T%03d PSW %s]", Comm.getTxSeq(), (AppCfg.getCentralPsw())), AppCfg.getTimeoutTcpAsInteger());
                                }
                                else
                                {
                                    // EXTRACT yields the next queued command, or null as strCmd
                                    // when the queue is empty.
                                    cmdTxRet = Comm.cmd(Comm.Action.EXTRACT, "", 0);
                                    if (cmdTxRet.strCmd() != null)
                                    {
                                        txCmd(cmdTxRet.strCmd(), cmdTxRet.timeout());
                                        // A command sent with timeout 0 arms no reply wait, so it
                                        // is deleted from the queue here right after sending.
                                        if (cmdTxRet.timeout() == 0)
                                        {
                                            Comm.cmd(Comm.Action.DELETE, "", 0);
                                        }
                                    }
                                }
                            }

                            // --------------------------------------------------------------------------
                            // keep-alive
                            if (!flagWaitingResp && (System.currentTimeMillis() - lastKeepAlive) > 45000)
                            {
                                // Sent only when no reply is pending and more than 45 000 ms have
                                // passed; its ack (tag 0xAB) clears the wait, otherwise the
                                // timeout closes the session.
                                lastKeepAlive = System.currentTimeMillis();

                                // keep-alive
                                txBuf[0] = 0x02; // STX
                                // A keep-alive is just STX, LEN 3, tag 0xAB and CRC, with the CRC
                                // computed over LEN and TAG.
                                txBuf[1] = 3; // LEN
                                txBuf[2] = (byte) 0xAB; // TAG FOR KEEP-ALIVE PACKET
                                txBuf[3] = (byte) calcCrc(txBuf, 4); // CRC
                                myDataOutputStream.write(txBuf, 0, 4);
                                Comm.showDebugPacket("TCP TX>", txBuf, 4, Comm.DebugFormat.BIN, 0, 0, false,
                                        "keep-alive");
                                flagWaitingResp = true;
                                tmrWaitingResp = System.currentTimeMillis();
                                timeoutValWaitingResp = AppCfg.getTimeoutTcpAsInteger();
                            }

                            // --------------------------------------------------------------------------
                            // finaliza conexao local por solicitacao do usuário ou
                            // finaliza app e encerra conexao local por ele
                            if (AppCfg.isEndOfApp() || flagActionDisconnect)
                            {
                                // On the first pass of a disconnect, a DCN command is sent with
                                // the current sequence number (not incremented) and a 500 ms reply
                                // timeout, and the 1000 ms disconnect timer is started.
                                if (!disconnectStarted)
                                {
                                    // get seq
                                    txCmd(String.format("[T%03d DCN]", Comm.getTxSeq()), 500);
                                    disconnectTmrWaitingResp = System.currentTimeMillis();
                                }
                                disconnectStarted = true;

                                // garante que todos os comandos foram enviados..
                                cmdTxRet = Comm.cmd(Comm.Action.EXTRACT, "", 0);
                                // The socket may close once the command queue reports nothing left
                                // and no reply is pending; queued commands still go out through
                                // the step above meanwhile.
                                if ((cmdTxRet.strCmd() == null) && !flagWaitingResp)
                                {
                                    canClose = true;
                                }

                                // Whatever else happens, the connection closes about 1000 ms after
                                // the DCN command; a missing DCN reply already closes it after 500
                                // ms through the response timeout.
                                if ((System.currentTimeMillis() - disconnectTmrWaitingResp) > 1000)
                                {
                                    disconnectTimedOut = true;
                                }
                            }

                            try
                            {
                                // This 10 ms sleep sets the polling rate of the whole session
                                // loop.
                                sleep(10);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }

                            // && binds tighter than ||, so this reads (disconnectStarted &&
                            // canClose) or disconnect timeout or reply timeout or a refused login.
                            if (disconnectStarted && canClose || disconnectTimedOut || timeoutWaitingResp || localSocketError)
                            {
                                String reason;
                                // Reason precedence: end of app, then reply timeout, then a user
                                // request, then the fallback.
                                if (AppCfg.isEndOfApp())
                                {
                                    reason = "aplicação encerrada";
                                }
                                else
                                {
                                    if (timeoutWaitingResp)
                                    {
                                        reason = "timeout na comunicacao";
                                    }
                                    else
                                    {
                                        if (flagActionDisconnect)
                                        {
                                            reason = "conexao encerrada pelo usuario";
                                        }
                                        else
                                        {
                                            // A refused login reaches this fallback, but its text
                                            // is not shown in the dialog (see loginRefused below).
                                            reason = "verifique os parametros de conexao";
                                        }
                                    }
                                }

                                AppCfg.showDebugString(String.format("------- - ***** Conexao encerrada ao servidor de monitoramento (%s:%d) - %s\r\n\r\n",
                                        address, AppCfg.getRemotePortAsInteger(), reason));

                                // Every reason above is a non-empty literal, so index 0 always
                                // exists; only its first letter is upper-cased.
                                char[] charArray = reason.toCharArray();
                                charArray[0] = Character.toUpperCase(charArray[0]);
                                String capitalizedReason = String.valueOf(charArray);
                                // A refused login already shows the server's reason: keep it.
                                boolean loginRefused = localSocketError;
                                // Components are disabled on every close; the status line is
                                // overwritten only when the server's refusal message is not
                                // already on screen.
                                Platform.runLater(() ->
                                {
                                    Main.ctrlMain.disableAllComponents();
                                    if (!loginRefused) Main.ctrlTcpDialog.updateStatus(capitalizedReason, CtrlTcpDialog.Action.FAILED);
                                });

                                socket.close();
                                // The disconnect request is consumed only here, once a session has
                                // really closed.
                                flagActionDisconnect = false;
                                break;
                            }

                        } while (true);
                    }
                    catch (ConnectException ce)
                    {
                        // ConnectException is a subclass of IOException, so it is caught here
                        // before the more general handler below.
                        System.out.println("***** TCP connection refused"); // Handle the connection being refused
                        String message = resourceBundle.getString("falha_na_conexao_servidor_nao_encontrado");
                        AppCfg.showDebugString(String.format("------- - ***** %s (%s:%d)\r\n\r\n",
                                message, address, AppCfg.getRemotePortAsInteger()));
                        Platform.runLater(() -> {
                            Main.ctrlTcpDialog.updateStatus(message, CtrlTcpDialog.Action.FAILED);
                        });
                    }
                }
                catch (UnknownHostException e) {
                    // Raised when the configured URL cannot be resolved; address still holds the
                    // previous attempt's value, or null, which String.format prints as "null".
                    System.out.println("***** TCP -> UnknownHostException");
                    String message = resourceBundle.getString("falha_na_conexao_verifique_url_e_porta");
                    assert address != null;
                    AppCfg.showDebugString(String.format("------- - ***** %s (%s:%d)\r\n\r\n",
                            message, address, AppCfg.getRemotePortAsInteger()));
                    Platform.runLater(() -> {
                        Main.ctrlTcpDialog.updateStatus(message, CtrlTcpDialog.Action.FAILED);
                    });
                }
                catch (IOException e) {
                    // Also reached for I/O failures during a running session, such as readFully
                    // hitting the end of the stream; the user then sees the URL-and-port message.
                    System.out.println("***** TCP -> IOException");
                    String message = resourceBundle.getString("falha_na_conexao_verifique_url_e_porta");
                    AppCfg.showDebugString(String.format("------- - ***** %s (%s:%d)\r\n\r\n",
                            message, address, AppCfg.getRemotePortAsInteger()));
                    Platform.runLater(() -> {
                        Main.ctrlTcpDialog.updateStatus(message, CtrlTcpDialog.Action.FAILED);
                    });
                }
            }

            // Runs after every outer pass, whether or not a session took place, so a new session
            // always starts with login and password pending again.
            flagPswAccepted = false;
            flagConnected = false;
            sessionReady = 0;
            try
            {
                sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // The thread ends only here; a session in progress first goes through the DCN close
            // path above.
            if (AppCfg.isEndOfApp())
            {
                break;
            }
        }

        System.out.println("***** TCP thread end\r\n");
    }



    /**
     * Called from outside this class; from the next idle pass, the session loop stops sending PSW
     * and starts draining the command queue.
     */
    public static void pswAccepted()
    {
        flagPswAccepted = true;
    }



    /**
     * Clearing the flag makes the session loop send the PSW command again on its next pass with no
     * reply pending.
     */
    public static void pswRejected()
    {
        flagPswAccepted = false;
    }



}
