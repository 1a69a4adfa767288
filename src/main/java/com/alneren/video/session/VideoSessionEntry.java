/*
 * Binds one FCVideoPlayer to a VideoSession. The constructor creates a PlayerView through the
 * factory, builds the session around it and moves the view into the player. When the source has
 * session details, it also registers a session handler under a user id. reset tears everything
 * down in order, after which the entry has no session or view. isSessionAlive and isPlaying
 * classify the local session's state, and both are false while a remote device is connected.
 */
package com.alneren.video.session;

import android.util.Log;

import com.alneren.video.FCVideoPlayer;
import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.base.PlayerView;
import com.alneren.video.base.VideoSource;
import com.alneren.video.events.VideoAnalyticsSession;
import com.alneren.video.logs.ILogger;
import com.alneren.video.models.PlayerType;
import com.alneren.video.players.PlayerFactory;

import java.lang.ref.WeakReference;

public class VideoSessionEntry {
    /**
     * Not assigned in this class; each use here null-checks it.
     */
    public VideoAnalyticsSession analyticsSession;
    private boolean active;
    /**
     * Held weakly so the entry does not keep the player alive; resetParentView clears and drops
     * it.
     */
    private WeakReference<FCVideoPlayer> playerRef;
    private ILogger logger;
    private PlayerView playerView;
    private VideoSession session;
    private VideoSource videoSource;
    private final PlayerType playerType;

    public VideoSessionEntry(FCVideoPlayer player, VideoSource source) {
        active = true;
        logger = FCVideoPlayerManager.getInstance().getLogger();
        playerView = PlayerFactory.createPlayer(player.getContext());
        session = new VideoSession(source, playerView, FCVideoPlayerManager.getInstance().getRemoteMediaManager(), player, FCVideoPlayerManager.getInstance().getLogger());
        playerRef = new WeakReference<>(player);
        videoSource = source;
        playerType = player.getPlayerType();
        attachToPlayer(player);

        if(source.getSessionDetails() != null) {
            // userId is the context value as text, or "0" when the key is absent or the text is
            // empty. A key mapped to null gives "null", and 42 gives "42".
            boolean sessionUserId = source.getContextParams().containsKey("userId");
            String userId = "0";
            if (sessionUserId) {
                userId = source.getContextParams().get("userId") + "";
                if(userId.isEmpty())
                    userId = "0";
            }
            VideoSessionManager.INSTANCE.createSessionHandler(userId, source, playerView);
        }
    }

    /**
     * If the view still sits in another player, its parent is cast to FCVideoPlayer, told its
     * session stopped and emptied first. The view is then added to the new player and stopped so
     * it starts idle.
     */
    private void attachToPlayer(FCVideoPlayer player) {
        if (this.playerView.getParent() != null) {
            this.playerView.clearSurface();
            FCVideoPlayer parent = (FCVideoPlayer) this.playerView.getParent();
            parent.onSessionStopped();
            parent.removeAllViews();
        }
        player.addView(this.playerView);
        this.playerView.stop();
    }

    /**
     * Returns the player the view was removed from, or null if it had none. Any exception, such as
     * a parent that is not an FCVideoPlayer, is logged rather than thrown.
     */
    private FCVideoPlayer detachPlayerView() {
        FCVideoPlayer player = null;
        try {
            if (playerView != null) {
                this.playerView.clearSurface();
                if (this.playerView.getParent() != null) {
                    player = (FCVideoPlayer) this.playerView.getParent();
                    if (player != null) {
                        player.onSessionStopped();
                        player.removeAllViews();
                    }
                }
            }
        } catch (Exception e) {
            log(Log.ERROR, "clearPlayerParentView", e.getMessage());
        }
        return player;
    }

    private void log(int level, String method, String message) {
        this.logger.log(level, "VideoSessionEntry", method + " " + message);
    }

    private void resetPlayerView() {
        log(Log.VERBOSE, "resetMobilePlayerView", "");
        if (this.playerView != null) {
            this.playerView.clear();
            this.playerView = null;
        }
    }

    public void clearAnalyticsSession() {
        FCVideoPlayerManager.getInstance().getLogger().log(Log.INFO, "VideoSessionEntry", "clearAnalyticsSession");
        if (this.analyticsSession != null) {
            this.analyticsSession.clearSession(videoSource);
            this.analyticsSession = null;
        }
    }

    /**
     * Order matters: the parent view is detached while playerView and session still exist, since
     * resetParentView uses both, and only then are they dropped.
     */
    public void reset() {
        FCVideoPlayerManager.getInstance().getLogger().log(Log.INFO, "VideoSessionEntry", "resetSessionEntry");
        clearAnalyticsSession();
        resetParentView();
        resetPlayerView();
        this.active = false;
        this.session = null;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public VideoSession getSession() {
        return session;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    public void reportUserWaitStarted() {
        if (this.analyticsSession != null) {
            this.analyticsSession.onUserWaitStarted(videoSource);
        }
    }

    public void resetParentView() {
        log(Log.VERBOSE, "resetParentView", "");
        FCVideoPlayer detachedPlayer;
        try {
            // Only local playback is paused; a session playing on a remote device is left running.
            if (this.session != null && this.session.getState() == VideoSessionState.PLAYING && !this.session.isRemoteConnected()) {
                this.session.requestPause();
            }
            detachedPlayer = detachPlayerView();
            if (this.playerRef != null) {
                FCVideoPlayer player = this.playerRef.get();
                // Skips the player that detachPlayerView already handled, so it is not notified
                // twice.
                if (!(player == null || detachedPlayer == player)) {
                    player.onSessionStopped();
                    player.removeAllViews();
                }
                this.playerRef.clear();
            }
            if (this.session != null) {
                this.session.setVideoPlayer(null);
            }
        } catch (Exception e) {
            log(Log.ERROR, "resetParentView", e.getMessage());
        } finally {
            // Dropped even after an exception, so later calls skip this branch.
            this.playerRef = null;
        }
    }

    /**
     * PAUSED counts both here and in isPlaying; a reset entry has no session, so this returns
     * false.
     */
    public boolean isSessionAlive() {
        return this.session != null && !this.session.isRemoteConnected() && (this.session.getState() == VideoSessionState.PAUSED || this.session.getState() == VideoSessionState.LOADED || this.session.getState() == VideoSessionState.STARTED || this.session.getState() == VideoSessionState.SUSPENDED);
    }

    public boolean isPlaying() {
        return this.session != null && !this.session.isRemoteConnected() && (this.session.getState() == VideoSessionState.RESUMED || this.session.getState() == VideoSessionState.PLAYING || this.session.getState() == VideoSessionState.PAUSED);
    }
}
