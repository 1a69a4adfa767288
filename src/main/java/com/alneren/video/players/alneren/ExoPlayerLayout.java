/*
 * Hosts a media3 ExoPlayer's rendering view inside an aspect-ratio frame, with an overlay
 * FrameLayout stacked above it. Callers build the rendering view with attachPlayerView or
 * attachBasicPlayerView and hand over the player with setPlayer. The surfaceDetached flag records
 * whether the current CustomPlayerView is bound to the player, so attach and release steps act
 * only when the state needs to change. A listener on the player turns video size changes into the
 * frame's aspect ratio. Log lines carry the current video source's title and go to the shared
 * manager's logger.
 */
package com.alneren.video.players.alneren;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;

import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.base.VideoSource;
import com.alneren.video.players.alneren.viewlayer.CustomPlayerView;

@UnstableApi
public final class ExoPlayerLayout extends AspectRatioFrameLayout {
    /**
     * Created once, so every post reuses the same Runnable.
     */
    private final Runnable layoutRunnable = this::relayout;
    private final Context context;

    /**
     * Overlay layer, added above the player view at child index 1 and filling the whole layout.
     */
    public android.widget.FrameLayout frameLayout;
    private final ViewGroup.LayoutParams matchLayoutParams;
    private final ViewGroup.LayoutParams wrapLayoutParams;
    /**
     * True while no CustomPlayerView is bound to a player; it starts true because neither exists
     * yet.
     */
    private boolean surfaceDetached = true;
    private ExoPlayer player;
    private CustomPlayerView playerView;
    private final ComponentListener componentListener;
    private VideoSource videoSource = null;
    private Boolean enableGPUPlayer = false;

    public ExoPlayerLayout(Context paramContext) {
        this(paramContext, null);
    }

    public ExoPlayerLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context = paramContext;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width with wrapped height for the
        // player view, and full size for the overlay.
        wrapLayoutParams = new ViewGroup.LayoutParams(-1, -2);
        matchLayoutParams = new ViewGroup.LayoutParams(-1, -1);
        frameLayout = new android.widget.FrameLayout(paramContext, null);
        frameLayout.setLayoutParams(matchLayoutParams);
        componentListener = new ComponentListener();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        // Starts in resize mode 0, so setPlayerResizeMode(0) does nothing until another mode has
        // been set.
        setResizeMode(0);
    }

    private void relayout() {
        // Measures with EXACTLY specs at the current size so the aspect-ratio frame recomputes its
        // children, then lays out within the unchanged bounds. It runs through post, so it happens
        // after the current pass.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    private boolean supportsGles3() {
        // GLES 3 detection needs API 29 or later; below that, or without an ActivityManager, the
        // result is false.
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        } else {
            // reqGlEsVersion keeps the major version in the high 16 bits, so 0x00030000 means
            // version 3.0.
            return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x00030000;
        }
    }

    public void attachVideoSurface() {
        // Binds only when a player exists and no view is bound yet, so repeated calls do nothing.
        if (player != null && surfaceDetached) {
            logMessage(Log.INFO, "ExoPlayerLayout", " attachVideoSurface ");
            playerView.setPlayer(player);
            surfaceDetached = false;
        }
    }

    public void attachPlayerView() {
        // Surface type 5 when GLES 3 is available, otherwise 1; CustomPlayerView receives the
        // value as is.
        int surfaceType = supportsGles3() ? 5 : 1;
        // Unbinds the old view from the player before it is replaced and removed.
        if (playerView != null && !surfaceDetached) {
            playerView.setPlayer(null);
            surfaceDetached = true;
        }
        playerView = new CustomPlayerView(context, surfaceType);
        playerView.setUseController(false);
        playerView.setLayoutParams(wrapLayoutParams);
        // Rebuilds the children, with the player view at index 0 beneath the overlay at index 1.
        removeAllViews();
        addView(playerView, 0, wrapLayoutParams);
        addView(frameLayout, 1, matchLayoutParams);
        // Binds the new view straight away if a player was already set.
        attachVideoSurface();
    }

    /**
     * Unlike attachPlayerView, always uses surface type 1, and it neither unbinds the old view nor
     * binds the player; surfaceDetached is left as it was.
     */
    public void attachBasicPlayerView() {
        int surfaceType = 1;
        playerView = new CustomPlayerView(context, surfaceType);
        playerView.setUseController(false);
        playerView.setLayoutParams(wrapLayoutParams);
        removeAllViews();
        addView(playerView, 0, wrapLayoutParams);
        addView(frameLayout, 1, matchLayoutParams);
    }

    public void logMessage(int priority, String classTag, String message) {
        String matchTitle = videoSource != null ? videoSource.getTitle() : "";
        // With title "Match", setPlayer logs "Match ExoPlayerLayout setPlayer "; with no source
        // the text starts with a space.
        FCVideoPlayerManager.getInstance().getLogger().log(priority, "ExoPlayerLayout ", matchTitle + " " + classTag + message);
    }

    /**
     * Null until one of the attach methods has created the view.
     */
    public AdViewProvider getAdViewProvider() {
        return playerView;
    }

    public ViewGroup getExoPlayerView() {
        return playerView;
    }

    public void releaseSurface() {
        logMessage(Log.INFO, "ExoPlayerLayout", " releaseSurface ");

        // The player is unbound only while a view is bound, but the view is released either way
        // and the flag always ends true.
        if (player != null && !surfaceDetached) {
            player.setVideoSurface(null);
            player.clearVideoSurface();
            if (playerView != null)
                playerView.setPlayer(null);
        }

        if (playerView != null)
            playerView.release();

        surfaceDetached = true;
    }

    public void resetSurfaceView() {
        logMessage(Log.INFO, "ExoPlayerLayout", " resetSurfaceView ");
        removeAllViews();
        // Needs playerView to be non-null, which means an attach method must have run first.
        playerView.removeAllViews();
    }

    public void setEnableGPUPlayer(Boolean enableGPUPlayer) {
        // The flag is stored only while a player is set; with no player the call is ignored.
        if (player != null) {
            this.enableGPUPlayer = enableGPUPlayer;
        }
    }

    public void setPlayer(ExoPlayer inputPlayer) {
        logMessage(Log.INFO, "ExoPlayerLayout", " setPlayer ");
        // Unbinds the current view before players are swapped.
        releaseSurface();
        // Moves the listener from the old player to the new one, so size changes come only from
        // the active player.
        if (player != null) player.removeListener(componentListener);
        player = inputPlayer;
        if (player != null) player.addListener(componentListener);
        // With a non-null inputPlayer this needs a view created by an attach method, because
        // attachVideoSurface does not null-check playerView.
        attachVideoSurface();
    }

    public void setPlayerResizeMode(int resizeMode) {
        logMessage(Log.INFO, "ExoPlayerLayout", "setPlayerResizeMode " + resizeMode);
        // An unchanged mode is skipped. Otherwise the mode is applied to this frame and the inner
        // view, and a relayout is posted.
        if (getResizeMode() != resizeMode) {
            setResizeMode(resizeMode);
            if (playerView != null)
                playerView.setResizeMode(resizeMode);
            post(layoutRunnable);
        }
    }

    @UnstableApi
    public void setPlayerVideoEnhanceEnable(Boolean enable) {
        // The check is on the player, not the view, so a view must already exist whenever a player
        // is set.
        if (player != null) {
            playerView.setPlayerVideoEnhanceEnable(enable);
        }
    }

    public void setVideoSource(VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    private final class ComponentListener implements Player.Listener {
        @Override
        public void onCues(CueGroup cueGroup) {
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Read before the update, since a ratio of 0 means none has been set yet.
            boolean isInitialRatio = (getAspectRatio() == 0);
            // Only a known, non-zero video size updates the aspect ratio
            if (videoSize.width != 0 && videoSize.height != 0) {
                // For example, 1440x1080 with a pixel ratio of 4/3 gives 1440 * 1.333 / 1080 =
                // 1.78.
                setAspectRatio((float) videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
            }
            logMessage(Log.INFO, "onVideoSizeChanged ", " width:" + videoSize.width + " height:" + videoSize.height +
                    " pixelWidthHeightRatio:" + videoSize.pixelWidthHeightRatio + " aspectRatio:" + getAspectRatio() + " isInitialRatio:" + isInitialRatio);
            // Only the first ratio posts a relayout; later changes post none here.
            if (isInitialRatio) {
                post(layoutRunnable);
            }
        }
    }
}
