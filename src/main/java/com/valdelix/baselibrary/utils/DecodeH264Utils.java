/*
 * Feeds each H.264 access unit to a MediaCodec AVC decoder that is created on first use, then
 * drains every output that is ready. On each format change it reports the picture size to the
 * callback; after that it passes each full-size frame as I420, converting semi-planar output. The
 * decoder is released when the set activity is finishing or when the codec throws, and the next
 * decode builds a new one. decode and release share the object lock.
 */
package com.valdelix.baselibrary.utils;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.fh.lib.Define;
import com.fh.lib.PlayInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the module's H.264 access units with MediaCodec and hands each picture on as I420:
 * update(w, h) when the size changes, then update(frame).
 */
public class DecodeH264Utils {
    /**
     * Must be set before decode produces output, because drain calls it without a null check.
     */
    private Define.YUVDataCallBackInterface yuvCallback;
    private Activity activity;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * width and height stay 0 until the first format change, so no frame is passed on before then.
     * The planar default means output arriving before any colour key is treated as I420 already.
     */
    private int width, height, colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    /**
     * Counts queued units for presentation times of 40000 µs apiece, so the third unit (frames =
     * 2) gets 80000; release does not reset it.
     */
    private long frames;

    public void setYuvCallback(Define.YUVDataCallBackInterface yuvCallback) {
        this.yuvCallback = yuvCallback;
    }

    /**
     * The screen showing the video; the decoder is released once it finishes.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized void decode(byte[] data) {
        // While the activity is finishing, every call releases the codec (a no-op after the first)
        // and drops its data.
        if (activity != null && activity.isFinishing()) {
            release();
            return;
        }
        try {
            // The PlayInfo frame size is used if positive, else 1280×720; the size actually
            // decoded comes back through the format change in drain.
            if (codec == null) {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                        PlayInfo.frameWidth > 0 ? PlayInfo.frameWidth : 1280, PlayInfo.frameHeight > 0 ? PlayInfo.frameHeight : 720), null, null, 0);
                codec.start();
            }
            // Waits up to 10 ms for an input buffer; if none frees up, this unit is dropped, but
            // ready output is still drained.
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                // An oversized unit is skipped by queueing an empty buffer, which hands the buffer
                // back to the codec.
                if (input.capacity() < data.length) {
                    LogUtils.e("H.264 frame larger than the decoder's buffer", data.length);
                    codec.queueInputBuffer(index, 0, 0, 0, 0);
                } else {
                    input.clear();
                    input.put(data);
                    codec.queueInputBuffer(index, 0, data.length, frames++ * 40000, 0);
                }
            }
            drain();
        } catch (IOException | IllegalStateException e) {
            LogUtils.e(e);
            release();
        }
    }

    private void drain() {
        int index;
        // The timeout of 0 drains only what is already ready; other negative codes just loop
        // again.
        while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // Both keys must be present before the size changes and the size callback fires
                // ahead of any frame of that size.
                if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    yuvCallback.update(width, height);
                }
                if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                    colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
            } else if (index >= 0) {
                // Only whole pictures of the size last reported are handed on.
                if (width > 0 && info.size >= width * height * 3 / 2) {
                    // For 1280×720 this is 921600 Y bytes plus 460800 chroma bytes = 1382400,
                    // copied from info.offset.
                    byte[] frame = new byte[width * height * 3 / 2];
                    ByteBuffer output = codec.getOutputBuffer(index);
                    output.position(info.offset);
                    output.get(frame);
                    // Only the semi-planar format is reordered; every other colour format is
                    // passed on as decoded.
                    yuvCallback.update(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ? toI420(frame) : frame);
                }
                // Every output buffer goes back to the codec, including short ones that were
                // skipped.
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * NV12 (Y, then interleaved U/V) to I420 (Y, U, V planes).
     */
    private byte[] toI420(byte[] nv12) {
        // For 4×2, ySize is 8 and quarter is 2: U takes nv12[8] and nv12[10] into i420[8..9], and
        // V takes nv12[9] and nv12[11] into i420[10..11].
        byte[] i420 = new byte[nv12.length];
        int ySize = width * height, quarter = ySize / 4;
        System.arraycopy(nv12, 0, i420, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            i420[ySize + i] = nv12[ySize + 2 * i];
            i420[ySize + quarter + i] = nv12[ySize + 2 * i + 1];
        }
        return i420;
    }

    /**
     * Setting codec to null makes the next decode create and start a new decoder.
     */
    private synchronized void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }
}
