/*
 * Exposes PerformanceTrackerView to React Native. Each prop setter forwards to one shared
 * PerformanceTrackerViewImpl along with the target view, and draw-end events reach JS as
 * onDrawEnd.
 */
package com.ellenix

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class PerformanceTrackerViewManager : ViewGroupManager<PerformanceTrackerView>()
{
    private val impl = PerformanceTrackerViewImpl()

    override fun getName(): String = impl.getViewName()

    override fun createViewInstance(reactContext: ThemedReactContext): PerformanceTrackerView = PerformanceTrackerView(reactContext)

    @ReactProp(name = "tagName")
    fun setTagName(view: PerformanceTrackerView, tagName: String?) = impl.setTagName(view, tagName)

    /**
     * A missing eventTimeStamp arrives as 0.0.
     */
    @ReactProp(name = "eventTimeStamp")
    fun setEventTimeStamp(view: PerformanceTrackerView, eventTimeStamp: Double) = impl.setEventTimeStamp(view, eventTimeStamp)

    /**
     * When JS omits or clears this prop, the setter receives true; logAll has no default and
     * receives false.
     */
    @ReactProp(name = "trackingEnabled", defaultBoolean = true)
    fun setTrackingEnabled(view: PerformanceTrackerView, value: Boolean) = impl.setTrackingEnabled(view, value)

    @ReactProp(name = "logAll")
    fun setLogAll(view: PerformanceTrackerView, value: Boolean) = impl.setLogAll(view, value)

    @ReactProp(name = "meta")
    fun setMeta(view: PerformanceTrackerView, meta: ReadableMap?) = impl.setMeta(view, meta)

    /**
     * Registers topDrawEnd as a direct event, so only the emitting view's onDrawEnd handler is
     * called, without bubbling.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
        mapOf(DrawEndEvent.EVENT_NAME to MapBuilder.of("registrationName", "onDrawEnd"))
}
