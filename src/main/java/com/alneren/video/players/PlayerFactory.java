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
     * The first two buffer values both come from the shared config's single buffer size. Only the
     * min and max sizes come from the caller. This path sets no playback window.
     */
    public static PlayerView createPlayerWithSize(Context context, int PLAYER_MIN_BUFFER_SIZE, int PLAYER_MAX_BUFFER_SIZE) {
        PlayerView lastPlayer = newExoPlayerView(context);
        lastPlayer.configureBuffer(FCVideoPlayerManager.getInstance().getPlayerConfig().getMinBufferMs(),
                FCVideoPlayerManager.getInstance().getPlayerConfig().getMaxBufferMs(),
                PLAYER_MIN_BUFFER_SIZE, PLAYER_MAX_BUFFER_SIZE);
        return lastPlayer;
    }

    /**
     * Sets the playback window from the shared config but configures no buffer sizes, unlike
     * createPlayerWithSize.
     */
    public static PlayerView createPlayer(Context context) {
        PlayerView lastPlayer = newExoPlayerView(context);
        lastPlayer.setLiveEdgeOffsets(FCVideoPlayerManager.getInstance().getPlayerConfig().getMinOffsetToLiveEdge(), FCVideoPlayerManager.getInstance().getPlayerConfig().getMaxOffsetToLiveEdge());
        return lastPlayer;
    }
}
