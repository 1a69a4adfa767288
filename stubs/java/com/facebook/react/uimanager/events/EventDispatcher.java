// Stand-in for React Native's EventDispatcher (written for this project; not React Native's source).
package com.facebook.react.uimanager.events;

public interface EventDispatcher {
    void dispatchEvent(Event event);
}
