/*
 * Delivers fetched raw blob bytes, which Helper forwards to Core for parsing.
 */
package com.alneren.video.quickmarkview;

interface BlobReceiver {
    void receiveBlob(byte[] blob);
}
