/*
 * Immutable pairing of a video's audio track records with its video track records.
 */
package com.alneren.video.models

data class VideoInfo(
    val audioTrackInfo: List<AudioTrackInfo>,
    val videoTrackInfo: List<VideoTrackInfo>
)
