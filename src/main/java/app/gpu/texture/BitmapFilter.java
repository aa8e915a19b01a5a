package app.gpu.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gpu.filter.BaseGlFilter;
import app.photo.capture.GlUtils;

/**
 * Holds a bitmap to filter and renders its texture into a texture of its own (through a
 * framebuffer), the input of the next filter.
 */
public class BitmapFilter extends BaseGlFilter {
    private Bitmap bitmap;
    private final int[] framebuffer = new int[1];
    private int frameTexture;

    public void updateBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        onSizeChanged(width, height);
    }

    /** The bitmap to load as the first texture. */
    public Bitmap getBuffer() {
        return bitmap;
    }

    public void initFrameBuffer(int width, int height) {
        frameTexture = GlUtils.newTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws texture into the framebuffer and returns the framebuffer's texture.
     */
    public int renderTexture(int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        draw(texture, width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture;
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
    }
}
