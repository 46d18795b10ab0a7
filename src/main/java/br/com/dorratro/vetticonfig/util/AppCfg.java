/*
 * Holds the program's settings in one static store that is filled at startup and read through
 * getters and setters across the program. initObjectAndHandleCommandLineArgs must run first: it
 * creates the store, takes up to six positional arguments, calls readProperties to load
 * config.properties from the directory returned by Func.Companion.selectUserHomeDirectory(false),
 * then settles each value by taking a valid argument first, then a valid file value, then a fixed
 * default. Settings are kept as strings and parsed by the getters on every call. showDebugString
 * and logFileWrite send timestamped text to the console, an append-mode log file and the main
 * debug text area. writeProperties writes the settings back, mostly from live window and column
 * sizes, unless the save flag is NOSAVE.
 */
package br.com.dorratro.vetticonfig.util;

import br.com.dorratro.vetticonfig.Main;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.Properties;

import javafx.application.Platform;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 Application configuration, taken from the command line arguments and from config.properties
 in the user home directory.
 */
public class AppCfg {

    //-------------------------------------------------------------------------
    // Private vars
    //-------------------------------------------------------------------------
    private static boolean endOfApp;
    /**
     * Computed in initObjectAndHandleCommandLineArgs as true only when all five command-line
     * values (MAC, account, URL, port, password) passed their checks, so values found only in the
     * file never turn it on; the setter can change it later.
     */
    private static boolean tcpAutoStart;

    /**
     * Six-byte buffer allocated in initObjectAndHandleCommandLineArgs and refilled by
     * getRemoteMacAsByte on every call; each caller receives this same array, so a later call
     * overwrites bytes an earlier caller may still hold.
     */
    private static byte[] remoteMacAsByte;

    /**
     * Every setting as a string, in the form it has in config.properties; numeric and boolean
     * getters parse these strings on each call, and initObjectAndHandleCommandLineArgs replaces
     * missing or invalid entries with defaults. A second, local instance collects the command-line
     * values during startup.
     */
    static class AppCfgStruct {

        /**
         * Set to true when any command-line argument equals the exact marker string tested in
         * initObjectAndHandleCommandLineArgs.
         */
        boolean intelliJIdea;
        /**
         * Locale tag of the form ll_CC; getLanguage and getCountry cut it at fixed positions, and
         * startup accepts only pt_BR, es_ES or en_US.
         */
        @NonNls
        String i18n;

        /**
         * Seventeen characters holding six two-digit hex pairs at offsets 0, 3, 6, 9, 12 and 15;
         * the characters between the pairs are never examined.
         */
        @NonNls
        String remoteMac;
        String tcpNetworkInterface;
        String udpNetworkInterface;
        /**
         * Four hex digits whose value lies strictly between 0 and 65535 after startup, as enforced
         * by checkAccount.
         */
        String remoteAccount;
        String remoteUrl;
        String remotePort;
        String timeoutUdp;
        String timeoutTcp;

        String logFileName;

        String firmwareFileName;

        String mainTop;
        String mainLeft;
        String mainWidth;
        String mainHeight;
        String mainSplitPaneDebugPos;
        String mainSplitPaneDevPos;
        String mainSplitPaneAutomPos;
        String userSplitPanePos;
        String agendaSplitPanePos;
        String logSplitPanePos;

        String centralPsw;
        String centralListTop;
        String centralListLeft;
        String centralListWidth;
        String centralListHeight;
        String calendarListTop;
        String calendarListLeft;
        String calendarListWidth;
        String calendarListHeight;
        String feriadoListTop;
        String feriadoListLeft;
        String feriadoListWidth;
        String feriadoListHeight;

        String userEditTop;
        String userEditLeft;
        String userEditWidth;
        String userEditHeight;

        String userAddTop;
        String userAddLeft;
        String userAddWidth;
        String userAddHeight;

        String userAutoUpdate;
        String agendaAutoUpdate;
        String devAutoUpdate;
        String devStatAutoUpdate;
        String automTempoPulso;

        /**
         * Only NOSAVE, in any letter case, turns off the log file and writeProperties; any other
         * text, or the absence of a sixth argument, means saving is on.
         */
        String saveToDisk;

        /**
         * Enabled only by the exact string 1; startup applies no default here, so this and
         * showIpv6 may stay null.
         */
        String modoFabrica;

        String showIpv6;

        String limit128;

        String logColSeq;
        String logColTsEvent;
        String logColAccount;
        String logColEvent;
        String logColDesc;
        String logColZoneOrUser;
        String logColPart;
        String logColInterface;
        String logColTsTxd;
        /**
         * A string of column indices; startup uses 0123456 when the file has none.
         */
        String logColumnOrder;
        String logReadOrder;
        String logReadQty;

        /**
         * Decimal strings; startup sets missing ones to 0, and the setters convert from int and
         * long.
         */
        String ftpVersion;
        String ftpTimestamp;
        String ftpFileSize;

        String fontFamily;
        String fontSize;
    }

    /**
     * Null until initObjectAndHandleCommandLineArgs runs, so any getter or setter called before
     * then throws NullPointerException.
     */
    private static AppCfgStruct val;
    /**
     * Writer for the debug log file; it stays null when saving is off or the file could not be
     * opened, and logFileWrite then writes nothing.
     */
    private static PrintWriter textFileHandler;

    //-------------------------------------------------------------------------
    // Getters and Setters
    //-------------------------------------------------------------------------

    public static boolean isEndOfApp() {
        return endOfApp;
    }

    public static void setEndOfApp(boolean endOfApp) {
        AppCfg.endOfApp = endOfApp;
    }

    public static boolean isTcpAutoStart() {
        return tcpAutoStart;
    }

    public static void setTcpAutoStart(boolean tcpAutoStart) {
        AppCfg.tcpAutoStart = tcpAutoStart;
    }

    public static String getI18n() {
        return val.i18n;
    }

    public static void setI18n(String i18n) {
        // Stored as given without the startup check; getLanguage and getCountry need at least five
        // characters.
        val.i18n = i18n;
    }

    public @NotNull
    static String getLanguage() {
        // Takes the two characters before the separator, so pt_BR gives pt; startup guarantees one
        // of three five-character tags, while a string set through setI18n is used as given.
        return val.i18n.substring(0, 2);
    }

    public @NotNull
    static String getCountry() {
        // Returns characters 3 and 4, so pt_BR gives BR; position 2 is taken to be the separator
        // and is not checked.
        return val.i18n.substring(3, 5);
    }

    public static String getRemoteMacAsString() {
        return val.remoteMac;
    }

    public static byte[] getRemoteMacAsByte() {
        // Any length other than 17 yields six zero bytes instead of an exception.
        if (val.remoteMac.length() != 17) {
            remoteMacAsByte[0] = 0;
            remoteMacAsByte[1] = 0;
            remoteMacAsByte[2] = 0;
            remoteMacAsByte[3] = 0;
            remoteMacAsByte[4] = 0;
            remoteMacAsByte[5] = 0;
        } else {
            try {
                // Each pair is parsed as hex and narrowed to a signed byte, so 12-34-56-78-9A-BC
                // gives 0x12, 0x34, 0x56, 0x78, 0x9A and 0xBC; a pair above 7F turns negative in
                // Java, for example 9A (154) becomes -102.
                remoteMacAsByte[0] = (byte) Integer.parseInt(val.remoteMac.substring(0, 2), 16);
                remoteMacAsByte[1] = (byte) Integer.parseInt(val.remoteMac.substring(3, 5), 16);
                remoteMacAsByte[2] = (byte) Integer.parseInt(val.remoteMac.substring(6, 8), 16);
                remoteMacAsByte[3] = (byte) Integer.parseInt(val.remoteMac.substring(9, 11), 16);
                remoteMacAsByte[4] = (byte) Integer.parseInt(val.remoteMac.substring(12, 14), 16);
                remoteMacAsByte[5] = (byte) Integer.parseInt(val.remoteMac.substring(15, 17), 16);
            } catch (NumberFormatException e) {
                // A bad hex pair zeros all six bytes, including any already filled during this
                // call.
                remoteMacAsByte[0] = 0;
                remoteMacAsByte[1] = 0;
                remoteMacAsByte[2] = 0;
                remoteMacAsByte[3] = 0;
                remoteMacAsByte[4] = 0;
                remoteMacAsByte[5] = 0;
            }
        }

        return remoteMacAsByte;
    }

    public static void setRemoteMac(String remoteMac) {
        // Not validated here; getRemoteMacAsByte returns zeros for anything that is not 17
        // characters of hex pairs, and writeProperties saves the string as given.
        val.remoteMac = remoteMac;
    }

    public static String getTcpNetworkInterface() {
        return val.tcpNetworkInterface;
    }

    public static void setTcpNetworkInterface(String tcpNetworkInterface) {
        val.tcpNetworkInterface = tcpNetworkInterface;
    }

    public static String getUdpNetworkInterface() {
        return val.udpNetworkInterface;
    }

    public static void setUdpNetworkInterface(String udpNetworkInterface) {
        val.udpNetworkInterface = udpNetworkInterface;
    }

    public static String getRemoteAccountAsString() {
        return val.remoteAccount;
    }

    public static int getRemoteAccountAsInt() {
        // Parses as hex, not decimal, so 00FF gives 255 and 1000 gives 4096.
        return Integer.parseInt(val.remoteAccount, 16);
    }

    public static void setRemoteAccount(String remoteAccount) {
        val.remoteAccount = remoteAccount;
    }

    public static String getRemoteUrl() {
        return val.remoteUrl;
    }

    public static void setRemoteUrl(String remoteUrl) {
        val.remoteUrl = remoteUrl;
    }

    public static int getRemotePortAsInteger() {
        // Decimal parse; startup stores a value from 1 to 65534, while a string passed to
        // setRemotePort is parsed as is and throws NumberFormatException if it is not a number.
        return Integer.parseInt(val.remotePort);
    }

    public static String getRemotePortAsString() {
        return val.remotePort;
    }

    public static void setRemotePort(String remotePort) {
        val.remotePort = remotePort;
    }

    public static double getMainLeft() {
        // The stored text comes from String.valueOf(double) in writeProperties, for example 123.0,
        // which Double.parseDouble reads back unchanged; the main-window getters have no fallback
        // and throw NumberFormatException on text that is not a number.
        return Double.parseDouble(val.mainLeft);
    }

    public static double getMainTop() {
        return Double.parseDouble(val.mainTop);
    }

    public static double getMainWidth() {
        return Double.parseDouble(val.mainWidth);
    }

    public static double getMainHeight() {
        return Double.parseDouble(val.mainHeight);
    }

    public static Double getMainSplitPaneDebugPosAsDouble() {
        // Returns a boxed Double; the value is the first divider position saved by
        // writeProperties, with startup defaults of 0.9 for this pane and 0.6 for the other split
        // panes.
        return Double.valueOf(val.mainSplitPaneDebugPos);
    }

    public static Double getMainSplitPaneDevPosAsDouble() {
        return Double.valueOf(val.mainSplitPaneDevPos);
    }

    public static Double getMainSplitPaneAutomPosAsDouble() {
        return Double.valueOf(val.mainSplitPaneAutomPos);
    }

    public static Double getUserSplitPanePosAsDouble() {
        return Double.valueOf(val.userSplitPanePos);
    }

    public static Double getAgendaSplitPanePosAsDouble() {
        return Double.valueOf(val.agendaSplitPanePos);
    }

    public static Double getLogSplitPanePosAsDouble() {
        return Double.valueOf(val.logSplitPanePos);
    }

    public static String getCentralPsw() {
        return val.centralPsw;
    }

    public static void setCentralPsw(String centralPsw) {
        val.centralPsw = centralPsw;
    }

    public static int getTimeoutUdpAsInteger() {
        // Startup leaves a decimal value from 500 to 60000 here, defaulting to 5000; the TCP
        // timeout follows the same range with a default of 15000.
        return Integer.parseInt(val.timeoutUdp);
    }

    public static String getTimeoutUdpAsString() {
        return val.timeoutUdp;
    }

    public static void setTimeoutUdp(String timeoutUdp) {
        val.timeoutUdp = timeoutUdp;
    }

    public static int getTimeoutTcpAsInteger() {
        return Integer.parseInt(val.timeoutTcp);
    }

    public static String getTimeoutTcpAsString() {
        return val.timeoutTcp;
    }

    public static void setTimeoutTcp(String timeoutTcp) {
        val.timeoutTcp = timeoutTcp;
    }

    public static String getLogFileName() {
        return val.logFileName;
    }

    public static void setLogFileName(String logFileName) {
        val.logFileName = logFileName;
    }

    public static String getFirmwareFileName() {
        return val.firmwareFileName;
    }

    public static void setFirmwareFileName(String firmwareFileName) {
       val.firmwareFileName = firmwareFileName;
    }

    public static double getCentralListTop() {
        return Double.parseDouble(val.centralListTop);
    }

    public static double getCentralListLeft() {
        double value;

        // The left coordinates of the five secondary windows are the only values with a fallback,
        // 100 on a malformed number; their top, width and height getters let NumberFormatException
        // propagate.
        try {
            value = Double.parseDouble(val.centralListLeft);
        } catch (NumberFormatException e) {
            value = 100;
        }

        return value;
    }

    public static double getCentralListWidth() {
        return Double.parseDouble(val.centralListWidth);
    }

    public static double getCentralListHeight() {
        return Double.parseDouble(val.centralListHeight);
    }

    public static double getCalendarListTop() {
        return Double.parseDouble(val.calendarListTop);
    }

    public static double getCalendarListLeft() {
        double value;

        try {
            value = Double.parseDouble(val.calendarListLeft);
        } catch (NumberFormatException e) {
            value = 100;
        }

        return value;
    }

    public static double getCalendarListWidth() {
        return Double.parseDouble(val.calendarListWidth);
    }

    public static double getCalendarListHeight() {
        return Double.parseDouble(val.calendarListHeight);
    }

    public static double getFeriadoListTop() {
        return Double.parseDouble(val.feriadoListTop);
    }

    public static double getFeriadoListLeft() {
        double value;

        try {
            value = Double.parseDouble(val.feriadoListLeft);
        } catch (NumberFormatException e) {
            value = 100;
        }

        return value;
    }

    public static double getFeriadoListWidth() {
        return Double.parseDouble(val.feriadoListWidth);
    }

    public static double getFeriadoListHeight() {
        return Double.parseDouble(val.feriadoListHeight);
    }

    public static double getUserEditTop() {
        return Double.parseDouble(val.userEditTop);
    }

    public static double getUserEditLeft() {
        double value;

        try {
            value = Double.parseDouble(val.userEditLeft);
        } catch (NumberFormatException e) {
            value = 100;
        }

        return value;
    }

    public static double getUserEditWidth() {
        return Double.parseDouble(val.userEditWidth);
    }

    public static double getUserEditHeight() {
        return Double.parseDouble(val.userEditHeight);
    }

    public static double getUserAddTop() {
        return Double.parseDouble(val.userAddTop);
    }

    public static double getUserAddLeft() {
        double value;

        try {
            value = Double.parseDouble(val.userAddLeft);
        } catch (NumberFormatException e) {
            value = 100;
        }

        return value;
    }

    public static double getUserAddWidth() {
        return Double.parseDouble(val.userAddWidth);
    }

    public static double getUserAddHeight() {
        return Double.parseDouble(val.userAddHeight);
    }

    public static boolean getUserAutoUpdate() {
        // Any stored value other than 0 counts as enabled; startup normalises the field to 0 or 1,
        // defaulting to 1, so only a later setter could store something else.
        return !val.userAutoUpdate.equals("0");
    }

    public static boolean getAgendaAutoUpdate() {
        return !val.agendaAutoUpdate.equals("0");
    }

    public static void setUserAutoUpdate(boolean enabled) {
        // Stores 1 or 0 so the value round-trips through config.properties and passes the startup
        // check on the next run.
        if (enabled)
            val.userAutoUpdate = "1";
        else
            val.userAutoUpdate = "0";
    }

    public static void setAgendaAutoUpdate(boolean enabled) {
        if (enabled)
            val.agendaAutoUpdate = "1";
        else
            val.agendaAutoUpdate = "0";
    }

    public static boolean getDevAutoUpdate() {
        return !val.devAutoUpdate.equals("0");
    }

    public static boolean getDevStatAutoUpdate() {
        return !val.devStatAutoUpdate.equals("0");
    }

    public static void setDevAutoUpdate(boolean enabled) {
        val.devAutoUpdate = enabled ? "1" : "0";
    }

    public static void setDevStatAutoUpdate(boolean enabled) {
        val.devStatAutoUpdate = enabled ? "1" : "0";
    }

    public static String getAutomTempoPulso() {
        return val.automTempoPulso;
    }

    public static void setAutomTempoPulso(String automTempoPulso) {
        val.automTempoPulso = automTempoPulso;
    }

    public static String getFontFamily() {
        return val.fontFamily;
    }

    public static void setFontFamily(String fontFamily) {
        val.fontFamily = fontFamily;
    }

    public static String getFontSize() {
        return val.fontSize;
    }

    public static void setFontSize(String fontSize) {
        val.fontSize = fontSize;
    }

    /**
     * True only for the exact string 1; null, 0 or any other text gives false, and since
     * writeProperties writes the key only when this is true, a 0 in the file is dropped on the
     * next save.
     */
    public static boolean modoFabrica() {
        boolean result = false;

        if (val.modoFabrica != null) {
            if (val.modoFabrica.equals("1")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same rule as modoFabrica: only the exact string 1 enables it, and the key is saved only
     * while enabled.
     */
    public static boolean showIpv6() {
        boolean result = false;

        if (val.showIpv6 != null) {
            if (val.showIpv6.equals("1")) {
                result = true;
            }
        }

        return result;
    }

    public static boolean getConfigLimit128() {
        // Unlike the auto-update getters, this is true only for 1; startup forces anything other
        // than 0 or 1 to 0.
        return val.limit128.equals("1");
    }

    public static void setConfigLimit128(boolean enabled) {
        val.limit128 = enabled ? "1" : "0";
    }

    public static double getLogColSeq() {
        // Log table column widths as saved from the live columns by writeProperties; startup
        // defaults each missing one to 80 but does not check present values.
        return Double.parseDouble(val.logColSeq);
    }

    public static double getLogColTsEvent() {
        return Double.parseDouble(val.logColTsEvent);
    }

    public static double getLogColAccount() {
        return Double.parseDouble(val.logColAccount);
    }

    public static double getLogColEvent() {
        return Double.parseDouble(val.logColEvent);
    }

    public static double getLogColDesc() {
        return Double.parseDouble(val.logColDesc);
    }

    public static double getLogColZoneOrUser() {
        return Double.parseDouble(val.logColZoneOrUser);
    }

    public static double getLogColPart() {
        return Double.parseDouble(val.logColPart);
    }

    public static double getLogColInterface() {
        return Double.parseDouble(val.logColInterface);
    }

    public static double getLogColTsTxd() {
        return Double.parseDouble(val.logColTsTxd);
    }

    public static String getLogColumnOrder() {
        // Returned as the raw string; writeProperties refreshes it from the log controller's
        // getColumnOrder.
        return val.logColumnOrder;
    }

    public static int getLogReadOrder() {
        // Both parse as decimal strings; startup sets a missing entry to 0.
        return Integer.parseInt(val.logReadOrder);
    }

    public static int getLogReadQty() {
        return Integer.parseInt(val.logReadQty);
    }

    public static int getFtpVersion() {
        // The FTP getters parse the decimal strings stored by their setters, each 0 by default.
        return Integer.parseInt(val.ftpVersion);
    }

    public static void setFtpVersion(int version) {
        val.ftpVersion = String.valueOf(version);
    }
    public static long getFtpTimestamp() {
        return Long.parseLong(val.ftpTimestamp);
    }
    public static void setFtpTimestamp(long timestamp) {
        val.ftpTimestamp = String.valueOf(timestamp);
    }
    public static Long getFtpFileSize() {
        return Long.parseLong(val.ftpFileSize);
    }

    public static void setFtpFileSize(Long fileSize) {
        // A null argument is stored as the four-letter text null, after which getFtpFileSize
        // throws NumberFormatException.
        val.ftpFileSize = String.valueOf(fileSize);
    }

    //-------------------------------------------------------------------------
    // Debug print
    //-------------------------------------------------------------------------
    public static void showDebugString(String text) {
        // The timestamp pattern yyyy/MM/dd HH:mm:ss produces 19 characters, so every line starts
        // with those 19 characters, a space, then the text.
        String currentTime;
        String finalText;

        // Create a date object with the current time to be displayed
        java.util.Date date = Calendar.getInstance().getTime();

        // Converting the date to string with a specific format
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // A new formatter on each call means no SimpleDateFormat instance, a class that is not
        // thread-safe, is shared between callers.
        currentTime = timestamp.format(date);

        finalText = String.format("%s %s", currentTime, text);
        // No line separator is added, so the caller's text must carry its own; the same string
        // goes to the console, the log file and the debug text area.
        System.out.print(finalText);
        logFileWrite(finalText);
        // Platform.runLater runs appendText on the JavaFX application thread, as JavaFX controls
        // require, whatever thread called this method; Main.ctrlMain is read when the runnable
        // runs, not at call time.
        Platform.runLater(() -> Main.ctrlMain.textAreaDebug.appendText(finalText));
    }

    public static void logFileWrite(String text) {
        // Nothing is written when saving is off or the file failed to open; flushing after each
        // write puts the text on disk without waiting for the close, which writeProperties
        // performs only at exit.
        if (!val.saveToDisk.equalsIgnoreCase("NOSAVE")) {
            if (textFileHandler != null) {
                textFileHandler.print(text);
                textFileHandler.flush();
            }
        }
    }

    //-------------------------------------------------------------------------
    // String validation and conversion. Returns null (or 0 for numbers) if string is invalid
    //-------------------------------------------------------------------------
    private static String checkMac(String string) {
        // Returns the input unchanged when it is 17 characters with valid hex pairs at offsets 0,
        // 3, 6, 9, 12 and 15, and null otherwise; the parsed numbers are discarded because parsing
        // only tests validity, and separators are not checked, so 12:34:56:78:9A:BC also passes.
        String textMac;

        textMac = null;

        if (string != null) {
            if (string.length() == 17) {
                try {
                    @SuppressWarnings("unused") int dummy;

                    dummy = Integer.parseInt(string.substring(0, 2), 16);
                    dummy = Integer.parseInt(string.substring(3, 5), 16);
                    dummy = Integer.parseInt(string.substring(6, 8), 16);
                    dummy = Integer.parseInt(string.substring(9, 11), 16);
                    dummy = Integer.parseInt(string.substring(12, 14), 16);
                    dummy = Integer.parseInt(string.substring(15, 17), 16);

                    textMac = string;
                } catch (NumberFormatException | NullPointerException e) {
                }
            }
        }

        return textMac;
    }

    /**
     * Accepts any non-empty string; no URL or host syntax is checked, so a single space passes.
     */
    private static String checkUrl(String string) {
        String text;

        text = null;

        if (string != null) {
            if (!string.isEmpty()) {
                text = string;
            }
        }

        return text;
    }

    /**
     * Returns the port for 1 to 65534 and 0 otherwise, and 0 is the not-found signal the startup
     * code tests; 9018 gives 9018, while 0, 65535, abc or null give 0.
     */
    private static int checkTcpPort(String string) {
        int value;

        value = 0;

        if (string != null) {
            if (!string.isEmpty()) {
                try {
                    value = Integer.parseInt(string);

                    if ((value <= 0) || (value >= 65535)) {
                        value = 0;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return value;
    }

    /**
     * Requires exactly four hex digits with a value strictly between 0 and 65535, so 00A1 passes,
     * while 0000, FFFF and 12345 give null.
     */
    private static String checkAccount(String string) {
        String text;

        text = null;

        if (string != null) {
            if (string.length() == 4) {
                try {
                    int value;

                    value = Integer.parseInt(string, 16);

                    if ((value > 0) && (value < 65535)) {
                        text = string;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return text;
    }

    /**
     * Requires four characters that parse as a decimal from 0 to 9999, so 0042 passes and -123
     * fails the range test; Integer.parseInt also accepts a leading plus sign, so +123 passes too.
     */
    private static String checkCentralPsw(String string) {
        String text;

        text = null;

        if (string != null) {
            if (string.length() == 4) {
                try {
                    int value;

                    value = Integer.parseInt(string);

                    if ((value >= 0) && (value <= 9999)) {
                        text = string;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return text;
    }

    /**
     * Accepts 500 to 60000 inclusive and returns 0 otherwise, so 499 and 60001 both give 0 and the
     * caller falls back to the file value or the default.
     */
    public static int checkTimeoutUdp(String string) {
        int value;

        value = 0;

        if (string != null) {
            if (!string.isEmpty()) {
                try {
                    value = Integer.parseInt(string);

                    if ((value < 500) || (value > 60000)) {
                        value = 0;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return value;
    }

    /**
     * Same range as the UDP check; the caller's default is 15000.
     */
    public static int checkTimeoutTcp(String string) {
        int value;

        value = 0;

        if (string != null) {
            if (!string.isEmpty()) {
                try {
                    value = Integer.parseInt(string);

                    if ((value < 500) || (value > 60000)) {
                        value = 0;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return value;
    }

    /**
     * Accepts 1 to 64800 inclusive; 0 means invalid, and the startup default is 2.
     */
    public static int checkAutomTempoPulso(String string) {
        int value;

        value = 0;

        if (string != null) {
            if (!string.isEmpty()) {
                try {
                    value = Integer.parseInt(string);

                    if ((value < 1) || (value > 64800)) {
                        value = 0;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return value;
    }

    /**
     * Same rule as checkUrl: null for null or empty input, the input itself otherwise; used for
     * file names and font settings.
     */
    public static String checkString(String string) {
        String text;

        text = null;

        if (string != null) {
            if (!string.isEmpty()) {
                text = string;
            }
        }

        return text;
    }

    //-------------------------------------------------------------------------
    // Static intialization routine
    //-------------------------------------------------------------------------
    public static void initObjectAndHandleCommandLineArgs(String[] selectArgs) {
        // Each setting is resolved in a fixed order: a valid command-line value held in par, then
        // a valid value already loaded into val from config.properties, then a hard-coded default.
        // For example, with no arguments and RemotePort=70000 in the file, both port checks return
        // 0 and the port becomes 9018.
        AppCfgStruct par = new AppCfgStruct();
        String value;
        boolean foundMac;
        boolean foundAccount;
        boolean foundUrl;
        boolean foundPort;
        boolean foundPsw;

        // Records which of the five command-line values passed validation; only all five together
        // enable tcpAutoStart.
        foundMac = false;
        foundAccount = false;
        foundUrl = false;
        foundPort = false;
        foundPsw = false;

        //-------------------------------------------------------------------------
        // Initialize private data
        //-------------------------------------------------------------------------
        val = new AppCfgStruct();
        // val must exist before readProperties fills it below, and remoteMacAsByte before any
        // getRemoteMacAsByte call; calling this method again discards all earlier settings.
        endOfApp = false;
        remoteMacAsByte = new byte[6];

        //-------------------------------------------------------------------------
        // InteliJ detection
        //-------------------------------------------------------------------------
        for (String arg : selectArgs) {
            // Matching is exact and case-sensitive; the marker still counts toward the five- or
            // six-argument forms below.
            if (arg.equals("IntelliJ_IDEA")) {
                val.intelliJIdea = true;
                break;
            }
        }

        //-------------------------------------------------------------------------
        // Command line arguments: MAC, account, URL, port, central password and optional save flag
        //-------------------------------------------------------------------------
        if (selectArgs.length == 5) {
            // Exactly five arguments: positional MAC, account, URL, port and password, with saving
            // on; any other count apart from six leaves every par field null.
            par.remoteMac = selectArgs[0];
            par.remoteAccount = selectArgs[1];
            par.remoteUrl = selectArgs[2];
            par.remotePort = selectArgs[3];
            par.centralPsw = selectArgs[4];
            par.saveToDisk = "SAVE";
        } else if (selectArgs.length == 6) {
            par.remoteMac = selectArgs[0];
            par.remoteAccount = selectArgs[1];
            par.remoteUrl = selectArgs[2];
            par.remotePort = selectArgs[3];
            par.centralPsw = selectArgs[4];
            // The sixth argument is upper-cased, so nosave and NoSave both disable saving.
            par.saveToDisk = selectArgs[5].toUpperCase();
        }

        if (selectArgs.length == 0) {
            System.out.println("***** No command line parameters are present\r\n");
        } else {
            System.out.println("***** Command line parameters:");

            int paramIndex = 1;
            for (String arg : selectArgs) {
                // Arguments are echoed numbered from 1 and quoted, so empty or space-padded values
                // are visible; the password argument is printed like the others.
                System.out.println("PAR " + paramIndex++ + " = \"" + arg + "\"");
            }

            System.out.println();
        }

        // Set before readProperties; config.properties has no key for this flag, so the command
        // line is its only source and any run without a sixth argument saves.
        val.saveToDisk = (par.saveToDisk != null) ? par.saveToDisk : "SAVE";
        // Loads the file keys into val, setting every field except saveToDisk and intelliJIdea;
        // the blocks below then validate them and fill defaults.
        readProperties();

        //-------------------------------------------------------------------------
        // MAC address
        //-------------------------------------------------------------------------
        value = checkMac(par.remoteMac);
        if (value != null) {
            val.remoteMac = value;
            foundMac = true;
        } else {
            value = checkMac(val.remoteMac);
            // A file MAC that fails checkMac is replaced by the built-in default rather than kept.
            val.remoteMac = Objects.requireNonNullElse(value, "D8-80-39-00-00-00");
        }

        //-------------------------------------------------------------------------
        // Account
        //-------------------------------------------------------------------------
        value = checkAccount(par.remoteAccount);
        if (value != null) {
            val.remoteAccount = value;
            foundAccount = true;
        } else {
            value = checkAccount(val.remoteAccount);
            val.remoteAccount = Objects.requireNonNullElse(value, "0001");
        }

        //-------------------------------------------------------------------------
        // URL
        //-------------------------------------------------------------------------
        value = checkUrl(par.remoteUrl);
        if (value != null) {
            val.remoteUrl = value;
            foundUrl = true;
        } else {
            value = checkUrl(val.remoteUrl);
            val.remoteUrl = Objects.requireNonNullElse(value, "192.168.1.100");
        }

        //-------------------------------------------------------------------------
        // Port
        //-------------------------------------------------------------------------
        int intValue;
        // Ports use 0 rather than null as the failure value, and the stored string is rebuilt from
        // the parsed int, so a file value of 09018 is saved back as 9018.
        intValue = checkTcpPort(par.remotePort);
        if (intValue != 0) {
            val.remotePort = String.valueOf(intValue);
            foundPort = true;
        } else {
            intValue = checkTcpPort(val.remotePort);
            if (intValue != 0) {
                val.remotePort = String.valueOf(intValue);
            } else {
                val.remotePort = "9018";
            }
        }

        //-------------------------------------------------------------------------
        // Central password
        //-------------------------------------------------------------------------
        value = checkCentralPsw(par.centralPsw);
        if (value != null) {
            val.centralPsw = value;
            foundPsw = true;
        } else {
            value = checkCentralPsw(val.centralPsw);
            val.centralPsw = Objects.requireNonNullElse(value, "1234");
        }

        //-------------------------------------------------------------------------
        // Log file name
        //-------------------------------------------------------------------------
        value = checkString(par.logFileName);
        // Only the MAC, account, URL, port, password and save flag come from the arguments, so for
        // this and the later settings par holds null and the value comes from the file or the
        // default.
        if (value != null) {
            val.logFileName = value;
        } else {
            value = checkString(val.logFileName);
            val.logFileName = Objects.requireNonNullElse(value, "DorratroConfig.log");
        }

        //-------------------------------------------------------------------------
        // Firmware file name
        //-------------------------------------------------------------------------
        value = checkString(par.firmwareFileName);
        if (value != null) {
            val.firmwareFileName = value;
        } else {
            value = checkString(val.firmwareFileName);
            val.firmwareFileName = Objects.requireNonNullElse(value, "SmartAlarm.txt");
        }

        //-------------------------------------------------------------------------
        // Timeout UDP
        //-------------------------------------------------------------------------
        intValue = checkTimeoutUdp(par.timeoutUdp);
        // A stored 5000 passes unchanged; a stored 100 is below 500 and is replaced by 5000.
        if (intValue != 0) {
            val.timeoutUdp = String.valueOf(intValue);
        } else {
            intValue = checkTimeoutUdp(val.timeoutUdp);
            if (intValue != 0) {
                val.timeoutUdp = String.valueOf(intValue);
            } else {
                val.timeoutUdp = "5000";
            }
        }

        //-------------------------------------------------------------------------
        // Timeout TCP
        //-------------------------------------------------------------------------
        intValue = checkTimeoutTcp(par.timeoutTcp);
        if (intValue != 0) {
            val.timeoutTcp = String.valueOf(intValue);
        } else {
            intValue = checkTimeoutTcp(val.timeoutTcp);
            if (intValue != 0) {
                val.timeoutTcp = String.valueOf(intValue);
            } else {
                val.timeoutTcp = "15000";
            }
        }

        //-------------------------------------------------------------------------
        // Font family
        //-------------------------------------------------------------------------
        value = checkString(par.fontFamily);
        if (value != null) {
            val.fontFamily = value;
        } else {
            value = checkString(val.fontFamily);
            val.fontFamily = Objects.requireNonNullElse(value, "System");
        }

        //-------------------------------------------------------------------------
        // Font size
        //-------------------------------------------------------------------------
        value = checkString(par.fontSize);
        if (value != null) {
            val.fontSize = value;
        } else {
            value = checkString(val.fontSize);
            val.fontSize = Objects.requireNonNullElse(value, "13");
        }

        //-------------------------------------------------------------------------
        // Check if all required data is present and enable auto start feature
        //-------------------------------------------------------------------------
        tcpAutoStart = foundMac && foundAccount && foundUrl && foundPort && foundPsw;

        //-------------------------------------------------------------------------
        // Main stage split pane position
        //-------------------------------------------------------------------------
        // Main window position and size
        if ( (val.mainTop == null) || (val.mainLeft == null) || (val.mainWidth == null) || (val.mainHeight == null) ) {
            // If any of the four main-window entries is missing, all four are reset together, so a
            // file with only MainTop=50 still opens at 100, 100 with size 400 by 300. Only
            // presence is checked; a present but non-numeric value reaches the getter unchanged.
            val.mainTop = "100";
            val.mainLeft = "100";
            val.mainWidth = "400";
            val.mainHeight = "300";
        }

        if (val.mainSplitPaneDebugPos == null) {
            val.mainSplitPaneDebugPos = "0.9";
        }

        if (val.mainSplitPaneDevPos == null) {
            val.mainSplitPaneDevPos = "0.6";
        }

        if (val.mainSplitPaneAutomPos == null) {
            val.mainSplitPaneAutomPos = "0.6";
        }

        if (val.userSplitPanePos == null) {
            val.userSplitPanePos = "0.6";
        }

        if (val.agendaSplitPanePos == null) {
            val.agendaSplitPanePos = "0.6";
        }

        if (val.logSplitPanePos == null) {
            val.logSplitPanePos = "0.6";
        }

        //-------------------------------------------------------------------------
        // Central List window position and size
        //-------------------------------------------------------------------------
        if ( (val.centralListTop == null) || (val.centralListLeft == null) || (val.centralListWidth == null) || (val.centralListHeight == null) ) {
            // Same all-or-nothing rule for each secondary window, default 600 by 400 at 100, 100;
            // a non-numeric left value is later covered by the Left getter's fallback to 100.
            val.centralListTop = "100";
            val.centralListLeft = "100";
            val.centralListWidth = "600";
            val.centralListHeight = "400";
        }

        //-------------------------------------------------------------------------
        // Calendar List window position and size
        //-------------------------------------------------------------------------
        if ( (val.calendarListTop == null) || (val.calendarListLeft == null) || (val.calendarListWidth == null) || (val.calendarListHeight == null) ) {
            val.calendarListTop = "100";
            val.calendarListLeft = "100";
            val.calendarListWidth = "600";
            val.calendarListHeight = "400";
        }

        //-------------------------------------------------------------------------
        // Feriado List window position and size
        //-------------------------------------------------------------------------
        if ( (val.feriadoListTop == null) || (val.feriadoListLeft == null) || (val.feriadoListWidth == null) || (val.feriadoListHeight == null) ) {
            val.feriadoListTop = "100";
            val.feriadoListLeft = "100";
            val.feriadoListWidth = "600";
            val.feriadoListHeight = "400";
        }

        //-------------------------------------------------------------------------
        // User Edit window position and size
        //-------------------------------------------------------------------------
        if ( (val.userEditTop == null) || (val.userEditLeft == null) || (val.userEditWidth == null) || (val.userEditHeight == null) ) {
            val.userEditTop = "100";
            val.userEditLeft = "100";
            val.userEditWidth = "600";
            val.userEditHeight = "400";
        }

        //-------------------------------------------------------------------------
        // User Add window position and size
        //-------------------------------------------------------------------------
        if ( (val.userAddTop == null) || (val.userAddLeft == null) || (val.userAddWidth == null) || (val.userAddHeight == null) ) {
            val.userAddTop = "100";
            val.userAddLeft = "100";
            val.userAddWidth = "600";
            val.userAddHeight = "400";
        }

        //-------------------------------------------------------------------------
        // Columns - Log Tab
        //-------------------------------------------------------------------------
        if (val.logColSeq == null) {
            // Each log column width defaults to 80 when absent.
            val.logColSeq = "80";
        }

        if (val.logColTsEvent == null) {
            val.logColTsEvent = "80";
        }

        if (val.logColAccount == null) {
            val.logColAccount = "80";
        }

        if (val.logColEvent == null) {
            val.logColEvent = "80";
        }

        if (val.logColDesc == null) {
            val.logColDesc = "80";
        }

        if (val.logColZoneOrUser == null) {
            val.logColZoneOrUser = "80";
        }

        if (val.logColPart == null) {
            val.logColPart = "80";
        }

        if (val.logColInterface == null) {
            val.logColInterface = "80";
        }

        if (val.logColTsTxd == null) {
            val.logColTsTxd = "80";
        }

        if (val.logColumnOrder == null) {
            val.logColumnOrder = "0123456";
        }

        if (val.logReadOrder == null) {
            val.logReadOrder = "0";
        }

        if (val.logReadQty == null) {
            val.logReadQty = "0";
        }

        if (val.ftpVersion == null) {
            val.ftpVersion = "0";
        }

        if (val.ftpTimestamp == null) {
            val.ftpTimestamp = "0";
        }

        if (val.ftpFileSize == null) {
            val.ftpFileSize = "0";
        }

        //-------------------------------------------------------------------------
        // User auto update. Enabled by default
        //-------------------------------------------------------------------------
        if ( (val.userAutoUpdate == null) || ((!val.userAutoUpdate.equals("0")) && (!val.userAutoUpdate.equals("1"))) ) {
            // Normalises to 0 or 1, so a file value of true or yes becomes 1, enabled; the three
            // other auto-update flags below follow the same rule.
            val.userAutoUpdate = "1";
        }

        //-------------------------------------------------------------------------
        // Agenda auto update. Enabled by default
        //-------------------------------------------------------------------------
        if ( (val.agendaAutoUpdate == null) || ((!val.agendaAutoUpdate.equals("0")) && (!val.agendaAutoUpdate.equals("1"))) ) {
            val.agendaAutoUpdate = "1";
        }

        //-------------------------------------------------------------------------
        // Device and device status auto update. Enabled by default
        //-------------------------------------------------------------------------
        if ( (val.devAutoUpdate == null) || ((!val.devAutoUpdate.equals("0")) && (!val.devAutoUpdate.equals("1"))) ) {
            val.devAutoUpdate = "1";
        }

        if ( (val.devStatAutoUpdate == null) || ((!val.devStatAutoUpdate.equals("0")) && (!val.devStatAutoUpdate.equals("1"))) ) {
            val.devStatAutoUpdate = "1";
        }

        //-------------------------------------------------------------------------
        // Automation: pulse time
        //-------------------------------------------------------------------------
        intValue = checkAutomTempoPulso(par.automTempoPulso);
        if (intValue != 0) {
            val.automTempoPulso = String.valueOf(intValue);
        } else {
            intValue = checkAutomTempoPulso(val.automTempoPulso);
            if (intValue != 0) {
                val.automTempoPulso = String.valueOf(intValue);
            } else {
                // Pulse time follows the argument, file, default order with a default of 2 when
                // both checks return 0.
                val.automTempoPulso = "2";
            }
        }

        //-------------------------------------------------------------------------
        // Limit traffic to 128 bytes during configuration
        //-------------------------------------------------------------------------
        if ( (val.limit128 == null) || ((!val.limit128.equals("0")) && (!val.limit128.equals("1"))) ) {
            // Unlike the auto-update flags, this one defaults to 0, off.
            val.limit128 = "0";
        }

        //-------------------------------------------------------------------------
        // Save debugging output to disk
        //-------------------------------------------------------------------------
        if (!val.saveToDisk.equalsIgnoreCase("NOSAVE")) {
            // Reset before opening so a failed open leaves it null and logFileWrite skips the
            // file.
            textFileHandler = null;

            try {
                Path path;

                path = Paths.get(Func.Companion.selectUserHomeDirectory(false)).resolve(val.logFileName);
                // Opened in append mode, so the log grows across runs. The name comes from
                // LogFileName in the file or from the default DorratroConfig.log, and is resolved
                // against the directory from Func.Companion.selectUserHomeDirectory.
                textFileHandler = new PrintWriter(new FileWriter(path.toString(), true));
            } catch (IOException e) {
                // On failure the program goes on without a log file; only the stack trace on
                // standard error reports it.
                e.printStackTrace();
            }
        }

        //-------------------------------------------------------------------------
        // Set locale
        //-------------------------------------------------------------------------
        if ((val.i18n == null) || ((!val.i18n.equals("pt_BR")) && (!val.i18n.equals("es_ES")) && (!val.i18n.equals("en_US")))) {
            // Any tag other than the three supported ones, including case variants such as pt_br,
            // falls back to pt_BR, which keeps the fixed substring positions in getLanguage and
            // getCountry valid.
            val.i18n = "pt_BR";
        }

        //-------------------------------------------------------------------------
        // Network interface setting
        //-------------------------------------------------------------------------
        if (val.tcpNetworkInterface == null) {
            // Automatic is stored when no interface is named; a named interface is not checked.
            val.tcpNetworkInterface = "Automatic";
        }

        if (val.udpNetworkInterface == null) {
            val.udpNetworkInterface = "Automatic";
        }
    }

    //-------------------------------------------------------------------------
    // Save non-command-line configuration data
    //-------------------------------------------------------------------------
    public static void writeProperties() {
        // Writes nothing, and leaves the log file open, when saving is off.
        if (!val.saveToDisk.equalsIgnoreCase("NOSAVE")) {
            Properties prop = new Properties();
            OutputStream outputStream = null;

            try {
                try {
                    Path path;
                    path = Paths.get(Func.Companion.selectUserHomeDirectory(false)).resolve("config.properties");
                    // Files.newOutputStream with no options creates or truncates
                    // config.properties, so any key not set below disappears from the file after
                    // the save.
                    outputStream = Files.newOutputStream(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Properties.setProperty throws NullPointerException on a null value; every field
                // written directly here is set non-null at startup, while ModoFabrica and ShowIpv6
                // can be null and are written only when enabled.
                prop.setProperty("i18n", val.i18n);

                // Geometry is read from the live stages rather than from val, so the saved values
                // are the current ones; getY is saved as Top and getX as Left, the keys
                // readProperties maps back to the same fields.
                prop.setProperty("MainTop", String.valueOf(Main.stageMain.getY()));
                prop.setProperty("MainLeft", String.valueOf(Main.stageMain.getX()));
                prop.setProperty("MainWidth", String.valueOf(Main.stageMain.getWidth()));
                prop.setProperty("MainHeight", String.valueOf(Main.stageMain.getHeight()));
                // getDividerPositions()[0] is the first divider of each split pane, a fraction
                // between 0 and 1 of the pane's size.
                prop.setProperty("MainSplitPaneDebugPos", String.valueOf(Main.ctrlMain.splitPaneDebug.getDividerPositions()[0]));
                prop.setProperty("MainSplitPaneDevPos", String.valueOf(Main.ctrlMain.splitPaneDev.getDividerPositions()[0]));
                prop.setProperty("MainSplitPaneAutomPos", String.valueOf(Main.ctrlMain.splitPaneAutom.getDividerPositions()[0]));
                prop.setProperty("UserSplitPanePos", String.valueOf(Main.ctrlUser.splitPaneUser.getDividerPositions()[0]));
                prop.setProperty("AgendaSplitPanePos", String.valueOf(Main.ctrlAgenda.splitPaneAgenda.getDividerPositions()[0]));
                prop.setProperty("LogSplitPanePos", String.valueOf(Main.ctrlLog.splitPaneLog.getDividerPositions()[0]));

                // Each secondary stage is read without a null check, so all of them must exist
                // when this runs, shown or not.
                prop.setProperty("CentralListTop", String.valueOf(Main.stageCentralList.getY()));
                prop.setProperty("CentralListLeft", String.valueOf(Main.stageCentralList.getX()));
                prop.setProperty("CentralListWidth", String.valueOf(Main.stageCentralList.getWidth()));
                prop.setProperty("CentralListHeight", String.valueOf(Main.stageCentralList.getHeight()));

                prop.setProperty("CalendarListTop", String.valueOf(Main.stageCalendarList.getY()));
                prop.setProperty("CalendarListLeft", String.valueOf(Main.stageCalendarList.getX()));
                prop.setProperty("CalendarListWidth", String.valueOf(Main.stageCalendarList.getWidth()));
                prop.setProperty("CalendarListHeight", String.valueOf(Main.stageCalendarList.getHeight()));

                prop.setProperty("FeriadoListTop", String.valueOf(Main.stageFeriadoList.getY()));
                prop.setProperty("FeriadoListLeft", String.valueOf(Main.stageFeriadoList.getX()));
                prop.setProperty("FeriadoListWidth", String.valueOf(Main.stageFeriadoList.getWidth()));
                prop.setProperty("FeriadoListHeight", String.valueOf(Main.stageFeriadoList.getHeight()));

                prop.setProperty("UserEditTop", String.valueOf(Main.stageUserEdit.getY()));
                prop.setProperty("UserEditLeft", String.valueOf(Main.stageUserEdit.getX()));
                prop.setProperty("UserEditWidth", String.valueOf(Main.stageUserEdit.getWidth()));
                prop.setProperty("UserEditHeight", String.valueOf(Main.stageUserEdit.getHeight()));

                prop.setProperty("UserAddTop", String.valueOf(Main.stageUserAdd.getY()));
                prop.setProperty("UserAddLeft", String.valueOf(Main.stageUserAdd.getX()));
                prop.setProperty("UserAddWidth", String.valueOf(Main.stageUserAdd.getWidth()));
                prop.setProperty("UserAddHeight", String.valueOf(Main.stageUserAdd.getHeight()));

                prop.setProperty("TcpNetworkInterface", val.tcpNetworkInterface);
                prop.setProperty("UdpNetworkInterface", val.udpNetworkInterface);
                // These keys, like all others here, use the names readProperties reads, so each
                // saved value is restored on the next start and then validated again.
                prop.setProperty("CentralPassword", val.centralPsw);
                prop.setProperty("RemoteMac", val.remoteMac);
                prop.setProperty("RemoteAccount", val.remoteAccount);
                prop.setProperty("RemoteUrl", val.remoteUrl);
                prop.setProperty("RemotePort", val.remotePort);

                prop.setProperty("LogFileName", val.logFileName);

                prop.setProperty("FirmwareFileName", val.firmwareFileName);

                prop.setProperty("TimeoutUdp", val.timeoutUdp);
                prop.setProperty("TimeoutTcp", val.timeoutTcp);

                prop.setProperty("UserAutoUpdate", val.userAutoUpdate);
                prop.setProperty("AgendaAutoUpdate", val.agendaAutoUpdate);
                prop.setProperty("DevAutoUpdate", val.devAutoUpdate);
                prop.setProperty("DevStatAutoUpdate", val.devStatAutoUpdate);

                prop.setProperty("AutomTempoPulso", val.automTempoPulso);

                if (modoFabrica()) {
                    prop.setProperty("ModoFabrica", val.modoFabrica);
                }

                if (showIpv6()) {
                    prop.setProperty("ShowIpv6", val.showIpv6);
                }

                prop.setProperty("Limit128", val.limit128);

                // Widths come from the live table columns, so a column the user resized keeps its
                // width after a restart.
                prop.setProperty("LogColSeq", String.valueOf(Main.ctrlLog.colSeq.getWidth()));
                prop.setProperty("LogColTsEvent", String.valueOf(Main.ctrlLog.colTsEvent.getWidth()));
                prop.setProperty("LogColAccount", String.valueOf(Main.ctrlLog.colAccount.getWidth()));
                prop.setProperty("LogColEvent", String.valueOf(Main.ctrlLog.colEvent.getWidth()));
                prop.setProperty("LogColDesc", String.valueOf(Main.ctrlLog.colDesc.getWidth()));
                prop.setProperty("LogColZoneOrUser", String.valueOf(Main.ctrlLog.colZoneOrUser.getWidth()));
                prop.setProperty("LogColPart", String.valueOf(Main.ctrlLog.colPart.getWidth()));
                prop.setProperty("LogColInterface", String.valueOf(Main.ctrlLog.colInterface.getWidth()));
                prop.setProperty("LogColTsTxd", String.valueOf(Main.ctrlLog.colTsTxd.getWidth()));
                // Order, read order and quantity are taken as strings from the log controller, in
                // whatever form it returns them.
                prop.setProperty("LogColumnOrder", Main.ctrlLog.getColumnOrder());
                prop.setProperty("LogReadOrder", Main.ctrlLog.getReadOrder());
                prop.setProperty("LogReadQty", Main.ctrlLog.getReadQty());

                prop.setProperty("FtpVersion", val.ftpVersion);
                prop.setProperty("FtpTimestamp", val.ftpTimestamp);
                prop.setProperty("FtpFileSize", val.ftpFileSize);

                prop.setProperty("FontFamily", val.fontFamily);
                prop.setProperty("FontSize", val.fontSize);

                // Properties.store escapes special characters and writes a timestamp comment line;
                // the null comment argument adds no further comment.
                prop.store(outputStream, null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the stream is released even if building or storing the
                // properties fails.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Flush file and close it, at exit only: the settings dialog also saves while the program runs
            if (textFileHandler != null && endOfApp) {
                textFileHandler.close();
            }
        }
    }

    //-------------------------------------------------------------------------
    // Load non-command-line configuration data
    //-------------------------------------------------------------------------
    public static void readProperties() {

        // Reads every known key from config.properties into val as raw strings; missing keys
        // become null, and range checks and defaults happen only in
        // initObjectAndHandleCommandLineArgs.
        Properties prop = new Properties();
        InputStream inputStream = null;

        try {
            try {
                Path configPath = Paths.get(Func.Companion.selectUserHomeDirectory(false)).resolve("config.properties");

                // If the config file does not exist, create it
                if (!Files.exists(configPath)) {
                    System.out.println("**** config.properties (read) -> Creating default configuration file");
                    // The created file holds only a header comment, so the load below finds no
                    // keys and every setting takes its startup default; try-with-resources closes
                    // it before it is reopened for reading.
                    try (OutputStream out = Files.newOutputStream(configPath)) {
                        Properties defaultProps = new Properties();
                        defaultProps.store(out, "Default configuration");
                    }
                }

                // A failure here, or while creating the file, is printed and leaves inputStream
                // null.
                inputStream = Files.newInputStream(configPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file that could not be opened leaves every key unset, so the defaults apply
            if (inputStream != null) prop.load(inputStream);

            //-------------------------------------------------------------------------
            // Fetch property values
            //-------------------------------------------------------------------------
            val.i18n = prop.getProperty("i18n");

            // Key names are case-sensitive and must match those written by writeProperties;
            // getProperty returns null for an absent key.
            val.mainTop = prop.getProperty("MainTop");
            val.mainLeft = prop.getProperty("MainLeft");
            val.mainWidth = prop.getProperty("MainWidth");
            val.mainHeight = prop.getProperty("MainHeight");
            val.mainSplitPaneDebugPos = prop.getProperty("MainSplitPaneDebugPos");
            val.mainSplitPaneDevPos = prop.getProperty("MainSplitPaneDevPos");
            val.mainSplitPaneAutomPos = prop.getProperty("MainSplitPaneAutomPos");
            val.userSplitPanePos = prop.getProperty("UserSplitPanePos");
            val.agendaSplitPanePos = prop.getProperty("AgendaSplitPanePos");
            val.logSplitPanePos = prop.getProperty("LogSplitPanePos");

            val.centralListTop = prop.getProperty("CentralListTop");
            val.centralListLeft = prop.getProperty("CentralListLeft");
            val.centralListWidth = prop.getProperty("CentralListWidth");
            val.centralListHeight = prop.getProperty("CentralListHeight");

            val.calendarListTop = prop.getProperty("CalendarListTop");
            val.calendarListLeft = prop.getProperty("CalendarListLeft");
            val.calendarListWidth = prop.getProperty("CalendarListWidth");
            val.calendarListHeight = prop.getProperty("CalendarListHeight");

            val.feriadoListTop = prop.getProperty("FeriadoListTop");
            val.feriadoListLeft = prop.getProperty("FeriadoListLeft");
            val.feriadoListWidth = prop.getProperty("FeriadoListWidth");
            val.feriadoListHeight = prop.getProperty("FeriadoListHeight");

            val.userEditTop = prop.getProperty("UserEditTop");
            val.userEditLeft = prop.getProperty("UserEditLeft");
            val.userEditWidth = prop.getProperty("UserEditWidth");
            val.userEditHeight = prop.getProperty("UserEditHeight");

            val.userAddTop = prop.getProperty("UserAddTop");
            val.userAddLeft = prop.getProperty("UserAddLeft");
            val.userAddWidth = prop.getProperty("UserAddWidth");
            val.userAddHeight = prop.getProperty("UserAddHeight");

            val.tcpNetworkInterface = prop.getProperty("TcpNetworkInterface");
            val.udpNetworkInterface = prop.getProperty("UdpNetworkInterface");
            // The file key CentralPassword fills the centralPsw field.
            val.centralPsw = prop.getProperty("CentralPassword");
            val.remoteMac = prop.getProperty("RemoteMac");
            val.remoteAccount = prop.getProperty("RemoteAccount");
            val.remoteUrl = prop.getProperty("RemoteUrl");
            val.remotePort = prop.getProperty("RemotePort");

            val.logFileName = prop.getProperty("LogFileName");

            val.firmwareFileName = prop.getProperty("FirmwareFileName");

            val.timeoutUdp = prop.getProperty("TimeoutUdp");
            val.timeoutTcp = prop.getProperty("TimeoutTcp");

            val.userAutoUpdate = prop.getProperty("UserAutoUpdate");
            val.agendaAutoUpdate = prop.getProperty("AgendaAutoUpdate");
            val.devAutoUpdate = prop.getProperty("DevAutoUpdate");
            val.devStatAutoUpdate = prop.getProperty("DevStatAutoUpdate");

            val.automTempoPulso = prop.getProperty("AutomTempoPulso");

            // ModoFabrica and ShowIpv6 get no default at startup, so they stay null unless present
            // in the file.
            val.modoFabrica = prop.getProperty("ModoFabrica");

            val.showIpv6 = prop.getProperty("ShowIpv6");

            val.limit128 = prop.getProperty("Limit128");

            val.logColSeq = prop.getProperty("LogColSeq");
            val.logColTsEvent = prop.getProperty("LogColTsEvent");
            val.logColAccount = prop.getProperty("LogColAccount");
            val.logColEvent = prop.getProperty("LogColEvent");
            val.logColDesc = prop.getProperty("LogColDesc");
            val.logColZoneOrUser = prop.getProperty("LogColZoneOrUser");
            val.logColPart = prop.getProperty("LogColPart");
            val.logColInterface = prop.getProperty("LogColInterface");
            val.logColTsTxd = prop.getProperty("LogColTsTxd");
            val.logColumnOrder = prop.getProperty("LogColumnOrder");
            val.logReadOrder = prop.getProperty("LogReadOrder");
            val.logReadQty = prop.getProperty("LogReadQty");

            val.ftpVersion = prop.getProperty("FtpVersion");
            val.ftpTimestamp = prop.getProperty("FtpTimestamp");
            val.ftpFileSize = prop.getProperty("FtpFileSize");

            val.fontFamily = prop.getProperty("FontFamily");
            val.fontSize = prop.getProperty("FontSize");

        } catch (IOException e) {
            // Values stay unset; defaults are applied by the caller
        } finally {
            // Closed in finally so the file handle is released whether or not loading succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
