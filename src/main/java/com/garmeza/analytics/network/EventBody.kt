/*
 * One event, with its name under "eventName" and a props map whose values may be null.
 */
package com.garmeza.analytics.network

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EventBody(@SerializedName("eventName") private val eventName: String,
                     @SerializedName("props") private var params: Map<String, Any?>): Serializable
