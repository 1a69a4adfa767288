/*
 * Drives a QuickMarkView watermark session from the player's video events. initializeQuickMark
 * must run first, building the view from the URL, token and key in WMDetails. After that, the
 * listener from getVideoEventListener starts the session on the first play, pauses and resumes its
 * timeline for pauses and ad breaks, and closes it at the end. The playStarted flag sets the first
 * play, which calls start, apart from later ones, which resume.
 */
package com.alneren.video.players.alneren.watermarking

import android.content.Context
import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.WMDetails
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.quickmarkview.QuickMarkView

class WaterMarkingManager(
    private val context: Context,
    private val playerView: FCBaseExoPlayerView,
) {
    private val videoEventListener: IVideoEventListener
    private var quickMarkView: QuickMarkView? = null
    private var playStarted: Boolean = false

    init {
        // Each handled branch needs quickMarkView to be set, so initializeQuickMark must have
        // succeeded before these events arrive. Event names not listed are ignored.
        videoEventListener = IVideoEventListener { event: VideoEvent ->
            when (event.eventName) {
                "adBreakEnded" -> {
                    quickMarkView!!.resumeTimeline()
                    log(Log.INFO, "videoEventListener", "video AD_BREAK_END")
                }

                "adBreakStarted" -> {
                    quickMarkView!!.pauseTimeline()
                    log(Log.INFO, "videoEventListener", "video AD_BREAK_START")
                }

                "end" -> {
                    log(Log.INFO, "videoEventListener", "video END")
                    quickMarkView!!.close()
                }

                "pause" -> {
                    quickMarkView!!.pauseTimeline()
                    log(Log.INFO, "videoEventListener", "video PAUSE")
                }

                "play" -> {
                    log(Log.INFO, "videoEventListener", "video PLAY")
                    if (!playStarted) {
                        quickMarkView!!.start()
                        playStarted = true
                    } else {
                        quickMarkView!!.resumeTimeline()
                    }
                }

            }
        }
    }

    fun getQuickMarkView(
    ): QuickMarkView? {
        return quickMarkView
    }

    fun getVideoEventListener(): IVideoEventListener {
        return videoEventListener
    }

    fun initializeQuickMark(
        wmDetails: WMDetails,

        ) {
        // Repeat calls do nothing once a view exists. A failed construction leaves the view null,
        // so a later call tries again.
        if (quickMarkView == null) {
            log(
                Log.INFO,
                "initializeQmView",
                "QuickMark SDK version:\"" + QuickMarkView.getVersion() + "\""
            )

            val messageListener = WMMessageListener(playerView)
            try {
                log(Log.INFO, "initializeQmView", "initializing")

                // A missing URL, token or key throws inside the try and is only logged, which
                // leaves quickMarkView null. The key goes to SignCalc, which computes HMAC-SHA1
                // signatures over the data it is given.
                quickMarkView = QuickMarkView(
                    context,
                    wmDetails.wmUrl!!,
                    wmDetails.wmToken!!,
                    null,
                    SignCalc(wmDetails.wmKey!!),
                    null,
                    messageListener,
                    null
                )

            } catch (e: Exception) {
                log(Log.ERROR, "initializeQmView", "an exception occurred in initializeQmView")
            }
        }


    }

    companion object {
        /**
         * Sends all watermarking logs through the manager's shared logger under one tag, prefixed
         * with the calling method name.
         */
        fun log(type: Int, methodName: String, s: String?) {
            FCVideoPlayerManager.getInstance().logger.log(type, "fc-watermarking", "$methodName $s")
        }
    }
}
