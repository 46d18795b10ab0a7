package br.com.dorratro.vetticonfig;

import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The README's start (start.sh): the program is started again, as it was, while it ends with status 123. */
class StartScriptTest {

    private static void script(Path dir, String name, String body) throws Exception {
        Files.writeString(dir.resolve(name), "#!/bin/sh\n" + body + "\n");
        Files.setPosixFilePermissions(dir.resolve(name), PosixFilePermissions.fromString("rwxr-xr-x"));
    }

    @Test
    void startsTheProgramAgainOnStatus123AndEndsWithAnyOtherStatus(@TempDir Path bin) throws Exception {
        // The build and the program's JVM are left out: mvn does nothing, java records its command line
        // and ends with the next of these statuses.
        Path statuses = Files.writeString(bin.resolve("statuses"), "123\n123\n7\n");
        Path calls = bin.resolve("calls");
        script(bin, "mvn", "exit 0");
        script(bin, "java", "echo \"$*\" >> " + calls + "; s=$(head -n 1 " + statuses + "); sed -i 1d " + statuses + "; exit $s");
        ProcessBuilder start = new ProcessBuilder("sh", "start.sh", "D8-80-39-00-00-01", "0001", "127.0.0.1", "9018", "1234")
                .redirectErrorStream(true).redirectOutput(Redirect.DISCARD);
        start.environment().put("PATH", bin + ":" + System.getenv("PATH"));
        Process process = start.start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(7, process.exitValue());
        List<String> runs = Files.readAllLines(calls);
        assertEquals(3, runs.size());
        for (String run : runs)
            assertTrue(run.endsWith(" --module br.com.dorratro.vetticonfig/br.com.dorratro.vetticonfig.Main "
                    + "D8-80-39-00-00-01 0001 127.0.0.1 9018 1234"), run);
    }
}
