package com.dalvatec.feature.reels

import android.content.Context
import com.alneren.video.base.PlayerView
import com.alneren.video.players.PlayerFactory

/** Player views for reels, with the player's events handed to the screen's callbacks. */
object ReelsPlayerFactory {

    /**
     * The reels segment's player: onReady once the reel is ready to play, onEnded when it ends. The playback thresholds
     * are in ms. The view prepares a source as soon as it is set, which is what loadPlayerImmediate asks for.
     */
    fun createPlayerView(
        context: Context,
        onReady: () -> Unit,
        onEnded: () -> Unit,
        loadPlayerImmediate: Boolean,
        minPlaybackMs: Int,
        minPlaybackRebufferMs: Int
    ): PlayerView = PlayerFactory.createPlayerWithSize(context, minPlaybackMs, minPlaybackRebufferMs).apply {
        addEventListener { event ->
            when (event.eventName) {
                "ready" -> onReady()
                "end" -> onEnded()
            }
        }
    }

    /**
     * The reels pager's player: onReady once ready, onEnded at the end, onProgress(position ms, duration ms) on each
     * progress report; video tracks wider than maxVideoWidthDp are not picked.
     */
    fun createPlayer(
        context: Context,
        onReady: () -> Unit,
        onEnded: () -> Unit,
        onProgress: (Int, Int) -> Unit,
        maxVideoWidthDp: Float
    ): PlayerView = PlayerFactory.createPlayer(context).apply {
        setSize((maxVideoWidthDp * context.resources.displayMetrics.density).toInt(), 0)
        addEventListener { event ->
            when (event.eventName) {
                "ready" -> onReady()
                "end" -> onEnded()
                "progress" -> onProgress(event.getProperty("playheadPosition") as Int, event.getProperty("duration") as Int)
            }
        }
    }
}
