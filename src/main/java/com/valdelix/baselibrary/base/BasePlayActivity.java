/*
 * Hosts live video from the FHSDK player and draws it through the DrawManager singleton. A
 * GLSurfaceView must be bound while the device is connected before playback can start. Start and
 * stop requests go to one shared single-thread executor, so SDK handles are created and cleaned in
 * the order asked for. Decoded frames come back through the SDK callback interfaces and reach
 * DrawManager as YUV data, as a bitmap, or through the H.264 decoder, depending on the device
 * type. A main-thread handler drives the UI side effects: the snapshot animation, a brief progress
 * dialog after recording, reconnection polling and the delayed frame enable. When the link is 5G,
 * location permission is checked and the detected country code is sent to the device.
 */
package com.valdelix.baselibrary.base;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.CenterMode;
import com.valdelix.baselibrary.utils.CountryUtils;
import com.valdelix.baselibrary.utils.DecodeH264Utils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;

import app.res.ResId;
import app.res.ResLayout;
import app.rocker.FullScreenDialog;
import app.rocker.MultiTouchGestureDetector;
import app.gl.draw.DrawManager;
import app.video.core.gl.render.DefaultVideoRenderer;
import app.video.core.gl.render.SpecialVideoRenderer;
import app.photo.capture.PhotoCapture;
import app.capture.CaptureManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasePlayActivity extends AppCompatActivity implements Define.CbDataInterface,
        Define.YUVDataCallBackInterface, Define.StreamDataCallBackInterface {

    /**
     * Message codes for the handler below. Each case runs on the main thread, so callbacks from
     * other threads post here instead of touching views directly.
     */
    private static final int MSG_CHECK_CONNECTED = 1;
    private static final int MSG_RESERVED = 2;
    private static final int MSG_SHOW_SNAPSHOT = 3;
    private static final int MSG_HIDE_SNAPSHOT = 4;
    private static final int MSG_SHOW_PROGRESS = 5;
    private static final int MSG_HIDE_PROGRESS = 6;
    private static final int MSG_ENABLE_FRAMES = 7;

    /**
     * Only when true does onCreate wire the capture callback and build the snapshot animation.
     */
    private boolean needSnapshotAnim = false;

    private SquareProgressBar progressBar;
    public View snapshotView;
    public FrameLayout mLayout;
    public View contentView;
    private FullScreenDialog progressDialog;

    private AnimatorSet snapshotAnimator;
    public DecodeH264Utils decodeH264Utils;

    public MultiTouchGestureDetector mMultiTouchGestureDetector;
    private boolean touchZoomEnabled = false;
    private GLSurfaceView glSurfaceView;

    public String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Collects permissions still denied when checkPermissions runs; only those are requested from
     * the user.
     */
    public List<String> failPermissions = new ArrayList<>();

    private boolean surfaceBound = false;

    private boolean playing = false;

    /**
     * Stops and starts run one after another in the order asked for, so a stop never undoes a later
     * start.
     */
    private static final ExecutorService playThread = Executors.newSingleThreadExecutor();

    /**
     * Runs on the main looper because it is created during activity construction.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_CONNECTED:
                    // Polls once a second until the device reports connected, then recreates the
                    // activity so binding and playback start again with the connection present.
                    if (BaseApplication.isDeviceConnected()) {
                        handler.removeMessages(MSG_CHECK_CONNECTED);
                        recreate();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTED, 1000);
                    }
                    break;
                case MSG_SHOW_SNAPSHOT:
                    //展示动画
                    snapshotView.setVisibility(View.VISIBLE);
                    progressBar.setImageBitmap((Bitmap) msg.obj);
                    snapshotAnimator.start();
                    break;
                case MSG_HIDE_SNAPSHOT:
                    snapshotView.setVisibility(View.INVISIBLE);
                    progressBar.setImageBitmap(null);
                    break;
                case MSG_ENABLE_FRAMES:
                    setFramesEnabled(true);
                    break;
                case MSG_SHOW_PROGRESS:
                    if (progressDialog == null) {
                        progressDialog = new FullScreenDialog(BasePlayActivity.this);
                        progressDialog.show();
                    }
                    // The dialog is dismissed one second after it appears, so each recording stop
                    // shows a brief full-screen overlay.
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1000);
                    break;
                case MSG_HIDE_PROGRESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Forwards each frame from DrawManager to the onUpdateFrame hook; it is only installed while
     * setOutputFrame(true) is in effect.
     */
    private DrawManager.FrameListener frameListener = new DrawManager.FrameListener() {
        @Override
        public void onFrame(byte[] frame, int width, int height) {
            onUpdateFrame(frame, width, height);
        }
    };

    private void setupSnapshotAnimation() {
        // Capture callbacks can arrive off the main thread, so showing and hiding go through the
        // handler. onProgress sets the progress bar directly.
        PhotoCapture.setCallback(new PhotoCapture.CaptureCallback() {
            @Override
            public void onStartAnim(Bitmap bitmap) {
                Message message = new Message();
                message.what = MSG_SHOW_SNAPSHOT;
                message.obj = bitmap;
                handler.sendMessage(message);
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                handler.sendEmptyMessageDelayed(MSG_HIDE_SNAPSHOT, 400);
            }
        });

        //矩阵相关动画(平移,缩放)
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(snapshotView, "scaleX", 1f, 0.2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(snapshotView, "scaleY", 1f, 0.2f);
        // Shrinks the snapshot to 20% and moves it toward the upper right. On a 1080x1920 screen,
        // X ends at 1080/2-400 = 140 and Y ends at -1920/2+300 = -660 pixels.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(snapshotView, "translationY", 0f, -ScreenUtils.getScreenHeight(this) / 2 + 300);

        int translationX = ScreenUtils.getScreenWidth(this) / 2 - 400;
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(snapshotView, "translationX", 0f, translationX);
        //组合动画
        snapshotAnimator = new AnimatorSet();
        snapshotAnimator.playTogether(scaleXAnimator, scaleYAnimator, translationYAnimator, translationXAnimator);
        snapshotAnimator.setDuration(300);
    }

    public DrawManager.RecordCallback recordCallback = new DrawManager.RecordCallback() {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordStop() {
            // Each time a recording stops, the brief progress overlay is shown.
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    };

    public void recordVideo(MediaPixel mediaPixel,
                            MediaSave mediaSave,
                            boolean is5g,
                            boolean isRev, String folder,
                            OnRecordListener onRecordListener) {
        CaptureManager.toggleRecord(this,
                is5g, isRev, mediaPixel, mediaSave,
                folder, onRecordListener);
    }

    public void takePicture(MediaPixel mediaPixel,
                            MediaSave mediaSave,
                            String folder,
                            OnPhotographListener onPhotographListener) {
        CaptureManager.takePhotoWithoutWatermark(this,
                mediaPixel, mediaSave,
                folder, onPhotographListener);
    }

    public void switchVRMode(OnSwitchVRModeListener onSwitchVRModeListener) {
        CaptureManager.toggleVRMode(this, onSwitchVRModeListener);
    }

    public void switchRev() {
        // Passes a null listener, so the caller gets no notification of the result.
        CaptureManager.startRev(null);
    }

    public void setOutputFrame(boolean enable) {
        DrawManager.getInstance().setFrameListener(enable ? frameListener : null);
    }

    public void setTouchZoomScale(boolean enable) {
        touchZoomEnabled = enable;
    }

    public void setZoomScale(float zoomScale) {
        // Keeps the zoom centre fixed while scaling.
        DrawManager.getInstance().renderFrame(CenterMode.CENTER_INVARIANT, zoomScale);
    }

    public void setZoomScale(CenterMode centerMode, float zoomScale) {
        DrawManager.getInstance().renderFrame(centerMode, zoomScale);
    }

    @Override
    public void cb_data(int msgType, byte[] msgData, int msgLen) {
        // SDK notifications go straight to onCbData, which subclasses may override.
        onCbData(msgType, msgData, msgLen);
    }

    @Override
    public void update(int width, int height) {
        // Passes the stream's frame size to DrawManager so rendering can scale to the new size.
        DrawManager.getInstance().setFrameSize(width, height);
    }

    private boolean framesEnabled = false;

    @Override
    public void StreamDataCallBack(int frameType, int frameNo, Define.FrameHead frameHead, byte[] streamData, int len) {
        // For device types 10 and 11, stream data is a picture drawn as a bitmap; for other types
        // it is H.264 sent to the decoder, which exists only when decode type 4 is in use.
        if (PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11) {
            // Frames are dropped until the enable-frames message, 200 ms after onCreate.
            if (framesEnabled) {
                // Each drawn frame first asks for the background to be hidden.
                onCbData(SwitchType.CB_DATA_HIDE_BACKGROUND, null, 0);
                //此处render Bitmap
                DrawManager.getInstance().showBitmap(streamData);
            }
        } else {
            if (decodeH264Utils != null) {
                decodeH264Utils.decode(streamData);
            }
        }
    }

    public boolean isBindSurfaceViewed() {
        return surfaceBound;
    }

    public boolean isStartPlayed() {
        return playing;
    }

    private void setFramesEnabled(boolean state) {
        framesEnabled = state;
    }

    /**
     * Handles only two message types; every other type is ignored. Subclasses that override this
     * should call super to keep photo scanning and I-frame requests working.
     */
    public void onCbData(int msgType, byte[] msgData, int msgLen) {
        switch (msgType) {
            case SwitchType.CB_DATA_SAVE_PHOTO:
                // The payload is taken as the saved file path in the platform default charset; a
                // non-empty path is passed to the media scanner so the file shows up in galleries.
                String path = new String(msgData, 0, msgData.length);
                if (!ByteUtils.isCharSequenceEmpty(path)) {
                    FileUtils.scanFile(this, new File(path));
                }
                break;
            case SwitchType.CB_DATA_REQUEST_I:
                BaseApplication.getInstance().requestIFrame();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later setContentView(int) call adds its layout into this black root frame instead
        // of replacing it.
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);

        snapshotView = LayoutInflater.from(this).inflate(ResLayout.snapshot, null);
        progressBar = snapshotView.findViewById(ResId.progressBar);

        progressBar.setWidth(10);
        progressBar.setColor("#FFFFFF");
        progressBar.setProgressStyle(true, 40);
        progressBar.setProgress(100);
        snapshotView.setVisibility(View.INVISIBLE);

        // This call passes a View, so the override below does not run, and mLayout becomes the
        // window's root.
        setContentView(mLayout);

        if (needSnapshotAnim) {
            setupSnapshotAnimation();
        }

        //check permissions
        checkPermissions();
        // Opens the gate in StreamDataCallBack 200 ms from now through MSG_ENABLE_FRAMES.
        handler.sendEmptyMessageDelayed(MSG_ENABLE_FRAMES, 200);
    }

    @Override
    public void setContentView(int layoutResID) {
        // mLayout must already exist, which holds only after this class's onCreate has run;
        // subclasses must call super.onCreate first.
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        mLayout.addView(contentView);
    }

    /**
     * 绑定用于渲染的GLSurfaceView
     */
    public boolean bindSurfaceView(GLSurfaceView view) {
        // Binding happens only while the device is connected. The result reports surfaceBound, so
        // an earlier successful bind still returns true.
        if (BaseApplication.isDeviceConnected()) {
            if (PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11) {
                DrawManager.getInstance().init(view, new SpecialVideoRenderer());
            } else {
                DrawManager.getInstance().init(view, new DefaultVideoRenderer());
            }
            glSurfaceView = view;
            surfaceBound = true;
        }
        return surfaceBound;
    }

    public void unbindSurfaceView() {
        // Frees DrawManager and clears the bound flag.
        DrawManager.getInstance().release();
        surfaceBound = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the renderer after the framework teardown.
        DrawManager.getInstance().release();
        if (handler != null) {
            // Clears pending polls, hides and the delayed frames flag before the handler is
            // dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Fully tears down one SDK handle: it stops playback, drops the three callbacks, frees the
     * handle, then asks the application to stop sending video data.
     */
    public static class StopPlayTask implements Runnable {
        private long handle;

        public StopPlayTask(long handle) {
            this.handle = handle;
        }

        @Override
        public void run() {
            LogUtils.print("---stopPlay---");
            FHSDK.stopPlay(handle);
            FHSDK.unRegisterNotifyCallBack(handle);
            FHSDK.unRegisterUpdateCallBack(handle);
            FHSDK.unRegisterStreamDataCallBack(handle);
            FHSDK.cleanPlayHandle(handle);
            BaseApplication.getInstance().requestVideoData(false);
            LogUtils.print("---stopPlay---end---");
        }
    }

    /**
     * Builds and starts a new SDK handle on the play thread. The handle is recorded in
     * FHSDK.handles so a later stopPlay can find it.
     */
    public class StartPlayTask implements Runnable {
        private StartPlayTask() {
        }

        @Override
        public void run() {
            LogUtils.print("---startPlay---");
            long hd = FHSDK.createPlayHandle();
            FHSDK.handle = hd;
            FHSDK.handles.add(hd);

            // Device types 10 and 11 only get stream data. Other types get YUV update callbacks,
            // plus stream data fed to a lazily created H.264 decoder when decode type is 4.
            if (PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11) {
                FHSDK.registerStreamDataCallBack(hd, BasePlayActivity.this);
            } else {
                if (PlayInfo.decodeType == 4) {
                    if (decodeH264Utils == null) {
                        decodeH264Utils = new DecodeH264Utils();
                        decodeH264Utils.setYuvCallback(BasePlayActivity.this);
                        decodeH264Utils.setActivity(BasePlayActivity.this);
                    }
                    FHSDK.registerStreamDataCallBack(hd, BasePlayActivity.this);
                }
                FHSDK.registerUpdateCallBack(hd, BasePlayActivity.this);
            }

            // Video data is only requested from the application when trans mode is 0.
            if (PlayInfo.transMode == 0) {
                BaseApplication.getInstance().requestVideoData(true);
            }
            // The PlayInfo settings are applied before playback starts, so they take effect from
            // the first frame.
            PlayInfo playInfo = new PlayInfo();
            FHSDK.setPlayInfo(hd, playInfo);

            FHSDK.registerNotifyCallBack(hd, BasePlayActivity.this);
            FHSDK.startPlay(hd);

            LogUtils.print("---startPlay---end---");
        }
    }

    public void startPlay() {
        // Any earlier handles are stopped first; their stop tasks queue ahead of this start on the
        // same thread.
        if (glSurfaceView != null) {
            stopPlay();
            playing = true;
            playThread.execute(new StartPlayTask());
        } else {
            // Throws if bindSurfaceView never succeeded.
            throw new RuntimeException("Error no bind surfaceView");
        }

    }

    public void stopPlay() {
        playing = false;
        // Each handle stops on the play thread, ahead of any start asked for later. The list is
        // cleared at once, so a following startPlay does not stop them again.
        if (!FHSDK.handles.isEmpty()) {
            for (Long hd : FHSDK.handles) {
                playThread.execute(new StopPlayTask(hd));
            }
            FHSDK.handles.clear();
        }
    }

    /**
     * 画面回调
     */
    @Override
    public void update(byte[] yuv) {
        if (yuv != null && !isFinishing())
            DrawManager.getInstance().updateYuvFrame(yuv);
    }

    public void onSurfaceTouch(MotionEvent event) {
    }

    /**
     * 更新帧
     */
    public void onUpdateFrame(byte[] yuvFrame, int width, int height) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Country detection runs once the dialog returns, whether or not permission was granted.
        if (2019 == requestCode) {
            detectCountry();
        }
    }

    public void switchCamera() {
        switchCamera(null, 0);
    }

    /**
     * Drawing is paused while the camera changes and resumes, with onEnd, after time milliseconds.
     * This posts to the calling thread's looper, so call it from a thread that has one, such as
     * the main thread.
     */
    public void switchCamera(final OnSwitchCameraListener onSwitchCameraListener, int time) {

        DrawManager.getInstance().setEnabled(false);

        if (onSwitchCameraListener != null) onSwitchCameraListener.onStart();

        // Camera type 1 switches on the device with a two-byte command that names the other
        // stream. Other types rebuild the play handle with the stream mode flipped.
        if (PlayInfo.doubleCameraType == 1) {
            byte[] cmd = new byte[2];
            cmd[0] = 11;
            if (PlayInfo.streamMode == 0) {
                cmd[1] = 1;
            } else {
                cmd[1] = 0;
            }
            BaseApplication.getInstance().sendData(true, cmd);
        } else {
            // This rebuild runs on the calling thread, not on the play thread.
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            FHSDK.handles.remove(Long.valueOf(FHSDK.handle));
            PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;
            // Stream mode 0 gets a frame cache of 0; stream mode 1 gets a cache of 1.
            PlayInfo.frameCacheNum = PlayInfo.streamMode == 0 ? 0 : 1;
            FHSDK.handle = FHSDK.createPlayHandle();
            FHSDK.handles.add(FHSDK.handle);
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
            FHSDK.registerNotifyCallBack(FHSDK.handle, this);
            FHSDK.registerUpdateCallBack(FHSDK.handle, this);
            if (PlayInfo.decodeType == 4 || PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11)
                FHSDK.registerStreamDataCallBack(FHSDK.handle, this);
            FHSDK.startPlay(FHSDK.handle);

        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DrawManager.getInstance().setEnabled(true);
                if (onSwitchCameraListener != null) onSwitchCameraListener.onEnd();
            }
        }, time);
    }

    /**
     * Permission checks and country detection only run when the link is 5G.
     */
    private void checkPermissions() {
        if (PlayInfo.is5G()) {
            for (String permission : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(BasePlayActivity.this, permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    failPermissions.add(permission);
                }
            }
            if (ByteUtils.isCollectionEmpty(failPermissions)) {
                detectCountry();
            } else {
                // The answer comes back to onRequestPermissionsResult under the same request code.
                ActivityCompat.requestPermissions(BasePlayActivity.this,
                        failPermissions.toArray(new String[failPermissions.size()]),
                        2019);
            }
        }
    }

    private void detectCountry() {
        // Uses the last known location rather than requesting a new fix, so no country is sent
        // when none is cached.
        LocationHelper locationHelper = new LocationHelper(this);
        Location location = locationHelper.getLastLocation();
        if (location != null) {
            Country country = CountryUtils.getCountryAt(this, location);
            if (country != null) {
                final String code = country.getId().toLowerCase();
                // Nothing is sent when the device already has this code.
                if (!code.equals(BaseApplication.countryCode)) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // count-- >= 0 passes for 3, 2, 1 and 0, so the code is sent four
                            // times, one second apart, on a background thread.
                            int count = 3;
                            while (count-- >= 0) {
                                BaseApplication.getInstance().setCountryCode(code);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
            }
        }
    }
}
