// Stand-in for the Conviva SDK's ConvivaAdAnalytics (not served by the registry; written for this project from its callers).
// It keeps the last reported ad event and metrics; nothing is sent anywhere.
package com.conviva.sdk;

import java.util.HashMap;
import java.util.Map;

public class ConvivaAdAnalytics {
    public final Map<String, Object> metrics = new HashMap<>();
    public String lastEvent;

    public void reportAdStarted(Map<String, Object> info) { lastEvent = "adStarted"; }
    public void reportAdEnded() { lastEvent = "adEnded"; }
    public void reportAdSkipped() { lastEvent = "adSkipped"; }
    public void reportAdFailed(String message) { lastEvent = "adFailed " + message; }
    public void reportAdMetric(String key, Object value) { metrics.put(key, value); }
    public void release() { metrics.clear(); }
}
