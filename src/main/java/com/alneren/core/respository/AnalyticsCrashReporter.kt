/*
 * Forwards each exception to Android's error log under the ANALYTICS_CRASH tag, with its message
 * and stack trace.
 */
package com.alneren.core.respository

import android.util.Log
import com.garmeza.analytics.CrashReporter
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class AnalyticsCrashReporter : CrashReporter {
    override fun reportException(e: Throwable) {
        Log.e("ANALYTICS_CRASH", e.message, e)
    }
}
