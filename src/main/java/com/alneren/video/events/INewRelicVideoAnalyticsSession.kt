package com.alneren.video.events

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.PlayerView
import com.newrelic.agent.android.NewRelic

/**
 * Video tracking for the New Relic agent: records the tracked player's session start, stop and
 * errors with its attributes and playback position while tracking is on
 * (FCVideoPlayerManager.setNewRelicTrackerEnabled).
 */
class INewRelicVideoAnalyticsSession {
    var enabled: Boolean = false
    private var player: PlayerView? = null
    private var attributes: Map<String, Any?> = emptyMap()

    /**
     * Position of the tracked player in ms, null while none is tracked.
     */
    val playbackPosition: Long?
        get() = player?.position

    fun startTracking(player: PlayerView, attributes: Map<String, Any?>) {
        if (!enabled) return
        this.player = player
        this.attributes = attributes
        record("VideoSessionStart", emptyMap())
    }

    fun onSessionStart() {
        log("onSessionStart", playbackPosition)
    }

    fun onSessionStop() {
        record("VideoSessionStop", emptyMap())
        player = null
    }

    fun reportError(error: Map<String, Any?>) {
        record("VideoError", error)
    }

    private fun record(name: String, values: Map<String, Any?>) {
        val position = playbackPosition ?: return
        log(name, position)
        NewRelic.recordCustomEvent("AlneRenVideoEvents", name, attributes + values + ("playbackPosition" to position))
    }

    private fun log(method: String, value: Any?) {
        FCVideoPlayerManager.getInstance().logger.log(Log.INFO, "NewRelicVideoTracker", "$method $value")
    }
}
