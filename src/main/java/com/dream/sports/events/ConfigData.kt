/*
 * Gson model wrapping one optional EventDestination read from the "eventDestination" key.
 */
package com.dream.sports.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConfigData {

    @Expose
    @SerializedName("eventDestination")
    var eventDestination: EventDestination? = null
}
