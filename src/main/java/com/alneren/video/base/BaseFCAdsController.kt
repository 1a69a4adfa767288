/*
 * Default ads controller that works without an ads SDK: the ad-state queries return false and the
 * other hooks do nothing, so subclasses override only what they need. init must run before
 * prepareMediaSource, because it sets the lateinit sources that prepareMediaSource reads. Calling
 * prepareMediaSource first throws UninitializedPropertyAccessException.
 */
package com.alneren.video.base

import android.content.Context
import com.alneren.video.players.alneren.ExoPlayerLayout
import com.alneren.video.players.alneren.ExoPlayerVideoSource
import com.alneren.video.players.alneren.AlneRenExoPlayerView

open class BaseFCAdsController {

    companion object {
        private const val TAG = "BaseFCAdsController"
    }

    private lateinit var videoSource: VideoSource
    private lateinit var playerVideoSource: ExoPlayerVideoSource

    /**
     * Only the two sources are kept; context, layout and view are ignored here.
     */
    open fun init(
        context: Context,
        source: VideoSource,
        playerSource: ExoPlayerVideoSource,
        exoPlayerLayout: ExoPlayerLayout,
        fcBaseExoPlayerView: AlneRenExoPlayerView
    ) {
        this.videoSource = source
        this.playerVideoSource = playerSource
    }

    open fun reset() {
    }

    open fun isVmaxAdPlaying(): Boolean {
        return false
    }

    open fun isPreRollPlaying(): Boolean {
        return false
    }

    /**
     * Prepares the player source with the stored video source first, then has it prepare the media
     * source with the given callback.
     */
    open fun prepareMediaSource(mediaSourceCallback: ExoPlayerVideoSource.IMediaSourceCallback) {
        playerVideoSource.prepare(videoSource)
        playerVideoSource.prepareMediaSource(mediaSourceCallback)
    }

    open fun onVideoSourceChanged(
        source: VideoSource
    ) {
    }

    open fun releaseDaiManager() {
    }

    open fun reportAdClick() {
    }

    open fun onActiveChanged(isActive: Boolean) {
    }

    open fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    }

    open fun setVolume(volume: Float) {
    }

}
