package com.alneren.video.players.alneren

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.BaseFCAdsController
import com.alneren.video.base.VideoSource
import com.alneren.video.models.PlayerType
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.players.alneren.watermarking.WaterMarkingManager
import com.alneren.video.session.VideoSession

/**
 * The ExoPlayer view a session plays in: it builds the player (ExoPlayerFactory), shows it in an
 * ExoPlayerLayout, prepares the source through the ads controller, adds the watermark overlay and
 * turns the player's state into the player events (ready, play, pause, progress, buffering, end).
 */
@UnstableApi
class AlneRenExoPlayerView(context: Context) : FCBaseExoPlayerView(context) {
    private val config = FCVideoPlayerManager.getInstance().playerConfig
    private val layout = ExoPlayerLayout(context)
    private val playerVideoSource = ExoPlayerVideoSource(context)
    private var adsController: BaseFCAdsController = FCVideoPlayerManager.adsControllerFactory.create()
    private var waterMarkingManager: WaterMarkingManager? = null
    private var source: VideoSource? = null
    private var minBufferMs = config.minBufferMs
    private var maxBufferMs = config.maxBufferMs
    private var minLiveOffsetMs = 0L
    private var liveEdgeMs = 0L
    private var playerVolume = 1f
    private var readySent = false
    private var buffering = false
    private val handler = Handler(Looper.getMainLooper())
    private val progressTick = object : Runnable {
        override fun run() {
            exoPlayer?.let { if (it.isPlaying) sendProgress(it) }
            handler.postDelayed(this, config.progressUpdateInterval.toLong())
        }
    }

    var exoPlayer: ExoPlayer? = null
        private set

    override val player: ExoPlayer?
        get() = exoPlayer

    override lateinit var videoSession: VideoSession

    override val videoSource: VideoSource?
        get() = source

    init {
        layout.attachPlayerView()
        addView(layout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun getOrCreatePlayer(): ExoPlayer = exoPlayer ?: ExoPlayerFactory.createOrGetPlayer(context, minBufferMs, maxBufferMs, exoTrackHandler).also {
        exoPlayer = it
        exoTrackHandler.setExoPlayer(it)
        it.addListener(this)
        it.addAnalyticsListener(analyticsListener)
        it.volume = playerVolume
        layout.setPlayer(it)
        mediaSessionHandler.attachPlayer(it)
        handler.post(progressTick)
    }

    /**
     * Loads a source: the session calls this when it starts loading.
     */
    override fun setVideoSource(videoSource: VideoSource) {
        source = videoSource
        super.loadVideoSource(videoSource)
        layout.setVideoSource(videoSource)
        onVideoSet()
        attachSource(videoSource)
    }

    /**
     * (Re)builds the media source through the ads controller and prepares the player with it;
     * the player then reports didSetVideo and video_loaded.
     */
    override fun attachSource(videoSource: VideoSource) {
        val player = getOrCreatePlayer()
        readySent = false
        adsController.reset()
        adsController = FCVideoPlayerManager.adsControllerFactory.create()
        adsController.init(context, videoSource, playerVideoSource, layout, this)
        setUpWatermark(videoSource)
        adsController.prepareMediaSource(object : ExoPlayerVideoSource.IMediaSourceCallback {
            override fun onMediaSourceCreated(mediaSource: MediaSource) {
                val toPlay = if (videoSource.followupUrls.isEmpty()) mediaSource
                else playerVideoSource.createConcatenatedSource(mediaSource, videoSource.followupUrls)
                player.setMediaSource(toPlay)
                player.prepare()
                sendEvent("didSetVideo", HashMap<String, Any?>())
                onVideoLoaded(videoSource)
            }

            override fun onMediaSourceError() {
                sendEvent("onError", hashMapOf("errorCode" to "ERROR_CODE_PARSING_MANIFEST_MALFORMED",
                    "errorMessage" to "media source could not be created", "retryType" to "SOURCE_ERROR"))
            }
        })
    }

    private fun setUpWatermark(videoSource: VideoSource) {
        val wm = videoSource.wmDetails
        if (wm == null || !wm.enabled || waterMarkingManager != null) return
        val manager = WaterMarkingManager(context, this)
        manager.initializeQuickMark(wm)
        manager.getQuickMarkView()?.let { view ->
            waterMarkingManager = manager
            qmView = view
            addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addEventListener(manager.getVideoEventListener())
        }
    }

    private fun positionMs(player: Player) = player.currentPosition.coerceAtLeast(0)

    private fun durationMs(player: Player) = player.duration.let { if (it == C.TIME_UNSET) 0L else it }

    private fun playheadProperties(player: Player): HashMap<String, Any?> = hashMapOf(
        "playheadPosition" to positionMs(player).toInt(),
        "duration" to durationMs(player).toInt(),
    )

    private fun sendProgress(player: Player) {
        sendEvent("progress", playheadProperties(player))
        sendEvent("update_buffer_progress", hashMapOf("percentComplete" to player.bufferedPercentage))
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val player = exoPlayer ?: return
        when (playbackState) {
            Player.STATE_BUFFERING -> if (!buffering) {
                buffering = true
                sendEvent("buffering_started", HashMap<String, Any?>())
            }
            Player.STATE_READY -> {
                if (buffering) {
                    buffering = false
                    sendEvent("buffering_completed", HashMap<String, Any?>())
                }
                if (!readySent) {
                    readySent = true
                    sendEvent("ready", HashMap<String, Any?>())
                    sendEvent("change_duration", hashMapOf("duration" to durationMs(player).toInt()))
                }
            }
            Player.STATE_ENDED -> {
                buffering = false
                sendEvent("progress", playheadProperties(player))
                sendEvent("end", HashMap<String, Any?>())
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val player = exoPlayer ?: return
        if (isPlaying) {
            sendEvent("play", playheadProperties(player))
        } else if (player.playbackState != Player.STATE_ENDED && !player.playWhenReady) {
            sendEvent("pause", playheadProperties(player))
        }
    }

    override fun isPlaying(): Boolean = exoPlayer?.isPlaying == true

    override fun setVideoEnhanceEnabled(enabled: Boolean) = layout.setPlayerVideoEnhanceEnable(enabled)

    override fun setRepeatMode(mode: Int) {
        exoPlayer?.repeatMode = mode
    }

    override fun setResizeMode(mode: Int) = layout.setPlayerResizeMode(mode)

    override fun setScalingMode(mode: Int) {
        exoPlayer?.setVideoScalingMode(mode)
    }

    override fun setEnableGPUPlayer(enable: Boolean) = layout.setEnableGPUPlayer(enable)

    /** Clears the view: stops the ads and watermark and releases the player and its surface. */
    override fun clear() {
        super.clear()
        handler.removeCallbacks(progressTick)
        adsController.reset()
        waterMarkingManager?.let { removeEventListener(it.getVideoEventListener()) }
        waterMarkingManager?.getQuickMarkView()?.let { it.close(); removeView(it) }
        waterMarkingManager = null
        qmView = null
        layout.releaseSurface()
        exoPlayer?.let {
            it.removeListener(this)
            it.removeAnalyticsListener(analyticsListener)
            if (config.playerInstanceType == PlayerInstanceType.SINGLETON) it.stop() else it.release()
        }
        exoPlayer = null
    }

    /** Pauses playback (the remote device took over). */
    override fun pauseContent() = pauseExoPlayer()

    /** Pauses playback. */
    override fun pause() {
        adsController.releaseDaiManager()
        pauseExoPlayer()
    }

    /** Stops playback; a later play() prepares the player again. */
    override fun stop() {
        exoPlayer?.stop()
    }

    /** Plays, preparing the player again after stop() or an error. */
    override fun play() {
        val player = exoPlayer ?: return
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
    }

    fun pauseExoPlayer() {
        exoPlayer?.pause()
    }

    /** Seeks a live stream to offsetSeconds behind its live edge. */
    fun seekToNearLive(offsetSeconds: Int) {
        updateLiveEdge()
        exoPlayer?.seekTo((liveEdgeMs - offsetSeconds * 1000L).coerceAtLeast(0))
    }

    override fun showControls() {}

    override fun hideControls() {}

    /** The user clicked the ad: the ads controller passes the click to the ad. */
    fun reportAdClick() = adsController.reportAdClick()

    override fun seekTo(position: Long) {
        exoPlayer?.seekTo(position.coerceAtLeast(0))
    }

    /** Drops the ads of the current source. */
    override fun resetAds() = adsController.reset()

    override fun clearSurface() = layout.releaseSurface()

    override val properties: Map<String, Any?>
        get() = hashMapOf(
            "name" to source?.title,
            "contentId" to source?.contentId,
            "url" to source?.getUrlString(),
            "duration" to (exoPlayer?.let { durationMs(it) } ?: 0L),
            "playerType" to playerType.name,
        )

    override val playerType: PlayerType
        get() = source?.playerType ?: PlayerType.ALNEREN

    override val bitRate: Int
        get() = analyticsListener.getActualBitrate()

    override val position: Long
        get() = exoPlayer?.let { positionMs(it) } ?: 0L

    override val duration: Long
        get() = exoPlayer?.let { durationMs(it) } ?: 0L

    override val contentBufferedPosition: Long
        get() = exoPlayer?.contentBufferedPosition ?: 0L

    override val liveEdge: Long
        get() = liveEdgeMs

    /** Whether a live stream plays at its live edge (within the minimum live offset). */
    override fun isAtLiveEdge(): Boolean {
        val player = exoPlayer ?: return false
        if (!player.isCurrentMediaItemLive) return false
        val offset = player.currentLiveOffset
        return offset != C.TIME_UNSET && offset <= LIVE_EDGE_TOLERANCE_MS + minLiveOffsetMs
    }

    override fun isLive(): Boolean = exoPlayer?.isCurrentMediaItemLive == true


    /** Limits the video tracks to the view's size; 0 removes the limit. */
    override fun setSize(width: Int, height: Int) {
        val selector = exoTrackHandler.getTrackSelector()
        selector.setParameters(
            selector.buildUponParameters().setMaxVideoSize(
                if (width > 0) width else Int.MAX_VALUE, if (height > 0) height else Int.MAX_VALUE
            )
        )
    }

    /** Whether the player is buffering. */
    override fun isBuffering(): Boolean = exoPlayer?.playbackState == Player.STATE_BUFFERING

    /** Applies the view's volume to the player that has just loaded. */
    override fun applyVolume() {
        exoPlayer?.volume = playerVolume
    }

    override var volume: Float
        get() = playerVolume
        set(value) {
            playerVolume = value
            exoPlayer?.volume = value
            adsController.setVolume(value)
        }

    /** The minimum offset counts toward the live edge (isAtLiveEdge); the maximum is not used. */
    override fun setLiveEdgeOffsets(minOffsetMs: Long, maxOffsetMs: Long) {
        minLiveOffsetMs = minOffsetMs
    }

    override fun configureBuffer(minBufferMs: Long, maxBufferMs: Long, minPlaybackMs: Int, minPlaybackRebufferMs: Int) {
        this.minBufferMs = minBufferMs.toInt()
        this.maxBufferMs = maxBufferMs.toInt()
    }

    /** Refreshes the live edge: the window's end less the minimum live offset for live, else 0. */
    override fun updateLiveEdge() {
        val player = exoPlayer
        liveEdgeMs = if (player != null && player.isCurrentMediaItemLive) (durationMs(player) - minLiveOffsetMs).coerceAtLeast(0) else 0L
    }

    /** Reloads a changed source (e.g. without server-side ads after an ad load error). */
    override fun loadVideoSource(source: VideoSource) {
        super.loadVideoSource(source)
        this.source = source
        attachSource(source)
    }

    private fun log(message: String) = printLogs(Log.INFO, message)

    private companion object {
        const val LIVE_EDGE_TOLERANCE_MS = 10_000L
    }
}
