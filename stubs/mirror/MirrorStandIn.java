package mirror;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the smart mirror device (a plain stand-in, not the device's firmware). It runs on a
 * plain JVM on 127.0.0.1 and speaks the app's Wi-Fi protocol as the issue "Controller, Wi-Fi protocol
 * and data" settled it:
 * <ul>
 * <li>UDP 8408: discovery text "WISE?NEW" (answered while joined and unnamed) and "WISE?ALL"
 * (answered while joined) with the hello text; frames 15 (name) → 15 [version, parts], 16 → stored
 * settings, 22 → weather settings and area, 18 → temperature, unit, version, humidity and
 * [lowpower][nameLen][name]; setters 1,2,3,4,6,11,12,13,14,48,49 are stored and acked with [0].</li>
 * <li>TCP 8408: cmd 21 {"ssid","pwd"} → stored, ack 21 [0], joined and unnamed; cmd 39 [portHi,portLo]
 * → GET http://&lt;peer&gt;:&lt;port&gt;/&lt;product code&gt;, read in chunks, with a cmd 20 frame after each chunk:
 * the share of the file received so far, up to 100 (101 for an empty or missing file).</li>
 * <li>UDP 18266: smart config cmd 21 {"ssid","bssid","pwd"} → joined and unnamed, hello back to the
 * sender, and the hello to the sender's TCP 18267 (the app's ConfigServer).</li>
 * </ul>
 * Every answer is computed from what it was sent and what it stored. It prints one line for each
 * command or text it receives, with what it stored of it. Options are the public fields (set them
 * before start()); the failure switches may be flipped at any time.
 */
public class MirrorStandIn {
    private static final String[] CODES = {"8J11", "8J12", "2K02", "2M09"};

    public String host = "127.0.0.1";
    public String mac = "aa:bb:cc:00:11:22";
    public String productName = "8J12";
    /** The version code byte reported in 15, 18 and the hello; an update sets it to the target. */
    public volatile int version = 37;
    /** The version after a firmware update; -1 means version + 1. */
    public int targetVersion = -1;
    public byte[] versionParts = {1, 5, 20};
    /** Readings: temperature in °C (reported in °F while the unit setting is 1), humidity in %. */
    public int tempC = 21, humidity = 45, lowPower = 0;
    public int udpPort = 8408, tcpPort = 8408, smartConfigPort = 18266, phonePort = 18267;
    public final MirrorSettings settings = new MirrorSettings();

    /** Failure switches: no reply to 35; no reply to 100 nor to discovery; update ends with progress
     * 101; TCP cmd 21 is answered by a reset instead of the ack. */
    public volatile boolean noNameReply, silent, failUpdate, closeBefore21;
    /** Size of the last firmware file fetched for cmd 39, -1 before any. */
    public volatile int firmwareBytes = -1;

    private boolean joined;
    private String name, ssid, pwd, bssid;
    private DatagramSocket udp, smartConfig;
    private ServerSocket tcp;
    private Thread[] receivers = {};

    public void start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        udp = new DatagramSocket(new InetSocketAddress(address, udpPort));
        smartConfig = new DatagramSocket(new InetSocketAddress(address, smartConfigPort));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, tcpPort));
        receivers = new Thread[]{thread(() -> receive(udp, false)), thread(() -> receive(smartConfig, true))};
        thread(this::accept);
    }

    public void stop() {
        for (java.io.Closeable c : new java.io.Closeable[]{udp, smartConfig, tcp}) {
            try {
                if (c != null) c.close();
            } catch (IOException ignored) {
            }
        }
        // A UDP port is free only once the thread blocked in its receive has left it.
        for (Thread receiver : receivers) {
            try {
                receiver.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Joins the home network with these credentials: joined, no name (what cmd 21 and smart config do). */
    public synchronized void join(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
        joined = true;
        name = null;
    }

    /** Joined and named, as after the app's name command 35. */
    public synchronized void setName(String name) {
        joined = true;
        this.name = name;
    }

    public synchronized boolean isJoined() { return joined; }
    public synchronized String getName() { return name; }
    public synchronized String getSsid() { return ssid; }
    public synchronized String getPwd() { return pwd; }
    public synchronized String getBssid() { return bssid; }

    /** "mac,ip,productName[,name,version]", the discovery reply and the TCP-18267 hello. */
    public synchronized String hello() {
        String ip;
        try {
            ip = InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            ip = host;
        }
        return mac + "," + ip + "," + productName + (name == null ? "" : "," + name + "," + version);
    }

    /** Sends the hello in one write to phoneHost:18267 (the app's ConfigServer); returns its echo line. */
    public String sendHello(String phoneHost) throws IOException {
        try (Socket s = new Socket(phoneHost, phonePort)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(hello().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            StringBuilder line = new StringBuilder();
            InputStream in = s.getInputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                line.append((char) c);
            }
            return line.toString().trim();
        }
    }

    private void receive(DatagramSocket socket, boolean isSmartConfig) {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                byte[] data = Arrays.copyOf(in.getData(), in.getLength());
                byte[] reply = isSmartConfig ? takeSmartConfig(data, in.getAddress()) : answer(data);
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or one failed send
            }
        }
    }

    /** The reply to one datagram on UDP 8408, or null for none. */
    private synchronized byte[] answer(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1).trim();
        if (text.equals("WISE?NEW") || text.equals("WISE?ALL")) {
            heard("UDP", data, null);
            boolean wanted = text.equals("WISE?ALL") || name == null;
            return joined && wanted && !silent ? hello().getBytes(StandardCharsets.ISO_8859_1) : null;
        }
        byte[] p = payload(data);
        if (p == null || !joined) {
            heard("UDP", data, null);
            return null;
        }
        int cmd = data[1] & 255;
        if (cmd == 15 && !noNameReply) {
            name = new String(p, StandardCharsets.UTF_8);
        }
        String stored = cmd == 15 ? (noNameReply ? null : "name " + name) : settings.apply(cmd, p);
        heard("UDP", data, stored);
        switch (cmd) {
            case 15:
                if (noNameReply) return null;
                return frame(15, new byte[]{(byte) version, versionParts[0], versionParts[1], versionParts[2]});
            case 16: return frame(16, settings.payload16());
            case 22: return frame(22, settings.payload22());
            case 18: return silent ? null : frame(18, report());
            default: return stored != null ? frame(cmd, new byte[]{0}) : null;
        }
    }

    /** Payload of 18: temp, unit, version, 3 parts, humidity, then [lowpower][nameLen][name UTF-8]. */
    private byte[] report() {
        int unit = settings.unit;
        int temp = unit == 1 ? (int) Math.round(tempC * 9 / 5.0 + 32) : tempC;
        byte[] n = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[9 + n.length];
        byte[] head = {(byte) temp, (byte) unit, (byte) version, versionParts[0], versionParts[1],
                versionParts[2], (byte) humidity, (byte) lowPower, (byte) n.length};
        System.arraycopy(head, 0, p, 0, 9);
        System.arraycopy(n, 0, p, 9, n.length);
        return p;
    }

    /** Smart config frame cmd 21 {"ssid","bssid","pwd"}: join, then the hello to the sender (UDP and TCP 18267). */
    private byte[] takeSmartConfig(byte[] data, InetAddress sender) {
        byte[] p = payload(data);
        if (p == null || data[1] != 21) {
            heard("smart config", data, null);
            return null;
        }
        String json = new String(p, StandardCharsets.UTF_8);
        String newSsid = json(json, "ssid"), newPwd = json(json, "pwd");
        boolean fresh;
        synchronized (this) {
            fresh = !joined || !String.valueOf(newSsid).equals(ssid) || !String.valueOf(newPwd).equals(pwd);
            if (fresh) join(newSsid, newPwd);
            bssid = json(json, "bssid");
        }
        heard("smart config", data, (fresh ? "joined " : "already joined ") + newSsid);
        if (fresh) {
            thread(() -> {
                try {
                    sendHello(sender.getHostAddress());
                } catch (IOException e) {
                    // no ConfigServer listening: the UDP answer still stands
                }
            });
        }
        return hello().getBytes(StandardCharsets.ISO_8859_1);
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                thread(() -> serve(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One command per connection on TCP 8408: 21 (credentials) or 39 (firmware update). */
    private void serve(Socket s) {
        byte[] frame = null;
        String stored = null;
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            frame = Arrays.copyOf(head, 8 + ((head[2] & 255) << 8 | (head[3] & 255)));
            in.readFully(frame, 6, frame.length - 6);
            byte[] p = payload(frame);
            if (p == null) {
                return;
            }
            OutputStream out = s.getOutputStream();
            if (frame[1] == 21) {
                if (closeBefore21) {
                    s.setSoLinger(true, 0); // close with a reset: the app's read fails
                    return;
                }
                String json = new String(p, StandardCharsets.UTF_8);
                join(json(json, "ssid"), json(json, "pwd"));
                stored = "joined " + getSsid();
                out.write(frame(21, new byte[]{0}));
                out.flush();
            } else if (frame[1] == 39 && p.length >= 2) {
                stored = update(s, out, (p[0] & 255) << 8 | (p[1] & 255));
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the connection
        } finally {
            if (frame != null) {
                heard("TCP", frame, stored);
            }
        }
    }

    /**
     * Fetches the firmware from the app's HTTP port in chunks; after each chunk a cmd 20 frame gives the
     * share of the file received so far, each value once. An empty or missing file ends with 101.
     * Returns the bytes received, the progress values sent and the version.
     */
    private String update(Socket s, OutputStream out, int port) throws IOException, InterruptedException {
        String code = productName;
        for (String c : CODES) {
            if (productName.contains(c)) code = c;
        }
        int sent = -1, received = 0;
        StringBuilder steps = new StringBuilder();
        try {
            URL url = new URL("http://" + s.getInetAddress().getHostAddress() + ":" + port + "/" + code);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5000);
            http.setReadTimeout(10000);
            if (http.getResponseCode() == 200) {
                InputStream body = http.getInputStream();
                long length = http.getContentLengthLong();
                if (length < 0) {
                    // Sent chunked, without a Content-Length (as RawResourceServer sends the file): its
                    // length is known only once all of it is in.
                    byte[] all = body.readAllBytes();
                    length = all.length;
                    body = new ByteArrayInputStream(all);
                }
                // Small chunks, so that the short placeholder files still give several steps.
                byte[] chunk = new byte[32];
                for (int n = body.read(chunk); n > 0; n = body.read(chunk)) {
                    received += n;
                    int percent = (int) (received * 100L / length);
                    if (percent == 100 && failUpdate) {
                        break;
                    }
                    if (percent > sent) {
                        sent = percent;
                        progress(out, percent);
                        steps.append(' ').append(percent);
                    }
                }
                firmwareBytes = received;
            }
            http.disconnect();
        } catch (IOException e) {
            // no firmware, or its transfer broke off: the update fails
        }
        if (sent < 100) {
            progress(out, 101);
            steps.append(" 101");
        }
        return "firmware " + received + " bytes, progress" + steps + ", version " + version;
    }

    /**
     * Sends one cmd 20 frame; at 100 the mirror runs the target version. The pause after it keeps the
     * frames apart: the app reads the socket 70 bytes at a time and looks only at the first frame of a
     * read. It also lets the progress be seen on the screen.
     */
    private void progress(OutputStream out, int percent) throws IOException, InterruptedException {
        if (percent == 100) {
            version = targetVersion >= 0 ? targetVersion : version + 1;
        }
        out.write(frame(20, new byte[]{(byte) percent}));
        out.flush();
        Thread.sleep(200);
    }

    /**
     * Prints one line for what came in on where: a frame's cmd and payload (as text where it is text,
     * else as hex) or a bare text such as discovery, then what the stand-in stored of it.
     */
    private static void heard(String where, byte[] data, String stored) {
        byte[] p = payload(data);
        byte[] shown = p != null ? p : data;
        String text = new String(shown, StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : shown) {
            hex.append(String.format(" %02x", b & 255));
        }
        // One byte is a value, not a letter.
        boolean isText = text.length() > 1 && text.chars().allMatch(c -> c >= ' ' && c != 127 && c != 0xFFFD);
        System.out.println("heard " + where + (p != null ? " cmd " + (data[1] & 255) : "") + " "
                + (isText ? text : "[" + hex.toString().trim() + "]") + (stored != null ? " -> " + stored : ""));
    }

    /** [A5, cmd, lenHi, lenLo, 0, 1, payload, checksum of bytes 1..5 and payload, 5A]. */
    static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 8];
        f[0] = (byte) 0xA5;
        f[1] = (byte) cmd;
        f[2] = (byte) (payload.length >> 8);
        f[3] = (byte) payload.length;
        f[5] = 1;
        System.arraycopy(payload, 0, f, 6, payload.length);
        int sum = 0;
        for (int i = 1; i < f.length - 2; i++) {
            sum += f[i] & 255;
        }
        f[f.length - 2] = (byte) sum;
        f[f.length - 1] = 0x5A;
        return f;
    }

    /** The payload of a well-formed frame (header, length, checksum, trailer), else null. */
    static byte[] payload(byte[] f) {
        if (f.length < 8 || (f[0] & 255) != 0xA5) {
            return null;
        }
        int n = (f[2] & 255) << 8 | (f[3] & 255);
        if (f.length < n + 8 || f[n + 7] != 0x5A) {
            return null;
        }
        int sum = 0;
        for (int i = 1; i < n + 6; i++) {
            sum += f[i] & 255;
        }
        return (byte) sum == f[n + 6] ? Arrays.copyOfRange(f, 6, 6 + n) : null;
    }

    /** The string value of key in a flat JSON object, with its escapes undone; null if absent. */
    static String json(String text, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
        if (!m.find()) {
            return null;
        }
        Matcher e = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
        StringBuilder out = new StringBuilder();
        while (e.find()) {
            String c = e.group(1);
            String plain = c.length() > 1 ? String.valueOf((char) Integer.parseInt(c.substring(1), 16))
                    : c.equals("n") ? "\n" : c.equals("t") ? "\t" : c;
            e.appendReplacement(out, Matcher.quoteReplacement(plain));
        }
        e.appendTail(out);
        return out.toString();
    }

    private static Thread thread(Runnable r) {
        Thread t = new Thread(r, "mirror-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Runs until killed. Options: --host H --mac M --product P --version N --target N --temp C
     * --unit U --humidity H --joined SSID --name NAME, and the switches --no-name-reply --silent
     * --fail-update --close-before-21.
     */
    public static void main(String[] args) throws Exception {
        MirrorStandIn m = new MirrorStandIn();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            switch (a) {
                case "--no-name-reply": m.noNameReply = true; continue;
                case "--silent": m.silent = true; continue;
                case "--fail-update": m.failUpdate = true; continue;
                case "--close-before-21": m.closeBefore21 = true; continue;
                default:
            }
            String v = args[++i];
            switch (a) {
                case "--host": m.host = v; break;
                case "--mac": m.mac = v.toLowerCase(); break;
                case "--product": m.productName = v; break;
                case "--version": m.version = Integer.parseInt(v); break;
                case "--target": m.targetVersion = Integer.parseInt(v); break;
                case "--temp": m.tempC = Integer.parseInt(v); break;
                case "--unit": m.settings.unit = Integer.parseInt(v); break;
                case "--humidity": m.humidity = Integer.parseInt(v); break;
                case "--smart-config-port": m.smartConfigPort = Integer.parseInt(v); break;
                case "--joined": m.join(v, ""); break;
                case "--name": m.setName(v); break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        m.start();
        System.out.println("mirror stand-in on " + m.host + " (UDP " + m.udpPort + ", TCP " + m.tcpPort
                + ", smart config " + m.smartConfigPort + "): " + m.hello());
        Thread.currentThread().join();
    }
}
