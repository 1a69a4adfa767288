// Stand-in for the Connect SDK's core MediaInfo (not served by the registry; written for this project from its callers):
// the media a device is playing, as the device reports it.
package com.connectsdk.core;

import java.util.List;

public class MediaInfo {
    private final String url;
    private final String mimeType;
    private final String title;
    private final String description;
    private final List<ImageInfo> images;

    public MediaInfo(String url, String mimeType, String title, String description, List<ImageInfo> images) {
        this.url = url;
        this.mimeType = mimeType;
        this.title = title;
        this.description = description;
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ImageInfo> getImages() {
        return images;
    }
}
