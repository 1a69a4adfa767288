/*
 * Receives VMAX media ad callbacks for one player view and logs each one through the player
 * manager's logger. Besides logging, it tracks in adStarted whether an ad is playing and forwards
 * skips to the player as an "adSkipped" event.
 */
package com.alneren.video.players.alneren.vmax

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.players.FCBaseExoPlayerView
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import java.util.HashMap

class VMaxMediaAdEventListenerImpl(val player: FCBaseExoPlayerView) :
    VmaxMediaAdEventListener {

    /**
     * Set to true by onStart, onFirstQuartile and onResume, and to false only by onClose; no other
     * callback changes it.
     */
    var adStarted = false
    override fun VolumeLevel(volumeLevel: Float) {
        printLogs(Log.VERBOSE, "VolumeLevel", " $volumeLevel")
    }

    override fun onAdSkipped(skipTimeInMillis: Long) {
        printLogs(Log.VERBOSE, "onAdSkipped", " $skipTimeInMillis")
        // This is the only callback that reaches the player; listeners on the view receive the
        // event with an empty parameter map.
        player.broadcastEvent("adSkipped", HashMap())
    }

    override fun onClose() {
        printLogs(Log.VERBOSE, "onClose")
        adStarted = false
    }

    override fun onComplete() {
        printLogs(Log.VERBOSE, "onComplete")
    }

    override fun onExitFullscreen() {
        printLogs(Log.VERBOSE, "onExitFullscreen")
    }

    override fun onFirstQuartile() {
        // Reaching the first quartile also sets the flag, whether or not onStart arrived first.
        adStarted = true
        printLogs(Log.VERBOSE, "onFirstQuartile")
    }

    override fun onFullscreen() {
        printLogs(Log.VERBOSE, "onFullscreen")
    }

    override fun onImpression() {
        printLogs(Log.VERBOSE, "onImpression")
    }

    override fun onMidPoint() {
        printLogs(Log.VERBOSE, "onMidPoint")
    }

    override fun onMute(volumeLevel: Float) {
        printLogs(Log.VERBOSE, "onMute")
    }

    override fun onPause() {
        printLogs(Log.VERBOSE, "onPause")
    }

    override fun onResume() {
        // Resuming marks the ad as playing again.
        adStarted = true
        printLogs(Log.VERBOSE, "onResume")
    }

    override fun onSkippableStateChange() {
        printLogs(Log.VERBOSE, "onSkippableStateChange")
    }

    override fun onStart() {
        printLogs(Log.VERBOSE, "onStart")
        adStarted = true
    }

    override fun onThirdQuartile() {
        printLogs(Log.VERBOSE, "onThirdQuartile")
    }

    override fun onUnmute(volumeLevel: Float) {
        printLogs(Log.VERBOSE, "onUnmute")
    }

    /***
     * Helper function to print logs through the player manager's logger
     *
     * @param logLevel  the log level to print with
     * @param methodName is VMax callback name telling the method from where this function was called
     * @param extraString is any extra message you want to display.
     */
    fun printLogs(logLevel: Int, methodName: String, extraString: String = "") {
        // Every message uses a fixed tag and joins the method name and extra text with a space, so
        // an empty extra string leaves a trailing space.
        FCVideoPlayerManager.getInstance().logger.log(
            logLevel,
            "VMaxMediaAdEventListenerImpl",
            "$methodName $extraString"
        )
    }

}
