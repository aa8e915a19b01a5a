/*
 * Keeps a TCP connection to host:port and relays traffic through an Android Handler. connect()
 * opens the socket on a background thread and posts 2701 on success, then 2702 with each chunk
 * read, and it schedules 2703 as a delayed message. Outgoing buffers go into a shared queue that a
 * WriterThread drains. The inherited Socket state is unused, and the wrapped socket field carries
 * all traffic.
 */
package app.stream;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

public class TcpClient extends Socket {
    public String host;
    public int port;
    public Handler handler;
    public Socket socket;
    public InputStream input;
    public OutputStream output;
    public boolean connected = false;
    public WriterThread writer;
    /**
     * Guarded by its own monitor in send() and WriterThread, and cleared by connect() and close().
     */
    public final Queue<byte[]> queue = new LinkedList<byte[]>();

    public TcpClient() {
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stops the writer, then closes the socket. Closing the socket unblocks a pending read in the
     * connect thread, which then exits through its catch.
     */
    @Override
    public void close() {
        queue.clear();
        try {
            if (writer != null) {
                writer.interrupt();
                writer = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (Exception ignored) {
        }
    }

    public void connect() {
        queue.clear();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Drops any previous connection before dialing, so calling connect() again
                // replaces it.
                close();
                try {
                    socket = new Socket(host, port);
                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                    if (handler != null) {
                        handler.removeMessages(2703);
                        handler.sendEmptyMessage(2701);
                    }
                    connected = true;
                    while (connected) {
                        // With checkTcp set, each loop pass pushes 2703 back by 10 seconds, so it
                        // fires only if a single read blocks that long.
                        if (ConfigureInfo.checkTcp && handler != null) {
                            handler.removeMessages(2703);
                            handler.sendEmptyMessageDelayed(2703, 10000);
                        }
                        byte[] bytes = new byte[1024 * 1024 * 1];
                        int length = input.read(bytes);
                        // End of stream becomes an exception, so the catch handles it like any
                        // other socket error.
                        if (length < 0) throw new java.io.EOFException("closed by the module");
                        if (handler != null && length > 0) {
                            byte[] body = new byte[length];
                            System.arraycopy(bytes, 0, body, 0, length);
                            Message message = new Message();
                            message.obj = body;
                            message.what = 2702;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including the first connect, clears connected and schedules
                    // 2703 after 5 seconds. Only one 2703 stays pending from this code.
                    connected = false;
                    close();
                    if (handler != null) {
                        handler.removeMessages(2703);
                        handler.sendEmptyMessageDelayed(2703, 5000);
                    }
                }
            }
        }.start();
    }

    /**
     * Queues the buffer and starts a writer if none is running. The writer holds the queue lock
     * while draining, so this call waits for an active drain to finish.
     */
    public void send(byte[] buffer) {
        synchronized (queue) {
            queue.offer(buffer);
            if (writer == null) {
                writer = new WriterThread();
                writer.start();
            }
        }
    }

    public class WriterThread extends Thread {

        @Override
        public void run() {
            super.run();
            synchronized (queue) {
                // Drains until the queue is empty or the thread is interrupted. A failed write,
                // including one before connect() has set output, drops that buffer silently.
                while (!Thread.interrupted() && !queue.isEmpty()) {
                    try {
                        output.write(queue.poll());
                        output.flush();
                    } catch (Exception ignored) {
                    }
                }
                // Cleared inside the lock, so a concurrent send() either sees this writer still
                // draining or starts a new one.
                writer = null;
            }
        }
    }
}
