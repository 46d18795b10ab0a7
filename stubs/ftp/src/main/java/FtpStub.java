/*
 * FtpStub: a stand-in for the program's update server, for development and tests only.
 * It is not the real server and is not part of the program's build.
 *
 * The program (controller/FtpThread.kt) looks for a newer version of itself like this:
 *   connect updates.example:21, explicit TLS (AUTH TLS), USER/PASS exactly as written in FtpThread.kt,
 *   PBSZ 0, PROT P, passive, TYPE I, CWD DorratroConfigExe, NLST, MLST <file> (Size fact), RETR <file>,
 *   files named DorratroConfig_<package suffix>_vAA.BB.CC.zip (e.g. DorratroConfig_linux-x64_v99.00.00.zip).
 * The protocol work is done by Apache FtpServer (org.apache.ftpserver:ftpserver-core); this file only configures it:
 *   - listens on 127.0.0.1 only (control and passive data connections), port from the command line (default 21);
 *   - explicit FTPS with a self-signed certificate (CN=updates.example, SAN dns:updates.example + ip:127.0.0.1)
 *     made at every start with the JDK's keytool in a temp dir (deleted at exit); no binary keystore in the repo;
 *   - login only over TLS, listings and transfers only over a protected (PROT P) data connection;
 *     TLS session reuse on data connections is NOT required;
 *   - one user, <FTP_USER> / <FTP_PASSWORD> (the literal strings of FtpThread.kt), read-only, no anonymous login;
 *   - MLST answers with the Size, Modify and Type facts (FtpServer's default).
 *
 * Served folder: the folder given on the command line is the user's FTP root, so it must CONTAIN
 * DorratroConfigExe/, e.g.
 *   served/DorratroConfigExe/DorratroConfig_linux-x64_v99.00.00.zip
 *
 * Start (from the repository root; port 21 needs root):
 *   mvn -q -f stubs/ftp/pom.xml compile exec:java -Dexec.args="SERVED_FOLDER [PORT]"
 * It prints "FtpStub ready ..." on stdout once it listens and runs until it is killed (SIGTERM/Ctrl-C stop the
 * server and delete the temp keystore). FtpServer logs every command and reply (slf4j-simple, on stderr);
 * mvn -q quiets that log as well, so leave out -q to see it.
 *
 * For the program to reach it without changing its code, map the host name:
 *   grep -Eq '^[^#]*[[:space:]]updates\.example([[:space:]]|$)' /etc/hosts || echo '127.0.0.1 updates.example' >> /etc/hosts
 */

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public final class FtpStub {

    /** Exactly as written in FtpThread.kt (login call). */
    static final String USER = "<FTP_USER>";
    static final String PASSWORD = "<FTP_PASSWORD>";
    static final String ADDRESS = "127.0.0.1";
    static final String HOST_NAME = "updates.example";

    private static final Set<String> DATA_COMMANDS = Set.of("LIST", "NLST", "MLSD", "RETR", "STOR", "STOU", "APPE");

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: FtpStub SERVED_FOLDER [PORT]   (SERVED_FOLDER contains DorratroConfigExe/; PORT defaults to 21)");
            System.exit(2);
        }
        File served = new File(args[0]).getAbsoluteFile();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 21;
        if (!served.isDirectory()) {
            System.err.println("FtpStub: not a folder: " + served);
            System.exit(2);
        }
        if (!new File(served, "DorratroConfigExe").isDirectory()) {
            System.err.println("FtpStub: warning: " + served + " has no DorratroConfigExe/ (the program's CWD will fail)");
        }

        Path tmp = Files.createTempDirectory("ftpstub-");
        FtpServer[] running = new FtpServer[1];
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (running[0] != null) {
                running[0].stop();
            }
            deleteTree(tmp);
        }));
        String storePassword = UUID.randomUUID().toString();
        File keystore = makeKeystore(tmp, storePassword);

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(storePassword);
        ssl.setKeyPassword(storePassword);
        SslConfiguration sslConfiguration = ssl.createSslConfiguration();

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(ADDRESS);
        data.setPassiveExternalAddress(ADDRESS);
        data.setActiveEnabled(false);
        data.setSslConfiguration(sslConfiguration);
        data.setImplicitSsl(false);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(ADDRESS);
        listener.setPort(port);
        listener.setSslConfiguration(sslConfiguration);
        listener.setImplicitSsl(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(Files.createFile(tmp.resolve("users.properties")).toFile()); // must exist; filled by save()
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(served.getPath());
        user.setEnabled(true);
        user.setAuthorities(List.of()); // no WritePermission: read-only
        userManager.save(user);

        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(false);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        factory.setConnectionConfig(connections.createConnectionConfig());
        factory.getFtplets().put("requireTls", new RequireTls());

        running[0] = factory.createServer();
        running[0].start();
        System.out.println("FtpStub ready: explicit FTPS on " + ADDRESS + ":" + port + " (certificate CN=" + HOST_NAME
                + "), user " + USER + ", serving " + served);
        System.out.flush();
        Thread.currentThread().join(); // until the JVM is stopped
    }

    /** Self-signed RSA key and certificate in a PKCS12 keystore, made with the running JDK's keytool. */
    private static File makeKeystore(Path dir, String password) throws IOException, InterruptedException {
        File keystore = dir.resolve("stub.p12").toFile();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftpstub",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST_NAME, "-ext", "SAN=dns:" + HOST_NAME + ",ip:" + ADDRESS,
                "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", password, "-keypass", password, "-noprompt")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0 || !keystore.isFile()) {
            throw new IOException("keytool failed: " + out);
        }
        return keystore;
    }

    private static void deleteTree(Path dir) {
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** Refuses login before AUTH TLS, and listings or transfers over an unprotected data connection. */
    static final class RequireTls extends DefaultFtplet implements Ftplet {
        @Override
        public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
            String cmd = request.getCommand().toUpperCase();
            if ((cmd.equals("USER") || cmd.equals("PASS")) && !session.isSecure()) {
                session.write(new DefaultFtpReply(530, "Log in only after AUTH TLS."));
                return FtpletResult.SKIP;
            }
            if (DATA_COMMANDS.contains(cmd) && !session.getDataConnection().isSecure()) {
                session.getDataConnection().closeDataConnection();
                session.write(new DefaultFtpReply(521, "Data connection must be protected: send PROT P first."));
                return FtpletResult.SKIP;
            }
            return FtpletResult.DEFAULT;
        }
    }
}
