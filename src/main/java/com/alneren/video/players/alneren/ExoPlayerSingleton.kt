/*
 * Keeps one process-wide ExoPlayer, ExoTrackHandler and FCTrackSelectionListener in a companion
 * object, used by ExoPlayerFactory when the instance type is SINGLETON. The player and track
 * handler are created lazily with double-checked locking on the companion, while the listener is
 * created along with it. After the first creation, later callers get the same objects and their
 * arguments are not used.
 */
package com.alneren.video.players.alneren

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.players.alneren.track.ExoTrackHandler
import com.alneren.video.players.alneren.track.FCAdaptiveTrackSelection
import com.alneren.video.players.alneren.track.FCTrackSelectionListener

class ExoPlayerSingleton {
    companion object {
        /**
         * Volatile lets the unlocked first read see a player published by another thread.
         */
        @Volatile
        private var player: ExoPlayer? = null
        private var trackHandler: ExoTrackHandler? = null
        private val trackSelectionListener = FCTrackSelectionListener()
        fun getOrCreatePlayer(
            context: Context,
            minBufferMs: Int,
            maxBufferMs: Int,
            exoTrackHandler: ExoTrackHandler
        ): ExoPlayer {
            return player ?: synchronized(this) {
                // Checked again under the lock so two racing callers do not both build a player.
                player ?: ExoPlayerFactory.createPlayer(
                    context,
                    minBufferMs,
                    maxBufferMs,
                    exoTrackHandler
                ).also {
                    player = it
                }
            }
        }

        fun getOrCreateTrackHandler(
            context: Context,
            trackChangeListener: FCAdaptiveTrackSelection.ITrackChangeListener
        ): ExoTrackHandler {
            // Same double-checked pattern as the player, locked on the same companion monitor.
            if (trackHandler == null) {
                synchronized(this) {
                    if (trackHandler == null) {
                        trackHandler = ExoTrackHandler(
                            context,
                            trackChangeListener,
                            FCVideoPlayerManager.getInstance().playerConfig,
                            ExoPlayerFactory.logger
                        )
                    }
                }
            }
            // The non-null assertion holds because the branch above assigns the handler whenever
            // it was null.
            return trackHandler!!
        }

        fun getTrackSelectionListener() = trackSelectionListener
    }
}
