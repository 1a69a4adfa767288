package com.alneren.video.players.alneren

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

/**
 * Media session hooks; start, stop and release are currently no-ops.
 */
class MediaSessionHandler(private val context: Context) {

    private var player: ExoPlayer? = null

    fun start() {
    }

    fun stop() {
    }

    fun release() {
    }

    /**
     * Only the first player is kept, and later calls leave it unchanged.
     */
    fun attachPlayer(exoPlayer: ExoPlayer) {
        if (player == null) {
            player = exoPlayer
        }
    }
}
