/*
 * Names where the player runs; create matches "firetv" or "chromecast" ignoring case and maps any
 * other text, null included, to MOBILE; toString returns the lower-case label.
 */
package com.alneren.video.models;

public enum VideoHostType {
    MOBILE("mobile"),
    FireTV("firetv"),
    ChromeCast("chromecast");

    private String hostType;
    VideoHostType(String type) {
        this.hostType = type;
    }


    @Override
    public String toString() {
        return hostType;
    }
    public static VideoHostType create(String type) {
        VideoHostType hostType = MOBILE;
         if ("firetv".equalsIgnoreCase(type)) {
             hostType = FireTV;
         }else if("chromecast".equalsIgnoreCase(type)) {
             hostType = ChromeCast;
         }
         return hostType;
    }
}
