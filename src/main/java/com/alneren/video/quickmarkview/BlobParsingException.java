package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * The blob could not be used: bad size, protobuf, signature, dates, entries or images.
 */
public class BlobParsingException extends Exception {
    public BlobParsingException(@NonNull String message) {
        super(message);
    }
}
