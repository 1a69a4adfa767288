package com.ellenix

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Sent once a PerformanceTrackerView has drawn: its tag, the draw time and the time since the JS start mark.
 */
class DrawEndEvent(viewTag: Int, private val tagName: String, private val end: Double, private val duration: Double) :
    Event<DrawEndEvent>(-1, viewTag)
{
    override fun getEventName(): String = EVENT_NAME

    override fun getEventData(): WritableMap
    {
        val data = Arguments.createMap()
        data.putString("tagName", tagName)
        data.putDouble("end", end)
        data.putDouble("duration", duration)
        return data
    }

    companion object
    {
        const val EVENT_NAME = "topDrawEnd"
    }
}
