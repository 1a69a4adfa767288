package com.alneren.video.events

import android.util.Log
import androidx.media3.common.Player
import com.alneren.video.FCVideoPlayerManager

/**
 * Video tracking for the New Relic agent: records the playback position and the errors of the
 * tracked player while tracking is on (FCVideoPlayerManager.setNewRelicTrackerEnabled).
 */
class INewRelicVideoAnalyticsSession {
    var enabled: Boolean = false
    private var player: Player? = null
    private var attributes: Map<String, Any?> = emptyMap()

    /**
     * Position of the tracked player in ms, null while none is tracked.
     */
    val playbackPosition: Long?
        get() = player?.currentPosition

    fun startTracking(player: Any, attributes: Map<String, Any?>) {
        if (!enabled || player !is Player) return
        this.player = player
        this.attributes = attributes
        log("startTracking", attributes["contentId"])
    }

    fun onSessionStart() {
        log("onSessionStart", playbackPosition)
    }

    fun onSessionStop() {
        log("onSessionStop", playbackPosition)
        player = null
    }

    fun reportError(error: Map<String, Any?>) {
        if (player == null) return
        log("reportError", error["errorCode"])
    }

    private fun log(method: String, value: Any?) {
        FCVideoPlayerManager.getInstance().logger.log(Log.INFO, "NewRelicVideoTracker", "$method $value")
    }
}
