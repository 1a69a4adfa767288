/*
 * Keeps one process-wide monitor that, once initialized with a context, receives the platform's
 * memory callbacks and forwards low-memory signals to registered listeners. getInstance must run
 * first because it also creates the shared listener list. initialize then hooks the callbacks, and
 * release undoes both. isMemoryAvailable is a separate heap check against a percentage of the
 * runtime's maximum heap.
 */
package com.dorvero.ng.internal.memory

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration

import com.dorvero.ng.interfaces.VmaxLowMemoryListener
import com.dorvero.ng.utilities.VmaxLogger

import java.util.concurrent.CopyOnWriteArrayList

class VmaxMemoryMonitor : ComponentCallbacks2 {

    private var applicationContext: Context? = null

    /**
     * Keeps the context so that release can unregister from the same object.
     */
    fun initialize(applicationContext: Context) {
        this.applicationContext = applicationContext
        applicationContext.registerComponentCallbacks(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    /**
     * Forwards a null level, unlike onTrimMemory. An exception from one listener ends the loop, so
     * later listeners miss the event.
     */
    override fun onLowMemory() {
        try {
            listeners?.let {
                for (listener in it) {
                    listener.onLowMemory(null)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onTrimMemory(level: Int) {
        VmaxLogger.showDebugLog("onTrimMemory: level: $level")
        // Other trim levels are only logged.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
            || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
        ) {
            try {
                listeners?.let {
                    for (listener in it) {
                        listener.onLowMemory(level)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * maxMemoryPerc is on a 0–100 scale. With a 512 MB max heap and 80, the limit is 409 MB after
     * truncation, so 250 MB in use returns true.
     */
    fun isMemoryAvailable(maxMemoryPerc: Double): Boolean {
        val runtime = Runtime.getRuntime()
        return runtime.totalMemory() - runtime.freeMemory() < (maxMemoryPerc * runtime.maxMemory() / 100).toLong()
    }

    /**
     * A listener equal to one already in the list is not added again.
     */
    fun registerForLowMemoryEvent(vmaxLowMemoryListener: VmaxLowMemoryListener) {
        if (!listeners?.contains(vmaxLowMemoryListener)!!) {
            listeners?.add(vmaxLowMemoryListener)
        }
    }

    fun unregisterLowMemoryEvent(vmaxLowMemoryListener: VmaxLowMemoryListener) {
        try {
            listeners?.remove(vmaxLowMemoryListener)
        } catch (e: Exception) {
        }
    }

    fun release() {
        try {
            applicationContext!!.unregisterComponentCallbacks(this)
            listeners?.clear()
        } catch (e: Exception) {
        }
    }

    companion object {
        private var singletonInstance: VmaxMemoryMonitor? = null
        /**
         * Lives in the companion and is created together with the instance. The copy-on-write list
         * lets callbacks iterate while others register or unregister.
         */
        private var listeners: CopyOnWriteArrayList<VmaxLowMemoryListener>? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxMemoryMonitor? {
            if (singletonInstance == null) {
                singletonInstance = VmaxMemoryMonitor()
                listeners = CopyOnWriteArrayList<VmaxLowMemoryListener>()
            }
            return singletonInstance
        }
    }
}
