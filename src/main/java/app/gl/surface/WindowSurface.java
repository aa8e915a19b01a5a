/*
 * Holds an EGL surface that is either an offscreen one of fixed size or one built over an Android
 * Surface. For the Surface case, resetCore rebuilds the EGL surface on another EglCore, and
 * releaseSurface destroys it and optionally releases the Surface as well.
 */
package app.gl.surface;

import android.view.Surface;

/**
 *
 * EGLSurface wrapped around a Surface.
 */
public class WindowSurface extends EglSurfaceBase {
    public Surface windowSurface;
    public boolean releaseSurface;

    public WindowSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createSurface(width, height);
    }

    public WindowSurface(EglCore eglCore, Surface windowSurface, boolean releaseSurface) {
        super(eglCore);
        createFromSurface(windowSurface);
        this.windowSurface = windowSurface;
        this.releaseSurface = releaseSurface;
    }

    /**
     * Works only for the Surface constructor, and only after release(), because createFromSurface
     * throws while a surface exists.
     */
    public void resetCore(EglCore eglCore) {
        if (windowSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        this.eglCore = eglCore;
        createFromSurface(windowSurface);
    }

    /**
     * Releases window surface and releases surface if necessary.
     */
    public void releaseSurface() {
        release();
        if ((windowSurface != null) && releaseSurface) {
            windowSurface.release();
        }
        // Nulled even when not released, so a later resetCore throws.
        windowSurface = null;
    }
}
