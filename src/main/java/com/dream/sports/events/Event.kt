/*
 * Describes one event with a name, mutable props, an optional destination list and a priority
 * flag, each mapped to a JSON key. Identity rests on eventId plus name rather than on the
 * data-class fields, so two events with different props still compare equal.
 */
package com.dream.sports.events

import com.dream.sports.events.filters.EventDestinations
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Event(
    @Expose
    @SerializedName("name")
    var name: String,
    @Expose
    @SerializedName("props")
    var props: HashMap<String, Any>,
    @Expose
    @SerializedName("destinationArray")
    val destinations : List<EventDestinations>? = emptyList(),
    @Expose
    @SerializedName("isPriority")
    val isPriority: Boolean
    ) {
    /**
     * This is not a constructor parameter, so copy() resets it to the default and toString omits
     * it. Events left at the default id are equal whenever their names match.
     */
    internal var eventId: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) {
            return false
        }

        return try {
            val event: Event =other as Event
            eventId == event.eventId && name == event.name
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Hashes eventId only, which stays consistent with equals because equal events always share an
     * id.
     */
    override fun hashCode(): Int {
        return eventId.hashCode()
    }


}
