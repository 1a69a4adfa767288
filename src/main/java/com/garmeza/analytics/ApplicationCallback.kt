/*
 * Counts started activities to tell when the app comes to the foreground or goes to the
 * background. It calls onFirstActivityStarted when the count rises to one and
 * onLastActivityStopped when it falls to zero. Subclasses store the count in startedCount and
 * implement both hooks. A stop caused by a configuration change suppresses both hooks.
 */
package com.garmeza.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
abstract class ApplicationCallback : Application.ActivityLifecycleCallbacks {

    private var wasChangingConfigurations = false

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity?) {
        LogInstrumentation.d(
            "InHouseEventTracker",
            activity?.javaClass?.canonicalName + " started, count = " + (startedCount + 1)
        )
        startedCount = startedCount + 1
        if (startedCount == 1 && !wasChangingConfigurations) {
            onFirstActivityStarted()
        }
    }

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivityStopped(activity: Activity?) {
        LogInstrumentation.d(
            "InHouseEventTracker",
            activity?.javaClass?.canonicalName + " stopped, count = " + (startedCount - 1)
        )
        // For example, on rotation the stopping activity reports true, so the count goes from 1 to
        // 0 with no hook. The recreated activity's start then takes it back to 1 with no hook
        // either, because the flag is updated only on stop.
        wasChangingConfigurations = activity?.isChangingConfigurations ?: false
        startedCount = startedCount - 1
        if (startedCount == 0 && !wasChangingConfigurations) {
            onLastActivityStopped()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    abstract var startedCount: Int

    abstract fun onFirstActivityStarted()

    abstract fun onLastActivityStopped()
}
