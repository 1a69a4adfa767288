/*
 * Exposes the New Relic state held in NewRelicManager to JavaScript through the React Native
 * bridge. Callers can read the app-start interaction id, end an interaction by id, or shut the
 * agent down. Each method forwards straight to the manager's shared companion state.
 */
package com.dalvatec.feature.newrelic

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = FcNewRelicNativeModule.NAME)
class FcNewRelicNativeModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "FcNewRelicNativeModule"
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun getAppStartTTIId(promise: Promise) {
        // Resolves with whatever id the manager holds at that moment, which is cleared after
        // shutdown or a failed setup.
        promise.resolve(NewRelicManager.getAppStartInteractionId())
    }

    @ReactMethod
    fun endInteraction(interactionId: String, interactionName: String) {
        NewRelicManager.endInteraction(interactionId, interactionName)
    }

    @ReactMethod
    fun shutdown(promise: Promise) {
        NewRelicManager.shutdown()
        promise.resolve(null)
    }
}
