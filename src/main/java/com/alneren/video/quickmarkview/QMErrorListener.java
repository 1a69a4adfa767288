package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * QMErrorListener: Listener to catch errors
 */
public interface QMErrorListener {
    /**
     * May be invoked on a timer thread, so implementations must not assume the UI thread.
     */
    public void onError(@NonNull Error error, @NonNull String message);
}
