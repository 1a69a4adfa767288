package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * QMMessageListener: implemented by the library client: receives messages from the library
 */
public interface QMMessageListener {
    /**
     * Optional everywhere; gets debug text only, also from timer threads.
     */
    public void onMessage(@NonNull String message);
}
