/*
 * Runs recurring mid-roll ad breaks from a fixed timer rather than from stream cues.
 * startMidRollProcess stores the tags, prefetches their ads and starts a pausable timer. When the
 * timer fires after initialDelaySeconds, it posts scheduleAdBreak to the main thread with the
 * break length in milliseconds. Starting a break resets the timer, and ending one refetches the
 * same tags and schedules it again, so each break follows the previous one's end by the initial
 * delay. Player play and pause events resume or pause the countdown only while no break is
 * running.
 */
package com.alneren.video.ads.vmax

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
    context: WeakReference<Context>,
    private val player: FCBaseExoPlayerView,
    private val initialDelaySeconds: Int,
    private val breakDurationSeconds: Int
) : BaseAdBreakManager(context, AdPosition.MIDROLL), IVideoEventListener {

    private val contextRef: WeakReference<Context> = context
    override fun getContext(): WeakReference<Context> = contextRef
    override fun getTriggerType(): String { return "TIMER_BASED" }
    override fun getLogTag(): String { return "TimerBasedMidRollAdInsertionManager" }

    /**
     * Empty until startMidRollProcess; endAdBreak refetches from this list.
     */
    private var tagIds: List<VMAXVastTag> = emptyList()
    /**
     * Bound to the main looper, so posted break scheduling runs on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * First fires after the initial delay, e.g. 60 s gives 60000 ms. That product is a Long, while
     * the break duration product below is an Int and overflows for durations above 2147483 s.
     */
    private var breakTimer = PausableTimer(
        initialDelaySeconds * 1000L,
        object : TimerTask() {
            override fun run() {
                // The timer fires on a background thread; schedule the break on the main thread
                mainHandler.post {
                    scheduleAdBreak(breakDurationSeconds * 1000)
                }
            }
        })

    init {
        // The player delivers play and pause events from construction on; clear removes this
        // listener.
        player.addEventListener(this)
    }

    override fun endAdBreak(adBreakId: String?) {
        super.endAdBreak(adBreakId)
        val ids = tagIds.map { it.vastTagId }
        fetchAds(ids)
        // The reset comes before schedule, so the next countdown starts again from the full
        // initial delay.
        breakTimer.reset()
        player.sendEvent("ad_timer_start", HashMap())
        breakTimer.schedule()
    }

    override fun startAdBreak() {
        super.startAdBreak()
        // Resetting here stops the countdown from firing again while a break plays.
        breakTimer.reset()
    }

    override fun pause() {
        super.pause()
        breakTimer.pause()
    }

    override fun resume() {
        super.resume()
        breakTimer.resume()
    }

    fun startMidRollProcess(tagIds: List<VMAXVastTag>){
        this.tagIds = tagIds
        printLogs(Log.INFO, "startMidRollProcess Live MIDROLL Timer Based Ad Insertion Manager " + tagIds.size)
        val ids = tagIds.map { it.vastTagId }
        fetchAds(ids)
        player.sendEvent("ad_timer_start", HashMap())
        breakTimer.schedule()
    }

    /**
     * Play and pause during a break are ignored. Null events and other event names fall through
     * the when without effect.
     */
    override fun onEvent(event: VideoEvent?) {
        when (event?.eventName) {
            "play" -> {
                if (!isAdBreakRunning()) {
                    breakTimer.resume()
                }
            }
            "pause" -> {
                if (!isAdBreakRunning()) {
                    breakTimer.pause()
                }
            }
        }
    }

    override fun clear() {
        super.clear()
        printLogs(Log.INFO, "clear ")
        breakTimer.reset()
        // Unregistering stops the player from calling back into a cleared manager.
        player.removeEventListener(this)
    }

}
