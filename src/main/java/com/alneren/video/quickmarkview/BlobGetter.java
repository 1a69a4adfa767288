/*
 * Lets Core's refresh timer request a new blob with the current hash, returning success.
 */
package com.alneren.video.quickmarkview;

interface BlobGetter {
    boolean getBlob(String currentHash);
}
