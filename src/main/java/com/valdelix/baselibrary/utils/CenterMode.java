package com.valdelix.baselibrary.utils;

/**
 * 居中模式
 */

public enum CenterMode {
    /**
     * Declaration order fixes ordinal(); reordering changes the ordinals.
     */
    CENTER_INVARIANT, //不变
    CENTER_VARIABLE, //可改变
}
