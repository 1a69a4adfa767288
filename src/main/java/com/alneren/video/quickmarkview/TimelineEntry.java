package com.alneren.video.quickmarkview;

/**
 * A blob and how long it is displayed, in ms; the array reference is kept as given.
 */
class TimelineEntry {
    final byte[] blobData;
    final int displayDurationMs;

    TimelineEntry(byte[] blobData, int displayDurationMs) {
        this.blobData = blobData;
        this.displayDurationMs = displayDurationMs;
    }
}
