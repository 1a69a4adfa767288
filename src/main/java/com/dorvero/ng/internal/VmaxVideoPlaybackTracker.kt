package com.dorvero.ng.internal

import android.os.Handler
import android.os.Looper
import com.dorvero.ng.interfaces.VmaxMediaPlaybackListener
import com.dorvero.ng.interfaces.VmaxVastAdEventInterface

/**
 * Polls the ad player's position on the main looper while tracking is on: each poll updates the
 * player's progress and sends the VAST progress events once each, in order (start, first quartile,
 * midpoint, third quartile). Completion is the player's own event.
 */
class VmaxVideoPlaybackTracker(private val playbackListener: VmaxMediaPlaybackListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var vastAdEventInterface: VmaxVastAdEventInterface? = null
    private var reached = 0 // 0 none, 1 start, 2 first quartile, 3 midpoint, 4 third quartile
    private val poll = object : Runnable {
        override fun run() {
            track()
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    fun setVastAdEventInterface(vastAdEventInterface: VmaxVastAdEventInterface?) {
        this.vastAdEventInterface = vastAdEventInterface
    }

    fun startPlaybackTracking() {
        handler.removeCallbacks(poll)
        handler.post(poll)
    }

    fun stopPlaybackTracking() {
        handler.removeCallbacks(poll)
    }

    private fun track() {
        val position = playbackListener.getCurrentPosition()
        val duration = playbackListener.getDuration()
        // A negative position means the player is not playing (paused or not yet started)
        if (position < 0 || duration <= 0) return
        playbackListener.onProgressUpdate(position, duration)
        val events = vastAdEventInterface ?: return
        val step = if (position >= duration * 3 / 4) 4 else if (position >= duration / 2) 3 else if (position >= duration / 4) 2 else 1
        while (reached < step) {
            reached++
            when (reached) {
                1 -> events.onStart()
                2 -> events.onFirstQuartile()
                3 -> events.onMidPoint()
                4 -> events.onThirdQuartile()
            }
        }
    }

    companion object {
        private const val POLL_INTERVAL_MS = 250L
    }
}
