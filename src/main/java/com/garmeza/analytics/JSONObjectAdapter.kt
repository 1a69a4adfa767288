/*
 * Lets Gson read and write org.json JSONObject values: reading re-parses the Gson element's text,
 * writing copies each key with its value serialized through the context; instance is a shared
 * adapter.
 */
package com.garmeza.analytics

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import org.json.JSONException
import org.json.JSONObject

class JSONObjectAdapter : JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): JSONObject? {
        return try {
            // A null element yields null; a JSONException becomes a JsonParseException after its
            // stack trace is printed.
            json?.let { JSONObject(it.toString()) }
        } catch (e: JSONException) {
            e.printStackTrace()
            throw JsonParseException(e)
        }
    }

    override fun serialize(
        src: JSONObject?,
        typeOfSrc: Type?,
        context: JsonSerializationContext
    ): JsonElement? {
        if (src == null) return null
        val jObject = JsonObject()
        val keys: Iterator<String> = src.keys()
        while (keys.hasNext()) {
            val key: String = keys.next()
            val value = src.opt(key)
            // Keys are copied in the order keys() yields them, and each value is serialized by its
            // runtime class, so nested org.json values use the context's adapters.
            jObject.add(key, context.serialize(value, value::class.java))
        }

        return jObject
    }

    companion object {
        var instance = JSONObjectAdapter()
            private set
    }
}
