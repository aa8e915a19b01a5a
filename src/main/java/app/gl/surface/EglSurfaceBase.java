package app.gl.surface;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import app.photo.capture.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * Common base class for EGL surfaces.
 * <p>
 *  提供create 销毁 makeCurrent等方法
 */
public class EglSurfaceBase {
    public EglCore eglCore;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * -1 means no size was set; the getters then ask EGL instead.
     */
    public int width = -1;
    public int height = -1;

    /**
     * Constructs an uncreated surface
     */
    public EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * Creates an off-screen surface with the specified width and height.
     */
    public void createSurface(int width, int height) {
        // Each instance holds at most one EGL surface; release() must run before another can be
        // created.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createOffscreenSurface(width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the presentation time stamp for eglPresentationTimeANDROID.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * 创建"EGL surface"
     */
    public void createFromSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * 返回surface高度
     * <p>
     * If no height was set, it is queried from EGL.
     */
    public int getHeight() {
        // Window surfaces leave height at -1, so their size is read from EGL on every call.
        return height < 0 ? eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT) : height;
    }

    public int getWidth() {
        return width < 0 ? eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH) : width;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Calls eglSwapBuffers.
     * 把渲染的Buffer交换到FrameBuffer即显示在FrameBuffer中
     */
    public boolean swapBuffers() {
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result) {
            Log.d("GlUtils", "WARNING: swapBuffers() failed");
        }
        return result;
    }


    /**
     * Releases any resources associated with the EGL surface.
     * 释放EGL
     */
    public void release() {
        eglCore.destroySurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        // Back to -1, so a later window surface reports EGL's size rather than the old off-screen
        // size.
        width = height = -1;
    }

    /**
     * 通过glReadPixels读取当前surface的像素数据（创建Bitmap）
     */
    public Bitmap readPixels() {
        // glReadPixels reads whatever surface is current, so reading without this check could copy
        // a different surface.
        if (!eglCore.isCurrent(eglSurface)) {
            throw new RuntimeException("Expected EGL context/surface is not current");
        }

        int width = getWidth();
        int height = getHeight();
        // Four bytes per RGBA pixel, so a 640x480 surface needs 1,228,800 bytes.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlUtils.checkError("glReadPixels");
        // Return to byte 0 so copyPixelsFromBuffer reads from the first pixel.
        buf.rewind();

        // Rows come from glReadPixels bottom row first and are copied in that order.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);

        Log.d("GlUtils", "Saved " + width + "x" + height + " bmp as '" + bmp + "'");
        return bmp;
    }
}
