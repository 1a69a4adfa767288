/*
 * Lets JavaScript check synchronously whether the app holds an Android permission and returns the
 * platform's check result. Failures are logged through the video player's logger rather than
 * thrown to the bridge.
 */
package com.dalvatec.feature.permissions

import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.alneren.video.FCVideoPlayerManager

class FcPermissionsNativeModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    val TAG = "FcPermissionsNativeModule"

    override fun getName(): String {
        return TAG
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun checkPermission(permission: String): Int {
        // Returns 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED); the catch branch also returns
        // -1, so callers see an error as a denial.
        return try {
            ContextCompat.checkSelfPermission(reactContext, permission)
        } catch (e: Exception) {
            e.printStackTrace()
            FCVideoPlayerManager.getInstance().getLogger()
                .log(
                    Log.ERROR,
                    "permissionNative",
                    e.stackTraceToString(),
                )
            -1
        }
    }
}
