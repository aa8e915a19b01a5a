/*
 * Records drawn frames into an MP4 file through an H.264 encoder and a MediaMuxer. The constructor
 * configures the encoder for surface input and opens the muxer, start makes a recordable EGL
 * context and window surface on the encoder's input, and each drawFrame redraws the renderer's
 * frame there, then moves finished output into the muxer. stop ends the stream, drains what is
 * left and releases the encoder, muxer and EGL objects. The listener hears onStarted from start,
 * then onStopped and onReleased from stop.
 */
package app.gl.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import app.gl.render.VideoRenderer;
import app.gl.surface.EglCore;
import app.gl.surface.WindowSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the drawn video into an MP4: the renderer draws each frame once more into an H.264
 * encoder's input surface (an EGL context shared with the renderer's), and the encoded frames go
 * into a MediaMuxer.
 */
public class Recorder {

    /**
     * Callbacks on the recorder's life: onPrepared is called by RecordManager.prepare, onStarted
     * by start, and onStopped and onReleased by stop.
     */
    public interface RecorderListener {
        void onPrepared(Recorder recorder);

        void onStarted(Recorder recorder);

        void onStopped(Recorder recorder);

        /** The file is closed. */
        void onReleased(Recorder recorder);
    }

    private final RecorderListener listener;
    private final int width, height;
    private final MediaCodec encoder;
    private final Surface inputSurface;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Null until start, so drawFrame and stop can tell whether recording ever began.
     */
    private EglCore eglCore;
    private WindowSurface windowSurface;
    /**
     * The muxer's track index; it stays -1 until the encoder reports its output format and the
     * muxer is started, so it also marks a started muxer.
     */
    private int track = -1;

    /**
     * Throws IOException when no H.264 encoder can be created or the file cannot be opened; no EGL
     * work happens here, so it may run off the GL thread.
     */
    public Recorder(String path, int width, int height, RecorderListener listener) throws IOException {
        this.listener = listener;
        this.width = width;
        this.height = height;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second, e.g. 1280 x 720 gives 3,686,400 bits/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // With 25 frames per second, a key frame about every 25 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be made after configure and before encoder.start; the GL side
        // draws into it.
        inputSurface = encoder.createInputSurface();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** On the GL thread: shared is the renderer's context. */
    public synchronized void start(EGLContext shared) {
        // The shared context lets this context use the renderer's program and textures, and the
        // recordable config lets its surface feed the encoder.
        eglCore = new EglCore(shared, EglCore.FLAG_RECORDABLE);
        windowSurface = new WindowSurface(eglCore, inputSurface, true);
        encoder.start();
        listener.onStarted(this);
    }

    /** On the GL thread after the screen's frame: draws it into the encoder and keeps the screen current. */
    public synchronized void drawFrame(VideoRenderer renderer) {
        // Frames drawn before start are skipped.
        if (windowSurface == null) return;
        // The screen's display, surfaces and context are saved here and made current again
        // afterwards, so the GLSurfaceView keeps drawing to the screen after the encoder's surface
        // has been used.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        windowSurface.makeCurrent();
        // Draws at the encoder's size, not the screen's.
        renderer.draw(width, height);
        // The timestamp becomes the frame's time in the encoded stream.
        windowSurface.setPresentationTime(System.nanoTime());
        windowSurface.swapBuffers();
        EGL14.eglMakeCurrent(display, draw, read, context);
        // Not the end, so this only collects output that is ready, waiting at most 10 ms for it.
        drain(false);
    }

    public synchronized void stop() {
        // Only a started encoder can be told the input has ended and drained; stop before start
        // skips straight to releasing.
        if (windowSurface != null) {
            encoder.signalEndOfInputStream();
            drain(true);
            encoder.stop();
        }
        listener.onStopped(this);
        encoder.release();
        // The muxer is stopped only when a track was added and it was started.
        if (track >= 0) muxer.stop();
        muxer.release();
        // The window surface is released before its EGL context.
        if (windowSurface != null) {
            windowSurface.releaseSurface();
            eglCore.release();
            windowSurface = null;
        }
        // The MP4 file is closed by now.
        listener.onReleased(this);
    }

    /** Moves encoded frames into the muxer; at the end, until the encoder's end of stream (at most 1 s). */
    private void drain(boolean end) {
        // Only waits in end mode count: 100 waits of 10 ms give at most about 1 s. Otherwise the
        // first empty poll returns, and the loop also ends on the end-of-stream buffer.
        for (int waits = 0; waits < 100; ) {
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end) return;
                waits++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format comes before the first encoded buffer; its track is added and
                // the muxer started here, once.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec-config buffers, empty buffers and output before the track exists are not
                // written as samples, but every buffer is still given back to the encoder.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }
}
