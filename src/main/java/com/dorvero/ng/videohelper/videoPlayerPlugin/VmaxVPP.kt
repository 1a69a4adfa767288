package com.dorvero.ng.videohelper.videoPlayerPlugin

import android.content.Context
import android.view.ViewGroup

import com.dorvero.ng.interfaces.VmaxVideoPlayerListener
import com.dorvero.ng.vasthelper.model.VmaxEachAd
import com.dorvero.ng.videohelper.VideoResizeListener

/*
* Common Video Player Interface
*/
interface VmaxVPP {

    /**
     * Initialise Video surface
     *
     * @param context context
     */
    fun init(context: Context?)

    /**
     * Prepare and cache the media url for later use
     *
     * @param adUrl adUrl
     * @param eachAd eachAd
     */
    fun cache(adUrl: String?, eachAd: VmaxEachAd?)

    /**
     * Render View in container
     *
     * @param container container
     * @param gravity gravity
     */
    fun show(container: ViewGroup?, gravity: Int)

    /**
     * Start Playing Video
     */
    fun startVideo()

    /**
     * To Pause Video
     */
    fun pause()

    /**
     * To Resume Video
     */
    fun resume()

    /**
     * Mute Audio before Playing Video
     */
    fun muteWhenStart()

    /**
     * To Expand VideoPlayer View to full screen
     */
    fun expandAd()

    /**
     * To close an Ad before completion
     */
    fun closeAd()

    /**
     * To Collapse VideoPlayer View to its Original size
     */
    fun collapseAd()

    /**
     * Release media instance
     */
    fun release()

    /**
     * To handle Click of whole view
     */
    fun clickAd()

    /**
     * Set Media Loading timeout
     *
     * @param timeout timeout
     */
    fun setMediaLoadTimeout(timeout: Int?)

    /**
     * Is media prepared
     */
    fun isPrepared(): Boolean

    /**
     * Both listener setters take nullable arguments, so callers may pass null.
     */
    fun setVideoResizeListener(videoResizeListener: VideoResizeListener?)

    fun setVideoPlayerListener(videoPlayerListener: VmaxVideoPlayerListener?)

    fun enableVideoReplay()

    fun isCtaUrlAvailable()

    fun isInterstitialAd()

    /**
     * VmaxExoPlayerController reads its flag only when it builds a new player, so this must be
     * called before the media is prepared.
     */
    fun setSecureDecoder(isSecureDecoder: Boolean)
}
