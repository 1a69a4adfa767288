package com.alneren.video.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * Event from a remote device ("DID_PLAY", "PAUSED", "PROGRESS", "FINISHED") with its properties.
 */
public class RemoteMediaEvent {
    private final String eventType;
    private final Map properties;

    public RemoteMediaEvent(String eventType, Map properties) {
        this.eventType = eventType;
        this.properties = properties != null ? properties : new HashMap();
    }

    public String getEventType() {
        return eventType;
    }

    public Map getProperties() {
        return properties;
    }

    /**
     * A missing or non-numeric property gives 0.
     */
    public long getLongProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
