// Stand-in for the Conviva SDK's ConvivaAnalytics (not served by the registry; written for this project from its callers).
package com.conviva.sdk;

import android.content.Context;

public final class ConvivaAnalytics {
    private ConvivaAnalytics() {}

    public static ConvivaVideoAnalytics buildVideoAnalytics(Context context) {
        return new ConvivaVideoAnalytics();
    }

    public static ConvivaAdAnalytics buildAdAnalytics(Context context, ConvivaVideoAnalytics videoAnalytics) {
        return new ConvivaAdAnalytics();
    }
}
