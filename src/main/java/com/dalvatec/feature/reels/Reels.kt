package com.dalvatec.feature.reels

import android.util.Log

private const val TAG = "Reels"

fun logMessage(level: Int, message: String, extra: String = "") {
    Log.println(level, TAG, if (extra.isEmpty()) message else "$message $extra")
}

/** A like count as shown: 950, 1.2K, 3M. */
fun formatCount(count: Int): String = when {
    count >= 1_000_000 -> shortened(count / 1_000_000.0) + "M"
    count >= 1_000 -> shortened(count / 1_000.0) + "K"
    else -> count.toString()
}

private fun shortened(value: Double): String = String.format(java.util.Locale.US, "%.1f", Math.floor(value * 10) / 10).removeSuffix(".0")

/** The reel as JS knows it, in the keys parseReels reads. */
fun Reel.toReelProps(): Map<String, Any?> = mapOf(
    "videoId" to videoId,
    "url" to url,
    "deeplinkUrl" to deepLinkUrl,
    "title" to title,
    "thumbnail" to thumbnail,
    "channelName" to channelName,
    "channelProfileImage" to channelProfileImage,
    "channelId" to channelId,
    "isPinned" to pinned,
    "likeCount" to likeCount,
    "isLiked" to isLiked,
)
