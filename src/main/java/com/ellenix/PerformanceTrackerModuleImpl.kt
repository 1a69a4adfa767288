/*
 * Backs the React Native performance module. Each mark goes to PerformanceTrackerStore in memory
 * and through PerformanceTrackerWriter, and the enabled flag gates track only.
 */
package com.ellenix

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import unnamed.PerformanceTrackerWriter

/**
 * The module's work: marks go to the shared store and the log file; configure can turn tracking off.
 */
class PerformanceTrackerModuleImpl
{
    private var enabled = true

    fun track(tag: String, timestamp: Double, context: ReactApplicationContext, meta: ReadableMap?)
    {
        if (!enabled) return
        PerformanceTrackerStore.addEvent(tag, timestamp, meta)
        // The written timestamp drops its fraction: 1712.9 becomes "1712".
        PerformanceTrackerWriter.write(tag, timestamp.toLong().toString(), meta, context)
    }

    fun getLogs(promise: Promise)
    {
        promise.resolve(PerformanceTrackerStore.toString())
    }

    fun resetLogs(meta: ReadableMap?, context: ReactApplicationContext)
    {
        PerformanceTrackerStore.clear()
        // Runs even when tracking is off, logging the reset at the current wall-clock time.
        PerformanceTrackerWriter.write("resetLogs", System.currentTimeMillis().toString(), meta, context)
    }

    fun configure(config: ReadableMap?)
    {
        // A null config, or one without an enabled key, leaves the current setting.
        if (config != null && config.hasKey("enabled")) enabled = config.getBoolean("enabled")
    }

    fun getName(): String = NAME

    companion object
    {
        const val NAME = "PerformanceTrackerModule"
    }
}
