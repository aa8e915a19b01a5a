/*
 * Sends and receives UDP datagrams on one DatagramSocket and relays replies to a Handler. The
 * constructor starts a ReceiveThread that posts 10002 once, then 10001 with each datagram's
 * payload. send() queues packets for a SendThread that drains the queue. close() clears running
 * and closes the socket, which ends a blocked receive with an exception.
 */
package app.stream;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Queue;

public class UdpSender {

    public Handler handler;
    public DatagramSocket socket;
    public SendThread sendThread;
    public ReceiveThread receiveThread;
    public boolean running = true;
    public final Queue<DatagramPacket> queue = new LinkedList<DatagramPacket>();

    public UdpSender(Handler handler) {
        this.handler = handler;
        try {
            // No port is given, so the system picks a free local port, and replies arrive on it.
            socket = new DatagramSocket();
            receiveThread = new ReceiveThread();
            receiveThread.start();
            queue.clear();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }



    public void close() {
        running = false;
        receiveThread = null;
        if(sendThread != null){
            sendThread.interrupt();
            sendThread = null;
        }
        queue.clear();
        if(socket != null){
            socket.close();
        }
    }


    /**
     * 发送数据
     */
    public void send(byte[] bytes, InetAddress ip, int port) {
        // A null address drops the data without error.
        if (ip != null) {
            synchronized (queue) {
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length, ip, port);
                queue.offer(packet);
                // Starts a drainer only when none is active. The drainer holds the queue lock, so
                // callers wait while it sends.
                if(sendThread == null){
                    sendThread = new SendThread();
                    sendThread.start();
                }
            }
        }
    }

    /**
     * 发数据线程
     */
    public class SendThread extends Thread{
        @Override
        public void run() {
            super.run();
            synchronized (queue) {
                // Each poll removes one packet. A failed send is skipped and the next packet is
                // tried.
                while (!Thread.interrupted() && !queue.isEmpty()) {
                    try {
                        DatagramPacket packet = queue.poll();
                        if (packet != null) {
                            socket.send(packet);
                        }
                    } catch (IOException ignored) {

                    }
                }
                // Cleared under the lock so the next send() starts a fresh thread.
                sendThread = null;
            }
        }
    }

    /**
     * 收数据线程
     */
    public class ReceiveThread extends Thread {

        @Override
        public void run() {
            // A 256 KiB buffer is reused for every datagram, and getLength() gives the size of the
            // latest one.
            byte []data = new byte[1024*256];
            DatagramPacket packet = new DatagramPacket(data,1024*256);
            if(handler != null){
                // Posted once, as the receive loop starts.
                handler.sendEmptyMessage(10002);
            }
            try {
                while(running){
                    if(socket != null) {
                        socket.receive(packet);
                    }

                    // The payload is copied because the next receive overwrites the shared buffer.
                    int length = packet.getLength();
                    byte[] buffer = new byte[length];
                    System.arraycopy(packet.getData(),0,buffer,0,length);
                    LogUtils.i("recData",length,ByteUtils.bytesToHexString(buffer));
                    if(handler != null){
                        Message message = new Message();
                        message.obj = buffer;
                        message.what = 10001;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                // Reached when close() shuts the socket during a blocked receive, or on any other
                // error.
                LogUtils.e(e);
            }
        }
    }
}
