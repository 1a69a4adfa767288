/*
 * Provides a playback control overlay for an FCVideoPlayer. It inflates a fixed layout, wires the
 * play/pause, rewind, fast-forward and full-screen buttons plus a time bar, and mirrors the
 * player's state in them. Clicks and scrub gestures go through the inner ComponentListener, which
 * seeks or toggles playback on the player and restarts the auto-hide timer kept by
 * FCPlayerControlManager. updateAll refreshes the play/pause icon, the button states and the
 * timeline, and updateProgress then reposts itself every second while the view is visible and
 * attached. Window attach and detach start and stop that loop and the hide callbacks, and
 * setPlayer must be called on the main thread.
 */
package com.alneren.video.controls.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.TimeBar

import com.alneren.video.FCVideoPlayer
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.R
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent

import java.util.concurrent.CopyOnWriteArrayList

@Suppress("SpreadOperator", "RestrictedApi", "LargeClass")
class FCPlayerControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    playbackAttrs: AttributeSet? = attrs,
) : FrameLayout(
    context,
    attrs,
    defStyleAttr,
) {

    companion object {
        private const val TAG = "FCPlayerControls"
    }

    /**
     * Seek step in ms that onClick adds for fast-forward; updateFastForwardButton turns it into
     * whole seconds for the content description.
     */
    private val DEFAULT_FAST_FORWARD_MS: Long = 10000L
    /**
     * Seek step in ms that onClick subtracts for rewind; it is also shown as whole seconds in the
     * rewind button's content description.
     */
    private val DEFAULT_REWIND_MS: Long = 10000L
    /**
     * Initial value of showTimeoutMs, which getShowTimeoutMs exposes.
     */
    val DEFAULT_SHOW_TIMEOUT_MS = 5000
    val DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS = 200
    /**
     * Upper bound used by setTimeBarMinUpdateInterval and also the fixed delay between two
     * updateProgress runs.
     */
    private val MAX_UPDATE_INTERVAL_MS = 1000

    private var rewindMs: Long = DEFAULT_REWIND_MS
    private var fastForwardMs: Long = DEFAULT_FAST_FORWARD_MS
    private var showTimeoutMs: Int = DEFAULT_SHOW_TIMEOUT_MS

    private var timeBarMinUpdateIntervalMs = DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS
    /**
     * One object receives button clicks, time-bar scrub events and video events; init creates it
     * before registering it anywhere.
     */
    private var componentListener: ComponentListener
    /**
     * Copy-on-write, so notifyOnVisibilityChange can iterate while listeners are added or removed;
     * the type is nullable but init always assigns it.
     */
    private var visibilityListeners: CopyOnWriteArrayList<VisibilityListener>? = null
    private var showRewindButton = true
    private var showFastForwardButton = true
    /**
     * True between onScrubStart and onScrubStop.
     */
    private var scrubbing = false
    /**
     * Toggled only by the full-screen button and starts false, so the first click reports true to
     * the listener.
     */
    private var isFullScreen = false

    private var player: FCVideoPlayer? = null
    private var progressUpdateListener: ProgressUpdateListener? = null

    /**
     * Opacities that updateButton applies, taken from integer percentage resources in init.
     */
    private var buttonAlphaEnabled: Float = 0.0f
    private var buttonAlphaDisabled: Float = 0.0f
    /**
     * Owns show and hide animation and the auto-hide callbacks; init creates it after inflation
     * and passes it this view.
     */
    private var controlManagerFC: FCPlayerControlManager
    private var needToHideBars: Boolean = false
    /**
     * updateProgress posts this same instance, so removeCallbacks with it cancels any pending run
     * before a new one is scheduled.
     */
    private var updateProgressAction: Runnable = Runnable { updateProgress() }
    private var playPauseButton: View? = null
    private var rewindButton: View? = null
    private var fastForwardButton: View? = null
    private var previousButton: View? = null
    private var nextButton: View? = null

    private var fullScreenButton: ImageView? = null
    private var fullScreenExitContentDescription: String? = null
    private var fullScreenExitDrawable: Drawable? = null
    private var fullScreenEnterContentDescription: String? = null
    private var fullScreenEnterDrawable: Drawable? = null
    private var onFullScreenModeChangedListener: OnFullScreenModeChangedListener? = null
    private var timeBar: TimeBar? = null

    override fun onSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
    }

    /**
     * Returns early when no full-screen listener is set, so the state flips only when someone is
     * told of it. Otherwise it swaps the icon and description, notifies, and refreshes all
     * controls.
     */
    private fun onFullScreenButtonClicked(v: View) {
        printLogs(Log.INFO, "onFullScreenButtonClicked")
        if (onFullScreenModeChangedListener == null) {
            return
        }
        isFullScreen = !isFullScreen
        updateFullScreenButtonForState(fullScreenButton, isFullScreen)
        if (onFullScreenModeChangedListener != null) {
            onFullScreenModeChangedListener!!.onFullScreenModeChanged(isFullScreen)
        }
        updateAll()
    }

    init {
        val layoutId = R.layout.fc_player_styles_controls_view
        rewindMs = DEFAULT_REWIND_MS
        fastForwardMs = DEFAULT_FAST_FORWARD_MS
        showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS
        timeBarMinUpdateIntervalMs = DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS

        // The TypedArray is recycled in finally, so it is released even if the block throws.
        if (playbackAttrs != null) {
            val a = context.theme.obtainStyledAttributes(
                playbackAttrs,
                R.styleable.FCPlayerControls,
                0,
                0,
            )
            try {
                rewindMs = DEFAULT_REWIND_MS
                fastForwardMs = DEFAULT_FAST_FORWARD_MS
                showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS
                // Clamps the current interval into 16..1000 ms; the default 200 passes through
                // unchanged.
                setTimeBarMinUpdateInterval(timeBarMinUpdateIntervalMs)
            } finally {
                a.recycle()
            }
        }
        // Inflates with this view as root and attaches the children, so the findViewById calls
        // below search the inflated layout.
        LayoutInflater.from(context).inflate(layoutId, /* root= */this)
        // This group takes focus only when none of its children want it, so the buttons get key
        // focus first.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        componentListener = ComponentListener()
        visibilityListeners = CopyOnWriteArrayList()

        fullScreenButton = findViewById(R.id.fc_fullscreen)
        // The button starts GONE; setOnFullScreenModeChangedListener shows it once a listener
        // exists.
        initializeFullScreenButton(fullScreenButton) { v: View ->
            onFullScreenButtonClicked(
                v,
            )
        }

        val progressPlaceholder: View? = findViewById(R.id.fc_progress)
        val timeBarPlaceholder: View? = findViewById(R.id.fc_progress_placeholder)
        // Uses a layout view that already is a TimeBar if there is one. Otherwise it replaces the
        // placeholder with a DefaultTimeBar at the same child index and with the same layout
        // params, so the bar keeps its place. With neither view there is no time bar, and the null
        // checks below skip all time-bar work.
        timeBar = if (progressPlaceholder != null && progressPlaceholder is TimeBar) {
            progressPlaceholder
        } else if (timeBarPlaceholder != null) {
            @Suppress("DEPRECATION")
            val defaultTimeBar = DefaultTimeBar(context, null, 0, playbackAttrs)
            // Gives the created bar the media3 progress id.
            defaultTimeBar.id = R.id.exo_progress
            @Suppress("DEPRECATION")
            defaultTimeBar.layoutParams = timeBarPlaceholder.layoutParams
            val parent: ViewGroup = timeBarPlaceholder.parent as ViewGroup
            val timeBarIndex: Int = parent.indexOfChild(timeBarPlaceholder)
            parent.removeView(timeBarPlaceholder)
            parent.addView(defaultTimeBar, timeBarIndex)
            defaultTimeBar
        } else {
            null
        }
        val timeBarTimeBar: TimeBar? = timeBar
        // Scrub start, move and stop from the bar go to componentListener.
        timeBarTimeBar?.addListener(componentListener)

        fastForwardButton = findViewById(R.id.fc_ffwd_with_amount)
        rewindButton = findViewById(R.id.fc_rew_with_amount)
        playPauseButton = findViewById(R.id.fc_play_pause)
        val kPlayPauseButton: View? = playPauseButton
        kPlayPauseButton?.setOnClickListener(componentListener)
        val kRewindButton: View? = rewindButton
        kRewindButton?.setOnClickListener(componentListener)
        val kFastForwardButton: View? = fastForwardButton
        kFastForwardButton?.setOnClickListener(componentListener)
        // Integer percent divided by 100, so a resource of 40 gives 0.4f.
        buttonAlphaEnabled = (
            resources
                .getInteger(R.integer.fc_media_button_opacity_percentage_enabled) / 100.0f
            )
        buttonAlphaDisabled = (
            resources
                .getInteger(R.integer.fc_media_button_opacity_percentage_disabled) / 100.0f
            )
        controlManagerFC = FCPlayerControlManager(this)
        controlManagerFC.setAnimationEnabled(true)
        needToHideBars = true

        fullScreenExitDrawable = resources.getDrawable(R.drawable.fc_controls_fullscreen_exit)
        fullScreenEnterDrawable = resources.getDrawable(R.drawable.fc_controls_fullscreen_enter)
        fullScreenExitContentDescription = resources.getString(R.string.fc_controls_fullscreen_exit_description)
        fullScreenEnterContentDescription = resources.getString(R.string.fc_controls_fullscreen_enter_description)

        val controlBottomBar: ViewGroup? = findViewById(R.id.fc_bottom_bar)
        // Registers the bottom bar and the two seek buttons with the manager, passing their show
        // flags.
        controlManagerFC.setShowButton(controlBottomBar, true)
        controlManagerFC.setShowButton(fastForwardButton, showFastForwardButton)
        controlManagerFC.setShowButton(rewindButton, showRewindButton)
    }

    /**
     * The assertion fails off the main thread. Setting the same instance again does nothing; a new
     * player triggers a full refresh.
     */
    fun setPlayer(player: FCVideoPlayer) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper())
        if (this.player === player) {
            return
        }
        this.player = player
        updateAll()
    }

    fun addVisibilityListener(listener: VisibilityListener) {
        // Rejects null before the listener is stored.
        Assertions.checkNotNull(listener)
        visibilityListeners!!.add(listener)
    }

    fun removeVisibilityListener(listener: VisibilityListener) {
        visibilityListeners!!.remove(listener)
    }

    fun setProgressUpdateListener(listener: ProgressUpdateListener?) {
        progressUpdateListener = listener
    }

    /**
     * Passes the flag to the manager and then refreshes navigation; updateNavigation enables the
     * button from the showRewindButton field, which this method does not write.
     */
    fun setShowRewindButton(showRewindButton: Boolean) {
        controlManagerFC.setShowButton(rewindButton, showRewindButton)
        updateNavigation()
    }

    /**
     * Same as the rewind setter: the manager gets the flag, while updateNavigation reads the
     * showFastForwardButton field.
     */
    fun setShowFastForwardButton(showFastForwardButton: Boolean) {
        controlManagerFC.setShowButton(fastForwardButton, showFastForwardButton)
        updateNavigation()
    }

    fun getShowTimeoutMs(): Int {
        return showTimeoutMs
    }

    /**
     * Stores the value and, if the controls are fully shown, restarts the manager's hide
     * callbacks.
     */
    fun setShowTimeoutMs(showTimeoutMs: Int) {
        this.showTimeoutMs = showTimeoutMs
        if (isFullyVisible()) {
            // Reset the timeout.
            controlManagerFC.resetHideCallbacks()
        }
    }

    fun setAnimationEnabled(animationEnabled: Boolean) {
        controlManagerFC.setAnimationEnabled(animationEnabled)
    }

    fun isAnimationEnabled(): Boolean {
        return controlManagerFC.isAnimationEnabled
    }

    /**
     * Clamps to 16..1000 ms, so 5 becomes 16 and 5000 becomes 1000.
     */
    fun setTimeBarMinUpdateInterval(minUpdateIntervalMs: Int) {
        timeBarMinUpdateIntervalMs =
            Util.constrainValue(minUpdateIntervalMs, 16, MAX_UPDATE_INTERVAL_MS)
    }

    /**
     * The full-screen button is shown only while a listener is set; passing null hides it again.
     */
    fun setOnFullScreenModeChangedListener(
        listener: OnFullScreenModeChangedListener?
    ) {
        this.onFullScreenModeChangedListener = listener
        updateFullScreenButtonVisibility(
            fullScreenButton,
            listener != null,
        )
    }

    fun show() {
        controlManagerFC.show()
    }

    fun hide() {
        controlManagerFC.hide()
    }

    fun hideImmediately() {
        controlManagerFC.hideImmediately()
    }

    fun isFullyVisible(): Boolean {
        return controlManagerFC.isFullyVisible
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden, which makes the update
     * methods return early.
     */
    fun isVisible(): Boolean {
        return visibility == VISIBLE
    }

    /**
     * Sends the current visibility value to every registered listener; callers decide when a
     * change has happened.
     */
    fun notifyOnVisibilityChange() {
        for (listener in visibilityListeners!!) {
            listener.onVisibilityChange(visibility)
        }
    }

    /**
     * Order: icon, then navigation buttons, then the timeline, whose updateProgress also restarts
     * the once-a-second refresh.
     */
    fun updateAll() {
        printLogs(Log.INFO, "updateAll")
        updatePlayPauseButton()
        updateNavigation()
        updateTimeline()
    }

    private fun updatePlayPauseButton() {
        printLogs(Log.INFO, "updatePlayPauseButton")
        // Skips when the view is hidden or detached, or when there is no button or player; the
        // cast below requires the play/pause view to be an ImageView.
        if (!isVisible() || !isAttachedToWindow || playPauseButton == null || player == null) {
            return
        }
        if (player!!.isPlaying) {
            (playPauseButton as ImageView?)!!.setImageDrawable(resources.getDrawable(R.drawable.fc_controls_pause))
            playPauseButton!!.contentDescription = resources.getString(R.string.fc_controls_play_description)
        } else {
            (playPauseButton as ImageView?)!!.setImageDrawable(resources.getDrawable(R.drawable.fc_controls_play))
            playPauseButton!!.contentDescription = resources.getString(R.string.fc_controls_pause_description)
        }
    }

    /**
     * Refreshes content descriptions only for buttons flagged as shown, then sets each button's
     * enabled state and alpha from the same flags.
     */
    private fun updateNavigation() {
        if (!isVisible() || !isAttachedToWindow) {
            return
        }
        if (showRewindButton) {
            updateRewindButton()
        }
        if (showFastForwardButton) {
            updateFastForwardButton()
        }
        updateButton(showRewindButton, rewindButton)
        updateButton(showFastForwardButton, fastForwardButton)
    }

    private fun updateRewindButton() {
        printLogs(Log.INFO, "updateRewindButton")
        // Whole seconds by integer division, so 10000 ms gives 10; the value is passed both as the
        // plural quantity and as the format argument.
        val rewindMsInSec: Int = (rewindMs / 1000).toInt()
        rewindButton?.contentDescription = resources.getQuantityString(
            R.plurals.fc_controls_rewind_by_amount_description,
            rewindMsInSec,
            rewindMsInSec,
        )
    }

    private fun updateFastForwardButton() {
        printLogs(Log.INFO, "updateFastForwardButton")
        val fastForwardMsInSec: Int = (fastForwardMs / 1000).toInt()
        fastForwardButton?.contentDescription = resources.getQuantityString(
            R.plurals.fc_controls_fastforward_by_amount_description,
            fastForwardMsInSec,
            fastForwardMsInSec,
        )
    }

    private fun updateTimeline() {
        printLogs(Log.INFO, "updateTimeline")

        // Sets the duration first, then updateProgress writes the duration again along with
        // position and buffer.
        if (timeBar != null && player != null) {
            printLogs(Log.INFO, "updateTimeline duration ")
            val duration = player!!.duration
            timeBar!!.setDuration(duration)
        }

        updateProgress()
    }

    private fun updateProgress() {
        printLogs(Log.INFO, "updateProgress")

        // Returning here also ends the self-rescheduling loop until something calls it again, such
        // as updateAll from onAttachedToWindow.
        if (!isVisible() || !isAttachedToWindow) {
            return
        }

        // Without a player, the time bar and listener receive 0 for position, buffer and duration.
        var position: Long = 0
        var bufferedPosition: Long = 0
        var duration: Long = 0
        if (player != null) {
            position = player!!.position.toLong()
            bufferedPosition = player!!.contentBufferedPosition.toLong()
            duration = player!!.duration
        }
        printLogs(
            Log.INFO,
            "updateProgress",
            "position "
                + position + " bufferedPosition " + bufferedPosition + " duration " + duration
        )

        if (timeBar != null) {
            timeBar!!.setDuration(duration)
            timeBar!!.setPosition(position)
            timeBar!!.setBufferedPosition(bufferedPosition)
        }
        progressUpdateListener?.onProgressUpdate(position, bufferedPosition)

        // Cancel any pending update and schedule the next one.
        removeCallbacks(updateProgressAction)
        // The delay is MAX_UPDATE_INTERVAL_MS, independent of timeBarMinUpdateIntervalMs.
        postDelayed(updateProgressAction, MAX_UPDATE_INTERVAL_MS.toLong())
    }

    fun requestPlayPauseFocus() {
        if (playPauseButton != null) {
            playPauseButton!!.requestFocus()
        }
    }

    /**
     * A null view is ignored. Otherwise enabled and alpha move together, so a disabled button also
     * looks dimmed.
     */
    private fun updateButton(enabled: Boolean, view: View?) {
        printLogs(Log.INFO, "updateButton")

        if (view == null) {
            return
        }
        view.isEnabled = enabled
        view.alpha = if (enabled) buttonAlphaEnabled else buttonAlphaDisabled
    }

    /**
     * The manager attaches first, then a pending hide is restarted if the controls are fully
     * shown, then updateAll restarts the progress loop that detaching stopped.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controlManagerFC.onAttachedToWindow()
        if (isFullyVisible()) {
            // Reset the timeout.
            controlManagerFC.resetHideCallbacks()
        }
        updateAll()
    }

    /**
     * Cancels both the progress loop and the hide callbacks, so no posted work runs against a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        controlManagerFC.onDetachedFromWindow()
        removeCallbacks(updateProgressAction)
        controlManagerFC.removeHideCallbacks()
    }

    private fun initializeFullScreenButton(
        fullScreenButton: View?,
        listener: (View) -> Unit
    ) {
        if (fullScreenButton == null) {
            return
        }
        // Hidden until a full-screen listener is set.
        fullScreenButton.visibility = View.GONE
        fullScreenButton.setOnClickListener { listener(it) }
    }

    /**
     * Shows the exit icon while in full screen and the enter icon otherwise, with the matching
     * description; a null button is ignored.
     */
    private fun updateFullScreenButtonForState(fullScreenButton: ImageView?, fullScreen: Boolean) {
        printLogs(Log.INFO, "updateFullScreenButtonForState")
        if (fullScreenButton == null) {
            return
        }
        if (fullScreen) {
            fullScreenButton.setImageDrawable(fullScreenExitDrawable)
            fullScreenButton.contentDescription = fullScreenExitContentDescription
        } else {
            fullScreenButton.setImageDrawable(fullScreenEnterDrawable)
            fullScreenButton.contentDescription = fullScreenEnterContentDescription
        }
    }

    private fun updateFullScreenButtonVisibility(fullScreenButton: View?, enabled: Boolean) {
        if (fullScreenButton == null) {
            return
        }
        fullScreenButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    inner class ComponentListener : IVideoEventListener,
        TimeBar.OnScrubListener, View.OnClickListener {
        /**
         * Event names are matched as literal strings: play and pause refresh the icon, progress
         * refreshes the bar, and the three load-related names refresh everything.
         */
        override fun onEvent(videoEvent: VideoEvent) {
            if (videoEvent.eventName == "play" || videoEvent.eventName == "pause") {
                updatePlayPauseButton()
            }
            if (videoEvent.eventName == "progress") {
                updateProgress()
            }
            if (videoEvent.eventName == "didSetVideo" ||
                videoEvent.eventName == "video_loaded" ||
                videoEvent.eventName == "ready"
            ) {
                updateAll()
            }
        }

        /**
         * Removes the hide callbacks so the controls stay up while the user drags.
         */
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            scrubbing = true
            controlManagerFC.removeHideCallbacks()
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }

        /**
         * Seeks only when the scrub is not canceled; in both cases the hide timer restarts. The
         * position is narrowed to Int for seekTo.
         */
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            scrubbing = false
            if (!canceled && player != null) {
                player?.seekTo(position.toInt())
            }
            controlManagerFC.resetHideCallbacks()
        }

        /**
         * Every click restarts the hide timer, even with no player. Seeks are relative to the
         * current position: at 3000 ms, rewind asks for -7000 and fast-forward for 13000; any
         * clamping is left to the player.
         */
        override fun onClick(view: View) {
            controlManagerFC.resetHideCallbacks()
            if (player == null) {
                return
            }
            if (fastForwardButton === view) {
                player?.seekTo(
                    (player!!.position + fastForwardMs).toInt()
                )
            } else if (rewindButton === view) {
                player?.seekTo(
                    (player!!.position - rewindMs).toInt()
                )
            } else if (playPauseButton === view) {
                // Toggles playback and updates the icon at once rather than waiting for a play or
                // pause event.
                player?.setPlay(!player!!.isPlaying)
                updatePlayPauseButton()
            }
        }
    }

    /**
     * Prefixes each message with the method name and the current asset key, which is null before a
     * player or source is set, and sends it under a fixed tag through the shared manager's logger.
     */
    private fun printLogs(
        logLevel: Int,
        methodName: String,
        extraString: String = ""
    ) {
        val videoId = player?.videoSource?.assetKey
        FCVideoPlayerManager.getInstance().logger.log(
            logLevel,
            "FCPlayerControls",
            "$methodName videoId $videoId $extraString"
        )
    }

    /**
     * Listener to be notified about changes of the visibility of the UI control.
     */
    interface VisibilityListener {
        /**
         * Called when the visibility changes.
         *
         * @param visibility The new visibility.
         */
        fun onVisibilityChange(visibility: Int)
    }

    /**
     * Listener to be notified when progress has been updated.
     */
    interface ProgressUpdateListener {
        /**
         * Called when progress needs to be updated.
         *
         * @param position         The current position.
         * @param bufferedPosition The current buffered position.
         */
        fun onProgressUpdate(position: Long, bufferedPosition: Long)
    }

    /**
     * Listener to be invoked to inform the change of the FullScreen mode.
     */
    interface OnFullScreenModeChangedListener {
        /**
         * Called to indicate a change in the FullScreen mode.
         *
         * @param isFullScreen true to indicate full screen mode, false otherwise.
         */
        fun onFullScreenModeChanged(isFullScreen: Boolean)
    }
}
