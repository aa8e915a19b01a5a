/*
 * Abstract GLSurfaceView.Renderer base that holds only shared static state: orientation angles, a
 * four-step angle table with its index, frame timing and flags. Subclasses supply the renderer
 * callbacks, and every instance sees the same values.
 */
package app.render;

import android.opengl.GLSurfaceView;

public abstract class SceneRenderer implements GLSurfaceView.Renderer {
    public static float yawAngle;
    public static float pitchAngle;
    public static float rollAngle;
    public static float[] angleSteps = {0.0f, 90.0f, 180.0f, 270.0f};
    public static int angleIndex = 0;
    public static boolean sensorReady = false;
    public static boolean paused = false;
    public static long lastTimeMs = 0L;
    public static long frameTimeMs = 0L;
    public static long[] frameTimes = new long[4];
    public static boolean hasSurface = false;

    public static int frameIndex = 0;
    public static boolean dirty = false;
    public static boolean enabled = true;
    public static boolean recording = false;
}
