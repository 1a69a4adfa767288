package com.alneren.video.events;

import java.util.HashMap;
import java.util.Map;

/**
 * A named player event with a mutable property map; the adders return the event for chaining.
 */
public class VideoEvent {
    private final String eventName;
    private final Map<String, Object> properties = new HashMap<>();

    public VideoEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public VideoEvent addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public VideoEvent addProperties(Map<String, ?> values) {
        if (values != null) {
            properties.putAll(values);
        }
        return this;
    }
}
