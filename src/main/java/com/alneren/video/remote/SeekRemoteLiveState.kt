package com.alneren.video.remote

/**
 * Progress of a live-edge seek on a remote device.
 */
enum class SeekRemoteLiveState {
    IDLE,
    START,
    COMPLETED
}
