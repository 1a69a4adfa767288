package com.dorvero.ng.vasthelper.model;

/** A tracking URL and the event it belongs to (null for click trackers). */
public class TrackingEvent {
    public String event;
    public String trackingUrl;

    public TrackingEvent(String event, String trackingUrl) {
        this.event = event;
        this.trackingUrl = trackingUrl;
    }
}
