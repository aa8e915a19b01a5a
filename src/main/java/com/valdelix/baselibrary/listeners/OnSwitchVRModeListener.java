/*
 * Callback pair told whether a VR mode switch opened or closed it.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
