// Stand-in for React Native's Event (written for this project; not React Native's source).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
    private final int surfaceId;
    private final int viewTag;

    protected Event(int surfaceId, int viewTag) {
        this.surfaceId = surfaceId;
        this.viewTag = viewTag;
    }

    public final int getSurfaceId() { return surfaceId; }

    public final int getViewTag() { return viewTag; }

    public abstract String getEventName();

    public WritableMap getEventData() { return null; }

    public short getCoalescingKey() { return 0; }
}
