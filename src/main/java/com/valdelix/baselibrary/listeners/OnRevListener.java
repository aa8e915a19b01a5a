/*
 * Callback pair told when a rev change starts and when it ends.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRevListener {
    void onStart();

    void onEnd();
}
