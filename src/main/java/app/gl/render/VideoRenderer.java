package app.gl.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.utils.CenterMode;

import app.gl.draw.RecordManager;
import app.photo.capture.GlUtils;
import app.photo.capture.PhotoCapture;

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the live video. DrawManager hands frames over on the GL thread; each drawn frame also
 * feeds a pending snapshot and, while recording, the recorder. In VR mode the picture is drawn
 * twice, side by side.
 */
public abstract class VideoRenderer implements GLSurfaceView.Renderer {
    protected int program;
    private int surfaceWidth, surfaceHeight;
    private volatile float zoom = 1f;
    private volatile boolean vrMode;
    private volatile boolean recording;
    private volatile File snapshot;

    /** The fragment shader; it samples the frame at vTexCoord. */
    protected abstract String fragmentShader();

    /** Binds the newest frame's textures to the program in use; false while there is none. */
    protected abstract boolean bindFrame();

    /** An I420 frame as its Y, U and V planes; renderers of bitmaps ignore it. */
    public void setYuvData(ByteBuffer[] yuv, int width, int height) {
    }

    /** A decoded JPEG frame; renderers of YUV ignore it. */
    public void setBitmap(android.graphics.Bitmap bitmap, int width, int height) {
    }

    /**
     * Zooms into the picture's centre by ratio (1 shows it whole); the centre stays in both modes.
     */
    public void setDisplayMode(CenterMode mode, float ratio) {
        zoom = ratio;
    }

    /** The VR view: the picture twice, side by side. */
    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    /** Saves the next drawn frame to file (PhotoCapture.saveFrame). */
    public void takeSnapshot(File file) {
        snapshot = file;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void destroy() {
        snapshot = null;
        recording = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GlUtils.createProgram(GlUtils.VERTEX, fragmentShader());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        draw(surfaceWidth, surfaceHeight);
        File file = snapshot;
        if (file != null) {
            snapshot = null;
            PhotoCapture.saveFrame(file, surfaceWidth, surfaceHeight);
        }
        if (recording) {
            RecordManager.getInstance().drawFrame(this);
        }
    }

    /**
     * Draws the newest frame into a width x height surface that is current: the screen, or the
     * recorder's.
     */
    public void draw(int width, int height) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        if (!bindFrame()) return;
        float[] coords = new float[8];
        for (int i = 0; i < 8; i++) coords[i] = 0.5f + (GlUtils.SCREEN[i] - 0.5f) / zoom;
        if (vrMode) {
            GLES20.glViewport(0, 0, width / 2, height);
            GlUtils.drawQuad(program, coords, null);
            GLES20.glViewport(width / 2, 0, width - width / 2, height);
        } else {
            GLES20.glViewport(0, 0, width, height);
        }
        GlUtils.drawQuad(program, coords, null);
    }
}
