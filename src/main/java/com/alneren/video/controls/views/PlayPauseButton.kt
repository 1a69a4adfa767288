/*
 * A FrameLayout that toggles playback of an FCVideoPlayer when tapped and shows a play or pause
 * image to match. setPlayer, called on the main thread, stores the player and refreshes the image.
 * The inner ComponentListener then drives further refreshes, after each click and after "play" or
 * "pause" video events. Every refresh reads the shared player and child view and does nothing
 * until the layout is visible, attached and has found that child.
 */
package com.alneren.video.controls.views

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.media3.common.util.Assertions

import com.alneren.video.FCVideoPlayer
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.R
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent

/**
 * A play/pause button for controlling an [FCVideoPlayer].
 */
class PlayPauseButton : FrameLayout {

    companion object {
        private const val TAG = "PlayPauseControls"
    }

    private var playPauseButton: View? = null
    private var player: FCVideoPlayer? = null
    private var componentListener: ComponentListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Only this constructor creates the listener and attaches the click handler; the one- and
     * two-argument constructors leave both null.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0) {
        componentListener = ComponentListener()
        playPauseButton = findViewById(R.id.fc_play_pause)
        playPauseButton?.setOnClickListener(componentListener)

    }

    /**
     * Sets the [FCVideoPlayer] to control.
     *
     * @param player the [FCVideoPlayer] to control.
     */
    fun setPlayer(player: FCVideoPlayer) {
        // Assertions.checkState throws IllegalStateException when called off the main looper.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper())
        // Identity check: passing the same instance again skips the refresh.
        if (this.player === player) {
            return
        }
        this.player = player
        updatePlayPauseButton()
    }

    private fun updatePlayPauseButton() {
        printLogs(Log.INFO, "updatePlayPauseButton", "")
        // Hidden or detached layouts keep their old image until a later event or click refreshes
        // them.
        if (!isVisible || !isAttachedToWindow || playPauseButton == null) {
            return
        }
        player?.let { player ->
            if (player.isPlaying) {
                (playPauseButton as ImageView).setImageDrawable(resources.getDrawable(R.drawable.fc_controls_pause))
                // While playing, the image offers pause; otherwise it offers play.
                playPauseButton!!.setContentDescription(resources.getString(R.string.fc_controls_play_description))
            } else {
                (playPauseButton as ImageView).setImageDrawable(resources.getDrawable(R.drawable.fc_controls_play))
                playPauseButton!!.setContentDescription(resources.getString(R.string.fc_controls_pause_description))
            }
        }
    }

    private val isVisible: Boolean
        private get() = visibility == View.VISIBLE


    inner class ComponentListener : IVideoEventListener, OnClickListener {

        override fun onEvent(videoEvent: VideoEvent) {
            // Any other event name leaves the image unchanged.
            if (videoEvent.eventName == "play" || videoEvent.eventName == "pause") {
                updatePlayPauseButton()
            }

        }

        override fun onClick(v: View?) {
            // Requests the opposite of the current state, then the refresh below reads isPlaying
            // again to pick the image.
            player!!.setPlay(!player!!.isPlaying)
            updatePlayPauseButton()
        }

    }

    private fun printLogs(logLevel: Int, methodName: String?, extraString: String?) {
        // A missing source or asset key is logged as "null", e.g. "updatePlayPauseButton videoId
        // null ".
        val videoId: String? = player!!.getVideoSource()?.assetKey;
        FCVideoPlayerManager.getInstance().getLogger()
            .log(logLevel, TAG, "${methodName} videoId $videoId $extraString");
    }


}
