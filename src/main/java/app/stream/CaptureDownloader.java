/*
 * Downloads one length-prefixed frame over TCP port 8888 from the device at PlayInfo.targetIpAddr
 * on its own thread, and reports through CaptureCallback. run() sends a handshake chosen by
 * firmware version and device type, calls onStart, and then rebuilds the frame from socket reads.
 * A chunk that begins 0xFF 0xFF carries a 4-byte total length and the start of the payload, and
 * later chunks are appended until the count matches. A complete frame goes to onSuccess. A bad
 * header, an overflow, a disconnect, disabled streaming or an I/O error goes to onScreenshots with
 * the caller's buffer, path and size. close() can be called by run(), by the 12-second timer or by
 * the owner, and it ends the loop.
 */
package app.stream;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureDownloader extends Thread {
    public String path;
    public Socket socket;
    public InputStream input;
    public OutputStream output;
    public ByteArrayOutputStream buffer;
    /**
     * Loop flag for run(). close() clears it, so any close ends the read loop after the current
     * pass.
     */
    public boolean running = true;
    /**
     * When false, run() still sends the handshake and calls onStart, then reports onScreenshots
     * without reading any data.
     */
    public boolean streaming = true;
    public byte[] frameBuffer;
    /**
     * Payload size from the latest header. With received, it decides when the frame is complete
     * and what the progress percentage is.
     */
    public int frameLength = 0;
    public int received = 0;
    public CaptureCallback callback;
    public FrameSize size;
    /**
     * 超时处理
     */
    public TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            close();
        }
    };
    public Timer timer;

    public CaptureDownloader() {
    }

    public void setSize(FrameSize size) {
        this.size = size;
    }

    /**
     * Releases the socket, the streams and the one-shot timer, and nulls each field, so a repeated
     * call from the timer thread or run() skips what is already done. An IOException stops the
     * remaining steps, but running is already false.
     */
    public final void close() {
        running = false;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置回调接口
     */
    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setBuffer(ByteArrayOutputStream buffer) {
        this.buffer = buffer;
    }

    /**
     * 设置路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 设置是否接收数据
     */
    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    @Override
    public void run() {
        super.run();
        // The timer is created per run and the task is never rescheduled on progress, so a long
        // transfer still ends at 12 seconds.
        timer = new Timer();
        timer.schedule(timeoutTask, 12000);
        try {
            socket = new Socket(PlayInfo.targetIpAddr, 8888);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            byte[] senddata;
            // A lexicographic string comparison: firmware "V3.2.0" sorts at or above "V3.1.6", so
            // a UDP_1080 device with that firmware gets the longer handshake.
            if (("V3.1.6".compareTo(PlayInfo.firmwareVer) <= 0) && (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080)) {
                String text = "name=Aerocam&model=QC 90 GPS";
                byte[] nameBytes = ByteUtils.stringToHexBytes(text);
                // Layout is ten fixed bytes, a two-byte command, one byte holding the payload
                // length n, then the bytes from ByteUtils.stringToHexBytes, 13 + n bytes in all.
                senddata = new byte[nameBytes.length + 13];
                senddata[0] = 0x00;
                senddata[1] = 0x01;
                senddata[2] = 0x02;
                senddata[3] = 0x03;
                senddata[4] = 0x04;
                senddata[5] = 0x05;
                senddata[6] = 0x06;
                senddata[7] = 0x07;
                senddata[8] = 0x08;
                senddata[9] = 0x09;
                senddata[10] = 0x17;
                senddata[11] = 0x17;
                senddata[12] = (byte) nameBytes.length;

                for (int i = 0; i < nameBytes.length; i++) {
                    senddata[i + 13] = nameBytes[i];
                }
            } else {
                // Other firmware or device types get the fixed 12-byte request, with no length
                // byte or payload.
                senddata = new byte[12];
                senddata[0] = 0x00;
                senddata[1] = 0x01;
                senddata[2] = 0x02;
                senddata[3] = 0x03;
                senddata[4] = 0x04;
                senddata[5] = 0x05;
                senddata[6] = 0x06;
                senddata[7] = 0x07;
                senddata[8] = 0x08;
                senddata[9] = 0x09;
                senddata[10] = 0x11;
                senddata[11] = 0x11;
            }
            output.write(senddata);
            if (callback != null) {
                callback.onStart(buffer);
            }
            if (streaming) {
                while (running) {
                    // One read fills at most 1 MiB, and the chunk is then copied to a body array
                    // of the exact size.
                    byte[] bytes = new byte[1024 * 1024 * 1];
                    int length = input.read(bytes);
                    if (length > 0) {
                        byte[] body = new byte[length];
                        System.arraycopy(bytes, 0, body, 0, length);
                        // A header needs at least 6 bytes: two 0xFF markers and a 4-byte length.
                        // Example: a 1006-byte read that announces 3000 allocates 3000 bytes and
                        // stores the first 1000.
                        if (length >= 6 && body[0] == (byte) 0xFF && body[1] == (byte) 0xFF) {
                            //解码数据总长度
                            byte[] temp = new byte[4];
                            temp[0] = body[2];
                            temp[1] = body[3];
                            temp[2] = body[4];
                            temp[3] = body[5];
                            frameLength = ByteUtils.bytesToUnsignedInt(temp);
                            // Rejects a negative length, or a first chunk that holds more payload
                            // than announced, since the copy would overflow frameBuffer.
                            if (frameLength < 0 || length - 6 > frameLength) {
                                close();
                                if (callback != null) {
                                    callback.onScreenshots(buffer, path, size);
                                }
                                break;
                            }
                            frameBuffer = new byte[frameLength];
                            if (length > 6) {
                                System.arraycopy(body, 6, frameBuffer, 0, length - 6);
                                received = length - 6;
                            }
                        } else {
                            // Data with no prior header, or more data than the space left, cannot
                            // be placed. Continuing the example, a following 2000-byte read fits
                            // exactly and finishes the frame.
                            if (frameBuffer == null || length > frameLength - received) {
                                close();
                                if (callback != null) {
                                    callback.onScreenshots(buffer, path, size);
                                }
                                break;
                            }
                            //拼接数据
                            System.arraycopy(body, 0, frameBuffer, received, length);
                            received = received + length;
                        }
                        //收到数据
                        if (callback != null) {
                            // Integer percentage: 1000 of 3000 gives 33. With a zero-length
                            // header, 0f/0 is NaN, which casts to 0 rather than throwing.
                            callback.onProgress((int) ((float) received / frameLength * 100f));
                        }
                        // The counters reset before onSuccess. When a callback is set, the close()
                        // that follows clears running, so the loop ends after this frame.
                        if (received == frameLength) {
                            frameLength = 0;
                            received = 0;
                            //完成
                            if (callback != null) {
                                callback.onSuccess(frameBuffer, path);
                                close();
                            }
                        }
                    } else {
                        //断开连接
                        close();
                        // A -1 read means the peer closed. close() has already cleared running, so
                        // the loop exits after this report.
                        if (callback != null) {
                            callback.onScreenshots(buffer, path, size);
                        }
                    }
                }
            } else {
                close();
                if (callback != null) {
                    callback.onScreenshots(buffer, path, size);
                }
            }
            // This last close covers the exits that break out of the loop, and close() tolerates
            // fields that are already null.
            close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Reached on a connect or write failure, or on a read broken off by the timeout's
            // close().
            if (callback != null) {
                callback.onScreenshots(buffer, path, size);
            }
        }
    }

    /**
     * Every method is invoked on the downloader thread, not on the caller's thread.
     */
    public interface CaptureCallback {
        void onStart(ByteArrayOutputStream stream);

        void onProgress(int progress);

        void onSuccess(byte[] data, String path);

        void onScreenshots(ByteArrayOutputStream stream, String path, FrameSize size);
    }

    /**
     * Width and height are handed back unchanged through onScreenshots.
     */
    public static class FrameSize {

        public int width;
        public int height;

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }


        public int getWidth() {
            return width;
        }
    }
}
