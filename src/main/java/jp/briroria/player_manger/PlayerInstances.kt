/*
 * Keeps a bounded, least-recently-used cache of Brightcove ExoPlayer video views keyed by video
 * source, so one view can be moved between BrightcovePlayerView parents instead of being rebuilt.
 * getPlayerRef is the entry point: a cache miss creates and attaches a new view, an invalidated
 * entry gets a fresh view inside its existing context, and a valid entry's view is detached and
 * re-added under the new parent. When the cache evicts an entry, its callback detaches that
 * entry's view from the hierarchy.
 */
package jp.briroria.player_manger

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.connectsdk.CastStatus
import com.connectsdk.ConnectSDKManager
import java.lang.ref.WeakReference
import jp.briroria.BrightcovePlayer.BrightcovePlayerView
import jp.briroria.BrightcovePlayer.VideoSession
import jp.briroria.util.LRUCache

object PlayerInstances {

  /**
   * Initial capacity; updateLRULimit changes this and the cache's capacity together.
   */
  private var LRULimit = 5

  private val PlayerCache =
    LRUCache(capacity = LRULimit, removeCallBack = ::removePlayerViewFromParent)

  var currentVideoSession: VideoSession? = null

  private var currentCastStatus: CastStatus

  /**
   * Seeded from the current cast info so the field holds a value before the listener first fires.
   */
  init {
    currentCastStatus = ConnectSDKManager.getInstance().currentCastInfo

    ConnectSDKManager.getInstance().addCastStateListener { castStatus ->
      currentCastStatus = castStatus
    }
  }

  private fun removePlayerViewFromParent(videoSrc: String?, ref: PlayerContext?) {
    // A view whose parent is null makes the cast throw; that exception is caught and logged with
    // the video source.
    ref?.let { playerRef ->
      try {
        playerRef.parentView.get()?.let { parentView ->
          if (playerRef.exoPlayerVideoView != null) {
            parentView.onPlayerDetached()
            (playerRef.exoPlayerVideoView.parent as ViewGroup).removeView(playerRef.exoPlayerVideoView)
          }
        }
      } catch (e: Exception) {
        Log.e("BCPlayerService", "${e.message} Video ID is - $videoSrc")
      }
    }
  }

  private fun reuseVideo() {

  }

  fun getPlayerRef(
      context: Context,
      videoSrc: String,
      parent: BrightcovePlayerView
  ): BrightcoveExoPlayerVideoView {
    // Reading also marks this entry most recently used, pushing it last in eviction order.
    var playerContext = PlayerCache[videoSrc]

    if (playerContext == null) {
      playerContext =
        createNewPlayerRef(context = context, parent = parent)
      // Once the cache is full, this put evicts the oldest entry, detaching its view through
      // removePlayerViewFromParent.
      PlayerCache.put(key = videoSrc, value = playerContext)
    } else if (!playerContext.isValid) {
      replaceExoPlayerView(context, videoSrc, parent, playerContext)
    } else {
      // The same view is being moved, and an Android View may have only one parent, so it must
      // leave the old one first.
      removePlayerViewFromParent(videoSrc, playerContext)
      playerContext.parentView = WeakReference(parent)
      parent.addView(playerContext.exoPlayerVideoView)
    }
    // Set on every branch so the view fills its new parent.
    playerContext.exoPlayerVideoView.layoutParams =
      RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    playerContext.exoPlayerVideoView.finishInitialization()
    return playerContext.exoPlayerVideoView
  }

  private fun createNewPlayerRef(
      context: Context,
      parent: BrightcovePlayerView
  ): PlayerContext {
    val newPlayerView = BrightcoveExoPlayerVideoView(context)
    parent.addView(newPlayerView)
    return PlayerContext(
        newPlayerView,
        parent
    )
  }

  private fun replaceExoPlayerView(
      context: Context,
      videoSrc: String,
      parent: BrightcovePlayerView,
      playerRef: PlayerContext?
  ) {
    // Because playerRef is nullable, each step below does nothing when it is null.
    removePlayerViewFromParent(videoSrc, playerRef)
    val newPlayerView = BrightcoveExoPlayerVideoView(context)
    parent.addView(newPlayerView)
    playerRef?.exoPlayerVideoView = newPlayerView
    playerRef?.parentView = WeakReference(parent)
    playerRef?.isValid = true
  }

  fun updateLRULimit(capacity: Int) {
    // Lowering the limit evicts nothing at once; the cache drops at most one entry per later put.
    LRULimit = capacity
    PlayerCache.updateCapacity(LRULimit)
  }

  fun invalidateEntry(videoSrc: String) {
    // The entry stays cached, and the next getPlayerRef for this source swaps in a new view.
    val playerContext = PlayerCache[videoSrc]
    playerContext?.isValid = false
  }
}
