/*
 * Runs mid-roll ad breaks on a repeating timer. startMidRollProcess fetches ads for the given tags
 * and starts a countdown. When the countdown fires, ads play on the main thread, limited to the
 * configured maximum duration. A break start resets the countdown, and a break end fetches ads
 * again and restarts it, so breaks recur at each interval. Outside a break, play and pause events
 * from the player resume and pause the countdown.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alneren.video.base.VMAXVastTag
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.utils.PausableTimer
import java.lang.ref.WeakReference
import java.util.TimerTask

class TimerBasedMidRollAdInsertionManager(
    context: WeakReference<Context?>,
    val player: FCBaseExoPlayerView,
    private val adBreakInterval: Int,
    private val midRollMaxDuration: Int,
) : BaseAdBreakManager(context, AdPosition.MIDROLL), IVideoEventListener {

    /**
     * The interval is given in seconds, so 300 becomes 300000 ms. The task uses mainHandler only
     * when it fires, by which time construction has initialised it.
     */
    private var adTimer = PausableTimer(
        adBreakInterval * 1000L, object : TimerTask() {
            override fun run() {
                // midRollMaxDuration is scaled by 1000; for example, 60 becomes 60000.
                mainHandler.post { startPlayingAds(midRollMaxDuration * 1000) }

            }
        })
    private var vastTagIds = emptyList<VMAXVastTag>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Registering here lets onEvent receive play and pause; clear removes the registration.
        player.addEventListener(this)
    }

    fun startMidRollProcess(tagIds: List<VMAXVastTag>) {
        this.vastTagIds = tagIds
        printLogs(Log.INFO, "startMidRollProcess Live MIDROLL Timer Based Ad Insertion Manager ${tagIds.size}")
        fetchAds(vastTagIds.map { it.vastTagId })
        player.broadcastEvent("ad_timer_start", HashMap())
        adTimer.start()
    }

    override fun clear() {
        super.clear()
        printLogs(Log.INFO, "clear ")
        adTimer.reset()
        player.removeEventListener(this)
    }

    override fun onResume() {
        super.onResume()
        adTimer.resume()
    }

    override fun onPause() {
        super.onPause()
        adTimer.pause()
    }

    override fun onAdBreakStart() {
        super.onAdBreakStart()
        // Resetting stops the countdown while ads play.
        adTimer.reset()
    }

    override fun onAdBreakEnd(source: String) {
        super.onAdBreakEnd(source)
        // Ads for the same tags are fetched again before the timer restarts for the next break.
        fetchAds(vastTagIds.map { it.vastTagId })
        adTimer.reset()
        player.broadcastEvent("ad_timer_start", HashMap())
        adTimer.start()
    }

    override val logsTag: String
        get() = "TimerBasedMidRollAdInsertionManager"

    override fun onEvent(videoEvent: VideoEvent?) {
        if (videoEvent?.eventName == "play") {
            // The timer stays reset during a break, so player events must not resume it then.
            if (!adBreakRunning) adTimer.resume()
        } else if (videoEvent?.eventName == "pause") {
            if (!adBreakRunning) adTimer.pause()
        }
    }

    override fun getAdBreakTriggerType(): String {
        return "TIMER_BASED"
    }
}
