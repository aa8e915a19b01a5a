// Stand-in for the Wi-Fi camera module (a device we cannot have) on 127.0.0.1: its command link
// (TCP 7070), its data link that passes the controller's bytes through (UDP 7080 in; from a flight
// controller on TCP, if one is named, connected from the start, back to the app's UDP 7090) and its
// photo service (TCP 8888). It answers the app's device info and firmware upgrade requests itself.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Prints and keeps what the app sends: camera commands (split at their 00..09 preamble), data
 * datagrams and photo requests. A photo request (00..09 11 11 or 17 17) is answered with FF FF,
 * the JPEG's length in 4 big-endian bytes and the JPEG, in one write; then the connection closes.
 * On the data link, ff 53 54 18 01 is answered with ff 53 54 18 and the module's info, and
 * ff 53 54 19 01 SUM with ff 53 54 19 01 when SUM is the byte sum (mod 256) of the firmware it
 * holds, else ff 53 54 19 00; other data goes to the controller.
 */
public class CameraModuleStandIn {
    private static final byte[] PREAMBLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> data = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> photoRequests = Collections.synchronizedList(new ArrayList<>());
    /** The JPEG the photo service answers with. */
    public volatile byte[] photo;
    /** The module's info as text: its name and firmware version. */
    public volatile String info = "Mlink-video V1.0.0";
    /** The firmware file the module holds (the one the app uploaded), or null for none. */
    public volatile Path firmware;

    private final int commandPort, dataPort, appPort, controllerPort;
    private final List<AutoCloseable> open = new java.util.concurrent.CopyOnWriteArrayList<>();
    private OutputStream controller;

    /** controllerPort: a flight controller on 127.0.0.1 to pass data to and from, or 0 for none. */
    public CameraModuleStandIn(int commandPort, int dataPort, int appPort, int controllerPort, byte[] photo) {
        this.commandPort = commandPort;
        this.dataPort = dataPort;
        this.appPort = appPort;
        this.controllerPort = controllerPort;
        this.photo = photo;
    }

    /**
     * Arguments: [flight controller port, 0 for none] [photo.jpg, - for a generated one]
     * [firmware file] [info text].
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        byte[] jpeg = args.length > 1 && !args[1].equals("-") ? Files.readAllBytes(Paths.get(args[1])) : generatedPhoto();
        CameraModuleStandIn module = new CameraModuleStandIn(7070, 7080, 7090, args.length > 0 ? Integer.parseInt(args[0]) : 0, jpeg);
        if (args.length > 2) module.firmware = Paths.get(args[2]);
        if (args.length > 3) module.info = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        module.start();
        System.out.println("camera module on 127.0.0.1: commands tcp 7070, data udp 7080 (to the app: udp 7090), photos tcp 8888");
        Thread.currentThread().join();
    }

    /** A 640 x 480 colour ramp. */
    public static byte[] generatedPhoto() throws IOException {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) image.setRGB(x, y, (x * 255 / 640) << 16 | (y * 255 / 480) << 8 | 0x80);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public void start() throws IOException {
        if (controllerPort != 0) connectController();
        ServerSocket commandServer = listen(commandPort);
        ServerSocket photoServer = listen(8888);
        DatagramSocket dataSocket = new DatagramSocket(dataPort, LOOPBACK);
        open.add(dataSocket);
        thread(() -> {
            while (true) {
                Socket client = commandServer.accept();
                open.add(client);
                thread(() -> readCommands(client.getInputStream()));
            }
        });
        thread(() -> {
            while (true) {
                try (Socket client = photoServer.accept()) {
                    answerPhoto(client);
                }
            }
        });
        thread(() -> {
            byte[] buffer = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dataSocket.receive(packet);
                byte[] bytes = Arrays.copyOf(packet.getData(), packet.getLength());
                data.add(bytes);
                System.out.println("data    " + HexFormat.of().formatHex(bytes));
                byte[] answer = answer(bytes);
                if (answer == null) {
                    toController(bytes);
                } else {
                    dataSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    System.out.println("answer  " + HexFormat.of().formatHex(answer));
                }
            }
        });
    }

    public void stop() {
        for (AutoCloseable c : open) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(LOOPBACK, port));
        open.add(server);
        return server;
    }

    private void readCommands(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            int start = 0;
            for (int i = 1; i <= length; i++) {
                if (i == length || i + PREAMBLE.length <= length && Arrays.equals(buffer, i, i + PREAMBLE.length, PREAMBLE, 0, PREAMBLE.length)) {
                    byte[] command = Arrays.copyOfRange(buffer, start, i);
                    commands.add(command);
                    System.out.println("command " + HexFormat.of().formatHex(command));
                    start = i;
                }
            }
        }
    }

    private void answerPhoto(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        byte[] request = in.readNBytes(12);
        if (request.length == 12 && (request[10] & 0xff) == 0x17) {
            int n = in.read();
            request = concat(request, new byte[]{(byte) n}, in.readNBytes(n));
        } else {
            request = concat(request, in.readNBytes(in.available()));
        }
        photoRequests.add(request);
        System.out.println("photo   " + HexFormat.of().formatHex(request));
        if (request.length < 12 || !Arrays.equals(request, 0, 10, PREAMBLE, 0, 10)) return;
        byte[] jpeg = photo;
        int n = jpeg.length;
        client.getOutputStream().write(concat(new byte[]{(byte) 0xff, (byte) 0xff, (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, jpeg));
    }

    /** The answer to a device info or upgrade request, or null for data that is not one. */
    private byte[] answer(byte[] request) {
        if (request.length < 5 || (request[0] & 0xff) != 0xff || request[1] != 0x53 || request[2] != 0x54 || request[4] != 1) return null;
        if (request[3] == 0x18) return concat(Arrays.copyOf(request, 4), info.getBytes(StandardCharsets.UTF_8));
        if (request[3] != 0x19 || request.length != 6) return null;
        byte[] held = null; // none: no sum matches
        try {
            if (firmware != null) held = Files.readAllBytes(firmware);
        } catch (IOException e) {
            // unreadable: none
        }
        int sum = 0;
        if (held != null) for (byte b : held) sum += b;
        return new byte[]{(byte) 0xff, 0x53, 0x54, 0x19, (byte) (held != null && ((sum - request[5]) & 0xff) == 0 ? 1 : 0)};
    }

    private synchronized void toController(byte[] bytes) throws IOException {
        if (controller != null) controller.write(bytes);
    }

    /** The module's serial link to the controller is always up: it connects when the module starts. */
    private void connectController() throws IOException {
        Socket socket = new Socket(LOOPBACK, controllerPort);
        open.add(socket);
        controller = socket.getOutputStream();
        DatagramSocket toApp = new DatagramSocket();
        open.add(toApp);
        thread(() -> {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) toApp.send(new DatagramPacket(buffer, length, LOOPBACK, appPort));
        });
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void thread(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
