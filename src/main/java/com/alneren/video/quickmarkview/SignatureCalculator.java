/*
 * Callback that turns a challenge byte array into a signature, or null.
 */
package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SignatureCalculator {
    // Calculate the request signature
    @Nullable
    byte[] computeSignatureCb(@NonNull byte[] challenge);
}
