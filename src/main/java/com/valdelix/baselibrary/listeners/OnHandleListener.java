package com.valdelix.baselibrary.listeners;

public interface OnHandleListener {
    /** The JPEG was written to path. */
    void onHandled(String path);
}
