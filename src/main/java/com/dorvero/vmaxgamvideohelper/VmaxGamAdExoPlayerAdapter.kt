/*
 * Adapts a Media3 ExoPlayer to the IMA `VideoAdPlayer` interface so the IMA SDK can drive ad
 * playback inside a `PlayerView`. `loadAd` builds a new player, queues the ad URL and prepares it
 * paused. The first READY state is reported once to the `VmaxAdHelperListener` through
 * `onPrepared`, while ENDED and player errors go to every registered IMA callback. `playAd`
 * applies the app mute flag, starts playback and starts a `Timer` that posts a progress update to
 * the main thread every 250 ms; `pauseAd` and `stopAd` both pause the player and cancel that
 * timer. `loadAd` must run before `playAd`, because `playAd` acts only when a player exists, and
 * `release` tears down the timer, the player and the view.
 */
package com.dorvero.vmaxgamvideohelper

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.utilities.VmaxLogger
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * `audioManager` is read only by `getVolume`; `playerView` is given each new player and is
 * detached again in `release`.
 */
class VmaxGamAdExoPlayerAdapter(
    private val context: Context,
    private val playerView: PlayerView,
    private val audioManager: AudioManager

) : VideoAdPlayer {
    /**
     * Null until `loadAd` runs and set back to null by `release`.
     */
    var exoPlayer: ExoPlayer? = null
    /**
     * Set to true only in `playAd`, and only when a player exists; `currentPosition` and
     * `duration` return -1 until then.
     */
    var adStarted = false
    /**
     * When true, `loadAd` does nothing, so no player is built and later `playAd` calls find no
     * player; this class only reads it.
     */
    var isPreparationTimedOut = false
    /**
     * Non-null exactly while progress polling runs; `startAdTracking` uses it as the guard against
     * a second timer.
     */
    private var timer: Timer? = null
    /**
     * Makes `onPrepared` fire once; it is not reset here, so returning to READY after rebuffering
     * does not report again.
     */
    private var isAdAlreadyPrepared = false
    /**
     * Every event is sent to each entry in insertion order; a callback added twice is notified
     * twice.
     */
    private val videoAdPlayerCallbacks: MutableList<VideoAdPlayer.VideoAdPlayerCallback> = ArrayList()
    /**
     * Set by `loadAd` and passed to every IMA callback; the notify methods dereference it with
     * `!!`, so they throw if no ad was loaded.
     */
    private var loadedAdMediaInfo: AdMediaInfo? = null
    private var vmaxAdHelperListener: VmaxAdHelperListener? = null

    fun setVmaxAdHelperListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }


    @UnstableApi
    private fun initializeExoPlayer() {
        // With decoder fallback, a decoder that fails to initialise is replaced by a
        // lower-priority decoder instead of raising an error.
        val renderersFactory = DefaultRenderersFactory(context).setEnableDecoderFallback(true)
        // Buffers at least 4000 ms and at most 8000 ms, needs 500 ms buffered to start playback
        // and 1000 ms to resume after a rebuffer.
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(
            4000,
            8000,
            500,
            1000
        ).build()
        // A new player is built on each `loadAd` call and the view is pointed at it below.
        exoPlayer = ExoPlayer.Builder(context)
            .setRenderersFactory(renderersFactory)
            .setLoadControl(loadControl)
            .build()
        // The spinner shows only while buffering with play requested, and hiding the controller
        // leaves the viewer no seek or pause controls.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        playerView.useController = false
        playerView.player = exoPlayer

    }

    private fun notifyImaOnContentCompleted() {
        VmaxLogger.showDebugLog("notifyImaOnContentCompleted")
        for (callback in videoAdPlayerCallbacks) {
            callback.onContentComplete()
        }
    }

    /**
     * Reports completion for the loaded ad to each callback; triggered by STATE_ENDED.
     */
    private fun notifyImaSdkAboutAdEnded() {
        VmaxLogger.showDebugLog("notifyImaSdkAboutAdEnded")
        for (callback in videoAdPlayerCallbacks) {
            callback.onEnded(loadedAdMediaInfo!!)
        }
    }

    /**
     * Only the `AdMediaInfo` reaches IMA; the exception itself is used for nothing, and the result
     * is always true.
     */
    private fun notifyImaSdkAboutAdError(playbackException: PlaybackException): Boolean {
        VmaxLogger.showDebugLog("notifyImaSdkAboutAdError")
        for (callback in videoAdPlayerCallbacks) {
            callback.onError(loadedAdMediaInfo!!)
        }
        return true
    }

    private fun notifyImaSdkAboutAdProgress(videoProgressUpdate: VideoProgressUpdate) {
        for (callback in videoAdPlayerCallbacks) {
            callback.onAdProgress(loadedAdMediaInfo!!, videoProgressUpdate!!)
        }
    }

    /**
     * Returns early when a timer already exists, so resuming through repeated `playAd` calls never
     * stacks timers.
     */
    private fun startAdTracking() {
        VmaxLogger.showDebugLog("startAdTracking")
        if (timer != null) {
            return
        }
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // `TimerTask` runs on the timer's own thread, so the player read is posted to the
                // main looper.
                Handler(Looper.getMainLooper()).post {
                    // A task posted just before `release` finds `exoPlayer` null and sends
                    // nothing.
                    exoPlayer?.let {
                        // `adProgress` is Kotlin property access to `getAdProgress()`; the first
                        // update comes after 250 ms, then one every 250 ms.
                        notifyImaSdkAboutAdProgress(adProgress)
                    }
                }
            }
        }, INITIAL_DELAY_MS, POLLING_TIME_MS)
    }

    /**
     * A cancelled `Timer` cannot be rescheduled, so nulling it lets the next `startAdTracking`
     * create a fresh one.
     */
    private fun stopAdTracking() {
        VmaxLogger.showDebugLog("stopAdTracking")
        exoPlayer?.let {
            if (it.isPlaying){
                VmaxLogger.showDebugLog("ExoPlayer pause: ")
                it.pause()
            }
        }
        timer?.let {
            it.cancel()
            timer = null
        }
    }


    override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        videoAdPlayerCallbacks.add(videoAdPlayerCallback)
    }

    /**
     * Before the duration is known it returns NOT_READY; for example, position 3000 with duration
     * 15000 gives `VideoProgressUpdate(3000, 15000)`, and with no player it gives (-1, -1).
     */
    override fun getAdProgress(): VideoProgressUpdate {
        if (exoPlayer != null) {
            val playerPosition = exoPlayer!!.currentPosition
            val playerDuration = exoPlayer!!.duration
            if (playerDuration == C.TIME_UNSET) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            return VideoProgressUpdate(playerPosition, playerDuration)
        }
        return VideoProgressUpdate(-1, -1)
    }

    val currentPosition: Long
        get() {
            if (adStarted && exoPlayer != null) {
                return exoPlayer!!.currentPosition
            }
            return -1
        }
    val duration: Long
        get() {
            if (adStarted && exoPlayer != null) {
                return exoPlayer!!.duration
            }
            return -1
        }

    /**
     * Integer percentage of the music stream; for example, current 7 with max 15 gives 700 / 15 =
     * 46.
     */
    override fun getVolume(): Int {
        val currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Volume as a percentage of the stream maximum
        return currentVolume * 100 / maxVolume
    }


    @UnstableApi
    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        // A timed-out preparation skips everything, including storing `adMediaInfo`.
        if (!isPreparationTimedOut) {
            loadedAdMediaInfo = adMediaInfo
            initializeExoPlayer()
            // Create a MediaItem from the AdMediaInfo
            val mediaItem = MediaItem.fromUri(adMediaInfo.url)
            // Add the MediaItem to the player
            exoPlayer!!.addMediaItem(mediaItem)
            // Preparing with `playWhenReady` false buffers the ad without starting it; `playAd`
            // starts it later.
            exoPlayer!!.playWhenReady = false
            VmaxLogger.showDebugLog("Preparing Ad in Exo Player")
            // State changes caused by `prepare` are delivered later on the player's looper, so the
            // listener attached just after it still receives READY.
            exoPlayer!!.prepare()
            // Add a listener for playback states
            exoPlayer!!.addListener(object : Player.Listener {

                override fun onPlaybackStateChanged(state: Int) {
                    VmaxLogger.showDebugLog("state: " + state)
                    // Only READY and ENDED are acted on; IDLE and BUFFERING are ignored.
                    when (state) {
                        ExoPlayer.STATE_READY -> {
                            if (!isAdAlreadyPrepared) {
                                VmaxLogger.showDebugLog("Ad prepared in Exo Player")
                                isAdAlreadyPrepared = true
                                vmaxAdHelperListener?.onPrepared()
                            }
                        }
                        ExoPlayer.STATE_ENDED -> {
                            notifyImaSdkAboutAdEnded()
                        }
                    }
                }

                // Errors go straight to IMA and the player makes no retry.
                override fun onPlayerError(error: PlaybackException) {
                    VmaxLogger.showDebugLog("PlaybackException=== " + error.errorCodeName)
                    notifyImaSdkAboutAdError(error)
                }

                // `Player.Listener` already gives these methods empty defaults, so the remaining
                // overrides only list events that are ignored.
                override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
                }

                override fun onTracksChanged(tracks: Tracks) {
                }

                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                }

                override fun onPlayerErrorChanged(error: PlaybackException?) {
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                }

                override fun onEvents(player: Player, events: Player.Events) {
                }

                override fun onIsLoadingChanged(isLoading: Boolean) {
                }

                override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
                }

                override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
                }

                override fun onCues(cues: List<Cue>) {
                }

                override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
                }

                override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
                }

                override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
                }

                override fun onRenderedFirstFrame() {
                }

                override fun onMetadata(metadata: Metadata) {
                }

                override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                }

                override fun onVolumeChanged(volume: Float) {
                }

                override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
                }

                override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
                }

                override fun onPositionDiscontinuity(reason: Int) {
                }

                override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                }

                override fun onCues(cueGroup: CueGroup) {
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                }

                override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                }

                override fun onSurfaceSizeChanged(width: Int, height: Int) {
                }

                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo,
                    newPosition: Player.PositionInfo,
                    reason: Int
                ) {
                }

                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                }

                override fun onAudioSessionIdChanged(audioSessionId: Int) {
                }

                override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                }


            })
        }
    }

    /**
     * Pauses only if playing and stops progress updates until `playAd` restarts tracking.
     */
    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        VmaxLogger.showDebugLog("pauseAd")
        stopAdTracking()
    }

    @UnstableApi
    override fun playAd(adMediaInfo: AdMediaInfo) {
        VmaxLogger.showDebugLog("playAd")
        // A null mute flag leaves the volume as it is; true sets it to 0 and false sets it to 1.
        if (VmaxManager.getInstance()!!.isAppMuted != null) {
            exoPlayer?.volume = if (VmaxManager.getInstance()!!.isAppMuted!!) 0f
            else 1f
        }

        // With no player, for example after a timed-out load, nothing plays and `adStarted` stays
        // false.
        exoPlayer?.let {
            it.play()
            adStarted = true
            startAdTracking()
        }
    }

    /**
     * Cancels polling first, then stops and releases the player and detaches it from the view; any
     * exception in these steps is swallowed, and the callback list is kept.
     */
    override fun release() {
        try {
            timer?.let {
                it.cancel()
                timer = null
            }
            exoPlayer?.let {
                it.stop()
            }
            exoPlayer?.let {
                it.release()
            }
            exoPlayer = null
            playerView.setPlayer(null)
            playerView.adViewGroup.removeAllViews()
            VmaxLogger.showDebugLog("Releasing Exoplayer ::")
        } catch (e: Exception) {
        }

    }

    /**
     * Removes only the first matching entry.
     */
    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        videoAdPlayerCallbacks.remove(videoAdPlayerCallback)
    }

    /**
     * Behaves like `pauseAd`: the player is paused and kept, and it is freed only by `release`.
     */
    override fun stopAd(adMediaInfo: AdMediaInfo) {
        VmaxLogger.showDebugLog("stopAd")
        stopAdTracking()
    }

    companion object {
        /**
         * Delay before the first progress update and the period between updates, both in
         * milliseconds.
         */
        private const val INITIAL_DELAY_MS = 250L
        private const val POLLING_TIME_MS = 250L
    }
}
