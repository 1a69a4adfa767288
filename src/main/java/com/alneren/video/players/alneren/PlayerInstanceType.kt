package com.alneren.video.players.alneren

/**
 * Lists two player instance modes: SINGLETON or MULTIPLE_INSTANCE.
 */
enum class PlayerInstanceType {
    SINGLETON,

    MULTIPLE_INSTANCE
}
