package com.dream.sports.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.HashMap

/**
 * Gson model of destination rules: "defaultAction" maps string keys to integers, and "event" maps
 * string keys to their EventActions.
 */
class EventDestination {
    @Expose
    @SerializedName("defaultAction")
    var defaultAction: HashMap<String,Int>? =null


    @Expose
    @SerializedName("event")
    var eventList: HashMap<String,EventActions>? = null
}
