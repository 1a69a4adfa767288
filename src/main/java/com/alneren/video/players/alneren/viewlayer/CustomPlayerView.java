/*
 * Binds one ExoPlayer at a time to the view's video surface. A plain SurfaceView is given to the
 * player directly. The GL enhancement view hands its Surface over through a callback, and that
 * Surface is set on the player. A video-size listener, added and removed along with the player,
 * keeps the aspect-ratio frame matched to the video. release only matters for the GL view.
 */
package com.alneren.video.players.alneren.viewlayer;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;

import com.alneren.video.players.alneren.AspectRatioFrameLayout;
import com.alneren.video.players.alneren.videoProcess.VideoGLSurfaceView;

/**
 * Shows an ExoPlayer's video: an aspect-ratio frame holding the video surface (1: a SurfaceView,
 * 5: the GLES3 enhancement view) and, above it, the overlay that ads draw into. It has no
 * controller of its own.
 */
@UnstableApi
public class CustomPlayerView extends FrameLayout implements AdViewProvider {
    public static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    public static final int SURFACE_TYPE_GL_ENHANCED = 5;

    private final AspectRatioFrameLayout contentFrame;
    private final FrameLayout adOverlay;
    private final View surfaceView;
    private final Player.Listener videoSizeListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Zero sizes are skipped, so an unknown size never divides by zero or sets a ratio of
            // 0.
            if (videoSize.width != 0 && videoSize.height != 0) {
                // The ratio is the display width over height: 1920×1080 with pixel ratio 1.0 gives
                // about 1.78, and 1440×1080 with pixel ratio 1.333 gives about 1.78 too.
                contentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
            }
        }
    };
    private ExoPlayer player;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean useController = false;

    public CustomPlayerView(Context context, int surfaceType) {
        super(context);
        contentFrame = new AspectRatioFrameLayout(context, null);
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Any type other than 5 gets a plain SurfaceView.
        surfaceView = surfaceType == SURFACE_TYPE_GL_ENHANCED ? new VideoGLSurfaceView(context) : new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adOverlay = new FrameLayout(context);
        // Added after contentFrame, so the ad overlay is drawn above the video.
        addView(adOverlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public boolean getUseController() {
        return useController;
    }

    /**
     * Moves the video output from the previous player (if any) to the new one; null unbinds.
     */
    public void setPlayer(ExoPlayer newPlayer) {
        // Setting the same player again keeps the existing bindings instead of rebinding.
        if (player == newPlayer) return;
        if (player != null) {
            // The old player's size events and video output are detached before the new one is
            // bound.
            player.removeListener(videoSizeListener);
            if (surfaceView instanceof SurfaceView) {
                player.clearVideoSurfaceView((SurfaceView) surfaceView);
            } else {
                player.clearVideoSurface();
            }
        }
        player = newPlayer;
        if (newPlayer == null) return;
        newPlayer.addListener(videoSizeListener);
        // The GL view supplies its Surface through a callback, which may fire later or again after
        // its resources are rebuilt.
        if (surfaceView instanceof VideoGLSurfaceView) {
            ((VideoGLSurfaceView) surfaceView).setSurfaceChangeListener(surface -> {
                // A callback that arrives after another player was set does not attach this
                // Surface to a stale player.
                if (player == newPlayer) newPlayer.setVideoSurface(surface);
                // The callback is a Kotlin function type, so it must return Unit.
                return kotlin.Unit.INSTANCE;
            });
        } else {
            newPlayer.setVideoSurfaceView((SurfaceView) surfaceView);
        }
    }

    /**
     * Frees the GL resources of the enhancement view; a plain surface needs nothing.
     */
    public void release() {
        if (surfaceView instanceof VideoGLSurfaceView) {
            ((VideoGLSurfaceView) surfaceView).releaseRendererAsync();
        }
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void setPlayerVideoEnhanceEnable(Boolean enable) {
        // Only the GL view can enhance. A null value counts as false because of
        // Boolean.TRUE.equals.
        if (surfaceView instanceof VideoGLSurfaceView) {
            ((VideoGLSurfaceView) surfaceView).setVideoEnhanceEnable(Boolean.TRUE.equals(enable));
        }
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return adOverlay;
    }
}
