/*
 * Checks start-up: the main window shows with the versioned title, every dialog stage and tab
 * controller exists, all but the Advanced tab are added with the first one selected, and the
 * string bundles resolve for each supported language. The window comes from the shared TestApp
 * start, which runs once per test run.
 */
package br.com.dorratro.vetticonfig;

import br.com.dorratro.vetticonfig.util.BuildConfig;
import javafx.scene.control.Tab;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import static br.com.dorratro.vetticonfig.TestApp.fx;
import static org.junit.jupiter.api.Assertions.*;

/** The program starts: main window, every dialog stage and every tab controller, in each language. */
class StartupTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void mainWindowDialogsAndTabsAreCreated() throws Exception {
        assertTrue(fx(() -> Main.stageMain.isShowing()));
        // BuildConfig is a Kotlin object, so Java reaches it through INSTANCE; with the shown
        // constants the title ends in "2.0.0".
        assertEquals("DorratroConfig " + BuildConfig.INSTANCE.getFormattedVersion(), fx(() -> Main.stageMain.getTitle()));
        // A null here means the stage or controller was never created during start-up.
        for (Object created : new Object[]{Main.stageConfig, Main.stageFtp, Main.stageClockSet, Main.stageCfgAdvanced,
                Main.stageTcpDialog, Main.stageAlertDialog, Main.stageCentralList, Main.stageCalendarList,
                Main.stageFeriadoList, Main.stageUserEdit, Main.stageUserAdd, Main.ctrlArmeProg, Main.ctrlUser,
                Main.ctrlAgenda, Main.ctrlLog, Main.ctrlAlarm, Main.ctrlSuperv, Main.ctrlPartitions}) {
            assertNotNull(created);
        }
        // The tab list is copied on the JavaFX thread so the checks below do not read the live
        // list from the test thread.
        List<Tab> tabs = fx(() -> List.copyOf(Main.ctrlMain.tabPaneMain.getTabs()));
        // TabPaneIdx lists twelve tabs before NONE; only eleven are added while Advanced stays
        // hidden.
        assertEquals(11, tabs.size(), "the Advanced tab is hidden at start-up");
        assertSame(tabs.get(0), fx(() -> Main.ctrlMain.tabPaneMain.getSelectionModel().getSelectedItem()));
        assertNotNull(fx(() -> Main.ctrlMain.tabLog.getContent()));
    }

    @Test
    void eachLanguageResolvesToItsOwnBundle() {
        // The default locale is JVM-wide and other tests share this JVM, so it is restored in
        // finally.
        Locale saved = Locale.getDefault();
        try {
            // ResourceBundle falls back to the default locale when a language has no bundle of its
            // own, so each tag is tried under three different defaults; a matching locale then
            // shows the bundle is the tag's own.
            for (Locale other : new Locale[]{Locale.US, Locale.FRANCE, new Locale("pt", "BR")}) {
                Locale.setDefault(other);
                for (String tag : new String[]{"pt-BR", "es-ES", "en-US"}) {
                    Locale locale = Locale.forLanguageTag(tag);
                    ResourceBundle bundle = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings", locale);
                    assertEquals(locale, bundle.getLocale());
                }
            }
        } finally {
            Locale.setDefault(saved);
        }
        String pt = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res/strings", Locale.forLanguageTag("pt-BR")).getString("conexao_local");
        String es = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res/strings", Locale.forLanguageTag("es-ES")).getString("conexao_local");
        String en = ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res/strings", Locale.forLanguageTag("en-US")).getString("conexao_local");
        // Three distinct strings for one key show that no language's bundle repeats another's
        // text.
        assertEquals(3, java.util.Set.of(pt, es, en).size());
    }
}
