// Stand-in for the Connect SDK's DefaultLogger (not served by the registry; written for this project from its callers):
// writes to android.util.Log what is at or above the level it was made with.
package com.connectsdk.utils;

import android.util.Log;

public class DefaultLogger implements ILogger {
    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= level) {
            Log.println(priority, tag, message);
        }
    }
}
