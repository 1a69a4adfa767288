// Stand-in for React Native's UIManagerHelper (written for this project; not React Native's source).
// The dispatcher prints each event as JS would receive it.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
    private static final EventDispatcher DISPATCHER = event ->
            JsOut.line("viewEvent " + event.getViewTag() + " " + event.getEventName() + " " + JsOut.json(event.getEventData()));

    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        return DISPATCHER;
    }
}
