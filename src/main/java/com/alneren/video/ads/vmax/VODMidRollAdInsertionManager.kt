/*
 * Schedules mid-roll ad breaks during on-demand playback by listening to the player's progress
 * events and comparing the playhead with cue points. startMidRoll stores the tags and fetches ads.
 * Each endAdBreak fetches again from the same tags, so ads are ready for the next cue. onEvent
 * moves cueIndex past cues whose window has passed and schedules a break when the playhead falls
 * inside the current cue's window. clear removes the listener that init registered.
 */
package com.alneren.video.ads.vmax

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.alneren.video.base.VMAXVastTag
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.players.FCBaseExoPlayerView
import java.lang.ref.WeakReference

@SuppressLint("LogNotTimber")
internal class VODMidRollAdInsertionManager(
    context: WeakReference<Context>,
    private val player: FCBaseExoPlayerView,
    private val cuePoints: List<Number>,
    private val adDuration: Int,
) : BaseAdBreakManager(context, AdPosition.MIDROLL), IVideoEventListener {
    override fun getLogTag(): String = "VODMidRollAdInsertionManager"
    /**
     * Index of the next cue to fire; it only ever increases, so each cue fires at most once and
     * seeking backwards never fires it again.
     */
    private var cueIndex = 0
    private var tagIds = listOf<VMAXVastTag>()

    init {
        player.addEventListener(this)
    }

    override fun endAdBreak(adSpotId: String?) {
        super.endAdBreak(adSpotId)
        // Uses the tags stored by startMidRoll; before that call the list is empty.
        fetchAds(tagIds.map { it.vastTagId })
    }

    fun startMidRoll(tagIds: List<VMAXVastTag>) {
        this.tagIds = tagIds
        printLogs(Log.INFO, "startMidRollProcess VoD MIDROLL Ad Insertion Manager ${tagIds.size}")
        fetchAds(tagIds.map { it.vastTagId })
    }

    override fun onEvent(event: VideoEvent?) {
        if (cueIndex < cuePoints.size) {
            if (event?.eventName == "progress") {
                if (event.properties.containsKey("playheadPosition")) {
                    // The value is compared with cue seconds times 1000, so it is treated as
                    // milliseconds.
                    val progress =
                        event.properties["playheadPosition"] as Int
                    // Cues whose 1.5 s window has already passed are skipped
                    while (cueIndex < cuePoints.size && progress >= (cuePoints[cueIndex].toInt() * 1000) + 1500) {
                        cueIndex++
                    }
                    // Every cue has passed, so nothing more can fire.
                    if (cueIndex >= cuePoints.size) return
                    // Cue points are in seconds; a cue matches within 1.5 s after it is reached
                    val isCuePoint =
                        progress >= (cuePoints[cueIndex].toInt() * 1000) && progress < ((cuePoints[cueIndex].toInt() * 1000) + 1500)
                    printLogs(Log.VERBOSE,"Progress $progress ${cuePoints[cueIndex]}"+"isCuePoint $isCuePoint")
                    if (cuePoints.isNotEmpty() && cueIndex < cuePoints.size && isCuePoint) {
                        // For example, with a cue at 30 and the playhead at 30800, the value is
                        // below 31500 and not skipped, and at least 30000, so a break of
                        // adDuration seconds is scheduled in milliseconds.
                        scheduleAdBreak(adDuration * 1000)
                        // Advancing here stops a later progress event inside the same 1.5 s window
                        // from scheduling a second break.
                        cueIndex++
                    }
                }
            }
        }
    }

    override fun clear() {
        super.clear()
        printLogs(Log.INFO, "clear ")
        player.removeEventListener(this)
    }
}
