package br.com.dorratro.vetticonfig;

import br.com.dorratro.vetticonfig.util.Func;
import javafx.application.Application;
import javafx.application.Platform;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts, once per test run, the stand-in central (stubs/CentralStub.java, as the README starts it)
 * and the program itself (Main, as javafx:run starts it) with its home in a temporary folder.
 */
public final class TestApp {
    public static Path home;
    private static Process stub;
    private static boolean started;

    private TestApp() {
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        home = Files.createTempDirectory("dorratro-home");
        System.setProperty("user.home", home.toString());
        // The saved interface points the search at this machine; the update check ran a moment ago.
        Path dir = Files.createDirectories(home.resolve("DorratroConfig"));
        Files.writeString(dir.resolve("config.properties"), "UdpNetworkInterface=lo\nFtpTimestamp="
                + Func.Companion.currentTimestamp() + "\n");
        startStub();
        Thread launcher = new Thread(() -> Application.launch(Main.class), "launcher");
        launcher.setDaemon(true);
        launcher.start();
        waitFor(() -> Main.ctrlPartitions != null, 60000);
        started = true;
    }

    private static void startStub() throws Exception {
        File log = new File("target/central-stub.log");
        stub = new ProcessBuilder("java", "stubs/CentralStub.java", "--tcp-port", "9018")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stub.destroy()));
        waitFor(() -> {
            try {
                return Files.readString(log.toPath()).contains("UDP 127.0.0.1");
            } catch (Exception e) {
                return false;
            }
        }, 60000);
    }

    /** Runs the call on the JavaFX thread and returns its result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void fx(Runnable run) throws Exception {
        fx(() -> {
            run.run();
            return null;
        });
    }

    /** Waits until the condition, read on the JavaFX thread, holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in " + millis + " ms");
    }

    public static void waitForFx(BooleanSupplier condition, long millis) throws Exception {
        waitFor(() -> {
            try {
                return fx(condition::getAsBoolean);
            } catch (Exception e) {
                return false;
            }
        }, millis);
    }

    public static List<String> stubLog() throws Exception {
        return Files.readAllLines(Path.of("target/central-stub.log"));
    }
}
