/*
 * Wraps one EGL display, an RGBA8888 GLES 2 config and a context that may share objects with
 * another context, and makes window or pbuffer surfaces from them. Callers create surfaces, make
 * one current, draw, set a presentation time, swap, and destroy the surfaces before release.
 * release tears down the context and display.
 */
package app.gl.surface;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * One EGL display, config and GLES 2 context, and the surfaces made from them.
 */
public class EglCore {
    /** The config can feed a video encoder's input surface. */
    public static final int FLAG_RECORDABLE = 1;
    /**
     * The attribute key added to the config request when FLAG_RECORDABLE is set.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;

    /**
     * A context of its own, sharing nothing, with no flags.
     */
    public EglCore() {
        this(null, 0);
    }

    /**
     * shared: a context whose textures and programs this one uses too, or null.
     */
    public EglCore(EGLContext shared, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Both version numbers go into the one array, major at index 0 and minor at index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL");
        }
        // With FLAG_RECORDABLE the pair (recordable, 1) is asked for; without it EGL_NONE lands in
        // that slot and ends the list there, so the trailing 1 and EGL_NONE are not read.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken; a match count of zero is treated as failure.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        config = configs[0];
        // The context is GLES 2; sharing lets it use another context's textures and programs.
        context = EGL14.eglCreateContext(display, config, shared != null ? shared : EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    /**
     * Unbinds whatever is current on this thread, then destroys the context and terminates the
     * display; the fields are reset, so a second call does nothing. Surfaces made here are
     * destroyed before this, as Recorder.stop does.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }

    /**
     * surface is the window to draw into, such as an encoder's input Surface.
     */
    public EGLSurface createWindowSurface(Object surface) {
        return EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        // An off-screen surface of the given size, with the same config.
        return EGL14.eglCreatePbufferSurface(display, config, new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface is used to draw and to read.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean isCurrent(EGLSurface surface) {
        // True only when this context and this surface are both current on the calling thread.
        return context.equals(EGL14.eglGetCurrentContext()) && surface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void setPresentationTime(EGLSurface surface, long nsecs) {
        // Sets the time that the next swapped frame on this surface carries, such as an encoder's
        // frame timestamp.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    public int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, surface, what, value, 0);
        return value[0];
    }

    public void destroySurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }
}
