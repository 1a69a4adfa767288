/*
 * One Linear creative: raw duration and skip-offset strings, media files, tracking events (null
 * when absent) and clicks.
 */
package com.dorvero.ng.vasthelper.model;

import java.util.ArrayList;
import java.util.List;

public class Linear {
    /** HH:mm:ss[.mmm] as written in the VAST. */
    public String duration;
    public String skipOffset;
    public List<MediaFiles> mediaFiles = new ArrayList<>();
    public List<TrackingEvent> trackingEvents;
    public VideoClicks videoClick;
}
