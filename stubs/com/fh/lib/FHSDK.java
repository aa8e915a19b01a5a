// Stand-in for the camera module's native video SDK (com.fh.lib.FHSDK, not served): each play handle
// plays frames from the file named by the setting FHSDK.source, or generated frames, into the
// callbacks registered on it: JPEG frames for MJPEG modules (PlayInfo.udpDevType 10/11), H.264
// access units while the app decodes (a stream callback on another module), else update(w, h)
// and then I420 frames.
package com.fh.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class FHSDK {
    public static long handle;
    public static List<Long> handles = new CopyOnWriteArrayList<>();
    /** Setting: a file of concatenated JPEGs, an H.264 Annex-B stream or raw I420 frames; empty plays generated frames. */
    public static String source = System.getProperty("fhsdk.source", "");
    /** Setting: the size of generated frames and of raw I420 files, and the frame rate. */
    public static int width = 320, height = 240, fps = 25;

    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Long, Player> players = new ConcurrentHashMap<>();

    public static long createPlayHandle() {
        long hd = ids.incrementAndGet();
        players.put(hd, new Player());
        return hd;
    }

    /** The stand-in reads PlayInfo's static settings when play starts. */
    public static void setPlayInfo(long hd, PlayInfo playInfo) {
    }

    public static void registerNotifyCallBack(long hd, Define.CbDataInterface callBack) {
        Player p = players.get(hd);
        if (p != null) p.notify = callBack;
    }

    public static void unRegisterNotifyCallBack(long hd) {
        registerNotifyCallBack(hd, null);
    }

    public static void registerUpdateCallBack(long hd, Define.YUVDataCallBackInterface callBack) {
        Player p = players.get(hd);
        if (p != null) p.update = callBack;
    }

    public static void unRegisterUpdateCallBack(long hd) {
        registerUpdateCallBack(hd, null);
    }

    public static void registerStreamDataCallBack(long hd, Define.StreamDataCallBackInterface callBack) {
        Player p = players.get(hd);
        if (p != null) p.stream = callBack;
    }

    public static void unRegisterStreamDataCallBack(long hd) {
        registerStreamDataCallBack(hd, null);
    }

    public static void startPlay(long hd) {
        Player p = players.get(hd);
        if (p != null && !p.isAlive()) p.start();
    }

    public static void stopPlay(long hd) {
        Player p = players.get(hd);
        if (p != null) p.interrupt();
    }

    public static void cleanPlayHandle(long hd) {
        stopPlay(hd);
        players.remove(hd);
    }

    private static class Player extends Thread {
        volatile Define.CbDataInterface notify;
        volatile Define.YUVDataCallBackInterface update;
        volatile Define.StreamDataCallBackInterface stream;

        @Override
        public void run() {
            boolean jpeg = PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11;
            boolean h264 = !jpeg && stream != null;
            try {
                List<byte[]> file = source.isEmpty() ? null : split(Files.readAllBytes(new File(source).toPath()), jpeg, h264);
                Define.CbDataInterface n = notify;
                if (!jpeg && n != null) n.cb_data(4, null, 0); // decoding starts at an I-frame
                for (int frameNo = 0; !isInterrupted(); frameNo++) {
                    byte[] frame = file != null ? file.get(frameNo % file.size())
                            : jpeg ? jpegFrame(frameNo) : h264 ? H264.frame(i420(frameNo), width, height, frameNo) : i420(frameNo);
                    Define.StreamDataCallBackInterface s = stream;
                    Define.YUVDataCallBackInterface u = update;
                    if (jpeg || h264) {
                        if (s != null) s.StreamDataCallBack(0, frameNo, new Define.FrameHead(), frame, frame.length);
                    } else if (u != null) {
                        if (frameNo == 0) u.update(width, height);
                        u.update(frame);
                    }
                    Thread.sleep(1000 / fps);
                }
            } catch (InterruptedException | IOException e) {
                // stopped, or the source file is unreadable
            }
        }
    }

    /** Cuts a file into frames: at each JPEG start, into H.264 access units, or into I420 frames. */
    static List<byte[]> split(byte[] data, boolean jpeg, boolean h264) {
        List<Integer> cuts = new ArrayList<>();
        if (jpeg || h264) {
            boolean picture = false;
            for (int i = 0; i + 4 < data.length; i++) {
                if (jpeg && (data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8) {
                    cuts.add(i);
                } else if (h264 && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                    int start = i > 0 && data[i - 1] == 0 ? i - 1 : i;
                    int type = data[i + 3] & 0x1f;
                    if (cuts.isEmpty() || picture && (type < 1 || type > 5 || (data[i + 4] & 0x80) != 0)) {
                        cuts.add(start); // a new access unit: first NAL, or the first NAL after a picture
                        picture = false;
                    }
                    picture |= type >= 1 && type <= 5;
                }
            }
        } else {
            for (int i = 0; i + width * height * 3 / 2 <= data.length; i += width * height * 3 / 2) cuts.add(i);
        }
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < cuts.size(); i++) {
            int end = i + 1 < cuts.size() ? cuts.get(i + 1) : jpeg || h264 ? data.length : cuts.get(i) + width * height * 3 / 2;
            frames.add(java.util.Arrays.copyOfRange(data, cuts.get(i), end));
        }
        return frames;
    }

    /** A generated I420 frame: a diagonal luma ramp that moves with the frame number. */
    static byte[] i420(int frameNo) {
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) yuv[y * width + x] = (byte) (16 + (x + y + frameNo * 4) % 220);
        }
        java.util.Arrays.fill(yuv, width * height, width * height * 5 / 4, (byte) (64 + frameNo % 128));
        java.util.Arrays.fill(yuv, width * height * 5 / 4, yuv.length, (byte) (192 - frameNo % 128));
        return yuv;
    }

    /** A generated JPEG frame whose colour turns with the frame number. */
    static byte[] jpegFrame(int frameNo) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{frameNo * 7 % 360, 1f, 1f}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** Encodes an I420 frame as one H.264 IDR access unit (SPS, PPS, slice) of uncompressed I_PCM macroblocks. */
    static class H264 {
        private final ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        private int bits, count;

        static byte[] frame(byte[] yuv, int w, int h, int frameNo) {
            int mbW = w / 16, mbH = h / 16;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            H264 sps = new H264();
            sps.u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(0).u(1, 0).ue(mbW - 1).ue(mbH - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
            sps.nal(0x67, out);
            H264 pps = new H264();
            pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0);
            pps.nal(0x68, out);
            H264 slice = new H264();
            slice.ue(0).ue(7).ue(0).u(4, 0).ue(frameNo & 1).u(1, 0).u(1, 0).ue(0).ue(1);
            for (int my = 0; my < mbH; my++) {
                for (int mx = 0; mx < mbW; mx++) {
                    slice.ue(25); // I_PCM
                    while (slice.count != 0) slice.u(1, 0);
                    for (int y = 0; y < 16; y++) {
                        for (int x = 0; x < 16; x++) slice.u(8, yuv[(my * 16 + y) * w + mx * 16 + x] & 0xff);
                    }
                    for (int plane = 0; plane < 2; plane++) {
                        int base = w * h + plane * (w * h / 4);
                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) slice.u(8, yuv[base + (my * 8 + y) * (w / 2) + mx * 8 + x] & 0xff);
                        }
                    }
                }
            }
            slice.nal(0x65, out);
            return out.toByteArray();
        }

        H264 u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                bits = bits << 1 | (value >> i & 1);
                if (++count == 8) {
                    rbsp.write(bits);
                    bits = 0;
                    count = 0;
                }
            }
            return this;
        }

        H264 ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        /** Ends the payload with its stop bit and writes it as a NAL unit with start code and emulation prevention. */
        void nal(int header, ByteArrayOutputStream out) {
            u(1, 1);
            while (count != 0) u(1, 0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(header);
            int zeros = 0;
            for (byte b : rbsp.toByteArray()) {
                if (zeros == 2 && (b & 0xff) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
        }
    }
}
