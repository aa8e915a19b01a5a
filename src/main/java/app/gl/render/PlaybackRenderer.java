/*
 * Plays decoded video through OpenGL: onSurfaceCreated makes an external texture and a
 * SurfaceTexture on it and hands it to the callback for the player to decode into. Each
 * onDrawFrame clears to black, latches the newest frame and draws it fitted and centred in the
 * view, turned grey while the filter is on. The setters only store values read by the next drawn
 * frame.
 */
package app.gl.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.photo.capture.GlUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a player's video: it makes the SurfaceTexture the player decodes into, and draws each
 * frame fitted to the view, in grey while the filter is on.
 */
public class PlaybackRenderer implements GLSurfaceView.Renderer {

    /**
     * Must be set before the GL surface is created; it is called only from onSurfaceCreated.
     */
    public interface SurfaceCallback {
        /** On the GL thread, once the texture the player should decode into exists. */
        void onSurfaceReady(SurfaceTexture surfaceTexture);
    }

    /**
     * Samples the external texture; with uGrey at 1 it replaces the colour by its luma (weights
     * 0.299, 0.587, 0.114), keeping alpha.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\nuniform int uGrey;\nvoid main() {\n"
            + "  vec4 c = texture2D(sTexture, vTexCoord);\n  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  gl_FragColor = uGrey == 1 ? vec4(g, g, g, c.a) : c;\n}\n";

    private SurfaceCallback surfaceCallback;
    private SurfaceTexture surfaceTexture;
    /**
     * The SurfaceTexture's texture matrix, refreshed for every frame drawn.
     */
    private final float[] transform = new float[16];
    private int program, texture, surfaceWidth, surfaceHeight;
    /**
     * Volatile so values stored by the setters are seen by onDrawFrame on the GL thread.
     */
    private volatile int videoWidth, videoHeight, frameCount;
    private volatile boolean filterEnabled;

    public PlaybackRenderer(Context context) {
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Frames the player has produced; nothing is drawn before the first. */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GlUtils.createProgram(GlUtils.VERTEX, FRAGMENT);
        texture = GlUtils.newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // The player decodes into this SurfaceTexture; its frames land in the external texture.
        surfaceTexture = new SurfaceTexture(texture);
        if (surfaceCallback != null) surfaceCallback.onSurfaceReady(surfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until the first frame the view stays black and updateTexImage is not called.
        if (frameCount == 0) return;
        // Latches the newest decoded frame into the texture; this needs the GL thread with its
        // context current.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        int width = surfaceWidth, height = surfaceHeight;
        if (videoWidth > 0 && videoHeight > 0) {
            // The largest scale that fits both ways: a 1280 x 720 video in a 1080 x 1920 view
            // gives min(0.84375, 2.667) = 0.84375, so 1080 x 608.
            float scale = Math.min((float) surfaceWidth / videoWidth, (float) surfaceHeight / videoHeight);
            width = Math.round(videoWidth * scale);
            height = Math.round(videoHeight * scale);
        }
        // Centres the fitted picture, e.g. (0, (1920 - 608) / 2 = 656); without a known video size
        // it fills the view.
        GLES20.glViewport((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uGrey"), filterEnabled ? 1 : 0);
        // GL-order corners with the SurfaceTexture's matrix applied to them.
        GlUtils.drawQuad(program, GlUtils.GL, transform);
    }
}
