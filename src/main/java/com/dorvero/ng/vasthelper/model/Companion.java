/*
 * Holds one Companion creative. Resources and click-through are trimmed text or null, and both
 * tracking lists start empty so the parser can append to them.
 */
package com.dorvero.ng.vasthelper.model;

import java.util.ArrayList;
import java.util.List;

/** One companion creative; width and height are the VAST's strings. */
public class Companion {
    public String hTMLResource;
    public String staticResourceURL;
    public String width;
    public String height;
    public String adSlotID;
    public String adParameters;
    public String companionClickThrough;
    public List<TrackingEvent> companionClickTracking = new ArrayList<>();
    public List<TrackingEvent> trackingEvents = new ArrayList<>();
}
