package com.alneren.video.events

import android.content.Context
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.session.VideoSessionEntry

/**
 * Creates the analytics session of a playback and attaches it to its session entry.
 */
class VideoAnalyticsManager(private val context: Context, private val loggingEnabled: Boolean) {
    private var currentEntry: VideoSessionEntry? = null

    /**
     * Reports the entry's changed context (e.g. new context params).
     */
    fun updateEntry(entry: VideoSessionEntry) {
        entry.analyticsSession?.updateContentInfo(entry.videoSource)
    }

    /**
     * The host went to the background: the current playback waits for the user.
     */
    fun pauseTracking() {
        currentEntry?.let { it.analyticsSession?.onUserWaitStarted(it.videoSource) }
    }

    fun resumeTracking() {
        currentEntry?.let { it.analyticsSession?.onUserWaitEnded(it.videoSource) }
    }

    /**
     * An entry that already has a session keeps it (a resumed playback); otherwise one is created
     * for the entry's source and player view.
     */
    fun startOrResumeSession(entry: VideoSessionEntry) {
        currentEntry = entry
        val playerView = entry.playerView ?: return
        if (entry.analyticsSession == null) {
            entry.analyticsSession = createSession(entry.videoSource, playerView)
        }
    }

    internal fun createSession(videoSource: VideoSource, playerView: PlayerView): VideoAnalyticsSession =
        VideoAnalyticsSession(context.applicationContext, videoSource, playerView)
}
