package com.alneren.video.models;

/**
 * Stream type of a source. toString gives the MIME type (used as such by the cast manager).
 */
public enum VideoType {
    HLS("application/x-mpegURL"),
    DASH("application/dash+xml"),
    UNKNOWN("video/mp4");

    private final String mimeType;

    VideoType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }

    /**
     * From a MIME or delivery type ("hls", "dash", "application/dash+xml", ...), else from the URL's
     * extension (.m3u8, .mpd); anything else is UNKNOWN.
     */
    public static VideoType getVideoType(String type, String url) {
        String t = type == null ? "" : type.toLowerCase();
        if (t.contains("dash")) return DASH;
        if (t.contains("hls") || t.contains("mpegurl")) return HLS;
        String path = url == null ? "" : url.toLowerCase().split("\\?")[0];
        if (path.endsWith(".mpd")) return DASH;
        if (path.endsWith(".m3u8")) return HLS;
        return UNKNOWN;
    }
}
