/*
 * Drives the settings dialog and AppCfg's loading and saving inside the program TestApp runs. Each
 * test calls startIn to point user.home at its own folder, and AppCfg then re-reads
 * config.properties from that folder's DorratroConfig subfolder. startIn captures the static
 * AppCfg fields and system properties first, and after() puts them back. A test that never calls
 * startIn therefore leaves them alone. The tests cover refused values, what OK and Cancel write,
 * Limit128's effect on the TCP login, reading back saved window and pane state, defaults when the
 * folder cannot exist, NOSAVE, and traffic appearing once in the debug pane and the log file.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.AppCfg;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** The settings dialog, the state kept in ~/DorratroConfig/config.properties, NOSAVE and the debug log. */
class SettingsTest {

    /**
     * Event line expected in the debug pane and the log file after a local reconnect; tests count
     * it to check it is written once.
     */
    private static final String LOCAL_EVENT = "Comunicando com a central pela rede local";
    /**
     * AppCfg and JVM values captured just before a test changes them. savedHome also serves as the
     * flag that there is something to restore.
     */
    private static Object savedVal;
    private static Object savedLog;
    private static String savedHome;
    private static String savedDir;
    private static boolean savedAutoStart;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Reflective access to a private static field of AppCfg; get(null) and set(null, ...) work
     * because the field is static.
     */
    private static Field appCfg(String name) throws Exception {
        Field field = AppCfg.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the settings as Main does, from this home and with these arguments; after() puts the program's own back. */
    private static Path startIn(Path home, String... args) throws Exception {
        // Captured before user.home changes, so after() restores everything even if the init call
        // below throws.
        savedHome = System.getProperty("user.home");
        savedDir = System.getProperty("user.dir");
        savedVal = appCfg("val").get(null);
        savedLog = appCfg("textFileHandler").get(null);
        savedAutoStart = AppCfg.isTcpAutoStart();
        System.setProperty("user.home", home.toString());
        // Re-reads config.properties under the new home and applies the arguments as a real start
        // would; the returned folder is where the file and the log live.
        AppCfg.initObjectAndHandleCommandLineArgs(args);
        return home.resolve("DorratroConfig");
    }

    @AfterEach
    void after() throws Exception {
        // Runs after every test, including those that never opened the dialog or called startIn;
        // the early return below skips the restore for those.
        fx(() -> Main.stageConfig.close());
        disconnect();
        if (savedHome == null) return;
        PrintWriter log = (PrintWriter) appCfg("textFileHandler").get(null);
        // Only a writer opened during the test is closed; the program's own writer is put back
        // below and must stay open.
        if (log != null && log != savedLog) log.close();
        appCfg("val").set(null, savedVal);
        appCfg("textFileHandler").set(null, savedLog);
        AppCfg.setTcpAutoStart(savedAutoStart);
        System.setProperty("user.home", savedHome);
        System.setProperty("user.dir", savedDir);
        // Clearing it keeps a later test that skips startIn from restoring stale values.
        savedHome = null;
    }

    /** A new home whose saved interface is the loopback one, as in TestApp. */
    private static Path tempHome() throws Exception {
        Path home = Files.createTempDirectory("dorratro-settings");
        Files.createDirectories(home.resolve("DorratroConfig"));
        // Only the interface is written; the other settings are left to AppCfg, which
        // cancelChangesNothing expects to give UDP timeout 5000, Limit128 off and pt_BR.
        Files.writeString(home.resolve("DorratroConfig/config.properties"), "UdpNetworkInterface=lo\n");
        return home;
    }

    private static Properties saved(Path dir) throws Exception {
        Properties properties = new Properties();
        // The file is read into a String and parsed through a Reader.
        properties.load(new StringReader(Files.readString(dir.resolve("config.properties"))));
        return properties;
    }

    private static void openSettings() throws Exception {
        fx(() -> Main.ctrlMain.actionBtnConfig());
        waitForFx(() -> Main.stageConfig.isShowing(), 5000);
    }

    /** Types into a field of the settings dialog and leaves it, as a user tabbing on. */
    private static void enter(String textField, String text) throws Exception {
        TextField control = field(Main.ctrlConfig, textField);
        fx(() -> {
            control.requestFocus();
            control.setText(text);
            // Moving focus to Cancel makes the edited field lose focus before any assertion reads
            // the status label.
            Main.ctrlConfig.btnCancel.requestFocus();
        });
    }

    private static ResourceBundle bundle(String tag) {
        return ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res/strings", Locale.forLanguageTag(tag));
    }

    private static String text(byte[] all, long from) {
        // Decodes only the bytes from offset from to the end; for example, a 120-byte file read
        // from 100 yields its last 20 bytes as UTF-8 text.
        return new String(Arrays.copyOfRange(all, (int) from, all.length), StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        // Splitting on the quoted text with limit -1 keeps trailing empty pieces. For example,
        // "xAyA" split on "A" gives x, y and an empty string, so 3 - 1 = 2 occurrences.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Drops and makes again the local connection: the traffic and the events go to the debug log. */
    private static String reconnectAndReadPane() throws Exception {
        // Pane length is taken first so that only text added by this reconnect is returned.
        int from = fx(() -> Main.ctrlMain.textAreaDebug.getLength());
        disconnect();
        connected();
        return fx(() -> Main.ctrlMain.textAreaDebug.getText().substring(from));
    }

    @Test
    void settingsDialogRefusesBadValuesInRedRelabelsItselfAndOkSaves() throws Exception {
        // 60001 is refused here while 60000 is saved further down. An empty log file name is
        // refused too.
        Path dir = startIn(tempHome());
        CtrlConfig config = Main.ctrlConfig;
        ResourceBundle pt = bundle("pt-BR");
        ResourceBundle en = bundle("en-US");
        openSettings();
        String[][] refused = {{"editTimeoutUdp", "499", "timeout_udp_deve_ser_um_valor"},
                {"editTimeoutTcp", "60001", "timeout_tcp_deve_ser_um_valor"}, {"editLogFileName", "", "nome_do_arquivo_de_log_invalido"}};
        // Each bad value must turn the status red with its own message and disable OK. Putting the
        // field's previous text back must enable OK again, so one refusal does not block the next
        // case.
        for (String[] bad : refused) {
            TextField control = field(config, bad[0]);
            String good = fx(() -> control.getText());
            enter(bad[0], bad[1]);
            assertEquals(pt.getString(bad[2]), fx(() -> config.lblStatus.getText()));
            assertEquals(Color.RED, fx(() -> config.lblStatus.getTextFill()));
            assertTrue(fx(() -> config.btnOk.isDisable()));
            enter(bad[0], good);
            assertFalse(fx(() -> config.btnOk.isDisable()));
        }

        // With English picked, the labels change at once and OK shows the restart text. Back on
        // Portuguese, the language the file already holds, OK shows ok again.
        press(config, "actionButtonEn");
        assertEquals(en.getString("arquivo_de_log"), fx(() -> config.labelLogFileName.getText()));
        assertEquals(en.getString("reiniciar"), fx(() -> config.btnOk.getText()));
        press(config, "actionButtonPt");
        assertEquals(pt.getString("ok"), fx(() -> config.btnOk.getText()));

        enter("editTimeoutUdp", "700");
        enter("editTimeoutTcp", "60000");
        enter("editLogFileName", "settings.log");
        // fire() toggles the box from its unchecked start, and the box is then saved as
        // Limit128=1.
        fx(() -> config.checkBoxLimit128.fire());
        press(config, "actionBtnOk");
        assertFalse(fx(() -> Main.stageConfig.isShowing()));
        Properties saved = saved(dir);
        assertEquals("700", saved.getProperty("TimeoutUdp"));
        assertEquals("60000", saved.getProperty("TimeoutTcp"));
        assertEquals("settings.log", saved.getProperty("LogFileName"));
        assertEquals("1", saved.getProperty("Limit128"));
        // i18n stays pt_BR because the language was switched back before OK.
        assertEquals("pt_BR", saved.getProperty("i18n"));
        // The new UDP timeout is live in AppCfg at once, not only in the file.
        assertEquals(700, AppCfg.getTimeoutUdpAsInteger());
    }

    @Test
    void cancelChangesNothing() throws Exception {
        Path dir = startIn(tempHome());
        // Raw bytes are compared, so even a rewrite with the same values would fail.
        byte[] before = Files.readAllBytes(dir.resolve("config.properties"));
        openSettings();
        enter("editTimeoutUdp", "900");
        fx(() -> Main.ctrlConfig.checkBoxLimit128.fire());
        press(Main.ctrlConfig, "actionButtonEs");
        press(Main.ctrlConfig, "actionBtnCancel");
        assertFalse(fx(() -> Main.stageConfig.isShowing()));
        assertArrayEquals(before, Files.readAllBytes(dir.resolve("config.properties")));
        // None of the edits made before Cancel (timeout 900, Limit128 and Spanish) reach AppCfg or
        // the reopened dialog.
        assertEquals("5000", AppCfg.getTimeoutUdpAsString());
        assertFalse(AppCfg.getConfigLimit128());
        assertEquals("pt_BR", AppCfg.getI18n());
        openSettings();
        assertEquals("5000", fx(() -> Main.ctrlConfig.editTimeoutUdp.getText()));
        assertEquals(bundle("pt-BR").getString("ok"), fx(() -> Main.ctrlConfig.btnOk.getText()));
    }

    @Test
    void limit128MakesTheTcpLoginReadPar6101InsteadOfId() throws Exception {
        startIn(tempHome());
        // Dropped first so the next connection is the remote one, made after Limit128 is saved.
        disconnect();
        openSettings();
        fx(() -> Main.ctrlConfig.checkBoxLimit128.fire());
        press(Main.ctrlConfig, "actionBtnOk");
        // Stub log index before connecting, so only this login's traffic is searched.
        int from = stubLog().size();
        connectRemote("D8-80-39-00-00-01", "0001");
        waitForFx(() -> Comm.isConnected() && Main.ctrlMain.labelModVer.getText().contains("V6.70") && idle(), 20000);
        var traffic = stubLog().subList(from, stubLog().size());
        // With Limit128 on, the login reads PAR 61010000, and no ID request appears at all.
        assertTrue(traffic.stream().anyMatch(l -> l.contains("TCP RX") && l.contains(" PAR 61010000]")));
        assertTrue(traffic.stream().noneMatch(l -> l.contains("TCP RX") && l.contains(" ID]")));
    }

    @Test
    void stateWrittenAtExitIsReadBackAtStart() throws Exception {
        startIn(tempHome());
        SplitPane[] panes = {Main.ctrlMain.splitPaneDebug, Main.ctrlMain.splitPaneDev, Main.ctrlMain.splitPaneAutom,
                Main.ctrlUser.splitPaneUser, Main.ctrlAgenda.splitPaneAgenda, Main.ctrlLog.splitPaneLog};
        // Current window bounds and divider positions are kept so the finally block can restore
        // the shared main window for the other tests.
        double[] window = fx(() -> new double[]{Main.stageMain.getX(), Main.stageMain.getY(), Main.stageMain.getWidth(), Main.stageMain.getHeight()});
        double[] dividers = fx(() -> Arrays.stream(panes).mapToDouble(p -> p.getDividerPositions()[0]).toArray());
        try {
            fx(() -> {
                Main.stageMain.setX(123);
                Main.stageMain.setY(77);
                Main.stageMain.setWidth(801);
                Main.stageMain.setHeight(602);
                // Gives distinct positions 0.31, 0.38, 0.45, 0.52, 0.59 and 0.66, so a value saved
                // under the wrong pane would be caught.
                for (int i = 0; i < panes.length; i++) panes[i].setDividerPositions(0.31 + 0.07 * i);
            });
            AppCfg.setUserAutoUpdate(false);
            AppCfg.setAgendaAutoUpdate(false);
            AppCfg.setDevAutoUpdate(false);
            AppCfg.setDevStatAutoUpdate(true);
            AppCfg.setTcpNetworkInterface("lo");
            AppCfg.setRemoteMac("D8-80-39-00-00-42");
            AppCfg.setRemoteAccount("00AB");
            AppCfg.setRemoteUrl("127.0.0.2");
            AppCfg.setRemotePort("9020");
            AppCfg.setCentralPsw("4321");
            AppCfg.setFontFamily("Serif");
            AppCfg.setFontSize("15.0");
            // As the main window's close does, then as the next start does.
            double[] written = fx(() -> {
                AppCfg.writeProperties();
                return Arrays.stream(panes).mapToDouble(p -> p.getDividerPositions()[0]).toArray();
            });
            // Reloads the file just written under the same home, as the next start would.
            AppCfg.initObjectAndHandleCommandLineArgs(new String[0]);

            assertArrayEquals(new double[]{123, 77, 801, 602},
                    new double[]{AppCfg.getMainLeft(), AppCfg.getMainTop(), AppCfg.getMainWidth(), AppCfg.getMainHeight()});
            assertArrayEquals(written, new double[]{AppCfg.getMainSplitPaneDebugPosAsDouble(), AppCfg.getMainSplitPaneDevPosAsDouble(),
                    AppCfg.getMainSplitPaneAutomPosAsDouble(), AppCfg.getUserSplitPanePosAsDouble(),
                    AppCfg.getAgendaSplitPanePosAsDouble(), AppCfg.getLogSplitPanePosAsDouble()});
            // Six distinct values show that no pane's position was copied from another pane.
            assertEquals(6, Arrays.stream(written).distinct().count());
            assertFalse(AppCfg.getUserAutoUpdate() || AppCfg.getAgendaAutoUpdate() || AppCfg.getDevAutoUpdate());
            assertTrue(AppCfg.getDevStatAutoUpdate());
            assertEquals("lo", AppCfg.getTcpNetworkInterface());
            // The UDP interface is never set in this test; it comes from tempHome's file.
            assertEquals("lo", AppCfg.getUdpNetworkInterface());
            assertEquals("D8-80-39-00-00-42 00AB 127.0.0.2 9020 4321", String.join(" ", AppCfg.getRemoteMacAsString(),
                    AppCfg.getRemoteAccountAsString(), AppCfg.getRemoteUrl(), AppCfg.getRemotePortAsString(), AppCfg.getCentralPsw()));
            assertEquals("Serif 15.0", AppCfg.getFontFamily() + " " + AppCfg.getFontSize());
        } finally {
            fx(() -> {
                Main.stageMain.setX(window[0]);
                Main.stageMain.setY(window[1]);
                Main.stageMain.setWidth(window[2]);
                Main.stageMain.setHeight(window[3]);
                for (int i = 0; i < panes.length; i++) panes[i].setDividerPositions(dividers[i]);
            });
        }
    }

    @Test
    void settingsThatCannotBeOpenedLeaveTheDefaults() throws Exception {
        startIn(Files.createTempFile("dorratro-home-is-a-file", ""));   // no settings folder can be made in it
        // Loading must still complete, and the remote MAC keeps its default value.
        assertEquals("D8-80-39-00-00-00", AppCfg.getRemoteMacAsString());
    }

    @Test
    void nosaveLeavesConfigPropertiesAndTheDebugLogUntouched() throws Exception {
        Path home = tempHome();
        Path dir = home.resolve("DorratroConfig");
        Files.writeString(dir.resolve("DorratroConfig.log"), "earlier run\n");
        byte[] config = Files.readAllBytes(dir.resolve("config.properties"));
        startIn(home, "D8-80-39-00-00-01", "0001", "127.0.0.1", "9018", "1234", "NOSAVE");
        openSettings();
        // OK applies 800 in memory, but with NOSAVE neither config.properties nor the earlier log
        // file may change, even after the reconnect below writes events to the pane.
        enter("editTimeoutUdp", "800");
        press(Main.ctrlConfig, "actionBtnOk");
        assertEquals(800, AppCfg.getTimeoutUdpAsInteger());
        String pane = reconnectAndReadPane();
        assertTrue(pane.contains(LOCAL_EVENT));
        assertArrayEquals(config, Files.readAllBytes(dir.resolve("config.properties")));
        assertEquals("earlier run\n", Files.readString(dir.resolve("DorratroConfig.log")));
    }

    @Test
    void debugPaneAndLogFileShowTrafficAndEventsOnceAlsoAfterSavingTheSettings() throws Exception {
        // The program's own home, where the console output also goes.
        Path dir = startIn(TestApp.home);
        openSettings();
        press(Main.ctrlConfig, "actionBtnOk");
        // The log file name comes from the settings just saved; the file's current size marks
        // where this reconnect's output starts.
        Path log = dir.resolve(AppCfg.getLogFileName());
        long from = Files.size(log);
        String pane = reconnectAndReadPane();
        String file = text(Files.readAllBytes(log), from);
        for (String shown : new String[]{pane, file}) {
            // Exactly one copy of the event in each place; both must also show UDP traffic in both
            // directions and the PSW 1234 frame.
            assertEquals(1, count(shown, LOCAL_EVENT), shown);
            assertTrue(shown.contains("UDP TX> - ") && shown.contains("UDP RX> - ") && shown.contains(" PSW 1234]"), shown);
        }
    }
}
