/*
 * Turns raw YUV camera frames into JPEG files and Bitmaps using only static state. convert either
 * hands the frame to an ImageSaver (SYNC_4K mode) or compresses it as NV21 to an in-memory JPEG
 * and starts a CaptureDownloader with it. The downloader reports back through
 * onGetPicturesListener, which writes the file, may rescale it by savePixel or by PlayInfo's
 * device type and firmware, and posts progress and completion to the main thread. Mode, listeners
 * and savePixel are process-wide static fields shared by every caller, so they must be set through
 * the setters before convert runs.
 */
package com.fh.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PhotographHandle;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.ImageSaver;

import app.stream.CaptureDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class YUV2JPEG {

    /**
     * Only SYNC_4K selects the ImageSaver path; DEFAULT and any other value take defaultHandle.
     */
    private static PhotographHandle handle = PhotographHandle.DEFAULT;

    private static OnSavePicturesPListener onSavePicturesPListener;
    private static OnPhotographListener onPhotographListener;
    private static OnBitmapSaveListener onBitmapSaveListener;
    private static OnHandleListener onHandleListener;

    /**
     * When null, onScreenshots picks the output size from PlayInfo instead of from this setting.
     */
    private static MediaPixel savePixel;


    /**
     * Returns 0 in SYNC_4K mode, whatever the later outcome, 1 when the default path started the
     * downloader, and 0 if the default path threw; format plays no part in the choice.
     */
    public static int convert(byte[] data, String path, int width, int height, int format){
        if(handle == PhotographHandle.SYNC_4K){
            return sync4kHandle(data,path,width, height);
        }else{
            return defaultHandle(data,path,width, height);
        }
    }

    private static int sync4kHandle(byte[] data, String path, int width, int height) {
        // The outcome is left to the ImageSaver, which receives the current onHandleListener.
        ImageSaver imageSaver = new ImageSaver(data, width,height,path,onHandleListener);
        imageSaver.start();
        return 0;
    }


    private static int defaultHandle(byte[] data, String path, int width, int height) {
        int result = 0;
        try {
            // Unlike toBitmap, data is not passed through toNV21 first, so here it must already be
            // NV21 and hold at least width*height*3/2 bytes.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 over the full frame; the JPEG bytes stay in memory and go to the
            // downloader as its buffer.
            image.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);

            CaptureDownloader downloader = new CaptureDownloader();
            downloader.setPath(path);
            downloader.setStreaming(ConfigureInfo.ORIGINAL_IMAGE);

            downloader.setSize(new CaptureDownloader.FrameSize(width,height));
            // All downloader events arrive at the static onGetPicturesListener, which uses the
            // listeners current at that moment, not at convert time.
            downloader.setCallback(onGetPicturesListener);
            downloader.setBuffer(byteArrayOutputStream);

            // Photograph success is posted to the main thread once compression has succeeded,
            // before the downloader runs, so it does not mean the file was saved.
            Handler mHandler = new Handler(Looper.getMainLooper());
            if(onPhotographListener != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPhotographListener.onSuccess();
                    }
                });
            }

            downloader.start();
            // Reached only if nothing above threw; any exception leaves result at 0.
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isEmptyBitmap(Bitmap bitmap){
        if(bitmap == null){
            return true;
        }
        // A bitmap with zero width or zero height counts as empty, as does null.
        return bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * 打印bitmap信息
     * @param bitmap bitmap
     */
    private static void logBitmap(Bitmap bitmap){
        int bitmapSize = bitmap.getByteCount() / 1024;

        // 将其转换成MB
        int megabytes = bitmapSize / 1024;

        // Integer division twice, e.g. a 1920x1080 ARGB_8888 bitmap has 8,294,400 bytes = 8100 KB,
        // logged as 7MB 932KB.
        int remain = bitmapSize % 1024;
        LogUtils.d("插值通道","bitmap w = "+bitmap.getWidth()+" h = "+bitmap.getHeight());
        LogUtils.d("插值通道","bitmap size = "+megabytes+"MB "+remain+"KB");


        Bitmap.Config config = bitmap.getConfig();
        LogUtils.d("插值通道",config);

        LogUtils.d("插值通道",bitmap);

        LogUtils.d("插值通道",config);

    }

    public static Bitmap toBitmap(byte[] data, int width, int height) {
        try {

            // The input here is planar, so it is reordered to NV21 before YuvImage can read it.
            byte [] nv21 = toNV21(data, width, height);
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);

            // Decodes the JPEG round trip into a Bitmap; any exception on the way yields null.
            return BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] toNV21(byte[] data, int w, int h) {
        // Interleaves planar 4:2:0 input (Y, then one chroma plane at iSize, the other at
        // iSize*5/4) into NV21. Everything is copied first, then the chroma region is rewritten as
        // byte pairs taken from the iSize*5/4 plane, then the iSize plane. Example w=4, h=2:
        // iSize=8, ret has 12 bytes, i runs 0 and 2, giving ret[8]=data[10], ret[9]=data[8],
        // ret[10]=data[11], ret[11]=data[9]. data shorter than w*h*3/2 makes arraycopy throw.
        byte[] ret = new byte[w * h * 3 / 2];
        int iSize = w * h;
        System.arraycopy(data, 0, ret, 0, w * h * 3 / 2);
        int index = 0;
        // interleave the two chroma planes into one
        for(int i = 0; i<iSize/2;i+=2){
            ret[iSize + i] = data[iSize * 5 / 4 + index];
            ret[iSize + i + 1] = data[iSize + index];
            index++;
        }
        return ret;
    }

    public static Bitmap toSmallBitmap(byte [] data, int width, int height){
        Bitmap sbitmap = null;
        try {
            byte [] nv21 = toNV21(data, width, height);
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 80 instead of 100, since the result is only a 640x360 preview.
            image.compressToJpeg(new Rect(0, 0, width, height), 80, byteArrayOutputStream);

            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);

            sbitmap = BitmapUtils.scaleBitmap(bitmap,640, 360);
            // The full-size decode is recycled once the scaled copy exists; an exception at any
            // step returns null.
            bitmap.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sbitmap;
    }

    /**
     * Static and process-wide: it affects every later convert call from any caller.
     */
    public static void setHandle(PhotographHandle handle) {
        YUV2JPEG.handle = handle;
    }

    public static void setOnSavePicturesPListener(OnSavePicturesPListener onSavePicturesPListener) {
        YUV2JPEG.onSavePicturesPListener = onSavePicturesPListener;
    }

    public static void setOnPhotographListener(OnPhotographListener onPhotographListener) {
        YUV2JPEG.onPhotographListener = onPhotographListener;
    }

    public static void setOnBitmapSaveListener(OnBitmapSaveListener onBitmapSaveListener) {
        YUV2JPEG.onBitmapSaveListener = onBitmapSaveListener;
    }

    public static void setOnHandleListener(OnHandleListener onHandleListener) {
        YUV2JPEG.onHandleListener = onHandleListener;
    }

    public static void setSavePixel(MediaPixel pixel){
        savePixel = pixel;
    }

/*---------------------------- Sub Declare ------------------------------------------------------*/

    private static CaptureDownloader.CaptureCallback onGetPicturesListener = new CaptureDownloader.CaptureCallback() {
        // progress is final so the posted Runnable can use it on the main thread; nothing is
        // posted if no listener is set.
        @Override
        public void onProgress(final int progress) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            if(onSavePicturesPListener != null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSavePicturesPListener.onProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onSuccess(byte[] data, String path) {
            // Writes the downloader's bytes to path as they are, then asks the media scanner to
            // index the file.
            File file = new File(path);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data);
                fileOutputStream.close();
                FileUtils.scanFile(BaseApplication.getInstance(),file);
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the stream is closed quietly and the error goes only to the
                // stack trace.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // onComplete is posted whether or not the write above succeeded.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            if(onSavePicturesPListener != null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSavePicturesPListener.onComplete();
                    }
                });
            }
        }

        @Override
        public void onStart(ByteArrayOutputStream buffer) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            if(onSavePicturesPListener != null){
                // Decoding and scaling happen only when a listener exists to receive the 640x360
                // preview for the start animation.
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, buffer.toByteArray().length);
                final Bitmap smallBit = BitmapUtils.scaleBitmap(bitmap,640, 360);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSavePicturesPListener.onStartAnim(smallBit);
                    }
                });
            }
        }

        @Override
        public void onScreenshots(ByteArrayOutputStream buffer, String path, CaptureDownloader.FrameSize frameSize) {
            // Rescales before saving. A set savePixel wins: P_720 and P_1080 scale only when the
            // frame width differs from 1280 or 1920 (e.g. P_1080 with a 1280-wide frame becomes
            // 1920x1080, a 1920-wide frame is left alone), the other listed presets always scale,
            // and unlisted values leave the bitmap as decoded.
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, buffer.toByteArray().length);
            if(savePixel != null){
                if(MediaPixel.P_720 == savePixel && frameSize.getWidth() != 1280){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,1280, 720);
                }else if(MediaPixel.P_1080 == savePixel  && frameSize.getWidth() != 1920){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,1920, 1080);
                }else if(MediaPixel.P_2K == savePixel){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,2592, 1520);
                }else if(MediaPixel.P_2K_2048 == savePixel){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,2048, 1152);
                }else if(MediaPixel.P_4K == savePixel){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,3840, 2160);
                }else if(MediaPixel.P_4K_4096 == savePixel){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,4096, 3072);
                }else if(MediaPixel.P_4K_4096_2160 == savePixel){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,4096, 2160);
                }else if(MediaPixel.P_4K_5184_3040 == savePixel){
                    bitmap = BitmapUtils.scaleBitmap(bitmap,5184, 3040);
                }

            }else{
                //固件版本不低于 V3.1.6 且为 UDP_1080 时，图片放大到 1080P
                if("V3.1.6".compareTo(PlayInfo.firmwareVer) <= 0 && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080){
                    // Reached when savePixel is null, firmwareVer orders at or after "V3.1.6" by
                    // String.compareTo, and the device is UDP_1080.
                    bitmap = BitmapUtils.scaleBitmap(bitmap,1920, 1080);
                }else{
                    // UDP_1080 with a firmwareVer that orders earlier still reaches the 1920x1080
                    // branch below, so that device type is scaled either way; types not listed
                    // stay unscaled.
                    if(PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K){
                        bitmap = BitmapUtils.scaleBitmap(bitmap,3840, 2160);
                    }else if(PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType
                            || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType
                            || PlayInfo.DeviceType.I_1080 == PlayInfo.deviceType){
                        bitmap = BitmapUtils.scaleBitmap(bitmap,1920, 1080);
                    }
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                // JPEG at quality 100 overwrites path; the bitmap is recycled only after a
                // successful write and close.
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                fos.close();
                bitmap.recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Progress 100 and completion are posted together whether or not the save above
            // succeeded.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            if(onSavePicturesPListener != null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSavePicturesPListener.onProgress(100);
                        onSavePicturesPListener.onComplete();
                    }
                });
            }
        }
    };

    /**
     * Implementations are called on the main thread; onStartAnim receives the 640x360 preview
     * built in onStart.
     */
    public interface OnSavePicturesPListener{
        void onProgress(int progress);
        void onComplete();
        void onStartAnim(Bitmap bitmap);
    }

    public interface OnBitmapSaveListener{
        void saveSuccess(Bitmap bitmap);
    }


}
