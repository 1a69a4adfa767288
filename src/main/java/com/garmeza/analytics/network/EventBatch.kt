/*
 * Holds the events sent in one request, which Gson writes under the "batch" key, and compares and
 * hashes them by the array's elements.
 */
package com.garmeza.analytics.network

import com.google.gson.annotations.SerializedName

data class EventBatch(@SerializedName("batch") private val events: Array<EventBody>) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventBatch

        if (!events.contentEquals(other.events)) return false

        return true
    }

    override fun hashCode(): Int {
        return events.contentHashCode()
    }
}
