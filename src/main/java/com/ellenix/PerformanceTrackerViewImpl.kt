/*
 * Holds the setters that copy React props onto a PerformanceTrackerView, plus the view name. Each
 * setter writes straight to the matching view field, with no validation.
 */
package com.ellenix

import com.facebook.react.bridge.ReadableMap

class PerformanceTrackerViewImpl
{
    fun getViewName(): String
    {
        // This name must match the component name used on the JavaScript side.
        return "PerformanceTrackerView"
    }

    fun setEventTimeStamp(view: PerformanceTrackerView, eventTimeStamp: Double)
    {
        view.eventTimeStamp = eventTimeStamp
    }

    fun setTrackingEnabled(view: PerformanceTrackerView, value: Boolean)
    {
        view.trackingEnabled = value
    }


    fun setLogAll(view: PerformanceTrackerView, value: Boolean)
    {
        view.logAll = value
    }

    fun setMeta(view: PerformanceTrackerView, meta: ReadableMap?)
    {
        view.meta = meta
    }

    fun setTagName(view: PerformanceTrackerView, tagName: String?)
    {
        // A null tag becomes an empty string, because tagName is non-nullable.
        view.tagName = tagName ?: ""
    }

    companion object
}
