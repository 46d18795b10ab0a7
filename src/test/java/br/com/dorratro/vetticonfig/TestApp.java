package br.com.dorratro.vetticonfig;

import br.com.dorratro.vetticonfig.util.Func;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.TextInputControl;

import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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
    private static List<String> stubOptions;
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
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stub.destroy()));
        Thread launcher = new Thread(() -> Application.launch(Main.class), "launcher");
        launcher.setDaemon(true);
        launcher.start();
        waitFor(() -> Main.ctrlPartitions != null, 60000);
        started = true;
    }

    private static void startStub(String... options) throws Exception {
        File log = new File("target/central-stub.log");
        List<String> command = new ArrayList<>(List.of("java", "stubs/CentralStub.java", "--tcp-port", "9018"));
        command.addAll(List.of(options));
        stub = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        stubOptions = List.of(options);
        waitFor(() -> {
            try {
                return Files.readString(log.toPath()).contains("UDP 127.0.0.1");
            } catch (Exception e) {
                return false;
            }
        }, 60000);
    }

    /**
     * Makes the stand-in run with these options (none: its defaults), restarting it when they
     * differ; the program is disconnected first, so the next connection reads the new identity.
     */
    public static void useStub(String... options) throws Exception {
        if (stubOptions.equals(List.of(options))) return;
        disconnect();
        stub.destroy();
        stub.waitFor();
        startStub(options);
    }

    /** Disconnects whichever link is connected, with the same buttons a user presses. */
    public static void disconnect() throws Exception {
        if (UdpCom.isConnected()) {
            fx(() -> Main.ctrlMain.actionBtnLocal());
            waitFor(() -> !UdpCom.isConnected(), 10000);
        }
        if (Main.tcpCom.isConnected()) {
            fx(() -> Main.ctrlMain.actionBtnRemote());
            waitFor(() -> !Main.tcpCom.isConnected(), 10000);
        }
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

    /** A control or value the view keeps private, read by reflection as FXMLLoader fills it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Types the text into a text field of a view. */
    public static void type(Object controller, String textField, String text) throws Exception {
        TextInputControl control = field(controller, textField);
        fx(() -> control.setText(text));
    }

    /** Presses a button of a view: calls the handler its FXML names, on the JavaFX thread. */
    public static void press(Object controller, String handler) throws Exception {
        Method method = controller.getClass().getDeclaredMethod(handler);
        method.setAccessible(true);
        fx(() -> method.invoke(controller));
    }

    /** Opens the central list, searches the loopback interface and connects with the password. */
    public static void connectLocal(String password) throws Exception {
        fx(() -> Main.ctrlMain.actionBtnLocal());
        waitForFx(() -> !Main.ctrlCentralList.listViewCentral.getItems().isEmpty(), 20000);
        type(Main.ctrlCentralList, "editPsw", password);
        press(Main.ctrlCentralList, "actionBtnConnect");
    }

    /** Opens the remote connection dialog, fills it for the stand-in's monitoring server and connects. */
    public static void connectRemote(String mac, String account) throws Exception {
        fx(() -> Main.ctrlMain.actionBtnRemote());
        waitForFx(() -> Main.stageTcpDialog.isShowing(), 5000);
        type(Main.ctrlTcpDialog, "editMac", mac);
        type(Main.ctrlTcpDialog, "editAccount", account);
        type(Main.ctrlTcpDialog, "editUrl", "127.0.0.1");
        type(Main.ctrlTcpDialog, "editPort", "9018");
        type(Main.ctrlTcpDialog, "editPsw", "1234");
        press(Main.ctrlTcpDialog, "actionBtnConnect");
    }

    /** Connects locally with the stand-in's password and waits until the first tab is read. */
    public static void connected() throws Exception {
        if (UdpCom.isConnected() && UdpCom.isPswAccepted()) return;
        connectLocal("1234");
        waitForFx(() -> !Main.ctrlMain.lblStatusBd.getText().isEmpty() && idle(), 20000);
    }

    /** True once every queued command has been answered. */
    public static boolean idle() {
        try {
            Field queue = Comm.class.getDeclaredField("txCmdList");
            queue.setAccessible(true);
            return ((List<?>) queue.get(null)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> stubLog() throws Exception {
        return Files.readAllLines(Path.of("target/central-stub.log"));
    }
}
