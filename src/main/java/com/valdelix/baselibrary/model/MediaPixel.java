package com.valdelix.baselibrary.model;

/**
 * Output sizes for photos and recordings; CUSTOM takes customWidth x customHeight.
 */
public enum MediaPixel {
    P_VGA, P_480, P_720, P_1080, P_2K_2048, P_2K, P_27K, P_4K, P_4K_4096, P_4K_4096_2160,
    P_4K_4800_2700, P_4K_5184_3040, P_6K_6144_3456, CUSTOM;

    public int customWidth;
    public int customHeight;
}
