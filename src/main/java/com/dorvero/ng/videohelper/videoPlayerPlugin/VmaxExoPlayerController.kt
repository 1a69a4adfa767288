/*
 * Plays one video ad through an ExoPlayer shown inside a PlayerView, and reports preparation,
 * completion and errors to a single VmaxExoPlayerListener. prepareExoPlayer builds the player only
 * once. It sets up the renderers (optionally picking codecs without the secure requirement) and
 * the buffering policy, then loads the URI either as HLS through the shared disk cache or as a
 * progressive item. The playback controls do nothing until that player exists, and close() or
 * release() destroy it again. Callers should set the listener and the secure-decoder flag before
 * calling prepareExoPlayer, then call start() after onPrepared.
 */
package com.dorvero.ng.videohelper.videoPlayerPlugin

import android.content.Context
import android.net.Uri
import android.view.ViewGroup

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Format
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
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.PlayerView

import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.util.VmaxVastMediaSelector

class VmaxExoPlayerController : VmaxAdMediaController {

    private val mContext: Context
    private var exoPlayer: ExoPlayer? = null
    /**
     * Last duration read from the player, in milliseconds; stays -1 until getDuration() runs while
     * a player exists, and keeps the old value after release.
     */
    private var mDuration = -1L

    private val playerView: PlayerView
    /**
     * Read only inside prepareExoPlayer when the player is built, so changing it afterwards has no
     * effect on an existing player.
     */
    private var useSecureDecoder = true
    /**
     * Never reset, so onPrepared fires at most once per controller, even if the player is released
     * and prepared again.
     */
    private var isAdAlreadyPrepared: Boolean = false

    /*Exo player Listener*/
    private var vmaxExoPlayerListener: VmaxExoPlayerListener? = null

    fun setExoPlayerListener(vmaxExoPlayerListener: VmaxExoPlayerListener?) {
        this.vmaxExoPlayerListener = vmaxExoPlayerListener
    }

    interface VmaxExoPlayerListener {
        fun onPrepared()
        fun onError(playbackException: PlaybackException?)
        fun onComplete()
    }

    constructor(mContext: Context) {
        this.mContext = mContext
        playerView = PlayerView(mContext)
    }

    /**
     * Means only that a player object exists, not that media is ready; controls called between
     * prepareExoPlayer and onPrepared still reach the player.
     */
    private val isInPlaybackState: Boolean
        get() = exoPlayer != null

    /**
     * Stops, then releases, the player and detaches it from the view, so later controls become
     * no-ops; any exception is logged and swallowed.
     */
    private fun stopPlayback() {
        try {
            VmaxLogger.showDebugLog("VmaxExoPlayerController stopPlayback() called")
            if (isInPlaybackState) {
                exoPlayer?.stop()
                exoPlayer?.release()
                exoPlayer = null
                playerView.player = null
                // Clears views placed in the PlayerView's ad overlay container.
                playerView.adViewGroup?.removeAllViews()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            VmaxLogger.showErrorLog("Exception while releasing Exoplayer")
        }
    }

    @UnstableApi
    override fun start() {
        if (isInPlaybackState) {
            VmaxLogger.showDebugLog("ExoPlayer start: ")
            // Shows the buffering spinner only while the player intends to play, so a paused ad
            // does not show it.
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            exoPlayer?.play()
        }
    }

    override fun pause() {
        if (isInPlaybackState) {
            if (exoPlayer != null) {
                VmaxLogger.showDebugLog("ExoPlayer pause: ")
                exoPlayer!!.pause()
            }
        }
    }

    @UnstableApi
    override fun resume() {
        // Resuming is the same as starting, because ExoPlayer continues from its current position
        // on play().
        if (isInPlaybackState) start()
    }

    /**
     * Unlike close(), this releases without calling stop() first and has no exception guard.
     */
    override fun release() {
        if (isInPlaybackState) {
            exoPlayer?.let {
                it.release()
                exoPlayer = null
                playerView.player = null
                playerView.adViewGroup?.removeAllViews()
                VmaxLogger.showErrorLog("ExoPlayer released")
            }
        }
    }

    override fun close() {
        stopPlayback()
    }

    override fun expand() {

    }

    override fun collapse() {

    }

    fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    fun getPlayerView(): ViewGroup {
        return playerView
    }

    /**
     * Position is in milliseconds, widened from Int to Long.
     */
    fun seekTo(position: Int) {
        if (isInPlaybackState) exoPlayer!!.seekTo(position.toLong())
    }

    fun isPlaying(): Boolean {
        return if (isInPlaybackState) {
            exoPlayer!!.isPlaying
        } else false
    }

    fun setVolume(leftVolume: Float) {
        if (isInPlaybackState) {
            exoPlayer!!.volume = leftVolume
        }
    }

    /**
     * When the length is not yet known, ExoPlayer reports C.TIME_UNSET, and that value is cached
     * and returned as is.
     */
    fun getDuration(): Long {
        if (isInPlaybackState) {
            mDuration = exoPlayer!!.duration
        }
        return mDuration
    }

    /**
     * Returns -1 when there is no player or when reading the position throws.
     */
    fun getCurrentPosition(): Long {
        if (isInPlaybackState) {
            try {
                return exoPlayer!!.currentPosition
            } catch (e: Exception) {
            }
        }
        return -1
    }

    /**
     * Prepare Media to play
     *
     * @param uri uri
     */
    @UnstableApi
    fun prepareExoPlayer(uri: Uri?, mediaType: VmaxVastMediaSelector.MediaType) {
        // Every failure in building or configuring the player is caught at the bottom, so the
        // caller then receives no callback for it.
        try {
            VmaxLogger.showDebugLog("prepareMedia")
            // A second call while a player exists does nothing, so the first URI and media type
            // stay in effect.
            if (exoPlayer == null) {
                // Decoder fallback lets ExoPlayer try the next codec if the first one fails to
                // initialise.
                val renderersFactory = DefaultRenderersFactory(mContext).setEnableDecoderFallback(
                    true
                )
                if (!useSecureDecoder) {
                    VmaxLogger.showDebugLog("Using insecure decoder")
                    // Lists decoders for the MIME type with the secure requirement forced to
                    // false, ignoring requiresSecureDecoder; if the lookup throws, an empty list
                    // is returned and no codec is available for that format.
                    renderersFactory.setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                        try {
                            MediaCodecUtil.getDecoderInfosSoftMatch(
                                MediaCodecSelector.DEFAULT,
                                Format.Builder().setSampleMimeType(mimeType).build(),
                                false, requiresTunnelingDecoder
                            )
                        } catch (e: Exception) {
                            VmaxLogger.showErrorLog("error in selecting insecure decoder")
                            e.printStackTrace()
                            emptyList()
                        }
                    }
                }

                // Arguments are min buffer 4 s, max buffer 8 s, 0.5 s buffered before first
                // playback and 1 s after a rebuffer.
                val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        4000, 8000, 500, 1000
                    )
                    .build()
                exoPlayer = ExoPlayer.Builder(mContext)
                    .setRenderersFactory(renderersFactory)
                    .setLoadControl(loadControl)
                    .build()
                // Hides ExoPlayer's built-in playback controls, so playback is driven only through
                // this class's methods.
                playerView.setUseController(false)
                playerView.player = exoPlayer

                when (mediaType) {
                    VmaxVastMediaSelector.MediaType.STREAMING -> {
                        VmaxLogger.showDebugLog("Media type ::  STREAMING")
                        // HLS segments are fetched over HTTP through the shared disk cache, so
                        // repeated requests for the same segments can be served from disk.
                        val cacheManager = VmaxExoVideoCachingManager.instance
                        val cacheDataSourceFactory =
                            cacheManager!!.wrapWithCacheDataSourceFactory(DefaultHttpDataSource.Factory())
                        val mediaSourceFactory =
                            HlsMediaSource.Factory(cacheDataSourceFactory)
                        val mediaSource =
                            mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri!!))
                        exoPlayer!!.setMediaSource(mediaSource)
                    }
                    VmaxVastMediaSelector.MediaType.PROGRESSIVE -> {
                        VmaxLogger.showDebugLog("Media type ::  PROGRESSIVE")
                        // Appends to the player's playlist; this works as a single item because
                        // the player is new.
                        exoPlayer!!.addMediaItem(MediaItem.fromUri(uri!!))
                    }
                    else -> {
                        VmaxLogger.showDebugLog("Exo player Unknown media type = ")
                        // onError gets null because there is no PlaybackException. Execution then
                        // continues below, and the listener is still added and prepare() still
                        // called.
                        vmaxExoPlayerListener!!.onError(null)
                    }
                }

                // Preparation buffers without playing; playback begins only when start() calls
                // play().
                exoPlayer!!.playWhenReady = false
                val playerListener: Player.Listener = object : Player.Listener {

                    override fun onPlaybackStateChanged(playbackState: Int) {

                        when (playbackState) {
                            Player.STATE_READY -> {
                                // READY fires again after every seek or rebuffer, so this guard
                                // reports only the first one.
                                if (!isAdAlreadyPrepared) {
                                    isAdAlreadyPrepared = true
                                    vmaxExoPlayerListener!!.onPrepared()
                                }
                            }
                            Player.STATE_ENDED -> {
                                // Called each time playback reaches the end, with no guard like
                                // the READY case.
                                vmaxExoPlayerListener!!.onComplete()
                            }
                            else -> {

                            }
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        VmaxLogger.showDebugLog("PlaybackException= " + error.errorCodeName)
                        vmaxExoPlayerListener!!.onError(error)

                    }

                    override fun onPositionDiscontinuity(reason: Int) {}

                    override fun onCues(cues: List<Cue>) {}

                    override fun onPositionDiscontinuity(
                        oldPosition: Player.PositionInfo,
                        newPosition: Player.PositionInfo,
                        reason: Int
                    ) {

                    }

                    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

                    override fun onEvents(player: Player, events: Player.Events) {

                    }

                    override fun onIsLoadingChanged(isLoading: Boolean) {}

                    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}

                    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {

                    }

                    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {

                    }

                    override fun onIsPlayingChanged(isPlaying: Boolean) {

                    }

                    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

                    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}

                    override fun onAudioSessionIdChanged(audioSessionId: Int) {}

                    override fun onCues(cueGroup: CueGroup) {

                    }

                    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

                    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}

                    override fun onLoadingChanged(isLoading: Boolean) {

                    }

                    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {

                    }

                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    }

                    override fun onMetadata(metadata: Metadata) {}

                    override fun onPlayerErrorChanged(error: PlaybackException?) {}

                    @Deprecated("")
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                    }

                    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {

                    }

                    override fun onRenderedFirstFrame() {
                    }

                    override fun onRepeatModeChanged(repeatMode: Int) {

                    }

                    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {

                    }

                    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {

                    }

                    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

                    }

                    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {

                    }

                    override fun onSurfaceSizeChanged(width: Int, height: Int) {}

                    override fun onTimelineChanged(timeline: Timeline, reason: Int) {

                    }

                    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}

                    override fun onTracksChanged(tracks: Tracks) {}

                    override fun onVideoSizeChanged(videoSize: VideoSize) {

                    }

                    override fun onVolumeChanged(volume: Float) {

                    }
                }
                // The listener is added before prepare(), so the first READY or an early error
                // cannot be missed.
                exoPlayer!!.addListener(playerListener)
                exoPlayer!!.prepare()
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("prepareMedia Exception")
            e.printStackTrace()
        }
    }
}
