package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * Used when a wrong parameter is passed to a public class
 */
public class BadParameterException extends Exception {
    /**
     * The message is passed on as text; Core.updateBlob rethrows it as a BlobParsingException.
     */
    public BadParameterException(@NonNull String message) {
        super(message);
    }
}
