/*
 * Coordinates live-view capture actions: VR view, photos, recording and the timed mirror flip, all
 * as static methods over static state. Local work goes to the DrawManager renderer and
 * PhotoCapture, device-side work to BaseApplication commands or an ImageDownloader, and
 * PixelSizeResolver is set before a local photo and at every recording start. recordListener,
 * stored by toggleRecord, is what notifyError later reports to, and busy keeps a second flip from
 * starting while the first one's delay runs.
 */
package app.capture;

import android.os.Handler;
import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.model.Watermark;

import app.gl.draw.DrawManager;
import app.photo.capture.PhotoCapture;
import app.stream.ImageDownloader;

import java.io.File;

public class CaptureManager {

    /**
     * Stored by each toggleRecord call that passes the udpDevType check; notifyError reports to
     * it.
     */
    public static OnRecordListener recordListener;
    /**
     * Starts false; only toggleVRMode flips it.
     */
    public static boolean vrMode;
    /**
     * Guards startRevAfterDelay: set true when a flip starts and back to false by its delayed
     * task.
     */
    public static boolean busy;

    public static OnRecordListener getRecordListener() {
        return recordListener;
    }

    /**
     * Flips vrMode on every call and sets the renderer's VR view to match; the listener hears the
     * new state.
     */
    public static void toggleVRMode(BasePlayActivity playActivity, OnSwitchVRModeListener listener) {
        vrMode = !vrMode;
        DrawManager.getInstance().setVrMode(vrMode);
        // 打开VR模式
        if (vrMode) {
            if (listener != null)
                listener.onOpen();
        }
        // 关闭VR模式
        else {
            if (listener != null)
                listener.onClose();
        }
    }

    /**
     * A null mode means LOCAL_REMOTE. REMOTE only starts an ImageDownloader with no path and
     * streaming off, then calls onSuccess as soon as start() returns without waiting for it; every
     * other mode takes a local snapshot to path, so path must be non-null there because new
     * File(null) throws.
     */
    public static void takePhoto(
            BasePlayActivity playActivity,
            MediaPixel pixel,
            MediaSave mode,
            Watermark watermark,
            String path,
            OnPhotographListener listener) {

        if (mode == null) {
            mode = MediaSave.LOCAL_REMOTE;
        }

        // 远程拍照
        if (mode == MediaSave.REMOTE) {
            ImageDownloader downloader = new ImageDownloader();
            downloader.setPath(null);
            downloader.setStreaming(false);
            downloader.start();
            if (listener != null)
                listener.onSuccess();
        }
        // 本地+远程拍照
        else {
            // Scaling is enabled only when a pixel size is given.
            PhotoCapture.setScaleEnabled(pixel != null);
            // Stores the target size in PixelSizeResolver's static fields; a null pixel falls back
            // to the stream's frame size.
            PixelSizeResolver.setResolution(pixel);
            PhotoCapture.setSaveMode(mode);
            PhotoCapture.setWatermark(watermark);
            PhotoCapture.setListener(listener);
            DrawManager.getInstance().saveSnapshot(new File(path));
        }
    }

    /**
     * Same as takePhoto with a null watermark.
     */
    public static void takePhotoWithoutWatermark(
            BasePlayActivity playActivity,
            MediaPixel pixel,
            MediaSave mode,
            String path,
            OnPhotographListener listener) {
        takePhoto(playActivity, pixel, mode, null, path, listener);
    }

    /**
     * Starts a recording when recording is true and stops it otherwise. LOCAL drives only the
     * renderer, REMOTE only the device command, LOCAL_REMOTE both; a null mode means LOCAL_REMOTE.
     */
    public static void toggleRecord(
            BasePlayActivity playActivity,
            boolean recording,
            boolean video,
            MediaPixel pixel,
            MediaSave mode,
            String path,
            OnRecordListener listener) {
        // 模式
        if (mode == null) {
            mode = MediaSave.LOCAL_REMOTE;
        }
        // The renderer reports start and stop through this; REMOTE mode records nothing locally,
        // so its branches call the listener directly.
        DrawManager.RecordCallback callback = new DrawManager.RecordCallback() {
            @Override
            public void onRecordStart() {
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onRecordStop() {
                if (listener != null)
                    listener.onStop();
            }
        };
        // With udpDevType 0 nothing happens: the listener is neither stored nor told anything.
        if (PlayInfo.udpDevType == 0) {
            return;
        }
        CaptureManager.recordListener = listener;
        if (recording) {
            PixelSizeResolver.setResolution(pixel);
            if (mode == MediaSave.LOCAL_REMOTE) {
                DrawManager.getInstance().startRecord(path, video, callback);
                // The device command is sent only when the device is none of the listed VGA2 types
                // or ids; the same test guards every wifiStartRecord and wifiStopRecord call here.
                if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640 &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId() &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
                    BaseApplication.getInstance().wifiStartRecord();
                }
            } else if (mode == MediaSave.LOCAL) {
                DrawManager.getInstance().startRecord(path, video, callback);
            } else if (mode == MediaSave.REMOTE) {
                if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640 &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId() &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId())
                    BaseApplication.getInstance().wifiStartRecord();

                if (listener != null)
                    listener.onStart();
            }
        } else {
            if (mode == MediaSave.LOCAL_REMOTE) {
                DrawManager.getInstance().stopRecord();
                if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640 &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId() &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId())
                    BaseApplication.getInstance().wifiStopRecord();
            } else if (mode == MediaSave.LOCAL) {
                DrawManager.getInstance().stopRecord();
            } else if (mode == MediaSave.REMOTE) {
                if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                        && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640 &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId() &&
                        PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId())
                    BaseApplication.getInstance().wifiStopRecord();

                if (listener != null)
                    listener.onStop();
            }
        }
    }

    /**
     * Returns the value it stores, as a Java assignment expression does.
     */
    public static boolean setBusy(boolean busy) {
        return CaptureManager.busy = busy;
    }

    // 启动翻转操作，默认延迟1500毫秒
    public static void startRev(OnRevListener listener) {
        startRevAfterDelay(listener, 1500);
    }

    // 开始操作，延迟delayMs毫秒后结束
    public static void startRevAfterDelay(
            final OnRevListener listener,
            final int delayMs) {
        // A call while a flip is still running is dropped with no listener callback.
        if (!busy) {
            // ui
            if (listener != null)
                listener.onStart();
            // draw
            DrawManager.getInstance().setEnabled(false);

            busy = true;
            toggleMirror();// 切镜像切图像

            // delayMs is the delay in milliseconds before drawing is re-enabled and onEnd
            // fires; startRev uses 1500.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBusy(false);
                    DrawManager.getInstance().setEnabled(true);
                    if (listener != null)
                        listener.onEnd();
                }
            }, delayMs);
        }
    }

    /**
     * 切换镜像模式
     */
    public static void toggleMirror() {
        // The new state comes from PlayInfo.mirror and is stored only after the command is sent.
        boolean mirror = !PlayInfo.mirror;
        /**
         * 发送的数据长度为1
         * data=1 关闭镜像模式
         * data=2 打开镜像模式
         */
        byte[] data = new byte[1];
        if (mirror) {
            data[0] = 2;
            BaseApplication.getInstance().sendData(true, data);
        } else {
            data[0] = 1;
            BaseApplication.getInstance().sendData(true, data);
        }
        PlayInfo.mirror = mirror;
    }

    /**
     * Does nothing unless a record listener is set. Otherwise the cleanup runs on the main thread,
     * where the renderer's recording is cancelled and stopped before the listener, read again at
     * that moment, hears onError.
     */
    public static void notifyError(final Throwable e) {
        if (recordListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DrawManager.getInstance().cancelRecord();
                    DrawManager.getInstance().stopRecord();
                    getRecordListener().onError(e);
                }
            });
        }
    }
}
