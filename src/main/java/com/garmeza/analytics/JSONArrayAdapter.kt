/*
 * Lets Gson read and write org.json JSONArray values: reading re-parses the element's text,
 * writing converts element by element; instance is a shared adapter.
 */
package com.garmeza.analytics

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONException

class JSONArrayAdapter : JsonSerializer<JSONArray>, JsonDeserializer<JSONArray> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): JSONArray? {
        // Null input gives null; malformed text is rethrown as JsonParseException.
        return try {
            json?.let { JSONArray(it.toString()) }
        } catch (e: JSONException) {
            e.printStackTrace()
            throw JsonParseException(e)
        }
    }

    override fun serialize(
        src: JSONArray?,
        typeOfSrc: Type?,
        context: JsonSerializationContext
    ): JsonElement? {
        if (src == null) return null
        val jsonArray = JsonArray()
        for (i in 0 until src.length()) {
            // Each element is serialized with its runtime class, so nested values use whatever
            // adapter the context has for that class.
            src.opt(i).let { jsonArray.add(context.serialize(it, it::class.java)) }
        }
        return jsonArray
    }

    companion object {
        val instance = JSONArrayAdapter()
    }
}
