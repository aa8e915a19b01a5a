/*
 * Callback pair told when a camera switch starts and when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchCameraListener {
    void onStart();

    void onEnd();
}
