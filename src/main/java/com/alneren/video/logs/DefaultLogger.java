/*
 * Implements ILogger by checking an enabled flag and a minimum priority before writing each
 * message. Error and info messages go through New Relic's LogInstrumentation, while log and
 * println write through android.util.Log.println.
 */
package com.alneren.video.logs;

import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

@Instrumented
public class DefaultLogger implements ILogger {
    /**
     * Starts false, so nothing is written, not even errors, until setEnabled(true) is called.
     */
    private boolean enabled = false;
    /**
     * VERBOSE is Android's lowest priority, so once logging is enabled every priority passes.
     */
    private int level = Log.VERBOSE;

    @Override
    public void setEnabled(Boolean flag) {
        // Unboxes the Boolean, so a null argument throws NullPointerException.
        enabled = flag;
    }

    @Override
    public void e(String tag, String message, Throwable exception) {

        boolean isLoggable = isLoggable(tag, Log.ERROR);
        if (isLoggable) {
            LogInstrumentation.e(tag, message, exception);
        }
    }

    @Override
    public void i(String tag, String message) {
        infoWithThrowable(tag, message, null);
    }

    @Override
    public void log(int priority, String tag, String message) {
        println(priority, tag, message, false);
    }

    public void infoWithThrowable(String tag, String message, Throwable exception) {
        boolean isLoggable = isLoggable(tag, Log.INFO);
        if (isLoggable) {
            LogInstrumentation.i(tag, message, exception);
        }
    }

    public boolean isLoggable(String tag, int priority) {
        // The tag is ignored. With level VERBOSE (2) and priority ERROR (6), 2 <= 6 holds, so the
        // result depends only on enabled.
        return level <= priority && enabled;
    }


    public void println(int priority, String tag, String message, boolean force) {
        // A true force skips both the enabled flag and the level; log always passes false.
        if (force || this.isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }
}
