/*
 * Draws I420 video frames: setYuvData stores the three planes and marks them new, and bindFrame,
 * called from VideoRenderer.draw on the GL thread, uploads them into three luminance textures only
 * when they are new and binds them to units 0 to 2. The shader converts the samples to RGB. Both
 * methods lock the renderer, so the planes cannot be replaced while they are being uploaded.
 */
package app.video.core.gl.render;

import android.opengl.GLES20;

import app.gl.render.VideoRenderer;
import app.photo.capture.GlUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames: one luminance texture per plane, turned to RGB (BT.601) in the shader.
 */
public class DefaultVideoRenderer extends VideoRenderer {
    /**
     * Plane i is bound to texture unit i and to the sampler named here.
     */
    private static final String[] SAMPLERS = {"sY", "sU", "sV"};
    private final int[] textures = new int[3];
    private ByteBuffer[] planes;
    private int width, height;
    /**
     * True when the stored planes have not yet been uploaded; while recording, draw runs twice per
     * frame and the second call reuses the uploaded textures.
     */
    private boolean fresh;

    @Override
    protected String fragmentShader() {
        // Video-range BT.601: a Y sample of 0.0625 gives y = 0 (black), and U and V are centred on
        // 0.5.
        return "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D sY;\nuniform sampler2D sU;\nuniform sampler2D sV;\n"
                + "void main() {\n  float y = 1.164 * (texture2D(sY, vTexCoord).r - 0.0625);\n"
                + "  float u = texture2D(sU, vTexCoord).r - 0.5;\n  float v = texture2D(sV, vTexCoord).r - 0.5;\n"
                + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n}\n";
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // New textures are empty, so the stored planes are uploaded again on the next draw.
        for (int i = 0; i < 3; i++) textures[i] = GlUtils.newTexture(GLES20.GL_TEXTURE_2D);
        fresh = true;
    }

    @Override
    public synchronized void setYuvData(ByteBuffer[] yuv, int width, int height) {
        // Only the array of three buffers is copied, not the bytes in them.
        planes = yuv.clone();
        this.width = width;
        this.height = height;
        fresh = true;
    }

    @Override
    protected synchronized boolean bindFrame() {
        // No frame is drawn before the first setYuvData.
        if (planes == null) return false;
        // Rows are tightly packed single bytes; with the default 4-byte alignment a width that is
        // not a multiple of 4 would be read wrong.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            if (fresh) {
                // Chroma planes are half size both ways: 640 x 480 gives Y 640 x 480, and U and V
                // 320 x 240 each.
                int w = i == 0 ? width : width / 2, h = i == 0 ? height : height / 2;
                // The upload reads from the buffer's position, so it is rewound first.
                planes[i].position(0);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
            }
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        fresh = false;
        return true;
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        planes = null;
    }
}
