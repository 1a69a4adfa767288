/*
 * Exposes React Native methods for test-lab detection and startup timing. Each method reads the
 * current activity and does nothing, or resolves false, when no activity is attached. The module
 * registers under the name held in TAG.
 */
package com.solvatia

import android.content.res.Resources
import android.provider.Settings
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class SolvaTiaModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun isRunningOnTestLab(promise: Promise) {
        val activity = currentActivity
        if (activity != null) {
            // The setting is read as a string, so the promise resolves true only for the exact
            // text "true"; a missing setting gives null and resolves false.
            val testLabSettings = Settings.System.getString(activity.contentResolver, "firebase.test.lab")
            promise.resolve("true" == testLabSettings)
        } else {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun logFullyDrawnTime(time: String) {
        val activity = currentActivity
        if (activity != null) {
            val packageName = activity.packageName
            val componentName = activity.componentName
            // Logs the time string passed from JavaScript unchanged under the PERFORMANCE tag,
            // together with the package name and the activity class name.
            LogInstrumentation.d("PERFORMANCE", "Fully drawn $packageName/${componentName.className}: $time")
        }
    }

    @ReactMethod
    fun reportScreenFullyDrawn() {
        val activity = currentActivity
        activity?.reportFullyDrawn()
    }

    companion object {
        const val TAG: String = "SolvaTia"
        private var windowLayoutResetParams: Int? = null
        private var systemUiVisibilityResetValue: Int? = null
        private var themeResetValue: Resources.Theme? = null
    }
}
