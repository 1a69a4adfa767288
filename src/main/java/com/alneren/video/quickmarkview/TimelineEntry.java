package com.alneren.video.quickmarkview;

/**
 * A blob and its sequence number; the array reference is kept as given.
 */
class TimelineEntry {
    final byte[] blobData;
    final int sequenceNumber;

    TimelineEntry(byte[] blobData, int sequenceNumber) {
        this.blobData = blobData;
        this.sequenceNumber = sequenceNumber;
    }
}
