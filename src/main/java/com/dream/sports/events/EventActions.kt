package com.dream.sports.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model listing an event's "reversedAction" strings, which are null when the key is absent.
 */
data class EventActions(
    @Expose
    @SerializedName("reversedAction")
    val reversedAction: List<String>? = null
)
