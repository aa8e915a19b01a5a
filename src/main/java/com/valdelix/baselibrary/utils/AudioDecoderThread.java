/*
 * Decodes the first audio track of a media file on a thread of its own and passes each decoded
 * chunk to a DataCallback. It stops feeding new input once about a second's worth of bytes has
 * come out in the current window. The constructor opens the file and starts the codec on the
 * caller's thread, so setCallback has to be called before start(). run() alternates between
 * feeding compressed samples and draining output. It ends on the decoder's end-of-stream flag or
 * when stopDecoding() clears the volatile running flag, and then releases the extractor and codec.
 */
package com.valdelix.baselibrary.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoderThread extends Thread {
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] outputBuffers;
    private ByteBuffer[] inputBuffers;
    private String sourcePath;
    private DataCallback callback;
    private volatile boolean running = true;
    /**
     * Set once the end-of-stream buffer has been queued; after that no more input buffers are
     * requested.
     */
    private boolean inputDone;
    public AudioDecoderThread(String mediaPath) {
        this.sourcePath = mediaPath;
        initDecoder();
    }

    private void initDecoder() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                LogUtils.i("format", format.toString());
                // Only the first track whose MIME type starts with "audio" is selected and
                // decoded; the break ends the search there.
                if (mime.startsWith("audio")) {
                    extractor.selectTrack(i);
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no audio track, or a failed codec creation, running is false, so run() skips the
        // loop and goes straight to releasing.
        if (decoder == null ) {
            LogUtils.i("create mediaDecode failed");
            running = false;
            return;
        }
        running = true;
        decoder.start();
        inputBuffers = decoder.getInputBuffers();
        outputBuffers = decoder.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void stopDecoding() {
        running = false;
    }

    /**
     * Decoded bytes counted since the last window reset.
     */
    private long bytesInWindow;
    private int chunkCount = 0;
    private long bytesPerSecondLimit = 176400L; //44100 * 2 * 2
    private long lastStatsTime;
    @Override
    public void run() {
        super.run();
        decodeLoop:
        while (running) {
            // Once the window holds the limit, nothing is decoded and the loop only polls the
            // clock below until more than 1000 ms have passed since lastStatsTime. lastStatsTime
            // starts at 0, so the first time the limit is reached the window resets at once.
            if(bytesInWindow < bytesPerSecondLimit){
                // dequeueInputBuffer(-1) blocks until the codec frees an input buffer; after end
                // of input the index is set to -1 so the input step is skipped and only output is
                // drained.
                int inputIndex = inputDone ? -1 : decoder.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inputIndex];
                    buffer.clear();
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize > 0) {
                        // Each sample is queued with presentation time 0 and no flags.
                        decoder.queueInputBuffer(inputIndex, 0, sampleSize, 0, 0);
                        extractor.advance();
                    } else {
                        LogUtils.i("数据取完啦");
                        // Ends the input, so the decoder ends its output after the last samples.
                        decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    }
                }
                // Drains every output buffer that is ready, one per pass.
                while (true) {
                    // Waits up to 10000 µs (10 ms). Any negative index, whether a timeout or a
                    // buffer or format change, returns to the outer loop; a buffer change first
                    // takes the new output buffers.
                    int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
                    if(outputIndex >= 0){
                        ByteBuffer buffer = outputBuffers[outputIndex];
                        // Empty buffers add nothing and are not passed to the callback, but they
                        // are still released.
                        bytesInWindow += bufferInfo.size;
                        if(bufferInfo.size != 0){
                            chunkCount++;
                            // callback must be non-null here. The buffer belongs to the codec and
                            // goes back to it through releaseOutputBuffer right after onData
                            // returns, so the callback has to copy whatever it keeps.
                            callback.onData(bufferInfo.size, buffer);
                        }
                        decoder.releaseOutputBuffer(outputIndex, false);
                        // The end-of-stream flag ends the whole decode loop, not just this drain.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break decodeLoop;
                        }
                    }else {
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = decoder.getOutputBuffers();
                        }
                        // 未达到上限时继续解码，不进行统计
                        continue decodeLoop;
                    }
                }
            }
            // Reached only when the window's byte count has reached the limit, since every other
            // path continues or breaks the outer loop.
            long curTime = System.currentTimeMillis();
            if(curTime - lastStatsTime > 1000){
                LogUtils.i("一秒数据", bytesInWindow, chunkCount);
                lastStatsTime = curTime;
                bytesInWindow = 0;
                chunkCount = 0;
            }
        }
        // Release happens on the decoding thread, after the end of input or stopDecoding() has ended
        // the loop.
        extractor.release();
        if (decoder != null) {
            decoder.stop();
            decoder.release();
        }
    }


    public interface DataCallback {
        void onData(int size, ByteBuffer buffer);
    }
}
