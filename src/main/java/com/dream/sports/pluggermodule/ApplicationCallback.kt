package com.dream.sports.pluggermodule

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities and tells when the app goes to the background (the last one stops)
 * and comes back to the foreground (the first one starts).
 */
abstract class ApplicationCallback : Application.ActivityLifecycleCallbacks {
    abstract fun getActiveActivities(): Int
    abstract fun setActiveActivities(count: Int)
    abstract fun onApplicationInBackground()
    abstract fun onApplicationInForeground()

    override fun onActivityStarted(activity: Activity) {
        setActiveActivities(getActiveActivities() + 1)
        if (getActiveActivities() == 1) onApplicationInForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        setActiveActivities(getActiveActivities() - 1)
        if (getActiveActivities() == 0) onApplicationInBackground()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
