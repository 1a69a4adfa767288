/*
 * Serializable payload for one event, holding a name and props under JSON keys, a transient
 * timestamp and an id. Equality checks eventId and eventName, while hashing uses eventId alone, so
 * equal bodies always hash alike.
 */
package com.dream.sports.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EventBody(
    @Expose
    @SerializedName("eventName")
    val eventName: String = "",
    @Expose
    @SerializedName("props")
    var params: Map<String, Any> = hashMapOf(),
    @Transient val timeStampToAdd: Long = 0,
    val eventId :String
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) {
            return false
        }

       return try {
            val eventBody: EventBody =other as EventBody
            eventId == eventBody.eventId && eventName == eventBody.eventName
        } catch (e: Exception) {
            false
        }

    }

    override fun hashCode(): Int {
        return eventId.hashCode()
    }
}
