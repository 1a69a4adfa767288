/*
 * Creates VideoEvent objects for playback, buffering, fullscreen and ad occurrences. Each event is
 * identified by a fixed name string, and its details are attached by chaining addProperty or
 * addProperties calls on the returned event. Most builders first send a short message through
 * logMessage to the logger taken from FCVideoPlayerManager; buildProgress, buildChangeDuration,
 * buildVideoInfoKnown, buildError, buildErrorFromProperties and buildMetadataLoaded log nothing.
 * Time values arrive as Long and are divided by 1000.0 before they are attached. The builders keep
 * no state between calls, so they can be called in any order.
 */
package com.alneren.video.events

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.logs.ILogger
import com.alneren.video.models.PlayerType
import com.alneren.video.models.VideoHostType

class VideoEventsBuilder {
    /**
     * Read once when the builder is constructed, so each builder keeps the logger the manager held
     * at that moment.
     */
    private val logger: ILogger = FCVideoPlayerManager.getInstance().logger

    // Construct logMessage for debugging
    private fun logMessage(level: Int, message: String, logs: String) {
        // The two parts are joined with one space, so an empty logs argument leaves a trailing
        // space, e.g. "ready ", and every entry uses the tag VideoEventsBuilder.
        val logMessage = "$message $logs"
        logger.log(level, "VideoEventsBuilder", logMessage)
    }

    fun buildPreRollLoadingEnd() : VideoEvent{
        logMessage(Log.VERBOSE,"PreRollLoadingEnd","")
        return VideoEvent("preroll_loading_end")
    }

    fun buildPreRollLoadingStart() : VideoEvent{
        logMessage(Log.VERBOSE,"PreRollLoadingStart","")
        return VideoEvent("preroll_loading_start")
    }

    fun buildProgress(
        currentPlaybackTime : Long?,
        duration : Long? ,
        liveEdge : Long,
        bufferedPosition : Long,
        isInLiveEdge : Boolean,
        playerType: PlayerType
    ) : VideoEvent {
        // Both currentPlaybackTime and duration must be non-null, because the !! operators throw
        // NullPointerException otherwise. Each time is divided by 1000.0, so 12500 becomes 12.5,
        // and the same playback time fills both playheadPosition and currentTime.
        return VideoEvent("progress")
            .addProperty("playheadPosition", currentPlaybackTime!! / 1000.0)
            .addProperty("currentTime",currentPlaybackTime / 1000.0)
            .addProperty("duration", duration!! / 1000.0)
            .addProperty("liveEdge", liveEdge / 1000.0)
            .addProperty("bufferedPosition", bufferedPosition / 1000.0)
            .addProperty("isInLiveEdge", isInLiveEdge)
    }

    fun buildReady() : VideoEvent {
        logMessage(Log.INFO, "ready", "")
        return VideoEvent("ready")
    }

    fun buildRewind() : VideoEvent {
        logMessage(Log.VERBOSE, "RewindEvent", "")
        return VideoEvent("event_rewind_button_clicked")
    }

    /**
     * The caller's map is passed to addProperties unchanged, so its keys become the event's
     * property names.
     */
    fun buildTrackSelected(properties : MutableMap<String,Any>) : VideoEvent {
        logMessage(Log.INFO, "buildTrackSelectedEvent", "")
        return VideoEvent("onTrackSelected")
            .addProperties(properties)
    }

    fun buildChangeDuration(currentPlaybackTime : Long?) : VideoEvent{
        val properties = HashMap<String,Any>().apply {
            put("duration",currentPlaybackTime!!/1000.0)
        }
        // The value attached under "duration" is the passed playback time divided by 1000.0, e.g.
        // 90000 gives 90.0; a null argument throws at the !!.
        return VideoEvent("change_duration")
            .addProperty("duration",currentPlaybackTime!! / 1000.0)
    }

    fun buildVideoInfoKnown(properties : MutableMap<String,Any>) : VideoEvent {
        return VideoEvent("videoInfoKnown")
            .addProperties(properties)
    }
    fun buildAdBreakEnd() : VideoEvent {
        logMessage(Log.VERBOSE, "ADBreakEnd", "")
        return VideoEvent("adBreakEnded")
    }
    fun buildAdBreakStart(properties : MutableMap<String,Any>) : VideoEvent  {
        // Every entry is appended as " key:value , ", so a map of {id=7} logs "ADBreakStart  id:7
        // , ", while an empty map logs only the prefix.
        var logs =  "ADBreakStart "
        for ((key, value) in properties) {
            logs += " $key:$value , "
        }
        logMessage(Log.VERBOSE, logs, "")
        return VideoEvent("adBreakStarted")
            .addProperties(properties)
    }
    fun buildAdEnd() : VideoEvent {
        logMessage(Log.VERBOSE, "ADEnd", "")
        return VideoEvent("adEnded")
    }
    fun buildAdStart(properties : MutableMap<String,Any>) : VideoEvent {
        var logs =  "ADStart "
        for ((key, value) in properties) {
            logs += " $key:$value , "
        }
        logMessage(Log.VERBOSE, logs, "")
        return VideoEvent("adStarted")
            .addProperties(properties)
    }
    fun buildAdSkipped() : VideoEvent {
        logMessage(Log.VERBOSE, "AdSkippedEvent", "")
        return VideoEvent("adSkipped")
    }
    fun buildAdTapped() : VideoEvent {
        logMessage(Log.VERBOSE,"AdTappedEvent","")
        return VideoEvent("adTapped")
    }
    fun buildAdTimerStart() : VideoEvent{
        logMessage(Log.VERBOSE,"AdTimerStart","")
        return VideoEvent("ad_timer_start")
    }
    fun buildAdTrackingEvent() : VideoEvent {
        logMessage(Log.VERBOSE, "AdTrackingEvent", "")
        return VideoEvent("adAnalyticsUpdate")
    }
    /**
     * Produces the same event name, adAnalyticsUpdate, as buildAdTrackingEvent; only the log
     * message differs.
     */
    fun buildAdAnalyticUpdate() : VideoEvent {
        logMessage(Log.VERBOSE,"ADAnalyticUpdate","")
        return VideoEvent("adAnalyticsUpdate")
    }

    fun buildBeforeEnterFullScreen() : VideoEvent{
        logMessage(Log.INFO, "BeforeEnterFullScreen", "")
        return VideoEvent("event_before_enter_fullscreen")
    }

    fun buildBufferCompleted() : VideoEvent {
        logMessage(Log.VERBOSE, "BufferCompleted", "")
        return VideoEvent("buffering_completed")
    }

    fun buildBufferStarted() : VideoEvent {
        logMessage(Log.VERBOSE, "BufferStarted", "")
        return VideoEvent("buffering_started")
    }

    /**
     * A progress of 45 is attached as 0.45. A null progress is attached as the Int 0 rather than a
     * Double, because the elvis fallback is an integer literal.
     */
    fun buildBufferUpdate(bufferProgress: Int?) : VideoEvent {
        logMessage(Log.VERBOSE, "sendBufferUpdate ", "$bufferProgress")
        return VideoEvent("update_buffer_progress")
            .addProperty("bufferProgress", bufferProgress?.div(100.0) ?: 0)
    }

    /**
     * The host type is attached as its toString() text, not as the enum object.
     */
    fun buildEnd(playerType : VideoHostType) : VideoEvent {
        logMessage(Log.INFO, "completed", "")
        return VideoEvent("end")
            .addProperty("playerType", playerType.toString())
    }

    fun buildCuePointsChanged(properties : MutableMap<String,Any>) : VideoEvent {
        logMessage(Log.VERBOSE,"buildCuePointsEvent","")
        return VideoEvent("onCuePointsChanged")
            .addProperties(properties)
    }

    /**
     * The volume is widened from Float to Double before it is attached, alongside the DVR and live
     * flags and the host type as text.
     */
    fun buildPlay(
        playerType: VideoHostType,
        isDvr: Boolean,
        isLive: Boolean,
        volume: Float
    ) : VideoEvent {
        logMessage(Log.INFO, "didPlay", "")
        return VideoEvent("play")
            .addProperty("isDvr",isDvr)
            .addProperty("isLive",isLive)
            .addProperty("playerType", playerType.toString())
            .addProperty("volume", volume.toDouble())
    }

    fun buildEnterFullScreen() : VideoEvent {
        logMessage(Log.INFO, "EnterFullScreen", "")
        return VideoEvent("event_enter_fullscreen")
    }

    /**
     * The retryTypes argument is stored under the singular key retryType, and the failedUrls map
     * is attached whole as one nested property.
     */
    fun buildError(errorCode : String, errorMessage : String,retryTypes : String,failedUrls : Map<String,Any?>) : VideoEvent {
        return  VideoEvent("onError")
            .addProperty("retryType", retryTypes)
            .addProperty("errorCode",errorCode)
            .addProperty("errorMessage",errorMessage)
            .addProperty("failedUrls",failedUrls)
    }

    fun buildErrorFromProperties(properties : MutableMap<String,Any>) : VideoEvent {
        return VideoEvent("onError")
            .addProperties(properties)
    }

    fun buildExitFullScreen() : VideoEvent {
        logMessage(Log.INFO, "ExitFullScreen", "")
        return VideoEvent("event_exit_fullscreen")
    }

    fun buildFirstFrameRendered() : VideoEvent {
        logMessage(Log.VERBOSE, "onFirstFrameRendered", "")
        return VideoEvent("onFirstFrameRendered")
    }

    /**
     * If metadata has no "name" entry, the lookup yields null and toString() turns it into the
     * text "null" for the title. The full map is also attached as mediainfo.
     */
    fun buildMetadataLoaded(metadata : Map<String,Any?>) : VideoEvent{
        return VideoEvent("metadata_loaded")
            .addProperty("title", metadata["name"].toString())
            .addProperty("mediainfo", metadata)
    }

    fun buildPlayerAttached() : VideoEvent  {
        logMessage(Log.VERBOSE, "PlayerAttached", "")
        return VideoEvent("playerAttached")
    }

    fun buildPlayerDetached() : VideoEvent {
        logMessage(Log.INFO, "PlayerDetached", "")
        return VideoEvent("playerDetached")
    }

    fun buildSeekCompleted() : VideoEvent {
        logMessage(Log.VERBOSE, "SeekCompleted", "")
        return VideoEvent("seek_completed")
    }

    fun buildPause(playerType : VideoHostType) : VideoEvent {
        logMessage(Log.INFO, "pause", "$playerType")
        return VideoEvent("pause")
            .addProperty("playerType", playerType.toString())
    }

    companion object
}
