package app.gpu.filter;

import android.opengl.GLES20;

import app.photo.capture.GlUtils;

/**
 * A GL image filter: given an input texture, it draws it through its shader onto the surface that
 * is current, at the display size. This one draws the image unchanged.
 */
public class BaseGlFilter {
    protected int program;
    protected int width, height, displayWidth, displayHeight;

    protected String fragmentShader() {
        return GlUtils.FRAGMENT;
    }

    /** The input image's size. */
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The output's size. */
    public void onDisplaySizeChanged(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setInputTexture(int texture) {
        draw(texture, displayWidth, displayHeight);
    }

    protected void draw(int texture, int viewWidth, int viewHeight) {
        if (program == 0) program = GlUtils.createProgram(GlUtils.VERTEX, fragmentShader());
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GlUtils.drawQuad(program, GlUtils.GL, null);
    }

    public void release() {
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
    }
}
