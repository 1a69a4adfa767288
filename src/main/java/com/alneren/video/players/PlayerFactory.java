package com.alneren.video.players;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.base.PlayerView;
import com.alneren.video.players.alneren.AlneRenExoPlayerView;

public class PlayerFactory {

    private static PlayerView newExoPlayerView(Context context) {
        AlneRenExoPlayerView playerView = new AlneRenExoPlayerView(context);
        // Fills the parent's width; the height follows the content.
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playerView.setLayoutParams(params);
        return playerView;
    }


    /**
     * The buffer bounds come from the shared config; the caller gives the playback thresholds.
     * This path sets no live-edge offsets.
     */
    public static PlayerView createPlayerWithSize(Context context, int minPlaybackMs, int minPlaybackRebufferMs) {
        PlayerView lastPlayer = newExoPlayerView(context);
        lastPlayer.configureBuffer(FCVideoPlayerManager.getInstance().getPlayerConfig().getMinBufferMs(),
                FCVideoPlayerManager.getInstance().getPlayerConfig().getMaxBufferMs(),
                minPlaybackMs, minPlaybackRebufferMs);
        return lastPlayer;
    }

    /**
     * Sets the live-edge offsets from the shared config but configures no buffer sizes, unlike
     * createPlayerWithSize.
     */
    public static PlayerView createPlayer(Context context) {
        PlayerView lastPlayer = newExoPlayerView(context);
        lastPlayer.setLiveEdgeOffsets(FCVideoPlayerManager.getInstance().getPlayerConfig().getMinOffsetToLiveEdge(), FCVideoPlayerManager.getInstance().getPlayerConfig().getMaxOffsetToLiveEdge());
        return lastPlayer;
    }
}
