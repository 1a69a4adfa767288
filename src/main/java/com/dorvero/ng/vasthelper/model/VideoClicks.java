/*
 * A video's click-through URL and its click trackers, each with a null event.
 */
package com.dorvero.ng.vasthelper.model;

import java.util.ArrayList;
import java.util.List;

public class VideoClicks {
    public String clickUrl;
    public List<TrackingEvent> clickTrackingUrls = new ArrayList<>();
}
