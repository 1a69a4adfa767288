/*
 * Builds the React Native event sent when a player profile is tapped. It carries the player id as
 * an integer under the playerId key, and its event name comes from the companion constant.
 */
package com.dalvatec.feature.playerstats.ui

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class OnPlayerProfileTapEvent(surfaceId: Int, viewId: Int,private val playerId :String) : Event<OnPlayerProfileTapEvent>(surfaceId, viewId) {
    override fun getEventData(): WritableMap {
        val eventData: WritableMap = Arguments.createMap()
        // The id arrives as a String but is sent as an Int, so it must hold a decimal integer;
        // toInt throws NumberFormatException otherwise.
        eventData.putInt("playerId", playerId.toInt())
        return eventData
    }

    override fun getEventName(): String {
        return ON_PLAYER_PROFILE_TAP_EVENT_NAME
    }

    override fun getCoalescingKey(): Short = 0

    companion object {
        private const val ON_PLAYER_PROFILE_TAP_EVENT_NAME = "topOnPlayerTap"
    }
}
