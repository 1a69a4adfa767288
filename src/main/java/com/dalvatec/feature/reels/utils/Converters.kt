/*
 * Turns the reel list sent from JavaScript into Reel objects, keeping only entries that have a
 * videoId. The list is read from the first element of the arguments. Fields guarded by hasKey and
 * a null-type check fall back to null, or false for isLiked. Unguarded strings fall back to an
 * empty string. If anything throws, parsing stops, the error is logged, and the reels built so far
 * are returned.
 */
package com.dalvatec.feature.reels.utils

import android.util.Log
import com.dalvatec.feature.reels.Reel
import com.dalvatec.feature.reels.logMessage
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType

fun parseReels(args: ReadableArray): List<Reel> {
    val reelsItem = mutableListOf<Reel>()
    try {
        // A missing list is reported through the catch block below
        val reels: ReadableArray = args.getArray(0)!!
        reels.let {
            for (index in 0 until reels.size()) {

                // A null map at this index leaves every reel?. read below null, so the entry is
                // skipped by the videoId check.
                val reel = reels.getMap(index)
                // videoId and channelId are read with no hasKey guard, so a lookup that throws
                // here ends the whole parse through the catch.
                val videoId: Int? = reel?.getInt("videoId")
                val deepLinkUrl: String? = reel?.getString("deeplinkUrl")
                val title: String? = reel?.getString("title")
                // An empty string stands in only when getString returns null, so url, thumbnail
                // and channel fields are never null in Reel.
                val url: String = reel?.getString("url") ?: ""
                val thumbnail: String = reel?.getString("thumbnail") ?: ""
                val channelName: String = reel?.getString("channelName") ?: ""
                val channelProfileImage: String = reel?.getString("channelProfileImage") ?: ""
                val channelId: Int? = reel?.getInt("channelId")
                // hasKey alone is not enough: a key present with a JSON null would fail getBoolean
                // or getInt, so the type is checked too.
                val isPinned: Boolean? = if (reel?.hasKey("isPinned") ==true  && reel.getType("isPinned") != ReadableType.Null)  reel.getBoolean("isPinned") else null
                val likeCount: Int? =if (reel?.hasKey("likeCount") ==true && reel.getType("likeCount") != ReadableType.Null ) reel.getInt("likeCount") else null
                // Unlike isPinned and likeCount, a missing or null isLiked becomes false rather
                // than null.
                val isLiked: Boolean =if (reel?.hasKey("isLiked") ==true && reel.getType("isLiked") != ReadableType.Null ) reel.getBoolean("isLiked") else false

                // Entries without a videoId are dropped, so the result can be shorter than the
                // input array.
                if (videoId != null) {
                    reelsItem.add(
                        Reel(
                            videoId,
                            url,
                            deepLinkUrl,
                            title,
                            channelName,
                            channelProfileImage,
                            channelId
                        ).apply {
                            setThumbnail(thumbnail)
                            setLikeCount(likeCount)
                            setPinned(isPinned)
                            setLiked(isLiked)
                        })
                }
            }
        }
    } catch (e: Exception) {
        logMessage(Log.ERROR,"reels_error in parsing data", e.toString());
        // Returns the partial list, so earlier valid reels still reach the view when a later entry
        // fails.
        return reelsItem
    }

    return reelsItem
}
