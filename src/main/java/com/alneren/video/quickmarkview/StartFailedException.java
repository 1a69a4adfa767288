package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * The first blob request could not be sent.
 */
public class StartFailedException extends Exception {
    public StartFailedException(@NonNull String message) {
        super(message);
    }
}
