// Stand-in for the drone's flight controller (a device we cannot have), reached through the
// Wi-Fi-to-serial bridge: it speaks MAVLink v1 over TCP on 127.0.0.1 (port 333 by default).
package standin;

import drone.mavlink.MavLinkPacket;
import drone.mavlink.MavLinkParser;
import drone.mavlink.msg.CommandLong;
import drone.mavlink.msg.SetMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Serves one connection at a time: sends HEARTBEAT, serial, version and telemetry once a second,
 * a mission once after connect (if configured), and answers PARAM_REQUEST_LIST, COMMAND_LONG 241
 * and SET_MODE. Every frame it receives is printed and kept in {@link #received()}.
 */
public class FlightControllerStandIn {
    private static final int SYSID = 1, COMPID = 1;

    private final Properties props;
    private final List<MavLinkPacket> received = new ArrayList<>();
    private final Object sendLock = new Object();
    private ServerSocket server;
    private Socket client;
    private Thread acceptThread;
    private volatile boolean running;
    private volatile long customMode;
    private int seq;

    public FlightControllerStandIn(Properties props) {
        this.props = props;
        customMode = num("custom_mode");
    }

    /** Built-in values; a properties file given to main overrides any of them. */
    public static Properties defaults() {
        Properties p = new Properties();
        p.setProperty("port", "333");
        p.setProperty("base_mode", "0x29");        // 0x80 armed, 0x20 SD, 0x08 GPS, 0x01 RC switch
        p.setProperty("system_status", "4");       // heartbeat mainMode
        p.setProperty("custom_mode", "0");         // heartbeat subMode, replaced by SET_MODE
        p.setProperty("serial", "12345");          // SYSTEM_TIME time_unix_usec
        p.setProperty("version1", "136");          // TIMESYNC tc1
        p.setProperty("version2", "7");            // TIMESYNC ts1
        p.setProperty("quaternion", "1,0,0,0");
        p.setProperty("gps.lat", "315000000");     // deg * 1e7
        p.setProperty("gps.lon", "1214000000");
        p.setProperty("gps.relative_alt", "12345"); // mm
        p.setProperty("gps.vx", "300");            // cm/s
        p.setProperty("gps.vy", "400");
        p.setProperty("gps.vz", "-250");
        p.setProperty("gps.hdg", "0x300C");        // satellites | fix << 12
        p.setProperty("rc", "1500,1500,1000,1500,1000,1000,1000,2000,1500,1500,1500,1500,1500,1500");
        p.setProperty("vision.x", "120");          // cm
        p.setProperty("vision.y", "-80");
        p.setProperty("vision.z", "1500");
        p.setProperty("vision.roll", "0.1");       // rad
        p.setProperty("vision.pitch", "-0.05");
        p.setProperty("vision.yaw", "0.5236");
        p.setProperty("battery.voltages", "5000,11876,100,200,300,400,3700,3710,3720,3730");
        p.setProperty("battery.current", "1523");  // 10 mA
        p.setProperty("battery.temperature", "2500"); // cdegC
        p.setProperty("mission.points", "");       // "lat,lon;lat,lon;..." in WGS-84 degrees
        p.setProperty("mission.count", "");        // defaults to the number of points
        p.setProperty("mission.reached", "0");
        p.setProperty("param.1", "0.5");
        p.setProperty("param.4", "0.15,0.1,0.004,2000,20");
        p.setProperty("param.11", "1.2,0.5,0.01,1000,5,10");
        p.setProperty("param.47", "115200");
        p.setProperty("param.1001", "1");
        return p;
    }

    /** Binds 127.0.0.1 on the configured port (0 = any free port) and starts accepting. */
    public synchronized void start() throws IOException {
        server = new ServerSocket((int) num("port"), 1,
                InetAddress.getByName("127.0.0.1"));
        running = true;
        acceptThread = new Thread(this::acceptLoop, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        running = false;
        closeQuietly(server);
        synchronized (this) {
            closeQuietly(client);
        }
        if (acceptThread != null) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int getPort() {
        return server != null ? server.getLocalPort() : (int) num("port");
    }

    /** A copy of the frames received so far, in arrival order. */
    public List<MavLinkPacket> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void acceptLoop() {
        while (running) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                break; // server closed by stop()
            }
            synchronized (this) {
                client = s;
            }
            Thread sender = new Thread(() -> sendLoop(s), "standin-send");
            sender.setDaemon(true);
            sender.start();
            try {
                readLoop(s.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
                // connection gone; wait for the next one
            }
            closeQuietly(s);
            sender.interrupt();
        }
    }

    private void sendLoop(Socket s) {
        try {
            OutputStream out = s.getOutputStream();
            boolean missionSent = false;
            while (running && !s.isClosed()) {
                sendTelemetry(out);
                if (!missionSent) {
                    sendMission(out);
                    missionSent = true;
                }
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // connection closed or stand-in stopped
        }
    }

    private void readLoop(InputStream in, OutputStream out) throws IOException {
        MavLinkParser parser = new MavLinkParser();
        int c;
        while ((c = in.read()) >= 0) {
            MavLinkPacket p = parser.parseChar(c);
            if (p == null) {
                continue;
            }
            System.out.printf("recv id=%d seq=%d sysid=%d compid=%d payload=%s%n",
                    p.msgId, p.seq, p.sysid, p.compid, HexFormat.of().formatHex(p.payload));
            synchronized (received) {
                received.add(p);
            }
            if (p.msgId == 21) {
                for (Map.Entry<Integer, double[]> e : params().entrySet()) {
                    send(out, 76, commandLong(180, e.getKey(), e.getValue()));
                }
            } else if (p.msgId == 76 && new CommandLong(p).command == 241) {
                send(out, 77, le(3).putShort(0, (short) 241).put(2, (byte) 1)); // result 1 = OK
                send(out, 76, commandLong(241, new CommandLong(p).param1, new double[]{100}));
            } else if (p.msgId == 11) {
                customMode = new SetMode(p).customMode;
            }
        }
    }

    private void sendTelemetry(OutputStream out) throws IOException {
        send(out, 0, le(9).putInt(0, (int) customMode).put(4, (byte) 2).put(5, (byte) 0)
                .put(6, (byte) num("base_mode")).put(7, (byte) num("system_status")).put(8, (byte) 3));
        send(out, 2, le(12).putLong(0, num("serial")));
        send(out, 111, le(16).putLong(0, num("version1")).putLong(8, num("version2")));
        double[] q = list("quaternion");
        ByteBuffer att = le(32);
        for (int i = 0; i < 4 && i < q.length; i++) {
            att.putFloat(4 + 4 * i, (float) q[i]);
        }
        send(out, 31, att);
        // time_boot_ms at offset 0 and alt at offset 12 are never written, so each
        // GLOBAL_POSITION_INT sent here carries zero in both, while a running MAVLink autopilot
        // reports its time since boot and its altitude there.
        send(out, 33, le(28).putInt(4, (int) num("gps.lat")).putInt(8, (int) num("gps.lon"))
                .putInt(16, (int) num("gps.relative_alt")).putShort(20, (short) num("gps.vx"))
                .putShort(22, (short) num("gps.vy")).putShort(24, (short) num("gps.vz"))
                .putShort(26, (short) num("gps.hdg")));
        double[] rc = list("rc");
        ByteBuffer chans = le(42);
        for (int i = 0; i < 18 && i < rc.length; i++) {
            chans.putShort(4 + 2 * i, (short) rc[i]);
        }
        send(out, 65, chans.put(40, (byte) rc.length).put(41, (byte) 255));
        send(out, 101, le(32).putFloat(8, flt("vision.x")).putFloat(12, flt("vision.y"))
                .putFloat(16, flt("vision.z")).putFloat(20, flt("vision.roll"))
                .putFloat(24, flt("vision.pitch")).putFloat(28, flt("vision.yaw")));
        double[] v = list("battery.voltages");
        ByteBuffer bat = le(36).putShort(8, (short) num("battery.temperature"))
                .putShort(30, (short) num("battery.current")).put(35, (byte) -1);
        for (int i = 0; i < 10; i++) {
            bat.putShort(10 + 2 * i, (short) (i < v.length ? v[i] : 0xFFFF));
        }
        send(out, 147, bat);
    }

    private void sendMission(OutputStream out) throws IOException {
        String pts = props.getProperty("mission.points", "").trim();
        String[] items = pts.isEmpty() ? new String[0] : pts.split(";");
        String cnt = props.getProperty("mission.count", "").trim();
        int count = cnt.isEmpty() ? items.length : Integer.parseInt(cnt);
        if (count == 0 && items.length == 0) {
            return;
        }
        send(out, 44, le(4).putShort(0, (short) count));
        for (int i = 0; i < items.length; i++) {
            String[] ll = items[i].split(",");
            send(out, 39, le(37).putFloat(16, Float.parseFloat(ll[0].trim()))
                    .putFloat(20, Float.parseFloat(ll[1].trim())).putShort(28, (short) i));
        }
        send(out, 46, le(2).putShort(0, (short) num("mission.reached")));
        send(out, 47, le(3)); // type 0 = accepted
    }

    private ByteBuffer commandLong(int command, double param1, double[] rest) {
        ByteBuffer b = le(33).putFloat(0, (float) param1).putShort(28, (short) command);
        for (int i = 0; i < 6 && i < rest.length; i++) {
            b.putFloat(4 + 4 * i, (float) rest[i]);
        }
        return b.put(30, (byte) 255).put(31, (byte) 190);
    }

    /** Parameters from the param.<id> keys, by id; an empty value removes a parameter. */
    private Map<Integer, double[]> params() {
        Map<Integer, double[]> m = new TreeMap<>();
        for (String k : props.stringPropertyNames()) {
            if (k.startsWith("param.") && !props.getProperty(k).trim().isEmpty()) {
                m.put(Integer.parseInt(k.substring(6)), list(k));
            }
        }
        return m;
    }

    private void send(OutputStream out, int msgId, ByteBuffer payload) throws IOException {
        synchronized (sendLock) {
            MavLinkPacket p = new MavLinkPacket(SYSID, COMPID, msgId, payload.array());
            p.seq = seq++ & 0xFF;
            out.write(p.encodePacket());
            out.flush();
        }
    }

    private static ByteBuffer le(int len) {
        return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    private long num(String key) {
        String v = props.getProperty(key, "0").trim();
        try {
            return Long.decode(v); // decimal or 0x hex
        } catch (NumberFormatException e) {
            return Math.round(Double.parseDouble(v));
        }
    }

    private float flt(String key) {
        return Float.parseFloat(props.getProperty(key, "0").trim());
    }

    private double[] list(String key) {
        String v = props.getProperty(key, "").trim();
        if (v.isEmpty()) {
            return new double[0];
        }
        String[] parts = v.split(",");
        double[] d = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            d[i] = Double.parseDouble(parts[i].trim());
        }
        return d;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    /** Usage: FlightControllerStandIn [file.properties]; -Dstandin.port=N overrides the port. */
    public static void main(String[] args) throws Exception {
        Properties p = new Properties(defaults());
        if (args.length > 0) {
            try (InputStream in = new FileInputStream(args[0])) {
                p.load(in);
            }
        }
        if (System.getProperty("standin.port") != null) {
            p.setProperty("port", System.getProperty("standin.port"));
        }
        FlightControllerStandIn fc = new FlightControllerStandIn(p);
        fc.start();
        System.out.println("flight controller stand-in listening on 127.0.0.1:" + fc.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(fc::stop));
        Thread.currentThread().join();
    }
}
