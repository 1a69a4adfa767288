package com.alneren.video.events

import com.alneren.core.analytics.EventDetails
import com.alneren.core.analytics.FCEventManager
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.session.VideoSession
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import java.util.UUID

class FCExoAnalyticsSession(private var player: ExoPlayer?, private var videoSession: VideoSession?) {

    /** Session ID where Format => Viewer Id(time in ms)(UUID) */
    val sessionID = "${FCVideoPlayerManager.getInstance().viewerId}${System.currentTimeMillis()}${UUID.randomUUID()}"

    /** Last analytics map passed to the session */
    private var lastUpdatedMap: Map<String,Any>? = null

    /** Playback stats listener attached to the player */
    private var playbackStateListener: PlaybackStatsListener? = null

    /** Flag to send start event */
    private var shouldSendStartEvent = true

    /** Flag to send end event */
    private var shouldSendEndEvent = true

    /** Paused state */
    private var paused = false


    /** Attach the playback stats listener and send the start event when all analytics are available */
    fun startAnalyticsSession(
        allAnalyticsAvailable: Boolean,
        fcMap: Map<String,Any>
    ) {
        lastUpdatedMap = fcMap
        // Re-arms the end event so a restarted session can report its end again.
        shouldSendEndEvent = true

        player?.let { exoplayer ->
            playbackStateListener = createPlaybackStatsListener()
            exoplayer.addAnalyticsListener(playbackStateListener!!)
        }
        if(allAnalyticsAvailable)
            sendStartEvent(fcMap)
    }

    /** Send the start event if still pending, otherwise an update event, when all analytics are available */
    fun updateAnalyticsSession(
        allAnalyticsAvailable: Boolean,
        fcMap: Map<String,Any>
    ) {
        lastUpdatedMap = fcMap
        // At most one start event per instance. Once it is sent, every later update with all
        // analytics available sends an update event instead.
        if(allAnalyticsAvailable && shouldSendStartEvent){
            sendStartEvent(fcMap)
        }else if(allAnalyticsAvailable){
            sendUpdateEvent(fcMap)
        }

    }

    /** Dispatch video session unmonitored analytics event */
    fun unmonitoredAnalyticsSession(fcMap: Map<String,Any>) {
        lastUpdatedMap = fcMap
        paused = true
        videoSession?.also { session -> FCEventManager.getInstance().fireAnalytics(EventDetails("videoSessionUnmonitored", fcMap)) }
    }

    /** Dispatch video session monitored analytics event */
    fun monitorAnalyticsSession(fcMap: Map<String,Any>) {
        lastUpdatedMap = fcMap
        videoSession?.also { session ->
            if (paused) {
                paused = false
                FCEventManager.getInstance().fireAnalytics(EventDetails("videoSessionMonitored", fcMap))
            }
        }
    }

    /** Dispatch video session started analytics event */
    private fun sendStartEvent(fcMap: Map<String,Any>){
        lastUpdatedMap = fcMap
        videoSession?.apply {
            // The start flag clears only when a video session exists, so with no session a later
            // update still tries to send the start event.
            shouldSendStartEvent = false
            FCEventManager.getInstance().fireAnalytics(EventDetails("videoSessionStarted", fcMap))
        }
    }

    /** Dispatch video session updated analytics event */
    private fun sendUpdateEvent(fcMap: Map<String,Any>){
        lastUpdatedMap = fcMap
        videoSession?.also { session ->
            FCEventManager.getInstance().fireAnalytics(EventDetails("videoSessionUpdated", fcMap))
        }
    }

    /** Dispatch video session error analytics event */
    fun reportVideoSessionError(errorMap: MutableMap<String,Any>) {
        // Keys from the last recorded map overwrite same-named keys in errorMap, which is changed
        // in place. Nothing is merged if no map has been recorded yet.
        lastUpdatedMap?.let {  errorMap.putAll(it) }
        videoSession?.also { session ->
            FCEventManager.getInstance().fireAnalytics(EventDetails("videoSessionError", errorMap))
        }
    }

    /** Dispatch http load error analytics event */
    fun reportHttpLoadError(errorMap: MutableMap<String,Any>) {
        lastUpdatedMap?.let {  errorMap.putAll(it) }
        videoSession?.also { session ->
            FCEventManager.getInstance().fireAnalytics(EventDetails("httpLoadError", errorMap))
        }
    }

    /** Fire video session end analytics event */
    private fun sendVideoSessionEnd(fcMap: Map<String,Any>) {
        lastUpdatedMap = fcMap
        videoSession?.also { session ->
            if (shouldSendEndEvent) {
                shouldSendEndEvent = false
                FCEventManager.getInstance().fireAnalytics(EventDetails("videoSessionEnd", fcMap))

            }
        }
    }

    /** Clear listener, firing end event and nulling player */
    fun clearAnalyticsSession(fcMap: Map<String,Any>){
        lastUpdatedMap = fcMap
        // The end event must be sent before videoSession is nulled, because it is skipped when
        // there is no session.
        sendVideoSessionEnd(fcMap)
        player?.also { player ->
            playbackStateListener?.also { analyticsListener ->
                player.removeAnalyticsListener(analyticsListener)
                playbackStateListener = null
            }
        }
        // Once cleared, every event method does nothing.
        videoSession = null
        player = null
    }

    /** Create playback state listener for on playback end */
    private fun createPlaybackStatsListener(): PlaybackStatsListener {
        // false means the listener keeps no per-event history.
        return PlaybackStatsListener(false) { eventTime, playbackStats -> }
    }

}
