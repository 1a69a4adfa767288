/*
 * Exposes a React Native bridge module whose JavaScript-callable methods pass navigation and
 * onboarding readiness to FcSplashScreen on the UI queue thread, while onSplashScreenFinished
 * sends an event back to JavaScript. The init block stores each constructed instance in a static
 * slot that native code reads through getInstance, which returns null until one exists.
 */
package com.dalvatec.feature.splashscreen

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class FcSplashScreenModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  val TAG = "FcSplashScreenModule"

  override fun getName(): String {
    return TAG
  }

  companion object {
    private var instance: FcSplashScreenModule? = null
    fun getInstance(): FcSplashScreenModule? {
      return instance
    }
  }

  init {
    // A later construction overwrites the slot, and nothing here clears it.
    instance = this
  }

  private fun sendEvent(event: String, body: Any?) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(event, body)
  }

  @ReactMethod
  fun onReactNavigationReady() {
    reactContext.runOnUiQueueThread {
      FcSplashScreen.updateSplashReady(true)
      FcSplashScreen.updateTutorialShown(false)
    }
  }

  @ReactMethod
  fun onOnboardingReady() {
    reactContext.runOnUiQueueThread {
      FcSplashScreen.updateTutorialShown(true)
    }
  }

  fun onSplashScreenFinished() {
    sendEvent("onSplashScreenFinished", true)
  }
}
