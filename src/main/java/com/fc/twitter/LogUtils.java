/*
 * Sends debug messages to an instrumented log call, but only while the static enabled flag is
 * true, and it starts false.
 */
package com.fc.twitter;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

@Instrumented
public class LogUtils {

    private static boolean enabled = false;

    public static void log(String tag, String message){
        if(enabled) {
            LogInstrumentation.d(tag, message);
        }
    }
}
