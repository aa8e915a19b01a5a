/*
 * Listens for UDP datagrams on a given local port and posts each payload to a Handler as message
 * 20001, from a ReceiveThread started by the constructor. close() interrupts that thread and
 * closes the channel.
 */
package app.stream;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class UdpReceiver {

    public ReceiveThread receiveThread;
    public Handler handler;
    public DatagramChannel channel;

    public UdpReceiver(Handler handler ,int port) {
        this.handler = handler;
        try {
            channel = DatagramChannel.open();
            channel.socket().bind(new InetSocketAddress(port));
            receiveThread = new ReceiveThread();
            receiveThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A bind failure releases the channel at once.
            close();
        }
    }

    public void close(){
        try {
            if(receiveThread != null){
                // Interrupting a thread blocked in receive() closes the channel and ends the loop
                // with an exception.
                receiveThread.interrupt();
                receiveThread = null;
            }
            if(channel != null){
                channel.close();
                channel = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class ReceiveThread extends Thread{
        @Override
        public void run() {
            // Datagrams larger than 10 KiB are cut to the buffer size, because receive() discards
            // the excess.
            ByteBuffer buffer = ByteBuffer.allocate(1024*10);
            try {
                // The casts to Buffer avoid the ByteBuffer overrides of clear() and flip() added
                // in Java 9, so the code still runs on older runtimes.
                while(!isInterrupted()){
                    ((Buffer) buffer).clear();
                    channel.receive(buffer);
                    ((Buffer) buffer).flip();
                    // flip() sets the limit to the bytes just received, so data holds exactly one
                    // datagram.
                    byte []data = new byte[buffer.limit()];
                    buffer.get(data,0,data.length);
                    if(handler != null){
                        Message message = new Message();
                        message.obj = data;
                        message.what = 20001;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }


}
