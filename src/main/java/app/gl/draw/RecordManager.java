package app.gl.draw;

import android.opengl.EGLContext;

import app.capture.CaptureManager;
import app.gl.record.Recorder;
import app.gl.render.VideoRenderer;

/**
 * The one recording: its settings, and the Recorder that writes it. Failures go to
 * CaptureManager.notifyError.
 */
public class RecordManager {
    private static RecordManager instance;
    private boolean videoEnabled = true;
    private String outputPath;
    private Recorder recorder;

    public static synchronized RecordManager getInstance() {
        if (instance == null) instance = new RecordManager();
        return instance;
    }

    public void reset() {
        videoEnabled = true;
        outputPath = null;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /** Recordings are silent: nothing records sound, so there is nothing to switch. */
    public void setAudioEnabled(boolean audioEnabled) {
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** Builds the encoder and the MP4 file of width x height; listener.onPrepared follows. */
    public void prepare(int width, int height, Recorder.RecorderListener listener) {
        if (!videoEnabled) return;
        try {
            recorder = new Recorder(outputPath, width, height, listener);
            listener.onPrepared(recorder);
        } catch (Exception e) {
            recorder = null;
            CaptureManager.notifyError(e);
        }
    }

    /** On the GL thread, with the renderer's context. */
    public void startRecord(EGLContext shared) {
        Recorder r = recorder;
        if (r == null) return;
        try {
            r.start(shared);
        } catch (RuntimeException e) {
            CaptureManager.notifyError(e);
        }
    }

    /** On the GL thread, after each drawn frame while recording. */
    public void drawFrame(VideoRenderer renderer) {
        Recorder r = recorder;
        if (r != null) r.drawFrame(renderer);
    }

    public void stopRecord() {
        Recorder r = recorder;
        recorder = null;
        if (r != null) r.stop();
    }
}
