/*
 * Exercises the program's self-update against a local FTPS server process built from stubs/ftp,
 * which serves zip files from a folder under target. The four @Order tests share that server, the
 * shared test home and the FTP window's state, so they must run in sequence. The first finds
 * version 99.00.00 among the served zips, the second downloads and unpacks it into the home's
 * update folder, the third copies that folder into a fresh home and starts the program twice in
 * new JVMs, and the fourth stops the server to see the error. The unordered rule test runs after
 * them, as JUnit places methods without @Order last.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.TestApp;
import br.com.dorratro.vetticonfig.util.Func;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static br.com.dorratro.vetticonfig.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The program's update over FTPS against the stand-in server (stubs/ftp, as the README starts it),
 * reached through the hosts-file name updates.example; then the start-up that runs the update.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateTest {
    /**
     * Root that the server process serves; the update zips go in its DorratroConfigExe folder,
     * where the tests put and remove files directly.
     */
    private static final Path SERVED = Path.of("target/ftp-served").toAbsolutePath();
    private static final Path FOLDER = SERVED.resolve("DorratroConfigExe");
    /**
     * Platform part of each zip's name, so only zips for the running system match; the last test
     * checks it is a linux form.
     */
    private static final String SUFFIX = Func.Companion.getPackageSuffix();
    private static Process server;
    private static ResourceBundle bundle;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        // Fails at once unless the update host name resolves to loopback, because the program
        // looks for updates under that name and would otherwise never reach the local server.
        assertTrue(InetAddress.getByName("updates.example").isLoopbackAddress(), "hosts file: 127.0.0.1 updates.example");
        Files.createDirectories(FOLDER);
        // Deletes the zips left by an earlier run so only the ones served by these tests are
        // offered.
        try (var old = Files.list(FOLDER)) {
            for (Path file : old.toList()) Files.delete(file);
        }
        File log = new File("target/ftp-stub.log");
        // Runs the server through Maven with the served folder and port 21 as its arguments,
        // writing all its output to a log so readiness can be detected.
        server = new ProcessBuilder("mvn", "-q", "-f", "stubs/ftp/pom.xml", "compile", "exec:java",
                "-Dexec.args=" + SERVED + " 21").redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log for the ready line for up to 120 s; a log that does not exist yet reads as
        // not ready.
        waitFor(() -> {
            try {
                return Files.readString(log.toPath()).contains("FtpStub ready");
            } catch (Exception e) {
                return false;
            }
        }, 120000);
        // Reads the FTP controller's private bundle so texts are compared in whatever language the
        // program loaded.
        bundle = field(Main.ctrlFtp, "resourceBundle");
    }

    @AfterAll
    static void stop() {
        // Destroys the child processes first, so the server JVM started under the mvn launcher
        // ends too, not only the launcher.
        if (server != null) server.descendants().forEach(ProcessHandle::destroy);
        if (server != null) server.destroy();
    }

    /** An update zip as the server holds it: the program's executable for this system, runnable. */
    private static void serve(String version) throws Exception {
        // The name joins the suffix and a version, e.g. DorratroConfig_linux-x64_v99.00.00.zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                FOLDER.resolve("DorratroConfig_" + SUFFIX + "_v" + version + ".zip").toFile()))) {
            zip.putNextEntry(new ZipEntry(Func.Companion.getExeName()));
            // The executable is a shell script that writes its own path and arguments to
            // started-<version> in the parent of its folder: run from DorratroConfig/update it
            // leaves DorratroConfig/started-99.00.00, run from DorratroConfig it leaves
            // started-99.00.00 in the home itself, which the third test checks.
            zip.write(("#!/bin/sh\necho \"$0 $*\" > \"$(dirname \"$0\")/../started-" + version + "\"\n").getBytes());
            zip.putNextEntry(new ZipEntry("lib/readme.txt"));
            zip.write(new byte[200_000]);
        }
    }

    private static void refresh() throws Exception {
        fx(() -> Main.stageFtp.show());
        press(Main.ctrlFtp, "actionButtonRefresh");
        // The refresh button is enabled again once the check ends, whether it succeeded or failed;
        // waits up to 30 s.
        waitForFx(() -> !Main.ctrlFtp.buttonRefresh.isDisabled(), 30000);
    }

    @Test
    @Order(1)
    void looksForANewVersion() throws Exception {
        // Serving only 02.00.00, the version the program reports as current, must leave the
        // download off.
        serve("02.00.00");
        refresh();
        assertEquals(bundle.getString("ftp.version_up_to_date"), fx(() -> Main.ctrlFtp.labelProgress.getText()));
        assertTrue(fx(() -> Main.ctrlFtp.buttonDownload.isDisabled()));

        serve("99.00.00");
        // Two decoys: a zip for another system, and one whose version is not in two-digit parts;
        // if its parts were taken as numbers, 99*10000+1*100+0 = 990100 would rank above
        // 99.00.00's 990000, yet 99.00.00 must win.
        Files.writeString(FOLDER.resolve("DorratroConfig_windows-x64_v99.99.99.zip"), "other system");
        Files.writeString(FOLDER.resolve("DorratroConfig_" + SUFFIX + "_v99.1.0.zip"), "not a version");
        refresh();
        assertTrue(fx(() -> Main.ctrlFtp.labelNewVersion.getText()).contains("99.00.00"));
        assertTrue(fx(() -> Main.ctrlFtp.labelCurrentVersion.getText()).contains("02.00.00"));
        // The progress label shows the size of the new download in MB.
        assertTrue(fx(() -> Main.ctrlFtp.labelProgress.getText()).endsWith("MB"));
        assertFalse(fx(() -> Main.ctrlFtp.buttonDownload.isDisabled()));
        // The main window's update notice and blue icon must follow the same result.
        assertTrue(fx(() -> Main.ctrlMain.labelNewVersionAvailable.isVisible()));
        assertTrue(fx(() -> Main.ctrlMain.imageViewFtp.getImage().getUrl()).endsWith("version-update-blue.png"));
    }

    @Test
    @Order(2)
    void downloadsAndUnpacksTheUpdate() throws Exception {
        // Relies on the first test: the download button is only enabled after 99.00.00 was found.
        press(Main.ctrlFtp, "actionButtonDownload");
        // The button turning into the restart text marks the end of download and unpacking; up to
        // 60 s.
        waitForFx(() -> Main.ctrlFtp.buttonDownload.getText().equals(bundle.getString("ftp.restart")), 60000);
        Path update = home.resolve("DorratroConfig/update");
        // The zip is kept beside the executable unpacked from it, and the executable permission
        // survives unpacking.
        assertTrue(Files.exists(update.resolve("DorratroConfig_" + SUFFIX + "_v99.00.00.zip")));
        assertTrue(Files.isExecutable(update.resolve(Func.Companion.getExeName())));
        assertEquals(1.0, fx(() -> Main.ctrlFtp.progressBar.getProgress()));
    }

    @Test
    @Order(3)
    void nextStartRunsTheUnpackedUpdateThenInstallsIt() throws Exception {
        // The program's next start, in a home of its own holding the downloaded update.
        Path otherHome = Files.createTempDirectory("dorratro-next");
        // A fresh home leaves the shared test home unchanged.
        Path update = otherHome.resolve("DorratroConfig/update");
        Files.createDirectories(update);
        // Copies only regular files, with COPY_ATTRIBUTES so the executable permission is kept
        // where the file system allows it; the unpacked lib folder is left behind.
        for (File file : home.resolve("DorratroConfig/update").toFile().listFiles()) {
            if (file.isFile()) Files.copy(file.toPath(), update.resolve(file.getName()), java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
        }
        // First start: the program finds the update, runs its executable and exits with 0; the
        // script's marker lands in DorratroConfig.
        assertEquals(0, startProgram(otherHome));
        assertTrue(Files.exists(otherHome.resolve("DorratroConfig/started-99.00.00")), "the update is started");

        // Started from the update folder, it installs itself in the home folder and starts from there.
        assertEquals(0, startProgram(otherHome, "path=" + update));
        assertTrue(Files.isExecutable(otherHome.resolve("DorratroConfig/" + Func.Companion.getExeName())));
        assertTrue(Files.readString(otherHome.resolve("started-99.00.00")).contains("path="));
        // Installing removes the zips from the update folder.
        try (var zips = Files.list(update)) {
            assertTrue(zips.noneMatch(f -> f.toString().endsWith(".zip")));
        }
    }

    @Test
    @Order(4)
    void unreachableServerShowsTheError() throws Exception {
        // Stopping the server is why this test must run last of the ordered ones; stop() runs
        // again in @AfterAll, where destroying finished processes has no effect.
        stop();
        // Waits up to 10 s for the launcher to end so the refresh meets a closed port.
        server.waitFor(10, TimeUnit.SECONDS);
        refresh();
        assertEquals(bundle.getString("ftp.error"), fx(() -> Main.ctrlFtp.labelProgress.getText()));
        assertTrue(fx(() -> Main.ctrlFtp.imageViewError.isVisible()));
        // Closes the FTP window so later test classes start without it.
        fx(() -> Main.stageFtp.close());
    }

    @Test
    void versionAndSuffixRules() {
        // Three parts make major*10000+minor*100+build: 2.1.3 is 20000+100+3 = 20103; a version
        // with two parts gives 0.
        assertEquals(20103, Func.Companion.versionStringToInt("2.1.3"));
        assertEquals(0, Func.Companion.versionStringToInt("2.1"));
        // The reverse split: 990102 is 99, 01, 02.
        assertEquals(new kotlin.Triple<>(99, 1, 2), Func.Companion.calcVerRevBuild(990102));
        assertTrue(SUFFIX.matches("linux-(x64|arm64|arm)|linux"), SUFFIX);
    }

    /** Starts the program's module in another JVM, as its package would, and returns its exit code. */
    private static int startProgram(Path userHome, String... args) throws Exception {
        // The new JVM uses this JVM's java binary and module path and a user.home of its own, so
        // it reads and writes only that home.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--module-path", System.getProperty("jdk.module.path"),
                "-Duser.home=" + userHome, "-m", "br.com.dorratro.vetticonfig/br.com.dorratro.vetticonfig.Main"));
        command.addAll(List.of(args));
        // Output goes to program.out in that home, where it can be read when an assertion fails.
        Process program = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(userHome.resolve("program.out").toFile()).start();
        // Fails the test if the program is still running after 60 s.
        assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program exits into the update");
        return program.exitValue();
    }
}
