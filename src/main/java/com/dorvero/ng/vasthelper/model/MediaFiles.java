package com.dorvero.ng.vasthelper.model;

/** One MediaFile of a linear creative. */
public class MediaFiles {
    public String url;
    /** progressive or streaming */
    public String delivery;
    /** MIME type */
    public String type;
    public int width;
    public int height;
    public int bitrate;
}
