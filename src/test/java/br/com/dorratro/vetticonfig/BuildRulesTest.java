/*
 * Checks three pieces of the program's own code that need no running window: parsing of the
 * central's identity reply, the CRC of a framed message, and the deep copy of a user register.
 */
package br.com.dorratro.vetticonfig;

import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.TcpCom;
import br.com.dorratro.vetticonfig.controller.UserReg;
import br.com.dorratro.vetticonfig.util.CentralId;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/** Rules of the types that the build brought in, through the program's own code. */
class BuildRulesTest {

    @Test
    void extractCentralIdReadsEveryFieldOfAnIdReply() {
        // The name comes back without its quotes, and the model and version are split from the
        // text after " - ".
        CentralId id = Comm.extractCentralId("Mac:D8-80-39-00-00-01 IP:127.0.0.1 - smartalarm32 V6.70 Nome:\"Casa Sul\"");
        assertTrue(id.success);
        assertEquals("D8-80-39-00-00-01", id.strMac);
        assertEquals("127.0.0.1", id.strAddr);
        assertEquals("smartalarm32", id.strMod);
        assertEquals("V6.70", id.strVer);
        assertEquals("Casa Sul", id.strName);

        // With no model and version after the address, the parse reports failure through success
        // rather than throwing.
        assertFalse(Comm.extractCentralId("Mac:D8-80-39-00-00-01 IP:127.0.0.1 no model here").success);
    }

    @Test
    void calcCrcCoversTheBytesBetweenStxAndCrc() {
        // The login reply "connected" and a PSW reply as the monitoring server sends them.
        byte[] ok = {0x02, 0x04, (byte) 0xAA, (byte) 0x80, 0};
        assertEquals(0xB8, TcpCom.calcCrc(ok, ok.length));
        byte[] text = "[R001 PSW OK]".getBytes(StandardCharsets.US_ASCII);
        // The frame is STX, a length byte, a type byte, one zero byte, the text from index 4, and
        // a final zero byte in the CRC position, so it is five bytes longer than the text.
        byte[] frame = new byte[text.length + 5];
        frame[0] = 0x02;
        // The length byte counts the text plus 4; the CRC asserted below depends on it.
        frame[1] = (byte) (text.length + 4);
        frame[2] = (byte) 0xAC;
        System.arraycopy(text, 0, frame, 4, text.length);
        assertEquals(0xEE, TcpCom.calcCrc(frame, frame.length));
    }

    @Test
    void regCopyIsEqualAndIndependent() {
        // Java can call a no-argument constructor because every parameter of the Kotlin data class
        // has a default.
        UserReg reg = new UserReg();
        reg.setName("Ana");
        reg.getPerm().get(1).getPart().setP3(true);
        UserReg copy = reg.regCopy();
        // Data-class equality compares every field and, through the nested data classes and the
        // list, their contents.
        assertEquals(reg, copy);

        // Each nested object (flags, one permission's days and partitions, the panic partitions)
        // is changed on the copy, so a shared instance anywhere would show up in the original.
        copy.getFlags().setArmar(true);
        copy.getPerm().get(1).getDow().setSeg(true);
        copy.getPerm().get(1).getPart().setP3(false);
        copy.getPanicoPart().setP1(true);
        assertFalse(reg.getFlags().getArmar());
        assertFalse(reg.getPerm().get(1).getDow().getSeg());
        assertTrue(reg.getPerm().get(1).getPart().getP3());
        assertFalse(reg.getPanicoPart().getP1());
        assertNotEquals(reg, copy);
    }
}
