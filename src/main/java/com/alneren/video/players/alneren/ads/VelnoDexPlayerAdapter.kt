/*
 * Translates ExoPlayer callbacks into VelnoDex playback reports: play/pause, buffering, end and
 * seek changes become PlayerEvent calls on the registered PlaybackEventHandler, and ad tags found
 * in ID3 or emsg metadata become TimedMetadata. Events are sent only once both setVideoPlayer and
 * setPlaybackEventListener have supplied objects; before that, callbacks only record the last
 * play-when-ready and playback state. While playback is reported as running, a Timer pushes the
 * playhead position every 250 ms through the main looper. The media source load callbacks do
 * nothing.
 */
package com.alneren.video.players.alneren.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alneren.video.logs.ILogger
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.id3.BinaryFrame
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.velnodex.admanagement.PlaybackEventHandler
import com.velnodex.admanagement.PlaybackEventHandler.PlayerEvent
import com.velnodex.admanagement.TimedMetadata
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class VelnoDexPlayerAdapter(val logger: ILogger) : Player.Listener,
    MediaSourceEventListener {

    var mPlaybackEventListener: PlaybackEventHandler? = null
    private var mPlayer: ExoPlayer? = null
    private var mPlayheadTimer: Timer? = null
    private var mInitialPlayerWindow: Long = 0
    private var mCurrentPlayerWindow: Long = 0
    /**
     * Once true, a later play after a pause is reported as RESUME instead of START; nothing shown
     * here sets it back to false.
     */
    private var startEventSent: Boolean = false
    /**
     * Set when PAUSE is reported and cleared only when RESUME is reported.
     */
    private var mIsPaused: Boolean = false
    private var mLastPlayWhenReady = false
    /**
     * Previous state, so STALL is sent only on entering BUFFERING and CONTINUE only when READY
     * follows BUFFERING.
     */
    private var mLastPlaybackState = Player.STATE_IDLE

    fun setVideoPlayer(player: ExoPlayer?) {
        mPlayer = player
    }

    fun setPlaybackEventListener(listener: PlaybackEventHandler) {
        printLogs(Log.INFO, "setPlaybackEventListener")
        mPlaybackEventListener = listener
    }

    /**
     * Position relative to the start of the current period, found by subtracting the period's
     * offset within its window; for example 65000 ms with a period starting 60000 ms into the
     * window gives 5000. Returns -1 without a player and the raw position when the timeline is
     * empty.
     */
    val playerCurrentPosition: Long
        get() {
            if (mPlayer != null) {
                val player = mPlayer!!
                var position = player.currentPosition
                val timeline = player.currentTimeline
                if (!timeline.isEmpty) {
                    val currentWindowIndex = player.currentPeriodIndex
                    val window = Timeline.Period()
                    timeline.getPeriod(currentWindowIndex,window)
                    position -= window.positionInWindowMs
                }
                return position
            }
            return -1
        }

    /**
     * Cancels any running timer first so at most one exists, then fires at once and every 250 ms;
     * each tick posts to the main looper so the player is read on the main thread.
     */
    private fun addPlayheadObserver() {
        removePlayheadObserver()
        mPlayheadTimer = Timer()
        mPlayheadTimer!!.schedule(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post(Runnable {
                    val position = playerCurrentPosition
                    if (mPlaybackEventListener != null) {
                        mPlaybackEventListener!!.onPlayheadUpdate(position)
                    }
                })
            }
        }, 0, 250)
    }

    /**
     * Setting the field to null marks the timer as stopped, which reportPlayWhenReady checks
     * before sending START or RESUME.
     */
    private fun removePlayheadObserver() {
        if (mPlayheadTimer != null) {
            printLogs(Log.INFO, "PlayerAdapter.removePlayheadObserver - called")
            mPlayheadTimer!!.cancel()
            mPlayheadTimer = null
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {

        printLogs(
            Log.INFO, "onPlayWhenReadyChanged",
            "New Player " + "(listener present " + (mPlaybackEventListener != null) + ")" + " SessionResult: " + (if (mLastPlayWhenReady) " (LastPlayWhenReady:TRUE)" else " (LastPlayWhenReady:FALSE)") + (if (playWhenReady) " (playWhenReady:TRUE)" else " (playWhenReady:FALSE)")
        )

        // The last value is recorded in both branches so state stays current even while nothing
        // can be reported.
        if (mPlaybackEventListener != null && mPlayer != null) {
            reportPlayWhenReady(playWhenReady)
            mLastPlayWhenReady = playWhenReady
        } else {
            mLastPlayWhenReady = playWhenReady
            return
        }
    }

    /**
     * Acts only in STATE_READY, so a play request made while buffering waits until
     * onPlaybackStateChanged calls back in after READY. Trace: play → START and timer on; pause →
     * PAUSE and timer off; play → RESUME and timer on again.
     */
    private fun reportPlayWhenReady(playWhenReady: Boolean) {
        val playbackState = mPlayer!!.getPlaybackState()
        if (playbackState != Player.STATE_READY) {
            return
        }
        var newEvent: PlayerEvent?
        if (playWhenReady) {
            // Nothing is reported while playback is already reported as running.
            if (!mIsPaused && mPlayheadTimer != null) {
                return
            }
            // A play while paused before any START was sent is reported as START.
            if (mIsPaused && startEventSent) {
                newEvent = PlayerEvent.RESUME
                mIsPaused = false
            } else {
                newEvent = PlayerEvent.START
                startEventSent = true
            }
        } else {
            newEvent = PlayerEvent.PAUSE
            mIsPaused = true
        }
        val position = playerCurrentPosition
        mPlaybackEventListener!!.onPlayerEvent(newEvent, position)

        // The timer runs only between START/RESUME and the next PAUSE.
        if (newEvent == PlayerEvent.START || newEvent == PlayerEvent.RESUME) {
            addPlayheadObserver()
        } else {
            removePlayheadObserver()
        }
    }

    /**
     * Maps state changes to STOP, STALL and CONTINUE, then replays the play-when-ready logic so a
     * play request held back while the player was not READY is reported now.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        printLogs(
            Log.INFO, "onPlaybackStateChanged",

            " Old SessionResult: " + playbackStateToString(mLastPlaybackState) + " New SessionResult: " + playbackStateToString(
                playbackState
            )
        )

        // IDLE stops the playhead timer but sends no event; the state is still recorded for the
        // next comparison.
        if (playbackState == Player.STATE_IDLE || mPlaybackEventListener == null || mPlayer == null) {
            if (playbackState == Player.STATE_IDLE) {
                removePlayheadObserver()
            }
            mLastPlaybackState = playbackState
            return
        }
        val position = playerCurrentPosition
        if (playbackState == Player.STATE_ENDED) {
            removePlayheadObserver()
            mPlaybackEventListener!!.onPlayerEvent(PlayerEvent.STOP, position)
        } else if (playbackState == Player.STATE_BUFFERING && mLastPlaybackState != Player.STATE_BUFFERING) {
            mPlaybackEventListener!!.onPlayerEvent(PlayerEvent.STALL, position)
        } else if (playbackState == Player.STATE_READY && mLastPlaybackState == Player.STATE_BUFFERING) {
            mPlaybackEventListener!!.onPlayerEvent(PlayerEvent.CONTINUE, position)
        }
        // Updated before the call below so the next state change compares against this one.
        mLastPlaybackState = playbackState
        val state = playbackStateToString(playbackState)
        printLogs(
            Log.INFO, "onPlaybackStateChanged ",
            " Called with " + state + (if (mPlayer!!.getPlayWhenReady()) " (playWhenReady:TRUE)" else " (playWhenReady:FALSE)")
        )
        // After ENDED the state is not READY, so this call only records playWhenReady; while
        // playback is already reported as running, the check at the top of reportPlayWhenReady
        // prevents a second START.
        onPlayWhenReadyChanged(mPlayer!!.getPlayWhenReady(), Player.STATE_ENDED)
    }

    /**
     * Only seek jumps are reported, with the position read after the jump.
     */
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK && mPlaybackEventListener != null) {
            val position = playerCurrentPosition
            mPlaybackEventListener!!.onPlayerEvent(PlayerEvent.SEEK, position)
        }
    }

    /**
     * Collects the four keys across every entry of one Metadata, later entries overwriting earlier
     * ones, and reports a tag only when all four were found. ID3 frames use the frame id as key
     * and the frame bytes decoded as UTF-8 as value.
     */
    override fun onMetadata(metadata: Metadata) {
        if (mPlaybackEventListener == null || mPlayer == null) {
            return
        }
        var mid: String? = null
        var seq: String? = null
        var typ: String? = null
        var dur: String? = null
        val count = metadata.length()
        var index = 0
        while (index < count) {
            val entry = metadata[index]
            index++
            when{
                (entry is BinaryFrame) -> {
                    val binaryFrame = entry
                    val id = binaryFrame.id
                    when (id) {
                        "YMID" -> mid = String(binaryFrame.data)
                        "YSEQ" -> seq = String(binaryFrame.data)
                        "YTYP" -> typ = String(binaryFrame.data)
                        "YDUR" -> dur = String(binaryFrame.data)
                    }
                }

                (entry is EventMessage) -> {
                    val eventMessage = entry
                    // The scheme is compared case-insensitively; the payload is comma-separated
                    // key=value pairs with keys upper-cased in Locale.ROOT, so "ymid=abc,YSEQ=1"
                    // sets mid to "abc" and seq to "1".
                    if (eventMessage.schemeIdUri.equals("urn:velnodex:a:id3:2016", ignoreCase = true)) {
                        val fields = String(eventMessage.messageData).split(",".toRegex())
                            .toTypedArray()
                        for (field in fields) {
                            val pair = field.split("=".toRegex()).toTypedArray()
                            val key = pair[0].uppercase(Locale.ROOT)
                            when (key) {
                                "YMID" -> mid = pair[1]
                                "YSEQ" -> seq = pair[1]
                                "YTYP" -> typ = pair[1]
                                "YDUR" -> dur = pair[1]
                            }
                        }
                    }
                }
            }
        }
        // Tag found?
        val tag: TimedMetadata? = if (mid == null || seq == null || typ == null || dur == null) null else TimedMetadata.createFromMetadata(mid, seq, typ, dur, playerCurrentPosition)
        // Report it.
        tag?.let { mPlaybackEventListener!!.onTimedMetadata(it) }
    }

    fun resetAdapter() {
        printLogs(Log.INFO, "resetAdapter")
        // The window counters are reset and the playhead timer cancelled; the start, pause and
        // last-state flags keep their values.
        removePlayheadObserver()
        mInitialPlayerWindow = 0
        mCurrentPlayerWindow = 0
    }

    /**
     * Every line uses the fixed tag and the form "<method> Id <extra>".
     */
    fun printLogs(logLevel: Int, methodName: String, extraString: String = "") {
        logger.log(logLevel, "VelnoDexPlayerAdapter", "$methodName Id $extraString")
    }

    /**
     * Only used to make log lines readable; any value outside the four states shows as UNKNOWN.
     */
    private fun playbackStateToString(playbackState: Int): String {
        return when (playbackState) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN"
        }
    }

    /**
     * The load and format callbacks below are empty, so media loading has no effect on what is
     * reported.
     */
    override fun onDownstreamFormatChanged(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        mediaLoadData: MediaLoadData
    ) {
    }

    override fun onLoadCanceled(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData

    ) {
    }

    override fun onLoadCompleted(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData

    ) {

    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
    }

    override fun onLoadStarted(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
    }

    override fun onUpstreamDiscarded(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId,
        mediaLoadData: MediaLoadData
    ) {
    }

}
