/*
 * Holds the target width and height that CaptureManager sets before a capture, chosen from a
 * MediaPixel. The defaults are 1280 by 720 until setResolution runs; each fixed preset maps to one
 * size, CUSTOM takes the pixel's own fields, and null or any other value takes the stream's frame
 * size from PlayInfo.
 */
package app.capture;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;

public class PixelSizeResolver {

    public static int width = 1280;
    public static int height = 720;

    /**
     * In streamMode 1 without SUB_CAMERA_SCALE the choice is discarded, so the frame size wins;
     * otherwise P_1080, for example, gives 1920 by 1080.
     */
    public static void setResolution(MediaPixel pixel) {
        if (PlayInfo.streamMode == 1) {// 此模式下未开启缩放时使用实际分辨率
            if (!ConfigureInfo.SUB_CAMERA_SCALE)
                pixel = null;
        }

        if (MediaPixel.P_VGA == pixel) {// VGA
            width = 640;
            height = 360;
        } else if (MediaPixel.P_480 == pixel) {// 480
            width = 640;
            height = 480;
        } else if (MediaPixel.P_720 == pixel) {// 720
            width = 1280;
            height = 720;
        } else if (MediaPixel.P_1080 == pixel) {// 1080
            width = 1920;
            height = 1080;
        } else if (MediaPixel.P_2K_2048 == pixel) {// 2K
            width = 2048;
            height = 1152;
        } else if (MediaPixel.P_2K == pixel) {// 2K
            width = 2592;
            height = 1520;
        } else if (MediaPixel.P_27K == pixel) {
            width = 2720;
            height = 1530;
        } else if (MediaPixel.P_4K == pixel) {// 4K
            width = 3840;
            height = 2160;
        } else if (MediaPixel.P_4K_4096 == pixel) {
            width = 4096;
            height = 3072;
        } else if (MediaPixel.P_4K_4096_2160 == pixel) {
            width = 4096;
            height = 2160;
        } else if (MediaPixel.P_4K_4800_2700 == pixel) {
            width = 4800;
            height = 2700;
        } else if (MediaPixel.P_4K_5184_3040 == pixel) {
            width = 5184;
            height = 3040;
        } else if (MediaPixel.P_6K_6144_3456 == pixel) {
            width = 6144;
            height = 3456;
        } else if (MediaPixel.CUSTOM == pixel) {// 自定义分辨率
            width = pixel.customWidth;
            height = pixel.customHeight;
        } else {// 实际分辨率
            width = PlayInfo.frameWidth;
            height = PlayInfo.frameHeight;
        }
    }
}
