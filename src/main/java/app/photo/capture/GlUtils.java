/*
 * Shared GLES 2 helpers: building shader programs, making and loading textures, and drawing a
 * full-viewport textured quad. The renderers and filters build programs from VERTEX with their own
 * fragment shaders and draw through drawQuad, choosing SCREEN or GL corner order depending on
 * which way up their source holds the image. Every call needs a current context on the calling
 * thread, and drawQuad needs the caller's program already in use.
 */
package app.photo.capture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 helpers shared by the renderers and filters; all run on a thread with a current context.
 */
public class GlUtils {
    /** Passes the texture coordinates on, through uTexMatrix. */
    public static final String VERTEX = "uniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    /** Draws the texture sTexture unchanged. */
    public static final String FRAGMENT = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
    /** Texture coordinates of the corners (-1,-1), (1,-1), (-1,1), (1,1) showing a frame's first row at the top. */
    public static final float[] SCREEN = {0, 1, 1, 1, 0, 0, 1, 0};
    /** The same corners in GL order: the first row at the bottom, as framebuffers and texture producers hold it. */
    public static final float[] GL = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * Used in drawQuad when no texture matrix is given, so texture coordinates pass through
     * unchanged.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Corner positions in triangle-strip order, the same order as SCREEN and GL list their texture
     * coordinates.
     */
    private static final FloatBuffer QUAD = floats(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    /**
     * Errors are only logged; one call reads one error flag from GL.
     */
    public static void checkError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            LogUtils.e(op, "glError 0x" + Integer.toHexString(error));
        }
    }

    public static int loadTexture(Bitmap bitmap) {
        // newTexture leaves the texture bound, so the bitmap is uploaded into it.
        int texture = newTexture(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkError("texImage2D");
        return texture;
    }

    /**
     * A new texture (GL_TEXTURE_2D or GLES11Ext.GL_TEXTURE_EXTERNAL_OES), bound, linear and clamped.
     */
    public static int newTexture(int target) {
        // The texture stays bound to target when returned; linear filtering and edge clamping
        // avoid the need for mipmaps and seams at the edges.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(target, texture[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /**
     * A failed compile or link is logged with its info log, and the program id is returned all the
     * same.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            LogUtils.e("program link failed", GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            LogUtils.e("shader compile failed", GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Draws the full-viewport quad with the program in use, its corners at texCoords, through
     * texMatrix (null for none).
     */
    public static void drawQuad(int program, float[] texCoords, float[] texMatrix) {
        // Locations are looked up by name on every call, so any program drawn here must declare
        // aPosition, aTexCoord and uTexMatrix.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // A uniform is set on the program in use, so the caller must have called glUseProgram on
        // this program first.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix != null ? texMatrix : IDENTITY, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(texCoord);
        // A new buffer is made from texCoords on every call.
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floats(texCoords));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        checkError("drawQuad");
    }

    private static FloatBuffer floats(float[] values) {
        // A direct buffer in native byte order, which glVertexAttribPointer requires; four bytes
        // per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
