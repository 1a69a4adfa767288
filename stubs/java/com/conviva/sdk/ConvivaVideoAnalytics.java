// Stand-in for the Conviva SDK's ConvivaVideoAnalytics (not served by the registry; written for this project from its callers).
// It keeps the content info and the last reported state; nothing is sent anywhere.
package com.conviva.sdk;

import java.util.HashMap;
import java.util.Map;

public class ConvivaVideoAnalytics {
    public final Map<String, Object> contentInfo = new HashMap<>();
    public Object player;
    public String lastEvent;

    public void setPlayer(Object player) { this.player = player; }
    public void reportPlaybackRequested(Map<String, Object> info) { contentInfo.putAll(info); lastEvent = "requested"; }
    public void setContentInfo(Map<String, Object> info) { contentInfo.putAll(info); }
    public void reportPlaybackEvent(String event) { lastEvent = event; }
    public void reportPlaybackError(String error, ConvivaSdkConstants.ErrorSeverity severity) { lastEvent = "error " + error; }
    public void reportPlaybackFailed(String error, Map<String, Object> info) { lastEvent = "failed " + error; }
    public void reportAdBreakStarted(ConvivaSdkConstants.AdPlayer player, ConvivaSdkConstants.AdType type, Map<String, Object> info) { lastEvent = "adBreakStarted"; }
    public void reportAdBreakEnded() { lastEvent = "adBreakEnded"; }
    public void reportPlaybackEnded() { lastEvent = "ended"; }
    public void release() { player = null; }
}
