/*
 * Keeps the latest bitmap passed to setBitmap and, during drawing, binds it to texture unit 0 as
 * the shader's sTexture. Pixels are uploaded only when a new bitmap has arrived or the surface was
 * recreated. setBitmap, bindFrame and destroy share the object lock, so the bitmap and its fresh
 * flag always change together.
 */
package app.video.core.gl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.gl.render.VideoRenderer;
import app.photo.capture.GlUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the JPEG frames of MJPEG modules as one RGBA texture.
 */
public class SpecialVideoRenderer extends VideoRenderer {
    private int texture;
    private Bitmap bitmap;
    private boolean fresh;

    @Override
    protected String fragmentShader() {
        return GlUtils.FRAGMENT;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        texture = GlUtils.newTexture(GLES20.GL_TEXTURE_2D);
        // A newly created texture name holds no pixels, so the current bitmap must be uploaded
        // into it on the next bindFrame.
        fresh = true;
    }

    @Override
    public synchronized void setBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        fresh = true;
    }

    @Override
    protected synchronized boolean bindFrame() {
        // Returns false with no bitmap, a recycled one, or after destroy, and binds nothing.
        if (bitmap == null || bitmap.isRecycled()) return false;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (fresh) GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        fresh = false;
        return true;
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        bitmap = null;
    }
}
