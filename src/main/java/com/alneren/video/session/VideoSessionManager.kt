/*
 * Keeps one playback's session state in a single process-wide object. That state is the current
 * entry tying a player to a video source, the current playback session, and one DRM session
 * handler. getVideoSession replaces the entry and starts its analytics session. The lookups by
 * source only ever match that single entry. cleanUpCurrentSession makes sure the outgoing session
 * is suspended or finished, and its ads and analytics cleared, before running the caller's
 * continuation. The handler is created and ended separately, matched by session ID.
 */
package com.alneren.video.session

import android.util.Log
import com.alneren.video.FCVideoPlayer
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.drm.CSLSessionHandler

object VideoSessionManager {
    private var currentEntry: VideoSessionEntry? = null

    private var currentSession: VideoSession? = null

    private var sessionHandler: CSLSessionHandler? = null

    /**
     * Matching uses equals against the one stored entry, so any source other than the last one
     * passed to getVideoSession yields null, and every by-source method here then does nothing.
     */
    private fun findEntryForSource(videoSource: VideoSource): VideoSessionEntry? {
        return currentEntry?.takeIf { it.videoSource == videoSource }
    }

    private fun hasCurrentSession(): Boolean = currentSession != null

    private fun releaseEntry(entry: VideoSessionEntry?) {
        entry?.clearAnalyticsSession()
    }

    private fun clearAnalyticsVideoSession(videoSource: VideoSource?) {
        logSessionEvent(Log.INFO, "clearAnalyticsVideoSession", videoSource?.contentId)
        // A null source is only logged; ads are reset before the analytics session is cleared.
        releaseAdManager(videoSource ?: return)
        findEntryForSource(videoSource)?.clearAnalyticsSession()
    }

    private fun logSessionEvent(level: Int, method: String, message: String?) {
        FCVideoPlayerManager.getInstance().getLogger().log(level, "VideoSessionManager", "$method $message")
    }

    /**
     * If there is no current session, or the caller owns it, the current session is dropped and
     * execute runs at once with no analytics clearing. Otherwise the other session stays current
     * and execute runs either right away (already suspended or finished) or from the suspend
     * callback.
     */
    fun cleanUpCurrentSession(videoSession: VideoSession?, execute: Runnable) {
        if (hasCurrentSession().not() || currentSession == videoSession) {
            currentSession = null
            execute.run()
        } else {
            // Detached first so the outgoing session's state changes no longer reach its old
            // listener during the suspend.
            currentSession!!.setStateListener(null)
            if (currentSession!!.state == VideoSessionState.SUSPENDED || currentSession!!.state == VideoSessionState.FINISHED) {
                if (hasCurrentSession()) {
                    clearAnalyticsVideoSession(currentSession!!.videoSource)
                    execute.run()
                }
            } else {
                // Suspend the running session first; clean up once it reports back either way
                val videoSource = currentSession!!.videoSource
                // The source is read before suspending, so the callback clears the outgoing source
                // even if currentSession is replaced meanwhile.
                currentSession!!.suspendSession(object : IVideoSessionListener {
                    override fun onError() {
                        clearAnalyticsVideoSession(videoSource)
                        execute.run()
                    }

                    override fun onSuccess() {
                        clearAnalyticsVideoSession(videoSource)
                        execute.run()
                    }
                })
            }
        }
    }

    /**
     * Both IDs being null also counts as a match. For example, a null source with a handler whose
     * source has no session details ends that handler.
     */
    fun releaseSessionHandlerFor(source: VideoSource?) {
        val sessionId = sessionHandler?.videoSource?.sessionDetails?.sessionId
        val sourceId = source?.sessionDetails?.sessionId

        if (sessionId == sourceId) {
            sessionHandler?.endSession()
            sessionHandler = null
        }
    }

    /**
     * The current session is cleared only when it is the matched entry's session; with no matching
     * entry, a non-null current session is left as is.
     */
    fun removeSession(videoSrc: VideoSource) {
        val entry = findEntryForSource(videoSrc)
        if (currentSession == entry?.session) {
            currentSession = null
        }
        if (currentEntry?.videoSource == videoSrc) {
            currentEntry = null
        }
        entry?.reset()
    }

    fun createSessionHandler(userId: String, videoSource: VideoSource, playerView: PlayerView) {
        sessionHandler = CSLSessionHandler(userId, videoSource, playerView)
    }

    /**
     * Always builds a fresh entry, even for the same source, after clearing the previous entry's
     * analytics session.
     */
    fun getVideoSession(videoSrc: VideoSource, parent: FCVideoPlayer): VideoSessionEntry {
        logSessionEvent(Log.INFO, "getVideoSession", videoSrc.contentId)
        releaseEntry(currentEntry)
        currentEntry = VideoSessionEntry(parent, videoSrc)
        FCVideoPlayerManager.getInstance().getAnalyticsManager().startOrResumeSession(currentEntry!!)
        return currentEntry!!
    }

    fun getSessionEntry(videoSrc: VideoSource): VideoSessionEntry? {
        return findEntryForSource(videoSrc)
    }

    fun getCurrentSession(): VideoSession? = currentSession

    fun getSessionFor(videoSrc: VideoSource): VideoSession? {
        return findEntryForSource(videoSrc)?.session
    }

    fun reportUserWaitStarted(videoSrc: VideoSource) {
        findEntryForSource(videoSrc)?.reportUserWaitStarted()
    }

    fun releaseAdManager(videoSrc: VideoSource) {
        logSessionEvent(Log.INFO, "releaseAdManager", videoSrc.contentId)
        findEntryForSource(videoSrc)?.playerView?.resetAds()
    }

    fun setCurrentSession(videoSession: VideoSession?) {
        currentSession = videoSession
    }

    fun reportSessionToAnalytics(videoSrc: VideoSource) {
        if (findEntryForSource(videoSrc) != null) {
            FCVideoPlayerManager.getInstance().getAnalyticsManager().startOrResumeSession(findEntryForSource(videoSrc)!!)
        }
    }
}
