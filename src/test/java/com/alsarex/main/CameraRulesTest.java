/*
 * Checks two rules with real I/O: how photo downloads are framed, by running ImageDownloader
 * against a one-shot loopback server, and how new video and photo files are named under a
 * temporary directory. download does the shared work for the framing test. It binds the port
 * before starting the downloader and writes the raw parts with pauses between them. It then
 * returns what the downloader's callback delivered: the bytes on success, or the local bitmap on
 * failure.
 */
package com.alsarex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.stream.ImageDownloader;

/** The rules the camera jobs rest on: the photo service's framing and the media file names. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    /** Serves one photo connection on 127.0.0.1:8888, writing each part with a pause between. */
    static Object download(byte[]... parts) throws Exception {
        // Capacity one is enough because each download expects a single callback; offer never
        // blocks, so a second callback would simply be dropped.
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        try (ServerSocket server = new ServerSocket()) {
            // Set before bind so that consecutive tests can bind port 8888 again while an earlier
            // connection on it is still closing.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8888));
            ImageDownloader downloader = new ImageDownloader();
            // This 4x4 bitmap is the local frame that onFailure hands back, which is how a refused
            // frame shows up as a Bitmap result.
            downloader.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            downloader.setCallback(new ImageDownloader.ImageCallback() {
                public void onStart(Bitmap bitmap) {
                }

                public void onProgress(int progress) {
                }

                public void onSuccess(byte[] bytes, String path) {
                    result.offer(bytes);
                }

                public void onFailure(Bitmap bitmap, String path, ImageDownloader.Dimensions size) {
                    result.offer(bitmap);
                }
            });
            downloader.start();
            try (Socket client = server.accept()) {
                // The downloader's request is read before any reply is written, so the server only
                // answers after the client has asked.
                client.getInputStream().readNBytes(14);
                OutputStream out = client.getOutputStream();
                for (byte[] part : parts) {
                    out.write(part);
                    out.flush();
                    // The pause makes the parts reach the downloader in separate reads, so the
                    // test exercises joining data across reads.
                    Thread.sleep(100);
                }
                // Null here means no callback arrived within three seconds.
                return result.poll(3, TimeUnit.SECONDS);
            }
        }
    }

    static byte[] concat(byte[]... parts) {
        // Each part is appended by growing the array to the new total length and copying the part
        // after the old end; with no parts the result is empty.
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        return all;
    }

    @Test
    public void photoFrameIsFFFFThenBigEndianLengthAndMayArriveInParts() throws Exception {
        byte[] jpeg = new byte[300];
        Arrays.fill(jpeg, (byte) 0x5a);
        // The header is two 0xFF bytes, then the payload length in four big-endian bytes: 300 is
        // 1*256 + 44, giving 0, 0, 1, 44.
        byte[] header = concat(new byte[]{(byte) 0xff, (byte) 0xff}, ByteUtils.intToBytes(jpeg.length));
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xff, 0, 0, 1, 44}, header);
        // The first write carries the header plus 100 payload bytes and the second write the
        // remaining 200, so the 300-byte payload must be joined before onSuccess.
        assertArrayEquals(jpeg, (byte[]) download(concat(header, Arrays.copyOf(jpeg, 100)), Arrays.copyOfRange(jpeg, 100, 300)));

        // A frame longer than its length says is refused: the local frame is kept instead.
        Object kept = download(concat(new byte[]{(byte) 0xff, (byte) 0xff}, ByteUtils.intToBytes(10), jpeg));
        assertTrue(kept instanceof Bitmap);
    }

    @Test
    public void mediaFilesAreNamedByTimeAndNeverReused() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // The DCIM directory does not exist yet; the name must be VID_, an eight-digit group, a
        // six-digit group and three more digits.
        String first = FileUtils.newVideoPath(new File(dir, "DCIM").getPath());
        assertTrue(new File(first).getName().matches("VID_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
        // Creating the first file takes its name, so the next call must produce a different path
        // in the same directory.
        new File(first).createNewFile();
        String second = FileUtils.newVideoPath(new File(dir, "DCIM").getPath());
        assertNotEquals(first, second);
        assertEquals(new File(first).getParent(), new File(second).getParent());
        // Photo names may carry an extra _n counter before .jpg.
        assertTrue(new File(FileUtils.newPhotoPath(dir.getPath())).getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}(_\\d+)?\\.jpg"));
    }
}
