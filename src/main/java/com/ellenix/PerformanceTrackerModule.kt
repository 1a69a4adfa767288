/*
 * Exposes performance tracking calls to JavaScript as a React Native bridge module. Each annotated
 * method forwards to one PerformanceTrackerModuleImpl instance owned by this module. The
 * application context is passed along to track and resetLogs, and getLogs answers through a
 * promise.
 */
package com.ellenix

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class PerformanceTrackerModule(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
{
    /**
     * One impl per module instance, so any state it keeps lives as long as this module.
     */
    private val performanceTrackerModuleImpl: PerformanceTrackerModuleImpl = PerformanceTrackerModuleImpl()

    @ReactMethod
    fun track(tag: String, timestamp: Double, meta: ReadableMap?)
    {
        performanceTrackerModuleImpl.track(tag, timestamp, context, meta)
    }

    @ReactMethod
    fun getLogs(promise: Promise?)
    {
        // A null promise skips the getLogs call entirely, so nothing is resolved or rejected.
        promise?.let { performanceTrackerModuleImpl.getLogs(promise) }
    }

    @ReactMethod
    fun resetLogs(meta: ReadableMap?)
    {
        performanceTrackerModuleImpl.resetLogs(meta, context)
    }

    @ReactMethod
    fun configure(config: ReadableMap?)
    {
        performanceTrackerModuleImpl.configure(config)
    }

    /**
     * The package registers and resolves this module under the key "PerformanceTrackerModule" in
     * its module info and getModule.
     */
    override fun getName(): String
    {
        return performanceTrackerModuleImpl.getName()
    }
}
