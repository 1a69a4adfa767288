package com.alneren.video.quickmarkview;

import androidx.annotation.NonNull;

/**
 * to be implemented by the client lib
 *
 * Callback used by update/start.
 *
 * Should store the data (locally) for later use
 */
public interface BlobSaver {
    /**
     * Called only with blobs that passed signature, date and PNG checks and are not reuse blobs.
     */
    public void saveBlobCb(@NonNull byte[] blob);
}
