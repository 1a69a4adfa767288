package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * A call that the mode (pull or push) does not allow.
 */
public class ForbiddenMethodException extends Exception {
    public ForbiddenMethodException(@NonNull String message) {
        super(message);
    }
}
