package com.dream.sports.pluggermodule

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Collections
import java.util.WeakHashMap

/**
 * Counts started activities and tells when the app goes to the background (the last one stops)
 * and comes back to the foreground (the first one starts). An activity first heard of when it
 * resumes, pauses or stops was started before the callbacks were registered, and counts from then.
 */
abstract class ApplicationCallback : Application.ActivityLifecycleCallbacks {
    private val heard = Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())

    abstract fun getActiveActivities(): Int
    abstract fun setActiveActivities(count: Int)
    abstract fun onApplicationInBackground()
    abstract fun onApplicationInForeground()

    private fun startedBefore(activity: Activity) {
        if (heard.add(activity)) setActiveActivities(getActiveActivities() + 1)
    }

    override fun onActivityStarted(activity: Activity) {
        heard.add(activity)
        setActiveActivities(getActiveActivities() + 1)
        if (getActiveActivities() == 1) onApplicationInForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        startedBefore(activity)
        setActiveActivities(getActiveActivities() - 1)
        if (getActiveActivities() == 0) onApplicationInBackground()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) = startedBefore(activity)
    override fun onActivityPaused(activity: Activity) = startedBefore(activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
