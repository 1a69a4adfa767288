/*
 * Starts VOD mid-roll ad breaks when playback reaches configured cue points given in seconds. The
 * manager registers as a player listener when it is built, fetches ads in startMidRollProcess, and
 * fetches again after each break ends. On every progress event it checks the playhead in
 * milliseconds against the next cue's 1.5-second window. Cues must be in ascending order, and each
 * cue fires at most once because the index only moves forward.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import android.util.Log
import com.alneren.video.base.VMAXVastTag
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.players.FCBaseExoPlayerView
import java.lang.ref.WeakReference

class VODMidRollAdInsertionManager(
    context: WeakReference<Context?>,
    val player: FCBaseExoPlayerView,
    private val cuePoints: List<Int>,
    private val vodMidRollMaxDuration: Int
) : BaseAdBreakManager(context, AdPosition.MIDROLL),IVideoEventListener {

    /**
     * Points to the first cue that has not fired and has not been skipped; it never decreases.
     */
    private var nextCuePointIndex = 0
    override val logsTag = "VODMidRollAdInsertionManager"
    /**
     * Kept so that onAdBreakEnd can fetch ads again for the same tags.
     */
    private var vastTagIds  : List<VMAXVastTag> = emptyList()

    init {
        player.addEventListener(this)
    }

    fun startMidRollProcess(tagIds : List<VMAXVastTag>) {
        vastTagIds = tagIds
        printLogs(Log.INFO, "startMidRollProcess VoD MIDROLL Ad Insertion Manager ${tagIds.size}")
        fetchAds(vastTagIds.map {it.vastTagId})
    }

    override fun clear() {
        super.clear()
        printLogs(Log.INFO, "clear ")
        // After this, progress events no longer reach onEvent.
        player.removeEventListener(this)
    }
    override fun onAdBreakEnd(source : String) {
        super.onAdBreakEnd(source)
        fetchAds(vastTagIds.map {it.vastTagId})
    }

    override fun onEvent(videoEvent: VideoEvent?) {
        if (nextCuePointIndex < cuePoints.size && videoEvent?.eventName == "progress") {
            if (videoEvent.properties.containsKey("playheadPosition")){
                // The playhead is expected as an Int in milliseconds; any other type throws here.
                val playheadPosition = videoEvent.properties["playheadPosition"] as Int
                // Cues whose 1.5 s window has already passed are skipped
                while (nextCuePointIndex < cuePoints.size && playheadPosition >= cuePoints[nextCuePointIndex] * 1000 + 1500) nextCuePointIndex++
                if (nextCuePointIndex >= cuePoints.size) return
                // For example, cue 30 gives the window [30000, 31500): playhead 30400 triggers a
                // break, while 31600 would already have been skipped by the loop above.
                val isCuePoint =
                    playheadPosition >= (cuePoints[nextCuePointIndex] * 1000) && playheadPosition < cuePoints[nextCuePointIndex]*1000+1500
                printLogs(Log.VERBOSE, "Progress $playheadPosition ${cuePoints[nextCuePointIndex]}" + "isCuePoint $isCuePoint")
                if (cuePoints.isNotEmpty() && nextCuePointIndex < cuePoints.size && isCuePoint) {
                    // The maximum duration is converted from seconds to milliseconds, so 60
                    // becomes 60000.
                    startPlayingAds(vodMidRollMaxDuration*1000)
                    // Advancing at once stops later progress events inside the same window from
                    // starting the break again.
                    nextCuePointIndex++
                }
            }
        }
    }
}
