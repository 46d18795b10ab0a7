/*
 * Checks that a close request on the main window stops the UDP and TCP threads and the connection
 * state before the handler returns, and that the stub central logs a disconnect afterwards.
 */
package br.com.dorratro.vetticonfig;

import br.com.dorratro.vetticonfig.application.Comm;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/** Closing the main window ends both links cleanly; it runs after every other test class. */
@Order(Integer.MAX_VALUE)
class ShutdownTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void closingTheWindowEndsBothLinks() throws Exception {
        connected();
        // Earlier disconnects are already in the log, so only lines added after this count matter.
        long before = stubLog().stream().filter(l -> l.contains(" DCN]")).count();
        fx(() -> Main.stageMain.fireEvent(new WindowEvent(Main.stageMain, WindowEvent.WINDOW_CLOSE_REQUEST)));
        // fx waits for the close handler to finish, so these threads must already be stopped when
        // it returns.
        assertFalse(Main.udpCom.isAlive());
        assertFalse(Main.tcpCom.isAlive());
        assertFalse(Comm.isConnected());
        // The disconnect reaches the stub's log asynchronously; a failed read of the log counts as
        // not yet.
        waitFor(() -> {
            try {
                return stubLog().stream().filter(l -> l.contains(" DCN]")).count() > before;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }
}
