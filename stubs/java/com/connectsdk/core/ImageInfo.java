// Stand-in for the Connect SDK's core ImageInfo (not served by the registry; written for this project from its callers).
package com.connectsdk.core;

public class ImageInfo {
    private final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
