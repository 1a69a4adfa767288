package com.alneren.video.models

/**
 * Lifecycle of the view hosting a player. FCVideoPlayer compares states by declaration order.
 */
enum class HostState {
    CREATED,
    ATTACHED,
    RESUMED,
    PAUSED,
    DEATTACHED,
    DESTROYED
}
