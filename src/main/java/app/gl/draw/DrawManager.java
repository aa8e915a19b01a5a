/*
 * Feeds frames to a VideoRenderer on a GLSurfaceView and drives recording through RecordManager
 * from one shared instance. Raw I420 YUV bytes or encoded images arrive on the caller's thread,
 * are turned into planes or a Bitmap there, and the GL work is queued onto the GL thread with a
 * draw request. init must run before any frame or recording call, and release tears the renderer
 * down. Recording moves through startRecord, onPrepared (which hands over the GL context),
 * onStarted/onStopped (forwarded to the main thread) and onReleased (which deletes cancelled
 * output or scans it and may mix in background music).
 */
package app.gl.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.CenterMode;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.FFmpegJni;

import app.capture.PixelSizeResolver;
import app.gl.record.Recorder;
import app.gl.render.VideoRenderer;

import java.io.File;
import java.nio.ByteBuffer;

public class DrawManager {

    /**
     * Created lazily by getInstance on first use and reused after that.
     */
    public static DrawManager instance;

    /**
     * Plane sizes in updateYuvFrame and the sizes passed to the renderer come from these two
     * fields.
     */
    public int frameWidth;
    public int frameHeight;

    public GLSurfaceView glView;
    public float ratio;
    public ByteBuffer[] yuvBuffers;
    public Bitmap bitmap;
    public VideoRenderer renderer;
    public FrameListener frameListener;
    public String tag = "DrawManager";

    /**
     * Record-flow state: recording is set in onPrepared and cleared in onReleased, which also
     * reads cancelled and the music fields.
     */
    public int status = 0;
    public boolean recording = false;
    public boolean musicPending = false;
    public String musicPath;
    public String outputPath;
    public Context context;
    public boolean enabled = true;
    public RecordCallback recordCallback;
    public boolean cancelled = false;

    public static DrawManager getInstance() {
        if (instance == null)
            return instance = new DrawManager();
        else
            return instance;
    }

    /**
     * PlayInfo's static size is written on every call, even when the size is unchanged.
     */
    public void setFrameSize(int width, int height) {
        PlayInfo.frameWidth = width;
        PlayInfo.frameHeight = height;

        if (this.frameWidth != width || this.frameHeight != height) {
            this.frameWidth = width;
            this.frameHeight = height;
        }

    }

    public void init(GLSurfaceView glView, VideoRenderer renderer) {
        this.glView = glView;
        this.renderer = renderer;
        this.yuvBuffers = new ByteBuffer[3];

        // Android requires the client version to be chosen before setRenderer; draws then happen
        // only when requestRender is called.
        this.glView.setEGLContextClientVersion(2);
        this.glView.setRenderer(this.renderer);
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        context = this.glView.getContext();

        // Makes the view's Context reachable statically through ContextHolder.
        ContextHolder.context = context;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }


    /**
     * The queued task reads the ratio field when it runs, so it applies the most recently stored
     * value.
     */
    public void renderFrame(final CenterMode centerMode, float ratio) {
        if (renderer == null) return;
        this.ratio = ratio;
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setDisplayMode(centerMode, DrawManager.this.ratio);
                glView.requestRender();
            }
        });

    }


    public void setVrMode(boolean vrMode) {
        if (renderer == null) return;
        renderer.setVrMode(vrMode);
    }

    public void saveSnapshot(File file) {
        if (renderer == null) return;
        renderer.takeSnapshot(file);
    }

    /**
     * A second call while recording is ignored; actual capture begins only after RecordManager
     * reports onPrepared to recorderListener, sized by PixelSizeResolver.
     */
    public void startRecord(final String path, boolean video, RecordCallback callback) {
        if (recording) return;
        cancelled = false;
        recordCallback = callback;
        RecordManager.getInstance().reset();

        RecordManager.getInstance().setVideoEnabled(video);

        RecordManager.getInstance().setAudioEnabled(false);

        RecordManager.getInstance().setOutputPath(path);

        RecordManager.getInstance().prepare(PixelSizeResolver.width, PixelSizeResolver.height, recorderListener);

    }

    public Recorder.RecorderListener recorderListener = new Recorder.RecorderListener() {
        @Override
        public void onPrepared(Recorder recorder) {
            Log.d(tag, "录制器准备完成");
            // eglGetCurrentContext must run on the GL thread, where the view's context is current,
            // so the start is queued there to share that context with the recorder.
            if (!recording) {
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(tag, "启动录制，发送EGL上下文");
                        RecordManager.getInstance().startRecord(EGL14.eglGetCurrentContext());
                    }
                });
            }
            renderer.setRecording(true);
            recording = true;
            if (musicPending) {
                // The Handler binds to the looper of the thread delivering onPrepared, and after
                // one second it picks a new output path for the music-mixed file.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DrawManager.this.outputPath = FileUtils.newVideoPath(BaseApplication.SAVE_PATH);
                    }
                }, 1000);
            }
        }

        @Override
        public void onStarted(Recorder recorder) {
            Log.d(tag, "录制器开始录制");
            // Posting to the main looper lets the callback touch UI regardless of which thread the
            // recorder uses.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallback != null) {
                        recordCallback.onRecordStart();
                    }
                }
            });

        }

        @Override
        public void onStopped(Recorder recorder) {
            Log.d(tag, "录制器停止录制");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallback != null) {
                        recordCallback.onRecordStop();
                    }
                }
            });

        }

        @Override
        public void onReleased(Recorder recorder) {
            Log.d(tag, "录制器释放");

            // A cancelled recording is removed here and never scanned or mixed with music.
            if (cancelled) {
                FileUtils.deleteFile(RecordManager.getInstance().getOutputPath());
                cancelled = false;
                recording = false;
                return;
            }

            if (!TextUtils.isEmpty(RecordManager.getInstance().getOutputPath()))
                FileUtils.scanFile(RecordManager.getInstance().getOutputPath());

            if (musicPending) {
                // Mixing runs on its own thread, taking the recorded file, musicPath and
                // outputPath; only a result of 0 leads to the new file being scanned, the original
                // deleted and the music fields cleared.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        LogUtils.d("开始添加音乐");

                        int res = FFmpegJni.addBgMusic(RecordManager.getInstance().getOutputPath(), musicPath, outputPath);


                        LogUtils.d("添加音乐完毕", res);

                        if (res == 0) {

                            if (!TextUtils.isEmpty(outputPath))
                                FileUtils.scanFile(outputPath);

                            FileUtils.deleteFile(RecordManager.getInstance().getOutputPath());

                            musicPending = false;
                            musicPath = null;
                            outputPath = null;

                        }

                    }
                }.start();
            }

            // Cleared right away, without waiting for the music thread to finish.
            recording = false;
        }
    };

    public void stopRecord() {
        if (renderer == null) return;
        // The renderer stops feeding the recorder before RecordManager is told to stop.
        renderer.setRecording(false);
        RecordManager.getInstance().stopRecord();

    }

    /**
     * Only sets the flag; the file is deleted later in onReleased, so a stop must still follow for
     * that to happen.
     */
    public void cancelRecord() {
        cancelled = true;
    }

    public void release() {
        if (renderer == null) return;
        renderer.destroy();
        // With the buffers gone, later updateYuvFrame calls return early.
        yuvBuffers = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * The data must hold at least width*height*3/2 bytes, or arraycopy throws; for 640x480 that is
     * Y 307200, U 76800 and V 76800 bytes, 460800 in all.
     */
    public void updateYuvFrame(final byte[] yuvData) {

        if (renderer == null) return;
        if (!enabled) return;
        if (yuvBuffers == null || yuvData == null || yuvData.length <= 0) return;

        // 按 I420 布局拆分为 Y、U、V 三个平面
        byte[] bufY = new byte[frameWidth * frameHeight];
        byte[] bufU = new byte[frameWidth * frameHeight / 4];
        byte[] bufV = new byte[frameWidth * frameHeight / 4];

        System.arraycopy(yuvData, 0, bufY, 0, bufY.length);
        System.arraycopy(yuvData, bufY.length, bufU, 0, bufU.length);
        System.arraycopy(yuvData, bufY.length + bufU.length, bufV, 0, bufV.length);

        this.yuvBuffers[0] = ByteBuffer.wrap(bufY);
        this.yuvBuffers[1] = ByteBuffer.wrap(bufU);
        this.yuvBuffers[2] = ByteBuffer.wrap(bufV);
        // The queued task takes this frame's planes, which a newer frame or release() cannot change.
        final ByteBuffer[] planes = this.yuvBuffers.clone();

        // The listener gets the raw frame on the caller's thread, before rendering is queued.
        if (frameListener != null) {
            frameListener.onFrame(yuvData, frameWidth, frameHeight);
        }

        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setYuvData(planes, frameWidth, frameHeight);
                glView.requestRender();
                // clear() resets position and limit only; the bytes stay.
                planes[0].clear();
                planes[1].clear();
                planes[2].clear();
            }
        });

    }


    /**
     * Undecodable data is logged and dropped; a decoded image resizes the frame to its own
     * dimensions before being drawn.
     */
    public void showBitmap(byte[] bitmapData) {
        if (renderer == null) return;
        if (!enabled) return;
        if (bitmapData == null) return;

        bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

        if (bitmap == null) {
            LogUtils.print("mBitmap == null");

            return;
        }
        setFrameSize(bitmap.getWidth(), bitmap.getHeight());
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Reads the bitmap field when the task runs, so a newer decode replaces the one
                // queued earlier.
                renderer.setBitmap(bitmap, frameWidth, frameHeight);
                glView.requestRender();
            }
        });
    }

    /**
     * Both methods are invoked on the main thread.
     */
    public interface RecordCallback {

        void onRecordStart();

        void onRecordStop();
    }

    /**
     * Called on the thread that calls updateYuvFrame, with the full unsplit buffer.
     */
    public interface FrameListener {

        void onFrame(byte[] yuvData, int width, int height);
    }
}
