/*
 * Keeps an in-memory, process-wide list of tracked events, each a map with a tag name, a timestamp
 * and an optional meta entry. Events accumulate until clear is called.
 */
package com.ellenix

import com.facebook.react.bridge.ReadableMap

object PerformanceTrackerStore
{
    private val events = arrayListOf<Map<String, Any?>>()

    // Meta is left out of the string, and a missing key prints as "null".
    private fun formatEvent(event: Map<String, Any?>): String
    {
        return "{ tagName: ${event["tagName"]}, timestamp: ${event["timestamp"]} }"
    }

    fun addEvent(tagName: String, timestamp: Double, meta: ReadableMap?)
    {
        val event = mutableMapOf<String, Any?>(
            "tagName" to tagName,
            "timestamp" to timestamp,
        )

        if (meta != null)
        {
            // The "meta" key is present only when meta is non-null.
            event["meta"] = meta
        }

        events.add(event)
    }

    fun clear()
    {
        events.clear()
    }

    fun getEvents(): List<Map<String, Any?>>
    {
        // Returns a new list, so later adds or clears do not change it, though the event maps
        // themselves are shared.
        return events.toList()
    }

    override fun toString(): String
    {
        // For example, one event gives "[ { tagName: a, timestamp: 5.0 } ]", and an empty store
        // gives "[  ]".
        return events.joinToString(", ", prefix = "[ ", postfix = " ]") { formatEvent(it) }
    }
}
