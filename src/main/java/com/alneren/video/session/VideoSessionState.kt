/*
 * Enumerates ten states of a video session, from CREATED through playback to FINISHED or ERROR.
 */
package com.alneren.video.session

enum class VideoSessionState {
    CREATED,
    LOADING,
    LOADED,
    STARTED,
    RESUMED,
    PLAYING,
    PAUSED,
    SUSPENDED,
    FINISHED,
    ERROR
}
