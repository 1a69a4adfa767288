/*
 * Command ids, which are 0, 1 and 3, paired with the command names that JavaScript uses to call
 * them.
 */
package com.dalvatec.feature.reelssegment

object ReelSegmentCommands {
    internal const val UPDATE_REELS = 0
    internal const val UPDATE_USER_ID = 1
    internal const val ON_PLAYBACK_ENABLED = 3

    internal const val UPDATE_REELS_COMMAND = "newReelsList"
    internal const val UPDATE_USER_ID_COMMAND = "updateUserId"
    internal const val ON_PLAYBACK_ENABLED_COMMAND = "onScreenVisible"
}
