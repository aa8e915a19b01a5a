/*
 * Wraps GLSurfaceView so each instance builds its own PlaybackRenderer and attaches it with an
 * OpenGL ES 2.0 context, redrawing only when a frame is requested.
 */
package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.gl.render.PlaybackRenderer;

/**
 * 视频播放view,内置PlaybackRenderer
 */

public class VideoSurfaceView extends GLSurfaceView {

    public PlaybackRenderer renderer;

    public Context context;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public final void init(Context context){
        this.context=context;
        renderer=new PlaybackRenderer(context);
        // Must come before setRenderer, because GLSurfaceView accepts the client version only
        // until a renderer has been set.
        this.setEGLContextClientVersion(2);
        this.setRenderer(renderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public PlaybackRenderer getSurfaceRenderer() {
        return renderer;
    }
}
