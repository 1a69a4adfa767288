/*
 * Turns a JSONObject into a HashMap by serializing it to a string and reading it back with Gson,
 * and exposes a constructor reference to EventsPlugin.
 */
package com.evnora

import com.dream.sports.events.EventsPlugin
import com.google.gson.Gson
import org.json.JSONObject

class EventsRNPlugin {
    companion object {
        val plugin = ::EventsPlugin

        fun parseJsonToMap(gson: Gson, jsonObject: JSONObject): HashMap<String, Any?> {
            val jsonString = jsonObject.toString()
            val map = gson.fromJson(jsonString, HashMap::class.java) as HashMap<String, Any?>
            return map
        }
    }
}
