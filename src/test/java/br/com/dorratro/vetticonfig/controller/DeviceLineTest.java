/*
 * Checks how the main controller parses one device register line into a RegData: a line with every
 * field, a free register, and a line whose index is not a number.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static br.com.dorratro.vetticonfig.TestApp.fx;
import static org.junit.jupiter.api.Assertions.*;

/** Device register lines ("BD ...") as the main window's controller extracts them. */
class DeviceLineTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Calls extractDeviceData on the FX thread through fx and hands its result back to the test
     * thread.
     */
    private static RegData extract(String line) throws Exception {
        return fx(() -> Main.ctrlMain.extractDeviceData(line));
    }

    @Test
    void fullFreeAndMalformedLines() throws Exception {
        // Worked example: p:1-3--- sets P1 and P3 only, z:2T-I-- sets H24, Temp and Inibido with a
        // dash for each cleared flag, and zs:1------8 sets the first and eighth. cfg:8B is 0x80
        // plus 0x08 plus 3, read as life signal disabled, 24 h supervision and sensitivity 3.
        RegData full = extract("12 Stat:OK Tipo:Plg End:1A2B3C V:7.03 Nome:\"Porta frente\" p:1-3--- z:2T-I-- zs:1------8 cfg:8B Acao:3");
        assertEquals(12, full.getRegIdx());
        assertEquals(RegStatus.OK, full.getRegStatus());
        assertEquals(DevType.SMARTPLUG, full.getDevType());
        assertEquals("7.03", full.getStrVer());
        assertEquals("Porta frente", full.getStrName());
        assertTrue(full.getDevPart().getP1() && full.getDevPart().getP3() && !full.getDevPart().getP2());
        assertTrue(full.getDevZone().getH24() && full.getDevZone().getTemp() && full.getDevZone().getInibido());
        assertFalse(full.getDevZone().getSilenc());
        assertTrue(full.getDevZs().getZs1() && full.getDevZs().getZs8() && !full.getDevZs().getZs2());
        assertTrue(full.getDevCfg().getSinalVidaDisabled() && full.getDevCfg().getSup24h());
        assertEquals(3, full.getDevCfg().getSensitivity());
        assertEquals(Action.TOGGLE, full.getDevAction());

        // A free register carries only its status, so the type stays NONE.
        RegData free = extract("7 Stat:LIV");
        assertEquals(7, free.getRegIdx());
        assertEquals(RegStatus.FREE, free.getRegStatus());
        assertEquals(DevType.NONE, free.getDevType());

        // An index that is not a number gives -1 and status NONE rather than an exception.
        RegData malformed = extract("x7 Stat:OK Tipo:A");
        assertEquals(-1, malformed.getRegIdx());
        assertEquals(RegStatus.NONE, malformed.getRegStatus());
    }
}
