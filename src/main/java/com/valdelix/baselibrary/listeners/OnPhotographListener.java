/*
 * Callback for a photo taken successfully; it has no failure method.
 */
package com.valdelix.baselibrary.listeners;

public interface OnPhotographListener {
    void onSuccess();
}
