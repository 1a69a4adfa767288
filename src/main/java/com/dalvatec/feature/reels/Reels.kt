package com.dalvatec.feature.reels

import android.util.Log
import com.alneren.video.base.VideoSource
import com.alneren.video.models.VideoType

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

/**
 * A reel's source. The reels segment passes videoKey, userId and the reel's slot (offset), the reels pager its media
 * session, feed filter and the reel's position; they go along for analytics.
 */
fun createVideoSource(
    reel: Reel,
    mediaSessionId: String = "",
    videoKey: String = "",
    userId: String = "",
    offset: Int = 0,
    filter: String = "",
    position: Int = offset
): VideoSource = VideoSource.createFromUrl(reel.url, VideoType.getVideoType(null, reel.url)).apply {
    contentId = reel.videoId.toString()
    title = reel.title
    posterUrl = reel.thumbnail
    contextParams.putAll(
        mapOf("mediaSessionId" to mediaSessionId, "videoKey" to videoKey, "userId" to userId, "filter" to filter, "position" to position)
    )
    contextParams["contentType"] = "VOD"
}
