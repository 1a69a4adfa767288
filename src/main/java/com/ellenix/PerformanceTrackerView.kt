/*
 * Defines a React view that records when it draws. On a qualifying draw, it stores the event,
 * dispatches a DrawEndEvent carrying the elapsed time since eventTimeStamp, and passes the event
 * to PerformanceTrackerWriter. The props set through PerformanceTrackerViewImpl decide whether a
 * draw qualifies.
 */
package com.ellenix

import android.content.Context
import android.graphics.Canvas
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.view.ReactViewGroup
import unnamed.PerformanceTrackerWriter

class PerformanceTrackerView(context: Context) : ReactViewGroup(context)
{
    var tagName: String = ""
    var eventTimeStamp: Double = 0.0
    /**
     * Starts true and is cleared on the first tracked draw, so only the first draw is logged
     * unless logAll is set.
     */
    var flag: Boolean = true

    var trackingEnabled: Boolean = true
    var logAll: Boolean = false
    var meta: ReadableMap? = null

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)
        if (trackingEnabled && (flag || logAll))
        {
            flag = false
            val reactContext = context as ReactContext
            val viewTag = id
            // Wall-clock milliseconds; eventTimeStamp must use the same clock for the duration to
            // make sense.
            val end = System.currentTimeMillis().toDouble()

            PerformanceTrackerStore.addEvent(tagName, end, meta)
            // For example, eventTimeStamp 1000 and end 1250 give 250; if eventTimeStamp is left at
            // 0.0, duration equals end.
            val duration = end - eventTimeStamp
            val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewTag)
            // If no dispatcher is found for this tag, the event is silently skipped.
            eventDispatcher?.dispatchEvent(DrawEndEvent(viewTag, tagName, end, duration))

            // The timestamp is truncated to whole milliseconds before being written as a string.
            PerformanceTrackerWriter.write(tagName, end.toLong().toString(), meta, context)
        }
    }
}
