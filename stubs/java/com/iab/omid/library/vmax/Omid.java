// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.vmax), which the registry does not
// serve: a plain viewability service with the members the ad SDK calls; sessions start and finish, events are accepted.
package com.iab.omid.library.vmax;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static String getVersion() {
        return "1.4.12-stand-in";
    }

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
