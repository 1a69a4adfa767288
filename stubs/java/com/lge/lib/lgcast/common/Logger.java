// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast).
package com.lge.lib.lgcast.common;

import android.util.Log;

public final class Logger {
    private static final String TAG = "LGCast";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
