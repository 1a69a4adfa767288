/*
 * Exposes one React Native method that hands a named event and its parameter map to the shared
 * FCEventManager.
 */
package jp.alneren

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.alneren.core.analytics.EventDetails
import com.alneren.core.analytics.FCEventManager

class FCPartnerAnalyticsModule internal constructor(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun trackAnalytics(eventName: String, params: ReadableMap, promise: Promise) {
    // toHashMap builds a HashMap from the JavaScript map; the unchecked cast only changes its
    // declared type to suit EventDetails.
    val map = params.toHashMap() as MutableMap<String, Any?>
    val event = EventDetails(eventName, map)
    FCEventManager.getInstance().trackEvent(event)
    // Resolves with null once trackEvent returns, so JavaScript receives no result from the
    // tracking call.
    promise.resolve(null)
  }

  companion object {
    const val NAME = "FCPartnerAnalyticsModule"
  }
}
