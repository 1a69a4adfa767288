/*
 * Handles a broadcast by finding the running React context through the application's React Native
 * host, then emitting an ExecuteJsCommand event whose map holds key SELECTED_MOCK_UPDATED. Each
 * lookup step logs an error and returns early when its result is missing, so a broadcast that
 * arrives before React has a current context is dropped, not queued.
 */
package com.dalvatec.mockmodule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class MockUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogInstrumentation.d("MockUpdateReceiver", "onReceive called with intent: ${intent?.action}")

        val applicationContext = context?.applicationContext
        // A null context fails this is-check too, because null is not a ReactApplication; the
        // check also smart-casts the value for the next line.
        if (applicationContext !is ReactApplication) {
            LogInstrumentation.e("MockUpdateReceiver", "ReactApplication context is null")
            return
        }

        val reactInstanceManager = applicationContext.reactNativeHost?.reactInstanceManager
        if (reactInstanceManager == null) {
            LogInstrumentation.e("MockUpdateReceiver", "ReactInstanceManager is null")
            return
        }

        val reactContext = reactInstanceManager.currentReactContext
        if (reactContext == null) {
            LogInstrumentation.e("MockUpdateReceiver", "Current ReactContext is null")
            return
        }
        try {
            val params: WritableMap = Arguments.createMap()
            params.putString("key", "SELECTED_MOCK_UPDATED")
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("ExecuteJsCommand", params)
            LogInstrumentation.d("MockUpdateReceiver", "Successfully emitted ExecuteJsCommand event")
        } catch (e: Exception) {
            // Emission failures are only logged, and onReceive returns normally either way.
            LogInstrumentation.e("MockUpdateReceiver", "Error emitting event: ${e.message}", e)
        }
    }
}
