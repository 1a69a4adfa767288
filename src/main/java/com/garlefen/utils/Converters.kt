/*
 * Converts values from the React Native bridge. A string map becomes a WritableMap with the same
 * keys and values. A JS array of button maps becomes a list of PIPActionButton objects in array
 * order.
 */
package com.garlefen.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.garlefen.pip.PIPActionButton

object Converters {
    fun toWritableMap(data: HashMap<String, String>): WritableMap {
        val map = Arguments.createMap()
        data.forEach { (key, value) -> map.putString(key, value) }
        return map
    }

    /** Each JS button is a map with the PIPActionButton field names as keys. */
    fun toPipActionButtons(buttons: ReadableArray): ArrayList<PIPActionButton> {
        val list = arrayListOf<PIPActionButton>()
        for (i in 0 until buttons.size()) {
            val button = buttons.getMap(i)
            // A missing string field becomes an empty string, but requestCode has no default, so
            // each button map must carry it.
            list.add(
                PIPActionButton(
                    button.getInt("requestCode"),
                    button.getString("requestType") ?: "",
                    button.getString("actionTitle") ?: "",
                    button.getString("actionIcon") ?: ""
                )
            )
        }
        return list
    }
}
