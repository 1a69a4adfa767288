/*
 * Immutable record for one video track's id, codecs, dimensions, bitrate and frame rate.
 */
package com.alneren.video.models

data class VideoTrackInfo(
    val trackId: String,
    val codecs: String,
    val width: Int,
    val bitrate: Int,
    val height: Int,
    val frameRate: Int
)
