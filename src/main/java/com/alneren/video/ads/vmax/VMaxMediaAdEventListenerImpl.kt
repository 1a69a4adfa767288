/*
 * Receives VMAX media ad callbacks for one player, logs each through the shared player logger, and
 * tracks whether an ad is playing. adStarted becomes true on start, first quartile or resume and
 * false only on close, and isAdStarted exposes it. A skip is also forwarded to the player as an
 * "adSkipped" event.
 */
package com.alneren.video.ads.vmax

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.players.FCBaseExoPlayerView
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener

class VMaxMediaAdEventListenerImpl(private val player: FCBaseExoPlayerView) : VmaxMediaAdEventListener {
    private var adStarted: Boolean = false

    override fun onMidPoint() {
        logEvent(Log.VERBOSE, "onMidPoint")
    }

    override fun onComplete() {
        logEvent(Log.VERBOSE, "onComplete")
    }
    override fun onImpression() {
        logEvent(Log.VERBOSE, "onImpression")
    }

    override fun onClose() {
        logEvent(Log.VERBOSE, "onClose")
        // Close is the only callback that clears the flag; complete and pause leave it true.
        adStarted = false
    }

    override fun onMute(volume: Float) {
        logEvent(Log.VERBOSE, "onMute")
    }

    override fun onFullscreen() {
        logEvent(Log.VERBOSE, "onFullscreen")
    }

    override fun onFirstQuartile() {
        adStarted = true
        logEvent(Log.VERBOSE, "onFirstQuartile")
    }

    override fun onExitFullscreen() {
        logEvent(Log.VERBOSE, "onExitFullscreen")
    }

    override fun onStart() {
        adStarted = true
        logEvent(Log.VERBOSE, "onStart")
    }

    override fun VolumeLevel(level: Float) {
        logEvent(Log.VERBOSE, "VolumeLevel", " $level")
    }

    override fun onUnmute(volume: Float) {
        logEvent(Log.VERBOSE, "onUnmute")
    }

    override fun onAdSkipped(skipTime: Long) {
        logEvent(Log.VERBOSE, "onAdSkipped", " $skipTime")
        // The event map is empty, so listeners get only the event name, not the skip time.
        player.sendEvent("adSkipped", HashMap())
    }

    override fun onThirdQuartile() {
        logEvent(Log.VERBOSE, "onThirdQuartile")
    }

    override fun onSkippableStateChange() {
        logEvent(Log.VERBOSE, "onSkippableStateChange")
    }

    override fun onResume() {
        adStarted = true
        logEvent(Log.VERBOSE, "onResume")
    }

    override fun onPause() {
        logEvent(Log.VERBOSE, "onPause")
    }

    fun isAdStarted(): Boolean {
        return adStarted
    }

    /**
     * When detail is left out, the message is the method name plus a trailing space, such as
     * "onMidPoint ".
     */
    fun logEvent(androidLogLevel: Int, methodName: String, detail: String = "") {
        FCVideoPlayerManager.getInstance().getLogger().log(
            androidLogLevel, "VMaxMediaAdEventListenerImpl",
            methodName + " $detail"
        )
    }
}
