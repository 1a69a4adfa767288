/*
 * Wraps an array of event bodies serialized under "batch". Equality and hashing are overridden
 * because arrays otherwise compare by reference.
 */
package com.dream.sports.events

import com.google.gson.annotations.SerializedName

data class EventBatch(
    @SerializedName("batch")
    val events: Array<EventBody> = emptyArray()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EventBatch
        // Element comparison uses EventBody.equals, so it matches on id and name only.
        if (!events.contentEquals(other.events)) return false
        return true
    }
    override fun hashCode(): Int {
        return events.contentHashCode()
    }


}
