package com.alneren.video.quickmarkview;

/**
 * Listener used by the Timer class
 */
interface OneShotTimerListener {
    /**
     * Runs on the java.util.Timer background thread, not the caller's thread.
     */
    void onTimeout();
}
