// Stand-in for the Connect SDK's RemoteMediaEvent (not served by the registry; written for this project from its
// callers): an event type (MediaEventType) with its properties, e.g. "playheadPosition" in ms.
package com.connectsdk;

import java.util.Map;

public class RemoteMediaEvent {
    private final String eventType;
    private final Map<String, Object> properties;

    RemoteMediaEvent(String eventType, Map<String, Object> properties) {
        this.eventType = eventType;
        this.properties = properties;
    }

    public String getEventType() {
        return eventType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
