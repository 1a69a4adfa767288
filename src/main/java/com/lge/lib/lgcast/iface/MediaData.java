/*
 * Pairs a timestamp with media bytes. ScreenCapture sends these as Message.obj, carrying the PES
 * presentation time.
 */
package com.lge.lib.lgcast.iface;

public class MediaData {
    public long timestamp;
    public byte[] data;

    public MediaData(long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }
}
