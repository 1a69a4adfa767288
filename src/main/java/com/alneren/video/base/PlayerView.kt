/*
 * Defines the contract that a concrete video player view must fulfil, so callers can load sources,
 * drive playback, react to host lifecycle, tune buffering and live-edge behaviour and read
 * playback state without knowing the engine behind it. Being a FrameLayout, each subclass is
 * itself the on-screen view. Its only concrete behaviour is logging: the logger comes from the
 * FCVideoPlayerManager singleton when the view is constructed, and printLogs tags each message
 * with the view id.
 */
package com.alneren.video.base

import android.content.Context
import android.widget.FrameLayout
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.logs.ILogger
import com.alneren.video.models.PlayerType
import com.alneren.video.session.VideoSession

abstract class PlayerView(context: Context) : FrameLayout(context) {

    abstract val videoSource: VideoSource?

    var logger: ILogger = FCVideoPlayerManager.getInstance().logger
    abstract var videoSession: VideoSession

    abstract fun setVideoSource(videoSource: VideoSource)

    abstract fun attachSource(videoSource: VideoSource)

    abstract fun isPlaying() : Boolean

    // Configurations
    abstract fun setVideoEnhanceEnabled(enabled: Boolean)

    abstract fun setTextTracks(tracks: ArrayList<Map<String, Any?>>)

    abstract fun setRepeatMode(mode: Int)

    abstract fun setResizeMode(mode: Int)

    abstract fun setScalingMode(mode: Int)

    abstract fun setEnableGPUPlayer(enable: Boolean)

    abstract fun setPlayBackRate(value: Float)

    /**
     * Open so a subclass can change the tag or format while still writing through the shared
     * logger.
     */
    open fun printLogs(level: Int, methodName: String,  text: String = "") {
        // The tag is fixed here, so every subclass that keeps this method logs under this one
        // class name.
        val className = "AlneRenExoPlayerView"
        // Example: printLogs(level, "play", "ready") on a view with id 42 logs "play Id 42 ready";
        // with the default empty text the message ends in a trailing space.
        val message = "$methodName Id $id $text"
        logger.log(level, className, message)
    }


    // Lifecycle
    abstract fun onHostResume()
    abstract fun clear()
    abstract fun pauseContent()
    abstract fun pause()
    abstract fun stop()
    abstract fun play()
    abstract fun showControls()
    abstract fun hideControls()

    // Media Controls
    abstract fun seekTo(position: Long)

    abstract fun addEventListener(listener: IVideoEventListener)

    /**
     * Pairs with add/removeEventListener: an event name plus a map payload whose values may be
     * null.
     */
    abstract fun sendEvent(eventName: String, data: Map<String, Any?>)

    abstract fun removeEventListener(listener: IVideoEventListener)

    abstract fun setMaxBitRate(maxBitRate: Int)

    abstract fun resetAds()

    abstract fun clearSurface()


    // Info
    abstract val properties : Map<String, Any?>
    abstract val playerType : PlayerType
    abstract val bitRate: Int
    /**
     * Typed Any? so the underlying engine object can be exposed without this base class depending
     * on it; callers must cast it.
     */
    abstract val player : Any?

    abstract val position: Long

    abstract val duration: Long

    abstract val contentBufferedPosition: Long

    abstract val liveEdge: Long

    abstract fun isAtLiveEdge(): Boolean

    abstract fun isLive(): Boolean


    abstract fun setSize(width: Int, height: Int)

    abstract fun isBuffering(): Boolean

    abstract fun applyVolume()

    abstract fun onHostPause()

    abstract var volume: Float

    abstract fun setLiveEdgeOffsets(minOffsetMs: Long, maxOffsetMs: Long)

    /**
     * Buffer bounds are Long while playback thresholds are Int, unlike the all-Int fields of
     * ExoPlayerConfig, so callers convert types when passing them through.
     */
    abstract fun configureBuffer(
        minBufferMs: Long,
        maxBufferMs: Long,
        minPlaybackMs: Int,
        minPlaybackRebufferMs: Int,
    )

    abstract fun updateLiveEdge()

    abstract fun loadVideoSource(source: VideoSource)

    companion object
}
