/*
 * CentralStub: a stand-in for the alarm central and for the monitoring server, for development and
 * tests of the configurator on one machine. It is NOT the real device and not the real server: it
 * plays both on the loopback interface only, keeps the central's state in memory (a read after a
 * write returns what was written) and answers in the formats the program parses.
 *
 *   java stubs/CentralStub.java [options]        (Java 17, no dependencies; --help lists the options)
 *
 * - UDP (local network side): answers on 127.0.0.1:<udp-port> (default 5000) and also receives the
 *   discovery broadcast 255.255.255.255:<udp-port> that arrives through the loopback interface.
 *   Only datagrams from a loopback source are accepted; every reply goes back from
 *   127.0.0.1:<udp-port> to the sender, never to any other address.
 * - TCP (monitoring server side): listens on 127.0.0.1:<tcp-port> (default 9018), checks the login
 *   frame (MAC, SHA-256 over MAC and account, CRC-8) and then carries the same text commands.
 * - Every received and sent frame is printed to stdout. Reset, firmware update, resync, customer
 *   code and modem firmware commands are recorded (printed, kept, and listed again on exit).
 * - Stops cleanly on SIGTERM / ctrl-C.
 *
 * Written from the program's own callers (Comm, UdpCom, TcpCom and the controllers' parsers).
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CentralStub {

    // ============================================================================================
    // Options
    // ============================================================================================

    static final class Options {
        String mac = "D8-80-39-00-00-01";  // as typed in the program's TCP dialog ("-" or ":" separators)
        String account = "0001";           // 4 hex digits, as in the program's TCP dialog
        String password = "1234";          // the central's password (PAR E1010000 / PAR 53)
        String model = "SMARTALARM32";     // model token in the ID reply (one word)
        String version = "6.70";           // firmware version, shown as V6.70
        String name = "Central Stub";      // central name (PAR E1020000 / PAR 100)
        int udpPort = 5000;
        int tcpPort = 9018;
        int ordinal = -1;                  // -1: inferred from model and version
        boolean offline = false;           // TCP login of the right MAC answers 0x8E
        int busyPolls = 1;                 // CMD 14/16 polls answered 254 (busy) before a device's result
        boolean seed = true;
    }

    static final String USAGE = String.join("\n",
            "Usage: java stubs/CentralStub.java [options]",
            "Stand-in for the alarm central (UDP) and the monitoring server (TCP), loopback only.",
            "  --mac MAC          central MAC, e.g. D8-80-39-00-00-01 (default)",
            "  --account HEX      monitoring account, 4 hex digits (default 0001)",
            "  --password PSW     central password, 4 digits (default 1234)",
            "  --model TOKEN      model word in the ID reply (default SMARTALARM32)",
            "  --version X.YY     firmware version (default 6.70; a leading V is accepted)",
            "  --name NAME        central name (default \"Central Stub\")",
            "  --udp-port N       UDP port of the central (default 5000)",
            "  --tcp-port N       TCP port of the monitoring server (default 9018)",
            "  --ordinal N        model ordinal 0..7 the program will use (default: inferred, see below)",
            "  --offline          TCP login of this central answers 0x8E (central offline)",
            "  --no-seed          start with no devices, users, schedules, holidays or events",
            "  --busy-polls N     CMD 14/16 polls answered 254 (busy) before a device's result (default 1)",
            "  --help             this text",
            "The program matches the model word against its bundle (SMARTALARM_ME, SMARTALARM32_ME,",
            "SMARTALARM32_TELIT, SMARTALARM32); a word it does not know gives ordinal 7. The stub infers the ordinal it needs (only for CMD 2 AP and the",
            "ArmeProg/siren seed) as: major version 1..6 when the word contains \"32\", 0 when it",
            "contains \"ME\" without \"32\", otherwise 7. Older branches: e.g. --version 5.10 (LOG, ArmeProg/CE),",
            "--version 3.10 (BD n chain, CMD 2 AP:n arms), --version 2.10 or 1.10 (PAR 2, decimal codes).");

    static Options parseOptions(String[] args) {
        Options o = new Options();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--help") || a.equals("-h")) { System.out.println(USAGE); System.exit(0); }
            if (a.equals("--offline")) { o.offline = true; continue; }
            if (a.equals("--no-seed")) { o.seed = false; continue; }
            String v;
            int eq = a.indexOf('=');
            if (a.startsWith("--") && eq > 0) { v = a.substring(eq + 1); a = a.substring(0, eq); }
            else if (i + 1 < args.length) v = args[++i];
            else { usageError("missing value for " + a); return o; }
            try {
                switch (a) {
                    case "--mac" -> o.mac = v;
                    case "--account" -> o.account = v;
                    case "--password" -> o.password = v;
                    case "--model" -> o.model = v;
                    case "--version" -> o.version = v.startsWith("V") || v.startsWith("v") ? v.substring(1) : v;
                    case "--name" -> o.name = v;
                    case "--udp-port" -> o.udpPort = Integer.parseInt(v);
                    case "--tcp-port" -> o.tcpPort = Integer.parseInt(v);
                    case "--ordinal" -> o.ordinal = Integer.parseInt(v);
                    case "--busy-polls" -> o.busyPolls = Integer.parseInt(v);
                    default -> usageError("unknown option " + a);
                }
            } catch (NumberFormatException e) {
                usageError("not a number: " + v);
            }
        }
        if (macBytes(o.mac) == null) usageError("bad MAC " + o.mac);
        if (!o.account.matches("[0-9A-Fa-f]{4}")) usageError("account must be 4 hex digits");
        if (!o.password.matches("[0-9]{4}")) usageError("password must be 4 digits");
        if (!o.version.matches("[0-9]{1,2}\\.[0-9]{2}")) usageError("version must look like 6.70");
        if (o.model.isEmpty() || o.model.contains(" ") || o.model.contains(":")) usageError("model must be one word without ':'");
        if (o.name.contains("\"")) usageError("name must not contain a double quote");
        if (o.ordinal > 7) usageError("ordinal must be 0..7");
        return o;
    }

    static void usageError(String msg) {
        System.err.println("CentralStub: " + msg + "\n\n" + USAGE);
        System.exit(2);
    }

    static byte[] macBytes(String mac) {
        if (mac.length() != 17) return null;
        byte[] b = new byte[6];
        try {
            for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        return b;
    }

    // ============================================================================================
    // Output helpers
    // ============================================================================================

    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    static synchronized void log(String line) {
        System.out.println(LocalDateTime.now().format(CLOCK) + " " + line);
        System.out.flush();
    }

    static String hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) sb.append(String.format("%02X ", b[i]));
        return sb.toString().trim();
    }

    // ============================================================================================
    // Text helpers
    // ============================================================================================

    /** Splits on blanks outside double quotes; quotes are kept. An unclosed quote is closed. */
    static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inQuote = false;
        for (char c : s.toCharArray()) {
            if (c == '"') { inQuote = !inQuote; cur.append(c); }
            else if (c == ' ' && !inQuote) { if (cur.length() > 0) { out.add(cur.toString()); cur.setLength(0); } }
            else cur.append(c);
        }
        if (inQuote) cur.append('"');
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    static int toInt(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    static boolean isHex(String s) { return s.matches("[0-9A-Fa-f]+"); }

    /** Splits "Key:value" (or "Key=value"); returns null when there is no separator. */
    static String[] keyValue(String token, char sep) {
        int i = token.indexOf(sep);
        return i <= 0 ? null : new String[]{token.substring(0, i), token.substring(i + 1)};
    }

    /** Marks a reply that is sent as is, without the "[Rnnn ...]" wrapper (legacy LOG over UDP). */
    static final String RAW = "\u0000RAW";

    /** Thrown by a handler to answer "ERR n". */
    static final class Err extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Err(int code, String why) { super(why); this.code = code; }
    }
    static final int ERR_UNKNOWN = 1, ERR_ARG = 2, ERR_READONLY = 3, ERR_STATE = 4, ERR_TOO_LONG = 5, ERR_PSW = 7;

    // ============================================================================================
    // State records
    // ============================================================================================

    /** One device register (1..256). Register 256 is the second wired input. */
    static final class Device {
        final int idx;
        String stat = "LIV";               // LIV, OK, DES, DEL
        String tipo = "", end = "", ver = "", nome = "", p = "------", z = "------", zs = "--------", cfg = "00";
        int acao = 0;
        // runtime status (STAT 6/7)
        int bat = -1, rssi = -1;
        boolean lowBat, tamper, on, supRf = true;
        long pulseUntil = 0;               // epoch ms; "on" until then
        final Map<Integer, Integer> adv = new HashMap<>();   // CMD 13..16 params 23, 33, 35
        final boolean[] ir = new boolean[21];                 // IR cloner slots 1..20

        Device(int idx) { this.idx = idx; }

        boolean used() { return stat.equals("OK") || stat.equals("DES"); }

        boolean isOn(long now) { return on || now < pulseUntil; }

        String line() {
            if (!used()) return idx + " Stat:" + stat;
            return idx + " Stat:" + stat + " Tipo:" + tipo + " End:" + end + " V:" + ver + " Nome:\"" + nome + "\""
                    + " p:" + p + " z:" + z + " zs:" + zs + " cfg:" + cfg + " Acao:" + acao;
        }

        void clear(String newStat) {
            stat = newStat; tipo = end = ver = nome = ""; p = "------"; z = "------"; zs = "--------"; cfg = "00";
            acao = 0; bat = rssi = -1; lowBat = tamper = on = false; supRf = true; pulseUntil = 0;
            adv.clear(); Arrays.fill(ir, false);
        }

        boolean actuator() { return tipo.equals("Plg") || tipo.equals("Int") || tipo.equals("Ven") || tipo.equals("Sir"); }

        int versionInt() {   // "6.05" -> 605, like the program's deviceVersionToInt
            String[] v = ver.split("\\.");
            return v.length == 2 ? toInt(v[0], 0) * 100 + toInt(v[1], 0) : 0;
        }

        /** Which CMD 13..16 parameters this device type has (as CtrlCfgAdvanced decides). */
        boolean hasParam(int param) {
            return switch (param) {
                case 33 -> List.of("Plg", "Ven", "IR", "Sir", "Int").contains(tipo);
                case 35 -> (tipo.equals("Plg") || tipo.equals("Int")) && versionInt() >= 604;
                case 23 -> tipo.equals("Plg") || tipo.equals("Int");
                default -> false;
            };
        }
    }

    /** A USER / AGENDA / FERIADO / CE slot: status plus its fields, in the order written. */
    static final class Slot {
        String stat = "LIV";               // LIV, OK, DEL
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
    }

    /** One event-log record. */
    record Event(long ts, String account, int code, int zone, int part, char iface, long tsTx) {
        String logx() {
            return String.format("%08X%s%04X%04X%02X%02X%08X", ts, account, code, zone & 0xFFFF, part & 0xFF, (int) iface,
                    tsTx < 0 ? 0xFFFFFFFFL : tsTx);
        }
        String legacy() {
            int ifaceNum = switch (iface) { case 'E' -> 1; case 'G' -> 2; case 'W' -> 4; case 'D' -> 8; default -> 0; };
            return String.format("[%010d %s %04X %04X %02X %02X]", ts, account, code, zone & 0xFFFF, part & 0xFF, ifaceNum);
        }
    }

    /** A pending CMD 13 / CMD 15 result, fetched by polling CMD 14 / CMD 16. */
    static final class Pending {
        int idx, param, value, status;     // status 0 = done, 253 = device did not answer
        int busyPolls;                     // polls answered 254 (busy) before the result (--busy-polls)
    }

    /** Per-client state: a UDP peer (addr:port) or a TCP connection. */
    static final class Session {
        final String name;
        final boolean tcp;
        boolean authenticated, rejected;
        int bdxCursor;
        String lastRequest, lastReply;     // UDP retransmissions reuse the seq: replay, don't re-apply
        Session(String name, boolean tcp) { this.name = name; this.tcp = tcp; }
    }

    // ============================================================================================
    // The central
    // ============================================================================================

    static final class Central {
        final Options opt;
        final String macColons;
        final int ordinal, fw;             // what the program will compute from the ID reply
        final boolean usoLr;               // C1020000 = siren tones rather than programmed arm slot
        long bootTime = System.currentTimeMillis();

        final Map<String, String> params = new HashMap<>();  // code -> raw value (quotes kept)
        final char[] partitions = "-AS-NN".toCharArray();
        long clockOffsetMs = 0;
        String local = "FFFFFFFF";
        long pairingUntil = 0;
        final Device[] devices = new Device[257];
        final Slot[] users = newSlots(99), agenda = newSlots(64), holidays = newSlots(64), calendar = newSlots(50);
        final List<Event> events = new ArrayList<>();          // oldest first
        static final int LOG_CAPACITY = 1024;
        Pending pendingRead, pendingWrite;
        final List<String> recorded = new ArrayList<>();
        // STAT 4 values
        int gsm = 20, vdc = 13800, vbat = 13200, tamperBox = 0, siren = 0;

        static Slot[] newSlots(int n) {
            Slot[] s = new Slot[n + 1];
            for (int i = 1; i <= n; i++) s[i] = new Slot();
            return s;
        }

        Central(Options opt) {
            this.opt = opt;
            this.macColons = opt.mac.toUpperCase(Locale.ROOT).replace('-', ':');
            this.fw = toInt(opt.version.replace(".", ""), 0);
            int major = toInt(opt.version.substring(0, opt.version.indexOf('.')), 0);
            String m = opt.model.toUpperCase(Locale.ROOT);
            int inferred = m.contains("32") ? (major >= 1 && major <= 6 ? major : 7) : (m.contains("ME") ? 0 : 7);
            this.ordinal = opt.ordinal >= 0 ? opt.ordinal : inferred;
            this.usoLr = (ordinal == 5 && fw >= 566) || (ordinal == 6 && fw >= 666) || ordinal >= 7;
            for (int i = 1; i <= 256; i++) devices[i] = new Device(i);
            setDefaults();
            if (opt.seed) seed();
        }

        // ---------------------------------------------------------------- parameters

        /** Every PAR code the program reads or writes, with a factory value in the format it parses. */
        void setDefaults() {
            String[] table = {
                // legacy decimal codes (oldest models; 54..79 are also used on newer ones)
                "21=\"\"", "22=\"\"", "54=3", "55=3", "56=1", "57=0", "58=30", "60=60", "63=0", "65=5", "66=1",
                "67=0", "68=0", "73=0", "75=0", "76=0", "77=5001", "78=0", "79=1",
                "101=\"\"", "102=\"\"", "103=\"internet\"", "111=\"cid.example\"", "112=9009", "113=4660", "114=2",
                "115=60", "116=192.168.1.50", "117=192.168.1.1", "118=255.255.255.0", "119=192.168.1.1", "120=0",
                "130=\"\"", "131=\"\"", "132=\"STUB-AP\"", "133=\"12345678\"", "134=6", "135=3", "136=5002",
                // read-only values held by the central
                "41040000=FFFFFFFF", "61030000=\"861234050012345\"", "61040000=\"BG96\"",
                "61080000=\"89550100000000000001\"", "911B0000=0", "B1170000=65535",
                // flags
                "91050000=0", "910A0000=0", "910B0000=0", "910C0000=0", "910E0000=0", "91100000=0", "91110000=0",
                "91120000=0", "91130000=0", "91140000=0", "91150000=0", "91160000=0", "91170000=1", "91180000=0",
                "91190000=0", "911A0000=1", "911C0000=0", "911D0000=0", "911E0000=0", "911F0000=0", "91200000=0",
                "91210000=0", "91220000=0", "91230000=0", "91240000=0", "91250000=0", "91260000=0", "91270000=0",
                "91280000=0", "91290000=1", "912A0000=1", "912B0000=0", "912C0000=1", "912D0000=0", "912E0000=0",
                // numbers
                "A1070000=1", "A1080000=0", "A10A0000=2", "A10B0000=6", "A10C0000=3", "A10D0000=125", "A10E0000=60",
                "A10F0000=3", "A1100000=1", "A1110000=1", "A1120000=30", "A1130000=1", "A1140000=1", "A1150000=60",
                "A1160000=1", "A1170000=63", "A1180000=30", "A1190000=30", "A11A0000=30", "A11B0000=30",
                "A11C0000=30", "A11D0000=30", "A11E0000=30", "A11F0000=30", "A1200000=30", "A1210000=30",
                "A1220000=30", "A1230000=30", "A1240000=30", "A1250000=30", "A1260000=30", "A1270000=2",
                "A1280000=10", "A1290000=3", "A12A0000=5", "A12B0000=1", "A12C0000=10", "A12D0000=10", "A12E0000=0",
                "B1010000=0", "B1020000=0", "B1030000=5001", "B1050000=9009", "B1060000=4660", "B1070000=60",
                "B1080000=5002", "B1090000=0", "B10C0000=0", "B10D0000=0", "B10E0000=0", "B10F0000=0", "B1100000=0",
                "B1110000=0", "B1120000=0", "B1130000=0", "B1140000=0", "B1150000=0", "B1160000=0", "B1180000=801",
                "B1190000=0", "B11A0000=0", "B11B0000=0", "B11C0000=0", "B11D0000=0", "B11E0000=480", "B11F0000=0",
                "B1200000=0", "B1210000=0", "B1220000=300",
                "C1010000=0", "C1020000=0", "C1030000=0", "C1040000=0", "C1050000=0", "C1060000=0", "C1070000=0",
                "C1080000=0", "C1090000=0", "C10A0000=0", "C10B0000=0", "C10C0000=0", "C10D0000=0", "C10E0000=0",
                // texts (quoted) and addresses
                "E1030000=\"\"", "E1040000=\"\"", "E1050000=\"internet\"", "E1060000=\"cid.example\"",
                "E1070000=\"\"", "E1080000=\"\"", "E1090000=\"STUB-AP\"", "E10A0000=\"12345678\"", "E10B0000=\"\"",
                "E10E0000=\"\"", "E10F0000=\"\"", "E1100000=\"\"", "E1110000=\"\"", "E9020001=\"\"", "E9020002=\"\"",
                "F1010000=192.168.1.50", "F1020000=192.168.1.1", "F1030000=255.255.255.0", "F1040000=192.168.1.1",
                "F1060000=0.0.0.0", "F1070000=0.0.0.0",
            };
            for (String e : table) {
                int i = e.indexOf('=');
                params.put(e.substring(0, i), e.substring(i + 1));
            }
            // identity aliases: name 100 = E1020000, password 53 = E1010000
            params.put("E1020000", "\"" + opt.name + "\"");
            params.put("E1010000", opt.password);
            if (usoLr) {
                // siren tones: freq1 20, time1 5, ramp1, freq2 25, time2 5, edge2
                params.put("C1020000", String.valueOf(20 | 5 << 6 | 1 << 11 | 25 << 12 | 5 << 18));
            }
        }

        /** Normalised key of a PAR code: 8 chars = upper-case hex, otherwise the decimal number. */
        static String parKey(String code) {
            if (code.length() == 8 && isHex(code)) return code.toUpperCase(Locale.ROOT);
            if (code.matches("[0-9]{1,7}")) {
                String k = String.valueOf(Integer.parseInt(code));
                return switch (k) { case "100" -> "E1020000"; case "53" -> "E1010000"; default -> k; };
            }
            return null;
        }

        static final List<String> READ_ONLY = List.of("41040000", "61010000", "61030000", "61040000", "61050000",
                "61060000", "61070000", "61080000", "610A0000", "610B0000", "610C0000", "71010000", "71020000",
                "71030000", "71040000", "911B0000", "B1170000");

        String param(String key) { return params.get(key); }

        int paramInt(String key, int dflt) { String v = params.get(key); return v == null ? dflt : toInt(unquote(v), dflt); }

        String password() { return unquote(params.get("E1010000")); }

        String name() { return unquote(params.get("E1020000")); }

        /** Values computed from the rest of the state on every read. */
        String derived(String key) {
            boolean staticIp = paramInt("910A0000", 0) == 1 || paramInt("120", 0) == 1;
            switch (key) {
                case "610C0000": {
                    StringBuilder map = new StringBuilder();
                    for (int i = 1; i <= 99; i++) map.append(users[i].stat.equals("OK") ? 'O' : '-');
                    return map.toString();
                }
                case "61010000": {
                    String v = "V" + opt.version;
                    return opt.model + ": " + macColons + " - " + " ".repeat(Math.max(0, 6 - v.length())) + v;
                }
                case "71010000": return staticIp ? params.get("F1010000") : "127.0.0.1";
                case "71020000": return staticIp ? params.get("F1020000") : "127.0.0.1";
                case "71030000": return staticIp ? params.get("F1030000") : "255.0.0.0";
                case "71040000": return staticIp ? params.get("F1040000") : "127.0.0.1";
                case "61050000": return params.get("E1030000");
                case "61060000": return params.get("E1040000");
                case "61070000": return params.get("E1050000");
                case "610B0000": {
                    boolean station = !unquote(params.get("E1070000")).isEmpty();
                    String apMac = macColons.substring(0, 15) + String.format("%02X", (Integer.parseInt(macColons.substring(15), 16) + 1) & 0xFF);
                    return "STIP=" + (station ? "127.0.0.1" : "0.0.0.0") + " STMAC=" + (station ? macColons : "00:00:00:00:00:00")
                            + " APIP=192.168.4.1 APMAC=" + apMac;
                }
                case "610A0000":
                    return paramInt("91220000", 0) == 1 ? "\"0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.1\"" : "\"0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0\"";
                default: return null;
            }
        }

        // ---------------------------------------------------------------- seed

        void seed() {
            long now = System.currentTimeMillis() / 1000;
            String[][] devs = {
                // idx, type, address, version, name, p, z, zs, cfg, action
                {"1", "A", "0A1B01", "7.09", "Porta sala", "1-----", "------", "--------", "00", "0"},
                {"2", "P", "0A1B02", "7.03", "Sala PIR", "1-----", "-T----", "--------", "02", "0"},
                {"3", "PLR", "0A1B03", "8.00", "Garagem LR", "-2----", "------", "--------", "03", "0"},
                {"4", "CR4", "0A1B04", "6.10", "Controle Joao", "12----", "------", "--------", "00", "0"},
                {"5", "Plg", "0A1B05", "6.05", "Tomada abajur", "1-----", "------", "--------", "00", "3"},
                {"6", "Int", "0A1B06", "6.05", "Luz jardim", "1-----", "------", "--------", "00", "4"},
                {"7", "IR", "0A1B07", "6.02", "IR sala", "1-----", "------", "--------", "00", "0"},
                {"8", "Sir", "0A1B08", "6.03", "Sirene externa", "12----", "------", "--------", "00", "0"},
                {"9", "Tec", "0A1B09", "6.20", "Teclado entrada", "12----", "------", "--------", "00", "0"},
                {"10", "BP", "0A1B0A", "6.01", "Botao panico", "1-----", "2-S---", "--------", "00", "0"},
                {"256", "Fio", "000000", "1.00", "Entrada fio 2", "1-----", "2-----", "--------", "00", "0"},
            };
            for (String[] d : devs) {
                Device dev = devices[Integer.parseInt(d[0])];
                dev.stat = "OK"; dev.tipo = d[1]; dev.end = d[2]; dev.ver = d[3]; dev.nome = d[4];
                dev.p = d[5]; dev.z = d[6]; dev.zs = d[7]; dev.cfg = d[8]; dev.acao = Integer.parseInt(d[9]);
                boolean mains = dev.actuator() || dev.tipo.equals("IR") || dev.tipo.equals("Fio");
                dev.bat = mains ? -1 : 30;
                dev.rssi = dev.tipo.equals("Fio") ? -1 : 35 + (dev.idx * 7) % 30;
                if (dev.hasParam(33)) dev.adv.put(33, dev.tipo.equals("Plg") ? 1 : 0);
                if (dev.hasParam(35)) dev.adv.put(35, 0x21);
                if (dev.hasParam(23)) dev.adv.put(23, 5);
            }
            devices[2].bat = 24; devices[2].lowBat = true;      // something to show in the status pane
            devices[7].ir[1] = devices[7].ir[2] = true;

            String all = "123456/DSTQQSS/00:00/23:59";
            putUser(1, "11111111", "Admin", "1234", all, all, all, "123456");
            String work = "1-----/-STQQS-/08:00/18:00";
            putUser(2, "11111111", "Joao", "5678", work, work, work, "1-----");
            String home = "12----/DSTQQSS/00:00/23:59";
            putUser(3, "1-1-1-11", "Maria", "2468", home, home, home, "12----");
            users[4].stat = "DEL";
            String cleaning = "1-----/--T-Q--/09:00/12:00";
            putUser(5, "11110001", "Faxina", "1357", cleaning, cleaning, cleaning, "1-----");

            putSlot(agenda[1], "Hora:22:00", "Freq:3", "Feriado:0", "Mes:1", "dia:1", "DDS:-STQQS-", "Acao:1", "Part:1-----", "PGM:1", "Desc:\"Armar a noite\"");
            putSlot(agenda[2], "Hora:06:30", "Freq:3", "Feriado:1", "Mes:1", "dia:1", "DDS:-STQQS-", "Acao:2", "Part:1-----", "PGM:1", "Desc:\"Desarmar de manha\"");
            putSlot(agenda[3], "Hora:19:00", "Freq:1", "Feriado:0", "Mes:12", "dia:24", "DDS:-------", "Acao:3", "Part:------", "PGM:5", "Desc:\"Luz de natal\"");
            putSlot(agenda[4], "Hora:18:00", "Freq:2", "Feriado:0", "Mes:1", "dia:15", "DDS:-------", "Acao:7", "Part:------", "PGM:1", "Desc:\"Teste CID mensal\"");
            putSlot(holidays[1], "Mes:1", "dia:1", "Desc:\"Ano novo\"");
            putSlot(holidays[2], "Mes:4", "dia:21", "Desc:\"Tiradentes\"");
            putSlot(holidays[3], "Mes:9", "dia:7", "Desc:\"Independencia\"");
            putSlot(holidays[4], "Mes:12", "dia:25", "Desc:\"Natal\"");
            putSlot(calendar[1], "Data:24/12", "Ha:23:30", "Pa:1-----", "Hd:10:00", "Pd:1-----", "Desc:\"Vespera de natal\"");
            putSlot(calendar[2], "Data:31/12", "Ha:23:00", "Pa:12----", "Hd:12:00", "Pd:12----", "Desc:\"Reveillon\"");

            if (!usoLr) {   // programmed arm Mon..Fri 22:00 P1, disarm Mon..Fri 07:00 P1
                for (int day = 2; day <= 6; day++) {
                    params.put(String.format("C1%02X0000", day), String.valueOf(22 * 60 | 1 << 16));
                    params.put(String.format("C1%02X0000", day + 7), String.valueOf(7 * 60 | 1 << 16));
                }
            }

            addEvent(now - 3 * 86400, 0x3401, 1, 1, 'E', true);          // armed by user 1
            addEvent(now - 3 * 86400 + 9 * 3600, 0x1401, 1, 1, 'E', true); // disarmed by user 1
            addEvent(now - 2 * 86400, 0x1130, 2, 1, 'E', true);          // burglary, zone 2
            addEvent(now - 2 * 86400 + 120, 0x3130, 2, 1, 'E', true);    // restore
            addEvent(now - 86400, 0x1301, 0, 0, 'G', true);              // AC loss
            addEvent(now - 86400 + 1800, 0x3301, 0, 0, 'G', true);       // AC restored
            addEvent(now - 6 * 3600, 0x1602, 0, 0, 'W', true);           // periodic test
            addEvent(now - 2 * 3600, 0x3441, 2, 3, 'E', false);          // stay armed by user 2, not sent yet
        }

        void putUser(int idx, String flags, String nome, String senha, String armar, String desarmar, String pgm, String panico) {
            Slot s = users[idx];
            s.stat = "OK";
            s.fields.put("Flags", flags); s.fields.put("Nome", "\"" + nome + "\""); s.fields.put("Senha", senha);
            s.fields.put("Armar", armar); s.fields.put("Desarmar", desarmar); s.fields.put("Pgm", pgm); s.fields.put("Panico", panico);
        }

        static void putSlot(Slot s, String... kv) {
            s.stat = "OK";
            for (String e : kv) { String[] p = keyValue(e, ':'); s.fields.put(p[0], p[1]); }
        }

        void addEvent(long ts, int code, int zone, int part, char iface, boolean sent) {
            String account = String.format("%04X", paramInt("B1060000", 0x1234) & 0xFFFF);
            events.add(new Event(ts, account, code, zone, part, iface, sent ? ts + 2 : -1));
            while (events.size() > LOG_CAPACITY) events.remove(0);
        }

        void record(String what) {
            String line = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " " + what;
            recorded.add(line);
            log("*** RECORDED: " + what);
        }

        // ---------------------------------------------------------------- dispatch

        /**
         * Handles the text between "[Tnnn " and "]" and returns the reply text (without "[Rnnn "
         * and "]"), or null when no reply must be sent.
         */
        synchronized String handle(String text, Session s) {
            List<String> t = tokens(text);
            if (t.isEmpty()) return "ERR " + ERR_UNKNOWN;
            String cmd = t.get(0).toUpperCase(Locale.ROOT);
            List<String> a = t.subList(1, t.size());
            String rest = text.trim().length() > t.get(0).length() ? text.trim().substring(t.get(0).length()).trim() : "";

            // Sent with timeout 0: the program deletes them at once, so an answer would delete the
            // next queued command instead. Never answered.
            if (cmd.equals("CMD") && a.size() == 2 && a.get(0).equals("1") && a.get(1).equals("0")
                    || cmd.equals("PAR") && a.size() == 1 && a.get(0).equals("1")
                    || cmd.equals("CMD") && a.size() >= 1 && a.get(0).equals("28")) {
                if (!s.authenticated) { log("    (ignored, not logged in)"); return null; }
                if (cmd.equals("CMD") && a.get(0).equals("28")) {
                    int code = a.size() >= 2 ? toInt(a.get(1), -1) : -1;
                    if (code >= 0 && code <= 0xFFFF) params.put("B1170000", String.valueOf(code));
                    record("customer code CMD 28 " + (a.size() >= 2 ? a.get(1) : "?") + " (stored as PAR B1170000; no reply)");
                } else {
                    record("RESET (" + cmd + " " + String.join(" ", a) + "; no reply)");
                    bootTime = System.currentTimeMillis();
                    pairingUntil = 0;
                    addEvent(System.currentTimeMillis() / 1000, 0x1305, 0, 0, s.tcp ? 'G' : 'E', false);
                }
                return null;
            }

            try {
                switch (cmd) {
                    case "ID": return "ID " + idText(s);
                    case "PSW": return psw(a, s);
                    case "DCN": s.authenticated = false; return "DCN OK";
                    default: break;
                }
                if (!s.authenticated) return "ERR " + ERR_PSW;
                return switch (cmd) {
                    case "INFO" -> "INFO " + opt.model + " V" + opt.version + " stand-in, " + usedDevices() + " devices, up " + uptime();
                    case "BDS" -> "BDS " + usedDevices();
                    case "BD" -> bd(a, s);
                    case "BDX" -> bdx(a, s);
                    case "PAR" -> par(a, rest, s);
                    case "CMD" -> cmd(a, rest, s);
                    case "STAT" -> stat(a);
                    case "LOCAL" -> local(a);
                    case "USER" -> user(a);
                    case "AGENDA" -> slotCommand("AGENDA", agenda, a);
                    case "FERIADO" -> slotCommand("FERIADO", holidays, a);
                    case "CE" -> slotCommand("CE", calendar, a);
                    case "LOG" -> legacyLog(a, s);
                    case "LOGX" -> logx(a, s);
                    default -> throw new Err(ERR_UNKNOWN, "unknown command " + cmd);
                };
            } catch (Err e) {
                log("    ERR " + e.code + ": " + e.getMessage());
                return "ERR " + e.code;
            }
        }

        String idText(Session s) {
            return "Mac:" + macColons + " IP:" + (s.tcp ? "0.0.0.0" : "127.0.0.1") + " - " + opt.model + " V" + opt.version
                    + " Nome:\"" + name() + "\"";
        }

        String psw(List<String> a, Session s) {
            if (a.size() == 1 && unquote(a.get(0)).equals(password())) {
                s.authenticated = true;
                return "PSW OK";
            }
            s.authenticated = false;
            if (s.tcp) s.rejected = true;    // the program re-sends PSW in a loop: answer once, then stay silent
            return "PSW ERR";
        }

        int usedDevices() {
            int n = 0;
            for (int i = 1; i <= 256; i++) if (devices[i].used()) n++;
            return n;
        }

        String uptime() {
            long s = (System.currentTimeMillis() - bootTime) / 1000;
            return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }

        // ---------------------------------------------------------------- devices

        Device device(String idx, boolean mustBeUsed) {
            int i = toInt(idx, -1);
            if (i < 1 || i > 256) throw new Err(ERR_ARG, "register out of range: " + idx);
            Device d = devices[i];
            if (mustBeUsed && !d.used()) throw new Err(ERR_STATE, "register " + i + " is free");
            return d;
        }

        String bd(List<String> a, Session s) {
            if (a.isEmpty()) throw new Err(ERR_ARG, "BD without register");
            Device d = device(a.get(0), false);
            if (a.size() == 1) return "BD " + d.line();
            // write: BD n Nome:"x" p:.. z:.. zs:.. cfg:.. Acao:n, or BD n Stat:DES|OK|DEL
            Map<String, String> kv = new LinkedHashMap<>();
            for (String tok : a.subList(1, a.size())) {
                String[] p = keyValue(tok, ':');
                if (p == null) throw new Err(ERR_ARG, "not key:value: " + tok);
                kv.put(p[0], p[1]);
            }
            String stat = kv.remove("Stat");
            if (stat != null) {
                if (!d.used()) throw new Err(ERR_STATE, "register " + d.idx + " is free");
                switch (stat.toUpperCase(Locale.ROOT)) {
                    case "DEL" -> { d.clear("DEL"); return "BD " + d.line(); }
                    case "DES", "OK" -> d.stat = stat.toUpperCase(Locale.ROOT);
                    default -> throw new Err(ERR_ARG, "bad Stat " + stat);
                }
            }
            if (kv.isEmpty()) return "BD " + d.line();
            if (!d.used()) throw new Err(ERR_STATE, "register " + d.idx + " is free (devices are added by pairing)");
            // validate everything first, then apply
            for (Map.Entry<String, String> e : kv.entrySet()) {
                String v = e.getValue();
                boolean ok = switch (e.getKey()) {
                    case "Nome" -> unquote(v).length() <= 20 && !unquote(v).contains("\"");
                    case "p" -> v.length() == 6;
                    case "z" -> v.length() >= 4 && v.length() <= 6;
                    case "zs" -> v.length() == 8;
                    case "cfg" -> v.length() == 2 && isHex(v);
                    case "Acao" -> v.matches("[0-4]");
                    default -> false;
                };
                if (!ok) throw new Err(ERR_ARG, "bad field " + e.getKey() + ":" + v);
            }
            for (Map.Entry<String, String> e : kv.entrySet()) {
                String v = e.getValue();
                switch (e.getKey()) {
                    case "Nome" -> d.nome = unquote(v);
                    case "p" -> d.p = v;
                    case "z" -> d.z = v;
                    case "zs" -> d.zs = v;
                    case "cfg" -> d.cfg = v.toUpperCase(Locale.ROOT);
                    case "Acao" -> d.acao = Integer.parseInt(v);
                    default -> { }
                }
            }
            return "BD " + d.line();
        }

        /** BDX I (first), BDX + (next after the session's cursor), BDX n (next after n). */
        String bdx(List<String> a, Session s) {
            if (a.size() != 1) throw new Err(ERR_ARG, "BDX needs one argument");
            String arg = a.get(0);
            int after = arg.equalsIgnoreCase("I") ? 0 : arg.equals("+") ? s.bdxCursor : toInt(arg, -1);
            if (after < 0 || after > 256) throw new Err(ERR_ARG, "bad BDX argument " + arg);
            int next = 256;                       // register 256 ends the listing, used or not
            for (int i = after + 1; i < 256; i++) if (devices[i].used()) { next = i; break; }
            s.bdxCursor = next;
            return "BD " + devices[next].line();   // the program has no BDX reply handler: the answer is BD
        }

        String stat(List<String> a) {
            if (a.isEmpty()) throw new Err(ERR_ARG, "STAT without type");
            switch (a.get(0)) {
                case "4": {
                    String cid = unquote(params.get("E1070000")).isEmpty() ? "ethernet" : "Wi-Fi";
                    String modem = unquote(params.get("61040000")).replace(' ', '_');
                    return "STAT 4 CID=" + cid + " GSM=" + gsm + " Vdc=" + vdc + " Vbat=" + vbat + " Tamper=" + tamperBox
                            + " Sir=" + siren + " Modem=" + modem + " Cops=0,0,'STUB',7";
                }
                case "6":
                case "7": {
                    if (a.size() < 2) throw new Err(ERR_ARG, "STAT " + a.get(0) + " without register");
                    Device d = device(a.get(1), false);
                    String head = "STAT " + a.get(0) + " " + d.idx;
                    if (!d.used()) return head;
                    StringBuilder sb = new StringBuilder(head);
                    sb.append(" Tipo=").append(d.tipo).append(" Ver=").append(d.ver);
                    if (d.bat >= 0) sb.append(" Bat=").append(d.bat).append(" LowBat=").append(d.lowBat ? 1 : 0);
                    sb.append(" Tamper=").append(d.tamper ? 1 : 0);
                    if (d.rssi >= 0) sb.append(" RSSI=").append(d.rssi);
                    sb.append(" Stat=").append(d.isOn(System.currentTimeMillis()) ? 1 : 0);
                    sb.append(" SupRf=").append(d.supRf && d.stat.equals("OK") ? 1 : 0);
                    return sb.toString();
                }
                default: throw new Err(ERR_ARG, "unknown STAT type " + a.get(0));
            }
        }

        /** CMD 3 / PAR 3 idx v [t]: 0 off, 100 on, 101 default pulse, 102 toggle, 100 t pulse t. */
        void switchDevice(Device d, int v, int t) {
            long now = System.currentTimeMillis();
            switch (v) {
                case 0 -> { d.on = false; d.pulseUntil = 0; }
                case 100 -> { if (t > 0) pulse(d, t); else { d.on = true; d.pulseUntil = 0; } }
                case 101 -> pulse(d, d.adv.getOrDefault(23, 1));
                case 102 -> { boolean was = d.isOn(now); d.on = !was; d.pulseUntil = 0; }
                default -> throw new Err(ERR_ARG, "bad switch value " + v);
            }
        }

        void pulse(Device d, int t) {   // t seconds, or 60000 + milliseconds
            long ms = t >= 60000 ? t - 60000L : t * 1000L;
            d.on = false;
            d.pulseUntil = System.currentTimeMillis() + ms;
        }

        String switchCommand(String word, List<String> a) {   // a = [3, idx, v, (t)]
            if (a.size() < 3 || a.size() > 4) throw new Err(ERR_ARG, word + " 3 needs register and value");
            Device d = device(a.get(1), true);
            if (!d.actuator()) throw new Err(ERR_STATE, "register " + d.idx + " (" + d.tipo + ") is not switchable");
            int v = toInt(a.get(2), -1);
            int t = a.size() == 4 ? toInt(a.get(3), -1) : 0;
            if (t < 0 || t > 65535) throw new Err(ERR_ARG, "bad pulse time");
            switchDevice(d, v, t);
            return word + " " + String.join(" ", a);
        }

        // ---------------------------------------------------------------- partitions

        /** Applies an arm/disarm/stay/panic operation ("AT:1", "D", "AP:2", "P:3", ...). */
        String partitionOp(String op, Session s) {
            String[] p = op.split(":", 2);
            String verb = p[0].toUpperCase(Locale.ROOT);
            char state = switch (verb) {
                case "AT" -> 'A';
                case "D", "DP" -> '-';
                case "AS" -> 'S';
                case "AP" -> ordinal == 3 ? 'A' : 'S';     // V3 firmware: AP = arm; later: AP = stay
                case "P" -> 'P';
                default -> throw new Err(ERR_ARG, "unknown partition operation " + op);
            };
            List<Integer> targets = new ArrayList<>();
            if (p.length == 2) {
                int n = toInt(p[1], -1);
                if (n < 1 || n > 6) throw new Err(ERR_ARG, "partition out of range: " + op);
                if (partitions[n - 1] == 'N') throw new Err(ERR_STATE, "partition " + n + " not used");
                targets.add(n);
            } else {
                for (int i = 1; i <= 6; i++) if (partitions[i - 1] != 'N') targets.add(i);
            }
            int code = switch (state) { case 'A' -> 0x3401; case 'S' -> 0x3441; case 'P' -> 0x1120; default -> 0x1401; };
            for (int n : targets) {
                partitions[n - 1] = state;
                addEvent(System.currentTimeMillis() / 1000, code, 0, n, s.tcp ? 'G' : 'E', false);
            }
            return "p:" + new String(partitions);
        }

        // ---------------------------------------------------------------- clock

        long deviceTimeMs() {
            long tz = paramInt("A10D0000", 128) - 128L;
            long dst = paramInt("910C0000", 0) == 1 ? 1 : 0;
            return System.currentTimeMillis() + clockOffsetMs + (tz + dst) * 3600_000L;
        }

        static final DateTimeFormatter RTC = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

        String clockText() {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(deviceTimeMs()), ZoneOffset.UTC).format(RTC);
        }

        // ---------------------------------------------------------------- PAR

        String par(List<String> a, String rest, Session s) {
            if (a.isEmpty()) throw new Err(ERR_ARG, "PAR without code");
            String code = a.get(0);
            String value = rest.substring(Math.min(rest.length(), code.length())).trim();

            if (code.equals("1")) {                               // "PAR 1" alone is the reset (no reply)
                if (value.equals("1000")) { record("FIRMWARE UPDATE (PAR 1 1000)"); return "PAR 1 1000"; }
                throw new Err(ERR_ARG, "PAR 1 " + value);
            }
            if (code.equals("2")) {                               // status and partition operations (oldest models)
                if (!value.isEmpty()) partitionOp(value, s);
                return "PAR 2 p:" + new String(partitions);
            }
            if (code.equals("3")) return switchCommand("PAR", a);

            String key = parKey(code);
            if (key == null) throw new Err(ERR_ARG, "bad PAR code " + code);
            String derived = derived(key);
            if (value.isEmpty()) {                                // read ("PAR code" or "PAR code ")
                String v = derived != null ? derived : params.get(key);
                if (v == null) throw new Err(ERR_UNKNOWN, "unknown parameter " + code);
                return "PAR " + code + " " + v;
            }
            if (derived != null || READ_ONLY.contains(key)) throw new Err(ERR_READONLY, "parameter " + code + " is read-only");
            if (!params.containsKey(key)) throw new Err(ERR_UNKNOWN, "unknown parameter " + code);
            if (key.equals("E1010000") && !unquote(value).matches("[0-9]{4}")) throw new Err(ERR_ARG, "password must be 4 digits");
            if (key.equals("E1020000") && unquote(value).isEmpty()) throw new Err(ERR_ARG, "empty name");
            if (value.startsWith("\"") && (value.length() < 2 || !value.endsWith("\""))) value = value + "\"";
            params.put(key, value);
            if (key.equals("910B0000") && value.equals("0")) clockOffsetMs = 0;   // automatic clock: back to network time
            return "PAR " + code + " " + value;
        }

        // ---------------------------------------------------------------- CMD

        String cmd(List<String> a, String rest, Session s) {
            if (a.isEmpty()) throw new Err(ERR_ARG, "CMD without number");
            String n = a.get(0);
            List<String> args = a.subList(1, a.size());
            switch (n) {
                case "2":                                              // status / partition operation
                    if (args.size() > 1) throw new Err(ERR_ARG, "CMD 2 takes one operation");
                    if (args.size() == 1) return "CMD 2 " + partitionOp(args.get(0), s);
                    return "CMD 2 p:" + new String(partitions);
                case "3":
                    return switchCommand("CMD", a);
                case "5":
                    record("RESYNC (CMD 5)");
                    return "CMD 5 OK";
                case "6":
                    record("FIRMWARE UPDATE (CMD 6)");
                    return "CMD 6 OK";
                case "7": {                                            // clock
                    if (!args.isEmpty()) {
                        String when = unquote(String.join(" ", args));
                        try {
                            LocalDateTime t = LocalDateTime.parse(when, RTC);
                            long wanted = t.toInstant(ZoneOffset.UTC).toEpochMilli();
                            clockOffsetMs += wanted - deviceTimeMs();
                        } catch (Exception e) {
                            throw new Err(ERR_ARG, "bad date/time " + when);
                        }
                    }
                    return "CMD 7 \"" + clockText() + "\"";
                }
                case "8": {                                            // remote pairing start/stop
                    long now = System.currentTimeMillis();
                    if (now < pairingUntil) { pairingUntil = 0; return "CMD 8 0"; }
                    int secs = Math.max(1, paramInt("60", 60));
                    pairingUntil = now + secs * 1000L;
                    return "CMD 8 " + secs;
                }
                case "9": case "10": case "11": {                      // IR transmit / capture / erase
                    if (args.size() != 2) throw new Err(ERR_ARG, "CMD " + n + " needs register and slot");
                    Device d = device(args.get(0), true);
                    if (!d.tipo.equals("IR")) throw new Err(ERR_STATE, "register " + d.idx + " is not an IR cloner");
                    int slot = toInt(args.get(1), -1);
                    if (slot < 1 || slot > 20) throw new Err(ERR_ARG, "IR slot out of range");
                    if (n.equals("9") && !d.ir[slot]) throw new Err(ERR_STATE, "IR slot " + slot + " is empty");
                    if (n.equals("10")) d.ir[slot] = true;
                    if (n.equals("11")) d.ir[slot] = false;
                    return "CMD " + n + " " + d.idx + " " + slot + " OK";
                }
                case "12": {                                           // IR refresh
                    int learned = 0;
                    for (int i = 1; i <= 256; i++) if (devices[i].tipo.equals("IR")) for (boolean b : devices[i].ir) if (b) learned++;
                    return "CMD 12 OK " + learned;
                }
                case "13": case "15": return advancedRequest(n, args);
                case "14": return advancedPoll("14", pendingRead, true);
                case "16": return advancedPoll("16", pendingWrite, false);
                case "17": return "CMD 17 OK " + events.size();      // logger: transmit list
                case "19": return "CMD 19 OK " + pendingEvents();    // logger: transmit status
                case "18": {                                           // logger local (0) / remote (1)
                    if (args.size() != 1 || !args.get(0).matches("[01]")) throw new Err(ERR_ARG, "CMD 18 needs 0 or 1");
                    params.put("911B0000", args.get(0));
                    long until = System.currentTimeMillis() / 1000 + paramInt("A1120000", 30) * 86400L;
                    params.put("41040000", args.get(0).equals("1") ? String.format("%08X", until) : "FFFFFFFF");
                    return "CMD 18 " + args.get(0) + " " + params.get("41040000");
                }
                case "29": {                                           // apply the device's default action
                    if (args.size() != 1) throw new Err(ERR_ARG, "CMD 29 needs a register");
                    Device d = device(args.get(0), true);
                    if (!d.actuator()) throw new Err(ERR_STATE, "register " + d.idx + " is not switchable");
                    switch (d.acao) {
                        case 1 -> switchDevice(d, 100, 0);
                        case 2 -> switchDevice(d, 0, 0);
                        case 3 -> switchDevice(d, 102, 0);
                        case 4 -> switchDevice(d, 101, 0);
                        default -> throw new Err(ERR_STATE, "register " + d.idx + " has no default action");
                    }
                    return "CMD 29 " + d.idx + " OK";
                }
                case "60": {                                           // GPRS modem firmware file
                    String file = rest.substring(Math.min(rest.length(), 2)).trim();
                    record("MODEM FIRMWARE (CMD 60 " + file + ")");
                    return "CMD 60 OK";
                }
                default:
                    throw new Err(ERR_UNKNOWN, "unknown CMD " + n);
            }
        }

        int pendingEvents() {
            int n = 0;
            for (Event e : events) if (e.tsTx() < 0) n++;
            return n;
        }

        /** CMD 13 idx param (read) and CMD 15 idx param value (write) of a device's advanced config. */
        String advancedRequest(String n, List<String> args) {
            boolean write = n.equals("15");
            if (args.size() != (write ? 3 : 2)) throw new Err(ERR_ARG, "CMD " + n + " needs register, param" + (write ? ", value" : ""));
            Device d = device(args.get(0), false);
            int param = toInt(args.get(1), -1);
            if (param != 23 && param != 33 && param != 35) throw new Err(ERR_ARG, "unknown device parameter " + param);
            Pending p = new Pending();
            p.busyPolls = opt.busyPolls;
            p.idx = d.idx;
            p.param = param;
            if (!d.used() || !d.hasParam(param) || d.stat.equals("DES")) {
                p.status = 253;                                   // the device will not answer
            } else if (write) {
                int v = toInt(args.get(2), -1);
                boolean ok = switch (param) {
                    case 33 -> v == 0 || v == 1;
                    case 35 -> v >= 0 && v <= 0x1FF;
                    default -> v >= 1 && v <= 64800 || v > 60000 && v <= 65535;
                };
                if (!ok) throw new Err(ERR_ARG, "bad value " + args.get(2) + " for parameter " + param);
                d.adv.put(param, v);
                p.value = v;
            } else {
                p.value = d.adv.getOrDefault(param, 0);
            }
            if (write) pendingWrite = p; else pendingRead = p;
            return "CMD " + n + " " + String.join(" ", args) + " OK";
        }

        /** CMD 14 / CMD 16 polls: 254 while busy, then the result once; 254 again when nothing is pending. */
        String advancedPoll(String n, Pending p, boolean read) {
            if (p == null) return "CMD " + n + " 0 254";
            if (p.busyPolls > 0) { p.busyPolls--; return "CMD " + n + " " + p.idx + " 254"; }
            if (read) pendingRead = null; else pendingWrite = null;
            if (p.status == 253) return "CMD " + n + " " + p.idx + " 253 00";
            return String.format("CMD %s %d 0 00%02X%02X%02X%02X", n, p.idx, p.param & 0xFF, p.param >> 8 & 0xFF,
                    p.value & 0xFF, p.value >> 8 & 0xFF);
        }

        // ---------------------------------------------------------------- LOCAL

        String local(List<String> a) {
            if (a.size() > 1) throw new Err(ERR_ARG, "LOCAL takes one value");
            if (a.size() == 1) {
                String v = a.get(0).toUpperCase(Locale.ROOT);
                if (v.length() != 8 || !isHex(v)) throw new Err(ERR_ARG, "LOCAL needs 8 hex digits");
                local = v;
            }
            return "LOCAL " + local;
        }

        // ---------------------------------------------------------------- USER / AGENDA / FERIADO / CE

        String userLine(int idx) {
            Slot s = users[idx];
            StringBuilder sb = new StringBuilder("USER Idx=" + idx + " Stat=" + s.stat);
            if (s.stat.equals("OK")) for (Map.Entry<String, String> e : s.fields.entrySet()) sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            return sb.toString();
        }

        String user(List<String> a) {
            if (a.isEmpty()) throw new Err(ERR_ARG, "USER without Idx");
            String[] first = keyValue(a.get(0), '=');
            if (first == null || !first[0].equalsIgnoreCase("Idx")) throw new Err(ERR_ARG, "USER must start with Idx=");
            int idx = toInt(first[1], -1);
            if (idx < 1 || idx > 99) throw new Err(ERR_ARG, "user out of range: " + first[1]);
            if (a.size() == 1) return userLine(idx);
            LinkedHashMap<String, String> kv = new LinkedHashMap<>();
            for (String tok : a.subList(1, a.size())) {
                String[] p = keyValue(tok, '=');
                if (p == null) throw new Err(ERR_ARG, "not key=value: " + tok);
                kv.put(p[0], p[1]);
            }
            String stat = kv.remove("Stat");
            Slot s = users[idx];
            if ("DEL".equalsIgnoreCase(stat)) {
                if (!kv.isEmpty()) throw new Err(ERR_ARG, "USER Stat=DEL takes no fields");
                s.stat = "DEL"; s.fields.clear();
                return userLine(idx);
            }
            if (!"OK".equalsIgnoreCase(stat)) throw new Err(ERR_ARG, "USER write needs Stat=OK or Stat=DEL");
            String nome = unquote(kv.getOrDefault("Nome", ""));
            String senha = kv.getOrDefault("Senha", "");
            if (nome.isEmpty() || nome.length() > 20) throw new Err(ERR_ARG, "user name must have 1..20 characters");
            if (senha.length() < 2 || senha.length() > 8) throw new Err(ERR_ARG, "user password must have 2..8 characters");
            s.stat = "OK";
            s.fields.clear();
            s.fields.putAll(kv);
            return userLine(idx);
        }

        /** AGENDA (64), FERIADO (64) and CE (50): "<CMD> n" reads, "<CMD> n Stat:OK k:v ..." writes, "Stat:DEL" deletes. */
        String slotCommand(String word, Slot[] slots, List<String> a) {
            if (a.isEmpty()) throw new Err(ERR_ARG, word + " without index");
            int idx = toInt(a.get(0), -1);
            if (idx < 1 || idx >= slots.length) throw new Err(ERR_ARG, word + " index out of range: " + a.get(0));
            Slot s = slots[idx];
            if (a.size() > 1) {
                LinkedHashMap<String, String> kv = new LinkedHashMap<>();
                for (String tok : a.subList(1, a.size())) {
                    String[] p = keyValue(tok, ':');
                    if (p == null) throw new Err(ERR_ARG, "not key:value: " + tok);
                    kv.put(p[0], p[1]);
                }
                String stat = kv.remove("Stat");
                if ("DEL".equalsIgnoreCase(stat) && kv.isEmpty()) {
                    s.stat = "DEL"; s.fields.clear();
                } else if ("OK".equalsIgnoreCase(stat) && !kv.isEmpty()) {
                    if (unquote(kv.getOrDefault("Desc", "")).length() > 40) throw new Err(ERR_ARG, "Desc longer than 40");
                    s.stat = "OK"; s.fields.clear(); s.fields.putAll(kv);
                } else {
                    throw new Err(ERR_ARG, word + " write needs Stat:OK with fields or Stat:DEL alone");
                }
            }
            StringBuilder sb = new StringBuilder(word + " " + idx + " Stat:" + s.stat);
            if (s.stat.equals("OK")) for (Map.Entry<String, String> e : s.fields.entrySet()) sb.append(' ').append(e.getKey()).append(':').append(e.getValue());
            return sb.toString();
        }

        // ---------------------------------------------------------------- event log

        static final int MAX_TCP_TEXT = 251 - 8;   // reply text inside "[Rnnnn ...]" in one TCP frame (LEN is one byte)
        static final int MAX_UDP_TEXT = 1400;      // the program's UDP buffer is 1536 bytes
        static final String LOG_END_LEGACY = "[4294967295 0000 0000 0000 00 00]";
        static final String LOGX_END = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

        /** Legacy "LOG n" (oldest first). On UDP the reply is bare records with no [Rnnn ...] wrapper. */
        String legacyLog(List<String> a, Session s) {
            if (a.size() == 1 && a.get(0).equalsIgnoreCase("DEL")) {
                events.clear();
                return "LOG DEL OK";                               // shorter than 33 chars on purpose
            }
            int from = a.size() == 1 ? toInt(a.get(0), -1) : -1;
            if (from < 1) throw new Err(ERR_ARG, "LOG needs a record number or DEL");
            int max = s.tcp ? MAX_TCP_TEXT - 4 : MAX_UDP_TEXT;      // 4 = "LOG "
            StringBuilder sb = new StringBuilder();
            int i = from - 1;
            for (; i < events.size() && sb.length() + 2 * 33 <= max; i++) sb.append(events.get(i).legacy());
            if (i >= events.size()) sb.append(LOG_END_LEGACY);   // also keeps a lone last record decodable
            return s.tcp ? "LOG " + sb : RAW + sb;               // UDP: sent as is, without the [Rnnn ...] wrapper
        }

        String logx(List<String> a, Session s) {
            if (a.isEmpty()) throw new Err(ERR_ARG, "LOGX without argument");
            switch (a.get(0).toUpperCase(Locale.ROOT)) {
                case "STAT":
                    return "LOGX STAT TOT=" + LOG_CAPACITY + " USO=" + events.size() + " PEND=" + pendingEvents();
                case "DEL":
                    events.clear();
                    return "LOGX \"DEL OK\"";                      // one token for the program's parser
                case "NEW":
                case "OLD": {
                    int from = a.size() == 2 ? toInt(a.get(1), -1) : -1;
                    if (from < 1) throw new Err(ERR_ARG, "LOGX " + a.get(0) + " needs a record number");
                    boolean newest = a.get(0).equalsIgnoreCase("NEW");
                    int max = s.tcp ? MAX_TCP_TEXT : MAX_UDP_TEXT;
                    StringBuilder sb = new StringBuilder("LOGX " + a.get(0).toUpperCase(Locale.ROOT) + " " + from);
                    int i = from - 1;
                    for (; i < events.size() && sb.length() + 33 <= max; i++) {
                        Event e = events.get(newest ? events.size() - 1 - i : i);
                        sb.append(' ').append(e.logx());
                    }
                    // the end marker, when there is room; otherwise the next request gets it alone
                    if (i >= events.size() && sb.length() + 33 <= max) sb.append(' ').append(LOGX_END);
                    return sb.toString();
                }
                default:
                    throw new Err(ERR_ARG, "unknown LOGX argument " + a.get(0));
            }
        }
    }

    // ============================================================================================
    // Frames
    // ============================================================================================

    /** Handles one request frame "[Tnnn text]" and returns the complete reply frame, or null for no reply. */
    static String answerFrame(Central central, Session s, String frame) {
        if (!frame.startsWith("[T") || !frame.endsWith("]")) { log("    not a request frame, ignored"); return null; }
        int sp = frame.indexOf(' ');
        String seq = sp > 2 ? frame.substring(2, sp) : "";
        if (!seq.matches("[0-9]+")) { log("    bad sequence number, ignored"); return null; }
        String text = frame.substring(sp + 1, frame.length() - 1);
        if (frame.equals(s.lastRequest)) {                      // a UDP retransmission: same seq, same text
            log("    retransmission: replaying the previous answer");
            return s.lastReply;
        }
        String reply = central.handle(text, s);
        String out;
        if (reply == null) out = null;
        else if (reply.startsWith(RAW)) out = reply.substring(RAW.length());
        else out = "[R" + seq + " " + reply + "]";
        s.lastRequest = frame;
        s.lastReply = out;
        return out;
    }

    /** CRC-8 as TcpCom.calcCrc computes it: poly 0x07, init 0, over bytes [1 .. length-2]. */
    static int crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 1; i < length - 1; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
        }
        return crc;
    }

    /** STX, LEN (= total - 1), the given bytes (tag first), CRC. */
    static byte[] tcpFrame(byte... tagAndPayload) {
        byte[] f = new byte[tagAndPayload.length + 3];
        f[0] = 0x02;
        f[1] = (byte) (f.length - 1);
        System.arraycopy(tagAndPayload, 0, f, 2, tagAndPayload.length);
        f[f.length - 1] = (byte) crc8(f, f.length);
        return f;
    }

    // ============================================================================================
    // UDP
    // ============================================================================================

    static final class UdpServer {
        final Central central;
        final DatagramSocket unicast, broadcast;
        final Map<SocketAddress, Session> sessions = new HashMap<>();

        UdpServer(Central central, int port) throws IOException {
            this.central = central;
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            unicast = new DatagramSocket(null);
            unicast.setReuseAddress(true);
            unicast.bind(new InetSocketAddress(lo, port));
            // The discovery broadcast goes to 255.255.255.255, which a socket bound to 127.0.0.1
            // never sees. Datagrams from non-loopback sources are dropped below.
            DatagramSocket b = new DatagramSocket(null);
            b.setReuseAddress(true);
            try {
                b.bind(new InetSocketAddress(InetAddress.getByName("255.255.255.255"), port));
            } catch (SocketException e) {
                b.close();
                b = new DatagramSocket(null);
                b.setReuseAddress(true);
                b.bind(new InetSocketAddress(port));
            }
            broadcast = b;
        }

        void start() {
            startReader(unicast, "udp-unicast");
            startReader(broadcast, "udp-broadcast");
        }

        void startReader(DatagramSocket socket, String name) {
            Thread t = new Thread(() -> {
                byte[] buf = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(p);
                    } catch (IOException e) {
                        if (!socket.isClosed()) log("UDP receive failed: " + e);
                        continue;
                    }
                    InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
                    String frame = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
                    if (!from.getAddress().isLoopbackAddress()) {
                        log("UDP ignored datagram from non-loopback " + from);
                        continue;
                    }
                    log("UDP RX " + from.getAddress().getHostAddress() + ":" + from.getPort()
                            + (socket == broadcast ? " (broadcast) " : " ") + frame);
                    Session s;
                    synchronized (sessions) {
                        s = sessions.computeIfAbsent(from, k -> new Session("udp " + k, false));
                    }
                    String reply;
                    synchronized (s) { reply = answerFrame(central, s, frame); }
                    if (reply == null) { log("    (no answer)"); continue; }
                    byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
                    try {
                        unicast.send(new DatagramPacket(out, out.length, from));   // from 127.0.0.1:<port>
                        log("UDP TX " + from.getAddress().getHostAddress() + ":" + from.getPort() + " " + reply);
                    } catch (IOException e) {
                        log("UDP send failed: " + e);
                    }
                }
            }, name);
            t.setDaemon(true);
            t.start();
        }

        void close() { unicast.close(); broadcast.close(); }
    }

    // ============================================================================================
    // TCP (monitoring server)
    // ============================================================================================

    static final class TcpServer {
        final Central central;
        final ServerSocket server;
        final List<Socket> clients = new ArrayList<>();
        final byte[] mac;
        final int account;

        TcpServer(Central central, int port) throws IOException {
            this.central = central;
            this.mac = macBytes(central.opt.mac);
            this.account = Integer.parseInt(central.opt.account, 16);
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        }

        void start() {
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket c = server.accept();
                        synchronized (clients) { clients.add(c); }
                        Thread h = new Thread(() -> serve(c), "tcp-" + c.getPort());
                        h.setDaemon(true);
                        h.start();
                    } catch (IOException e) {
                        if (!server.isClosed()) log("TCP accept failed: " + e);
                    }
                }
            }, "tcp-accept");
            t.setDaemon(true);
            t.start();
        }

        byte[] expectedHash(byte[] loginMac) throws Exception {
            byte[] src = Arrays.copyOf(loginMac, 8);
            src[6] = (byte) (account >> 8);
            src[7] = (byte) account;
            return MessageDigest.getInstance("SHA-256").digest(src);
        }

        void serve(Socket c) {
            String peer = c.getInetAddress().getHostAddress() + ":" + c.getPort();
            log("TCP connection from " + peer);
            Session s = new Session("tcp " + peer, true);
            boolean loggedIn = false;
            byte[] buf = new byte[4096];
            int have = 0;
            try (c) {
                c.setTcpNoDelay(true);
                c.setSoTimeout(1000);
                InputStream in = c.getInputStream();
                OutputStream out = c.getOutputStream();
                while (true) {
                    int n;
                    try {
                        n = in.read(buf, have, buf.length - have);
                    } catch (SocketTimeoutException e) {
                        if (have > 0) {                     // an incomplete frame for a whole second: resync
                            log("TCP RX " + peer + " incomplete frame dropped: " + hex(buf, 0, have));
                            have = 0;
                        }
                        continue;
                    }
                    if (n < 0) break;
                    have += n;
                    while (have > 0) {
                        if ((buf[0] & 0xFF) != 0x02) {      // not at STX: skip one byte
                            System.arraycopy(buf, 1, buf, 0, --have);
                            continue;
                        }
                        if (have < 2) break;
                        int total = (buf[1] & 0xFF) + 1;
                        if (total < 4) { System.arraycopy(buf, 1, buf, 0, --have); continue; }
                        if (have < total) break;
                        byte[] f = Arrays.copyOf(buf, total);
                        System.arraycopy(buf, total, buf, 0, have - total);
                        have -= total;
                        loggedIn = frame(f, peer, s, loggedIn, out);
                    }
                }
            } catch (IOException e) {
                if (!server.isClosed()) log("TCP " + peer + ": " + e.getMessage());
            }
            synchronized (clients) { clients.remove(c); }
            log("TCP connection closed " + peer);
        }

        /** Handles one received frame; returns the new logged-in state. */
        boolean frame(byte[] f, String peer, Session s, boolean loggedIn, OutputStream out) throws IOException {
            int tag = f[2] & 0xFF;
            boolean crcOk = (f[f.length - 1] & 0xFF) == crc8(f, f.length);
            String text = tag == 0xAC ? new String(f, 3, f.length - 4, StandardCharsets.ISO_8859_1) : null;
            log("TCP RX " + peer + " " + hex(f, 0, f.length) + (text != null ? "  \"" + text + "\"" : ""));
            if (!crcOk) { log("    bad CRC, ignored"); return loggedIn; }
            switch (tag) {
                case 0xAA: {                                         // login
                    int status;
                    if (f.length != 42) status = 0x8F;
                    else {
                        byte[] loginMac = Arrays.copyOfRange(f, 3, 9);
                        byte[] hash = Arrays.copyOfRange(f, 9, 41);
                        try {
                            if (!Arrays.equals(loginMac, mac)) status = 0x8D;           // not registered
                            else if (central.opt.offline) status = 0x8E;                // registered, offline
                            else if (!Arrays.equals(hash, expectedHash(loginMac))) status = 0x8F;
                            else status = 0x80;
                        } catch (Exception e) {
                            status = 0x8F;
                        }
                    }
                    log("    login " + switch (status) {
                        case 0x80 -> "accepted";
                        case 0x8D -> "refused: unknown MAC";
                        case 0x8E -> "refused: central offline";
                        default -> "refused: wrong hash";
                    });
                    send(out, tcpFrame((byte) 0xAA, (byte) status), peer, null);
                    return status == 0x80;
                }
                case 0xAB:                                           // keep-alive
                    send(out, tcpFrame((byte) 0xAB), peer, null);
                    return loggedIn;
                case 0xAC: {                                         // command text
                    if (!loggedIn) { log("    not logged in, ignored"); return false; }
                    if (s.rejected) { log("    password was refused on this connection: no answer"); return true; }
                    String reply;
                    synchronized (s) { reply = answerFrame(central, s, text); }
                    if (reply == null) { log("    (no answer)"); return true; }
                    byte[] t = reply.getBytes(StandardCharsets.ISO_8859_1);
                    if (t.length > 251) {                             // LEN is one byte
                        log("    answer too long for a TCP frame (" + t.length + "): sending ERR " + ERR_TOO_LONG);
                        t = reply.substring(0, reply.indexOf(' ') + 1).concat("ERR " + ERR_TOO_LONG + "]").getBytes(StandardCharsets.ISO_8859_1);
                    }
                    byte[] payload = new byte[t.length + 2];
                    payload[0] = (byte) 0xAC;
                    payload[1] = 0x00;                                // the byte the program skips
                    System.arraycopy(t, 0, payload, 2, t.length);
                    send(out, tcpFrame(payload), peer, new String(t, StandardCharsets.ISO_8859_1));
                    return true;
                }
                default:
                    log("    unknown tag, ignored");
                    return loggedIn;
            }
        }

        /** Each frame in two pieces (STX and LEN, then the rest), as TCP may hand it over. */
        void send(OutputStream out, byte[] frame, String peer, String text) throws IOException {
            out.write(frame, 0, 2);
            out.flush();
            try { Thread.sleep(5); } catch (InterruptedException ignored) { }
            out.write(frame, 2, frame.length - 2);
            out.flush();
            log("TCP TX " + peer + " " + hex(frame, 0, frame.length) + (text != null ? "  \"" + text + "\"" : ""));
        }

        void close() {
            try { server.close(); } catch (IOException ignored) { }
            synchronized (clients) { for (Socket c : clients) try { c.close(); } catch (IOException ignored) { } }
        }
    }

    // ============================================================================================
    // main
    // ============================================================================================

    public static void main(String[] args) throws Exception {
        Options opt = parseOptions(args);
        Central central = new Central(opt);
        UdpServer udp;
        TcpServer tcp;
        try {
            udp = new UdpServer(central, opt.udpPort);
            tcp = new TcpServer(central, opt.tcpPort);
        } catch (IOException e) {
            System.err.println("CentralStub: cannot open the ports: " + e.getMessage());
            System.exit(1);
            return;
        }
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log("stopping");
            udp.close();
            tcp.close();
            synchronized (central) {
                log("recorded actions: " + (central.recorded.isEmpty() ? "none" : ""));
                for (String r : central.recorded) log("  " + r);
            }
            stopped.countDown();
        }));
        udp.start();
        tcp.start();
        log("CentralStub (a stand-in, not the real central) - " + opt.model + " V" + opt.version + " (ordinal "
                + central.ordinal + ", firmware " + central.fw + "), name \"" + opt.name + "\"");
        log("  MAC " + central.macColons + ", account " + opt.account + ", password " + opt.password
                + (opt.offline ? ", TCP login answers 'offline'" : ""));
        log("  UDP 127.0.0.1:" + opt.udpPort + " and broadcast " + udp.broadcast.getLocalSocketAddress()
                + " (loopback sources only); TCP 127.0.0.1:" + opt.tcpPort);
        log("  " + central.usedDevices() + " devices, " + central.events.size() + " events, partitions "
                + new String(central.partitions));
        stopped.await();
    }
}
