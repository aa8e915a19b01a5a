/*
 * Fetches one length-prefixed image frame over TCP port 8888 from PlayInfo.targetIpAddr on its own
 * thread, using the same framing as the capture path. A 0xFF 0xFF chunk announces a 4-byte length,
 * and later chunks are appended until received equals it. Unlike that path, a 2-second inactivity
 * timeout restarts after every chunk, so it cuts only a stalled connection. A complete frame goes
 * to onSuccess. Any failure goes to onFailure with the bitmap, path and Dimensions given through
 * the setters before start().
 */
package app.stream;

import android.graphics.Bitmap;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ImageDownloader extends Thread {
    public String path;
    public Socket socket;
    public byte[] frameBuffer;
    public InputStream input;
    public OutputStream output;
    /**
     * Cleared by close(), which the timeout task, the completion path and the error paths call.
     */
    public boolean running = true;
    public boolean streaming = true;
    public int frameLength = 0;
    public int received = 0;
    public ImageCallback callback;
    public Bitmap bitmap;
    public Dimensions size;

    public ImageDownloader() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSize(Dimensions size) {
        this.size = size;
    }

    /**
     * Closes and nulls the socket and streams, so a second call from the timer thread does
     * nothing. The timer itself is cancelled at the end of run().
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
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置回调接口
     */
    public void setCallback(ImageCallback callback) {
        this.callback = callback;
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
        // Timer and task are local. Each chunk swaps in a fresh TimeoutTask because a cancelled
        // TimerTask cannot be scheduled again.
        Timer timer = new Timer();
        TimerTask task = new TimeoutTask();
        timer.schedule(task, 2000);
        try {
            socket = new Socket(PlayInfo.targetIpAddr, 8888);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            // Only the first 12 bytes are set and the last two stay zero, so the request is 14
            // bytes long.
            byte[] data = new byte[14];
            data[0] = 0x00;
            data[1] = 0x01;
            data[2] = 0x02;
            data[3] = 0x03;
            data[4] = 0x04;
            data[5] = 0x05;
            data[6] = 0x06;
            data[7] = 0x07;
            data[8] = 0x08;
            data[9] = 0x09;
            data[10] = 0x11;
            data[11] = 0x11;
            output.write(data);
            if (callback != null) {
                callback.onStart(bitmap);
            }
            if (streaming) {
                while (running) {
                    byte[] bytes = new byte[1024 * 1024 * 1];
                    int length = input.read(bytes);
                    if (length > 0) {
                        byte[] body = new byte[length];
                        System.arraycopy(bytes, 0, body, 0, length);
                        // Example: a 10-byte read that starts 0xFF 0xFF and announces a length of
                        // 4 stores 4 payload bytes, so received becomes 4 and the frame completes
                        // at once.
                        if (length >= 6 && body[0] == (byte) 0xFF && body[1] == (byte) 0xFF) {
                            //解码数据总长度
                            byte[] temp = new byte[4];
                            temp[0] = body[2];
                            temp[1] = body[3];
                            temp[2] = body[4];
                            temp[3] = body[5];
                            frameLength = ByteUtils.bytesToUnsignedInt(temp);
                            // These failure exits break without closing, and the close() after the
                            // loop releases the socket.
                            if (frameLength < 0 || length - 6 > frameLength) {
                                if (callback != null) {
                                    callback.onFailure(bitmap, path, size);
                                }
                                break;
                            }
                            frameBuffer = new byte[frameLength];
                            if (length > 6) {
                                System.arraycopy(body, 6, frameBuffer, 0, length - 6);
                                received = length - 6;
                            }
                        } else {
                            // Appending needs an earlier header and enough room: with 3000
                            // announced and 1000 received, at most 2000 more bytes fit.
                            if (frameBuffer == null || length > frameLength - received) {
                                if (callback != null) {
                                    callback.onFailure(bitmap, path, size);
                                }
                                break;
                            } else {
                                //拼接数据
                                System.arraycopy(body, 0, frameBuffer, received, length);
                                received = received + length;
                            }
                        }
                        //收到数据
                        task.cancel();
                        task = new TimeoutTask();
                        timer.schedule(task, 2000);
                        if (callback != null) {
                            callback.onProgress((int) ((float) received / frameLength * 100f));
                        }
                        // When a callback is set, onSuccess receives the assembled buffer and
                        // close() clears running to end the loop.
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
                        // A -1 read means the peer closed. running is already false, so the loop
                        // stops after this report.
                        if (callback != null) {
                            callback.onFailure(bitmap, path, size);
                        }
                    }
                }
                close();
            } else {
                close();
                if (callback != null) {
                    callback.onFailure(bitmap, path, size);
                }
            }
        } catch (IOException ex) {
            // Also reached when the timeout closes the socket under a blocked read.
            close();
            if (callback != null) {
                callback.onFailure(bitmap, path, size);
            }
        }
        // The timer thread is stopped here on normal and IOException exits, since only the tasks
        // were cancelled before.
        timer.cancel();
    }

    /**
     * Invoked on the downloader thread.
     */
    public interface ImageCallback {
        /**
         * 开始
         */
        void onStart(Bitmap bitmap);

        /**
         * 进度
         */
        void onProgress(int progress);

        /**
         * 成功
         */
        void onSuccess(byte[] bytes, String path);

        /**
         * 失败
         */
        void onFailure(Bitmap bitmap, String path, Dimensions size);
    }

    /**
     * 超时任务
     */
    public class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            close();
        }
    }

    /**
     * A size record passed back through onFailure. This class does not read it.
     */
    public static class Dimensions {
        public int width;
        public int height;

        public Dimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
