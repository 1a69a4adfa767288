/*
 * Plays one in-stream video ad through a media3 ExoPlayer controller, over a host container, with
 * skip, progress, mute, resize, call-to-action and play/pause controls, plus D-pad navigation on
 * television devices. Calls must follow init, then cache, then show. init builds the controller
 * and registers this class for its player callbacks; cache starts a load timeout and asks the
 * controller to prepare the media URL; show either builds the overlay at once or defers it until
 * onPrepared. Once shown, startVideo starts the player and a playback tracker, and
 * onProgressUpdate drives the progress text, progress bar and skip countdown. Completion, skip,
 * error and timeout all remove the overlay from the container and report to both the ad event
 * interface and the video player listener.
 */
package com.dorvero.ng.videohelper.videoPlayerPlugin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi

import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdEventBeaconListener
import com.dorvero.ng.interfaces.VmaxMediaPlaybackListener
import com.dorvero.ng.interfaces.VmaxVastAdEventInterface
import com.dorvero.ng.interfaces.VmaxVideoPlayerListener
import com.dorvero.ng.internal.VmaxVideoPlaybackTracker
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.model.VmaxEachAd
import com.dorvero.ng.videohelper.VideoResizeListener
import com.dorvero.ng.videohelper.error.VmaxVideoError
import com.dorvero.viewability.model.FriendlyObstructionModel
import com.dorvero.viewability.model.ObstructionPurpose

/**
 * Keeps all player and overlay state in mutable nullable fields, and flags such as isOnPrepared
 * are never reset, so one instance serves one ad. View fields stay null until setLayout inflates
 * the overlay and finds views by tag. Most controls are optional and are skipped by null checks
 * when a layout lacks them.
 */
class VmaxInstreamExoVPP : VmaxVPP, VmaxExoPlayerController.VmaxExoPlayerListener, VmaxMediaPlaybackListener {
    private var rootLayout: ViewGroup? = null
    private var adDetailsLayout: RelativeLayout? = null
    private var adPlayback: ImageView? = null
    private var adSizeToggle: ImageView? = null
    private var adSoundToggle: ImageView? = null
    private var skipAdElement: TextView? = null
    private var ctaText: TextView? = null
    private var adEventInterface: VmaxVastAdEventInterface? = null
    private var mAdProgress: TextView? = null
    private var adText: TextView? = null
    private var podCountView: TextView? = null
    private var mVideoProgressBar: ProgressBar? = null
    private var playbackTracker: VmaxVideoPlaybackTracker? = null
    private var exoPlayerController: VmaxExoPlayerController? = null
    private var videoPlayerListener: VmaxVideoPlayerListener? = null
    private var vmaxEachAd: VmaxEachAd? = null
    private var videoAdContainer: ViewGroup? = null
    private var context: Context? = null
    /**
     * Set by show when the player is not yet prepared, so that onPrepared calls showAd instead of
     * only notifying the listener.
     */
    private var shouldShowWhenPrepared = false
    private var isOnPrepared = false
    private var mVideoPlayCompletedOnce = false
    private var isMuted = false
    private var shouldShowProgressUp = false
    private var videoAlreadyResumed = false
    private var videoAlreadyPaused = false
    private var enableVideoReply = false
    private var isAdSkipped = false
    private var isFullscreen = false
    private var adMarkup: String? = null
    /**
     * Skip delay in whole seconds, compared against the playback second in onProgressUpdate. 0
     * makes the ad skippable at once. -1 turns skipping off; onPrepared sets it when the delay is
     * not shorter than the video.
     */
    var skipDelay: Long = 0
    private var isAdPlaying = true
    private var onAdSkippable = false
    private var pauseDrawable: Drawable? = null
    private var playDrawable: Drawable? = null
    private var muteDrawable: Drawable? = null
    private var unmuteDrawable: Drawable? = null
    private var expandDrawable: Drawable? = null
    private var collapseDrawable: Drawable? = null
    private var skipAdDrawable: Array<Drawable?>? = null
    /**
     * Template for the countdown text, taken from the skip element's layout text; an occurrence of
     * SKIP_COUNTER is replaced by the remaining seconds.
     */
    private var skipAfterText: String? = ""
    private var isCtaUrlAvailable = false
    private var mVideoFetchTimer: CountDownTimer? = null
    /**
     * Preparation timeout in seconds, read when cancelVideoOnTimeout starts the timer;
     * setMediaLoadTimeout falls back to 8 when given null.
     */
    private var mediaLoadTimeout = 8
    private var isInterstitialAd = false
    private val adIndex = -1
    private val podSize = -1
    private var adLayoutId = -1
    /**
     * True when show received -1 as the layout id, meaning the bundled layout is inflated and TV
     * key handling is wired to its controls.
     */
    private var isDefaultLayout = true
    private var isPlaybackStarted = false
    /**
     * Set when the timeout fires before preparation, so that a late onPrepared is ignored.
     */
    private var isPrepareTimedOut = false
    private var popupWindow: PopupWindow? = null
    private var adPlayBackVisibilityHandler: Handler? = null
    /**
     * Seconds the play/pause icon stays visible after being shown, parsed from its content
     * description. -1 means the icon is never auto-hidden and taps on the overlay do not toggle
     * it.
     */
    private var adPlayBackVisibilityInSec: Int? = null

    /**
     * Identifies which focused view received a key, so handleKeyEvent can vary D-pad moves by
     * source.
     */
    enum class Element {
        ROOT_LAYOUT, PLAYBACK_ICON, CTA_TEXTVIEW, SKIP_TEXTVIEW
    }
    /**
     * Starts, or restarts after cancelling an earlier timer, a countdown of mediaLoadTimeout
     * seconds. For the default 8 that is 8000 ms, with 1000 ms ticks that do nothing. If the
     * player has not reported preparation when the countdown ends, the ad is torn down with error
     * 402.
     */
    private fun cancelVideoOnTimeout() {
        if (mVideoFetchTimer != null) {
            mVideoFetchTimer!!.cancel()
            mVideoFetchTimer = null
        }
        VmaxLogger.showDebugLog("Starting preparation timeout of $mediaLoadTimeout seconds")
        mVideoFetchTimer = object : CountDownTimer((mediaLoadTimeout * 1000).toLong(), 1000) {
            override fun onFinish() {
                if (!isOnPrepared) {
                    VmaxLogger.showDebugLog("Instream Video Timed out ")
                    // Marked before anything is reported, so a preparation callback arriving after
                    // this point is dropped by onPrepared.
                    isPrepareTimedOut = true
                    val error = VmaxVideoError(402)
                    if (adEventInterface != null) {
                        adEventInterface!!.onError(error)
                    }
                    if (exoPlayerController != null && exoPlayerController!!.getPlayerView() != null) {
                        exoPlayerController!!.getPlayerView()!!.visibility = View.INVISIBLE
                    }
                    if (videoAdContainer != null) {
                        videoAdContainer!!.removeView(rootLayout)
                    }
                    // release stops the player; onPrepareError reaches the listener last, after
                    // the overlay is already gone.
                    release()
                    if (videoPlayerListener != null) {
                        videoPlayerListener!!.onPrepareError(error)
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    /**
     * 500 ms fade from transparent to opaque; it dereferences the playback icon, so that icon must
     * exist.
     */
    private fun fadeInAdPlayback() {
        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 500
        adPlayback!!.startAnimation(fadeIn)
        adPlayback!!.visibility = View.VISIBLE
    }

    /**
     * Starts a 500 ms fade and marks the icon GONE at the same moment.
     */
    private fun fadeOutAdPlayback() {
        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 500
        if (adPlayback != null) {
            adPlayback!!.startAnimation(fadeOut)
            adPlayback!!.visibility = View.GONE
        }
    }

    /**
     * Handles D-pad keys for the default TV layout. Up reveals and focuses the play/pause icon,
     * down and right move focus to the skip element only once the ad is skippable, and left
     * focuses the call-to-action. Only key-down events are handled. Returning true consumes the
     * key, while center and every other key return false, so the focused view's own click handling
     * still runs.
     */
    private fun handleKeyEvent(element: Element, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    fadeInAdPlayback()
                    adPlayback!!.requestFocus()
                    // Clears any pending hide from an earlier press so only the newest timer acts.
                    // With a value of 3 the icon fades 3000 ms after the last up press, and focus
                    // returns to the root layout if the icon still held it.
                    adPlayBackVisibilityHandler?.removeCallbacksAndMessages(null)
                    adPlayBackVisibilityHandler = Handler()
                    if (adPlayBackVisibilityInSec != -1) adPlayBackVisibilityHandler!!.postDelayed(Runnable {
                        if (adPlayback!!.visibility == View.VISIBLE) {
                            fadeOutAdPlayback()
                            if (adPlayback!!.isFocused) {
                                rootLayout!!.requestFocus()
                            }
                        }
                    }, adPlayBackVisibilityInSec!! * 1000L)
                    return true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Down pressed on the call-to-action is consumed without moving focus.
                    if (element != Element.CTA_TEXTVIEW && onAdSkippable) {
                        skipAdElement!!.requestFocus()
                    }
                    return true
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    ctaText!!.requestFocus()
                    return true
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (onAdSkippable) {
                        skipAdElement!!.requestFocus()
                    }
                    return true
                }

                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    VmaxLogger.showDebugLog("##### KEYCODE_DPAD_CENTER: element: $element")
                }
            }
        }
        return false
    }

    /**
     * Switches the skip element into its clickable state; the flag turns every later progress
     * update past the delay into a no-op.
     */
    private fun onAdSkippable() {
        if (onAdSkippable) {
            return
        }
        onAdSkippable = true

        // On TV with the default layout, the skip element gets full opacity and is focused after
        // 100 ms.
        if (Utility.isTelevision(context!!) && isDefaultLayout) {
            skipAdElement!!.alpha = 1.0f
            if (!skipAdElement!!.isFocused) {
                Handler().postDelayed({ skipAdElement!!.requestFocus() }, 100)
            }
        }

        // An ad with delay 0 was skippable from the start, so only a positive delay reports a
        // state change.
        if (skipDelay > 0 && adEventInterface != null) {
            adEventInterface!!.onSkippableStateChange()
        }
        if (skipAdElement != null) {
            // A non-empty content description becomes the skip label. When compound drawables were
            // captured in setLayout, they are restored and the text becomes "Skip" instead.
            if (skipAdElement!!.contentDescription != null) {
                val description = skipAdElement!!.contentDescription.toString()
                if (description != null && !TextUtils.isEmpty(description)) {
                    skipAdElement!!.text = description
                }
            }
            if (skipAdDrawable != null) {
                skipAdElement!!.setCompoundDrawables(skipAdDrawable!![0], skipAdDrawable!![1], skipAdDrawable!![2], skipAdDrawable!![3])
                skipAdElement!!.text = "Skip"
            }

            skipAdElement!!.visibility = View.VISIBLE
            // The click listener is attached only here, so the element cannot skip the ad during
            // the countdown.
            setClickListenerToSkipElement()
        }
    }

    /**
     * Starts loading the ad and requires init to have created the player controller. A null ad
     * reports error 406 to both listeners and returns. Otherwise the markup, skip delay and event
     * interface are kept, the load timeout starts, and the trimmed media URL is handed to the
     * controller with the ad's media type.
     */
    @UnstableApi
    override fun cache(adMarkup: String?, vmaxEachAd: VmaxEachAd?) {
        if (vmaxEachAd == null) {
            val error = VmaxVideoError(406, "Internal error occurred")
            if (adEventInterface != null) {
                adEventInterface!!.onError(error)
            }
            if (videoPlayerListener != null) {
                videoPlayerListener!!.onPrepareError(error)
            }
            return
        }

        this.adMarkup = adMarkup
        this.vmaxEachAd = vmaxEachAd
        val videoUrl = vmaxEachAd.mediaUrl
        skipDelay = vmaxEachAd.skipDelay
        adEventInterface = vmaxEachAd.vmaxVastAdEventInterface
        // The timer starts before preparation is requested, so a player that never reports ready
        // is still cut off.
        cancelVideoOnTimeout()
        VmaxLogger.showDebugLog("VmaxInstreamExoVPP :: preparing media3 exo player")
        exoPlayerController!!.prepareExoPlayer(Uri.parse(videoUrl!!.trim()), vmaxEachAd.mediaType)
    }

    /**
     * Notifies the listener of the click, then passes the context to the event interface; any
     * exception is swallowed.
     */
    override fun clickAd() {
        try {
            if (videoPlayerListener != null) {
                videoPlayerListener!!.onClicked()
            }
            if (adEventInterface != null) {
                adEventInterface!!.onClick(context)
            }
        } catch (ignore: Exception) {

        }
    }

    /**
     * Tears down the overlay in order: tracking stops, the player pauses, and the overlay leaves
     * the container. A skip is then reported with the current player position when the skip
     * element set isAdSkipped, and onClose is reported last. An exception ends the sequence
     * silently, so later steps may not run. The player is not released here.
     */
    override fun closeAd() {
        try {
            if (playbackTracker != null) {
                playbackTracker!!.stopPlaybackTracking()
            }
            if (exoPlayerController != null) {
                exoPlayerController!!.pause()
            }

            videoAdContainer!!.removeView(rootLayout)
            if (isAdSkipped) {
                if (adEventInterface != null) {
                    adEventInterface!!.onAdSkipped(exoPlayerController!!.getCurrentPosition())
                }
            }
            if (adEventInterface != null) {
                adEventInterface!!.onClose()
            }
        } catch (ignore: Exception) {

        }
    }

    /**
     * Only swaps the size icon and reports leaving fullscreen; no view is resized here.
     */
    override fun collapseAd() {
        isFullscreen = false
        if (adSizeToggle != null) {
            adSizeToggle!!.setImageDrawable(expandDrawable)
        }
        if (adEventInterface != null) {
            adEventInterface!!.onExitFullscreen()
        }
    }

    override fun enableVideoReplay() {
        enableVideoReply = true
    }

    /**
     * Mirror of collapseAd: shows the collapse icon and reports fullscreen.
     */
    override fun expandAd() {
        isFullscreen = true
        if (adSizeToggle != null) {
            adSizeToggle!!.setImageDrawable(collapseDrawable)
        }
        if (adEventInterface != null) {
            adEventInterface!!.onFullscreen()
        }
    }

    /**
     * Returns -1 while the player is paused or otherwise not playing, not only when there is no
     * controller.
     */
    override fun getCurrentPosition(): Long {
        if (exoPlayerController != null) {
            if (exoPlayerController!!.isPlaying()) {
                return exoPlayerController!!.getCurrentPosition()
            }
        }
        return (-1).toLong()
    }

    /**
     * Returns -1 until init has created the controller.
     */
    override fun getDuration(): Long {
        return if (exoPlayerController != null) {
            exoPlayerController!!.getDuration()
        } else -1
    }

    override fun init(context: Context?) {
        this.context = context
        exoPlayerController = VmaxExoPlayerController(context!!)
        exoPlayerController!!.setExoPlayerListener(this)
    }

    /**
     * Only ever sets the flag to true; showControls reads it to decide whether the call-to-action
     * is visible.
     */
    override fun isCtaUrlAvailable() {
        this.isCtaUrlAvailable = true
    }

    override fun isInterstitialAd() {
        this.isInterstitialAd = true
    }

    /**
     * True from the first accepted onPrepared onward, and never reset in this class.
     */
    override fun isPrepared(): Boolean {
        return isOnPrepared
    }

    override fun muteWhenStart() {

    }

    /**
     * Natural end of the ad. Completion goes to the event interface and then the listener, closeAd
     * tears down the overlay, and onClose(false) tells the listener the ad was not skipped.
     */
    override fun onComplete() {
        if (!mVideoPlayCompletedOnce) {
            mVideoPlayCompletedOnce = true
        }
        if (adEventInterface != null) {
            adEventInterface!!.onComplete()
        }
        if (videoPlayerListener != null) {
            videoPlayerListener!!.onCompleted()
        }
        closeAd()
        if (videoPlayerListener != null) {
            videoPlayerListener!!.onClose(false)
        }
    }

    /**
     * Maps a player error to a VmaxVideoError using the player's code and code name, or 406 when
     * no exception is given. After hiding the player view and removing the overlay if it is
     * attached, it reports a prepare error when startVideo never ran and a render error otherwise,
     * then releases the player.
     */
    override fun onError(error: PlaybackException?) {
        try {
            var vmaxVideoError: VmaxVideoError
            if (null != error) {
                vmaxVideoError = VmaxVideoError(error.errorCode, "Ad playback error - PlayerCode : " + error.errorCodeName)
            } else {
                vmaxVideoError = VmaxVideoError(406, "Ad playback error")
            }

            if (adEventInterface != null) {
                adEventInterface!!.onError(vmaxVideoError)
            }
            if (exoPlayerController != null && exoPlayerController!!.getPlayerView() != null) {
                exoPlayerController!!.getPlayerView()!!.visibility = View.INVISIBLE
            }
            if (rootLayout != null && videoAdContainer != null && videoAdContainer!!.indexOfChild(rootLayout) != -1) {
                if (videoAdContainer != null) videoAdContainer!!.removeView(rootLayout)
            }
            if (!isPlaybackStarted) {
                if (videoPlayerListener != null) {
                    videoPlayerListener!!.onPrepareError(vmaxVideoError)
                }
            } else {
                if (videoPlayerListener != null) {
                    videoPlayerListener!!.onRenderError(vmaxVideoError)
                }
            }
            release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts only the first preparation callback, and none after the timeout has fired.
     */
    @UnstableApi
    override fun onPrepared() {
        if (isOnPrepared) return
        if (isPrepareTimedOut) return
        VmaxLogger.showDebugLog("Instream Ad : onPrepared()")
        isOnPrepared = true
        try {
            if (mVideoFetchTimer != null) {
                // isOnPrepared is already true, so running onFinish here takes none of its timeout
                // branch; cancel then stops the countdown.
                mVideoFetchTimer!!.onFinish()
                mVideoFetchTimer!!.cancel()
                mVideoFetchTimer = null
            }
        } catch (ignore: Exception) {

        }

        // Disables skipping when the delay reaches the video length in whole seconds. For a 15000
        // ms video the limit is 15, so a delay of 15 becomes -1 while a delay of 5 stays.
        if (skipDelay >= exoPlayerController!!.getDuration() / 1000) {
            skipDelay = -1
        }

        // Deferred path from show; otherwise the listener learns it may now call show.
        if (shouldShowWhenPrepared) {
            showAd()
        } else {
            videoPlayerListener?.onPrepared()
        }
    }

    /**
     * Updates the progress views and skip countdown from positions in milliseconds. With position
     * 3000 and duration 12000 the bar gets 25, and the text shows the formatted 9 remaining
     * seconds, or the formatted 3 and 12 as elapsed/total when count-up is set. A position past
     * the duration is ignored entirely.
     */
    override fun onProgressUpdate(currentPosition: Long, duration: Long) {
        if (currentPosition <= duration) {
            if (mVideoProgressBar != null) {
                val progress = ((100 * currentPosition) / duration).toInt()
                mVideoProgressBar!!.progress = progress
            }
            if (mAdProgress != null) {
                if (shouldShowProgressUp) {
                    mAdProgress!!.text = Utility.formatSeconds(currentPosition / 1000) + "/" + Utility.formatSeconds(duration / 1000)
                } else {
                    val progress = Utility.formatSeconds((duration - currentPosition) / 1000)
                    // show remaining seconds
                    mAdProgress!!.text = progress.toString()
                }
            }

            // A negative delay means the ad has no skip, so no countdown is drawn.
            if (skipDelay < 0) {
                return
            }
            val currentSec = currentPosition.toInt() / 1000
            if (skipDelay != 0L && currentSec < 0) {
                return
            }
            // With delay 5 at position 3000, currentSec is 3 and 2 seconds remain. A template
            // "Skip in SKIP_COUNTER" then reads "Skip in 2", a template without the token gets "
            // 2" appended, and an empty template shows just "2". From second 5 on, onAdSkippable
            // runs.
            if (skipDelay == 0L || currentSec >= skipDelay) {
                onAdSkippable()
            } else {
                val remainingSkipDelay = skipDelay.toInt() - currentSec

                if (skipAdElement != null) {
                    if (skipAdElement!!.text != null) {
                        if (skipAfterText == null || TextUtils.isEmpty(skipAfterText)) {
                            skipAdElement!!.text = remainingSkipDelay.toString()
                        } else {
                            var skipText: String
                            if (skipAfterText!!.contains("SKIP_COUNTER")) {
                                skipText = skipAfterText!!.replace("SKIP_COUNTER", remainingSkipDelay.toString())
                            } else {
                                skipText = skipAfterText + " " + remainingSkipDelay
                            }
                            skipAdElement!!.text = skipText
                        }
                    } else {
                        skipAdElement!!.text = remainingSkipDelay.toString()
                    }
                    skipAdElement!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Runs once per pause, since a second call before resume returns early. It swaps the icon to
     * play, stops tracking, pauses the player and reports the pause, then flips the guard flags so
     * the next resume is accepted.
     */
    override fun pause() {
        if (videoAlreadyPaused) return
        VmaxLogger.showDebugLog("VmaxInstreamExoVPP :: pause()")

        isAdPlaying = false
        if (adPlayback != null) {
            adPlayback!!.setImageDrawable(playDrawable)
        }
        if (playbackTracker != null) {
            playbackTracker!!.stopPlaybackTracking()
        }
        if (exoPlayerController != null) {
            exoPlayerController!!.pause()
        }
        if (adEventInterface != null) {
            adEventInterface!!.onPause()
        }
        videoAlreadyPaused = true
        videoAlreadyResumed = false
    }

    /**
     * Cancels the load timer, drops the tracker, and closes and releases the controller; the
     * controller reference itself is kept.
     */
    override fun release() {
        if (mVideoFetchTimer != null) {
            mVideoFetchTimer!!.cancel()
        }
        mVideoFetchTimer = null
        playbackTracker = null
        if (exoPlayerController != null) {
            exoPlayerController!!.close()
            exoPlayerController!!.release()
        }
    }

    /**
     * Counterpart of pause with its own guard; both flags start false, so the first call of either
     * method runs. The player restarts before tracking resumes and the resume is reported.
     */
    @UnstableApi
    override fun resume() {
        if (videoAlreadyResumed) return
        VmaxLogger.showDebugLog("VmaxInstreamExoVPP :: resume()")

        isAdPlaying = true
        if (adPlayback != null) {
            adPlayback!!.setImageDrawable(pauseDrawable)
        }
        if (exoPlayerController != null) {
            exoPlayerController!!.resume()
        }
        if (playbackTracker != null) {
            playbackTracker!!.startPlaybackTracking()
        }
        if (adEventInterface != null) {
            adEventInterface!!.onResume()
        }

        videoAlreadyPaused = false
        videoAlreadyResumed = true
    }

    /**
     * Takes seconds, and null restores the default of 8. The timer reads the value when cache
     * starts it, so this must be called before cache to apply.
     */
    override fun setMediaLoadTimeout(timeout: Int?) {
        mediaLoadTimeout = timeout ?: 8
    }

    /**
     * Needs init first, because it dereferences the controller.
     */
    override fun setSecureDecoder(flag: Boolean) {
        exoPlayerController!!.setSecureDecoder(flag)
    }

    override fun setVideoPlayerListener(vmaxVideoPlayerListener: VmaxVideoPlayerListener?) {
        this.videoPlayerListener = vmaxVideoPlayerListener
    }

    override fun setVideoResizeListener(videoResizeListener: VideoResizeListener?) {

    }

    /**
     * Records the host container and the layout id, where -1 selects the bundled layout. If the
     * player is already prepared the overlay is built now; otherwise the flag makes onPrepared
     * build it.
     */
    @UnstableApi
    override fun show(videoAdContainer: ViewGroup?, adLayoutId: Int) {
        this.videoAdContainer = videoAdContainer
        this.adLayoutId = adLayoutId
        isDefaultLayout = adLayoutId == -1

        if (isOnPrepared) {
            showAd()
        } else {
            shouldShowWhenPrepared = true
        }
    }

    /**
     * Builds the overlay and wires D-pad handling on TV. It then passes the container, the ad's
     * original skip delay and the duration to viewability tracking, and registers the controls as
     * friendly obstructions only when an OMID version is found. Playback starts last. cache and
     * show must have run, since the event interface and ad are dereferenced.
     */
    @UnstableApi
    private fun showAd() {
        setLayout()
        if (Utility.isTelevision(context!!)) setKeyListener()
        adEventInterface!!.setViewabilityAdDetails(videoAdContainer as View, vmaxEachAd!!.skipDelay, exoPlayerController!!.getDuration())
        val omidVersion = Utility.getOmidVersionIfPresent()
        if (!omidVersion.isNullOrEmpty()) {
            adEventInterface!!.addFriendlyObstructions(prepareFriendlyObstructions())
        }

        startVideo()
    }

    /**
     * Inflates the bundled TV or phone layout, looked up by resource name, or the caller's layout
     * id, and binds controls found by tag. Each two-state image view carries its icons as drawable
     * and background: the drawable holds the pause, expand or mute icon and the background holds
     * play, collapse or unmute. The background is then cleared. Any exception is printed and
     * swallowed, leaving the overlay partly built.
     */
    @UnstableApi
    private fun setLayout() {
        try {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (isDefaultLayout) {
                rootLayout = if (Utility.isTelevision(context!!)) {
                    inflater.inflate(context!!.resources.getIdentifier("vmax_default_tv_instream_video_layout", "layout", context!!.packageName), null) as ViewGroup
                } else {
                    inflater.inflate(context!!.resources.getIdentifier("vmax_default_instream_video_layout", "layout", context!!.packageName), null) as ViewGroup
                }
            } else {
                rootLayout = inflater.inflate(adLayoutId, null) as ViewGroup
            }
            VmaxLogger.showDebugLog("rootLayout: $rootLayout")

            mAdProgress = rootLayout!!.findViewWithTag("VideoAdProgressCount")
            // A content description of VideoAdProgressCountUp, in any letter case, switches the
            // text from remaining time to elapsed/total.
            if (mAdProgress != null && mAdProgress!!.contentDescription != null && mAdProgress!!.contentDescription.toString().equals("VideoAdProgressCountUp", ignoreCase = true)) {
                shouldShowProgressUp = true
            }

            mVideoProgressBar = rootLayout!!.findViewWithTag("VideoAdProgressBar")
            if (mVideoProgressBar != null) {
                mVideoProgressBar!!.progress = 0
            }
            adText = rootLayout!!.findViewWithTag("VastAdProgressLabel")
            podCountView = rootLayout!!.findViewWithTag("VideoAdPodCount")
            if (podCountView != null && adIndex > 0 && podSize > 0) {
                val progress = "$adIndex of $podSize"
                podCountView!!.text = progress
                podCountView!!.visibility = View.VISIBLE
            }

            ctaText = rootLayout!!.findViewWithTag("VideoAdCTA")
            if (ctaText != null) {
                ctaText!!.setOnClickListener {
                    try {
                        if (videoPlayerListener != null) {
                            videoPlayerListener!!.onClicked()
                        }
                        if (adEventInterface != null) {
                            adEventInterface!!.onClick(context)
                        }
                    } catch (ignore: Exception) {
                    }
                }
            }

            // Found by resource id name rather than by tag, unlike the other controls.
            adDetailsLayout = rootLayout!!.findViewById<RelativeLayout>(context!!.resources.getIdentifier("adDetailsLayout", "id", context!!.packageName))

            adPlayback = rootLayout!!.findViewWithTag("VideoAdPlaybackIcon")
            if (adPlayback != null) {
                pauseDrawable = adPlayback!!.drawable
                playDrawable = adPlayback!!.background
                adPlayback!!.setBackgroundDrawable(null)
                adPlayback!!.setOnClickListener {
                    if (isAdPlaying) {
                        isAdPlaying = false
                        pause()
                    } else {
                        isAdPlaying = true
                        resume()
                    }
                }
                // A description of 1 to 4 seconds is kept; anything else, including non-numbers, 0
                // and 5, yields -1.
                adPlayBackVisibilityInSec = if (adPlayback!!.contentDescription != null) {
                    val description = adPlayback!!.contentDescription.toString()
                    val parseDelay = description.toIntOrNull()
                    if (parseDelay == null || parseDelay <= 0 || parseDelay >= 5) {
                        -1
                    } else {
                        parseDelay
                    }
                } else {
                    -1
                }
            }else {
                adPlayBackVisibilityInSec = -1
            }

            // adSizeToggle
            adSizeToggle = rootLayout!!.findViewWithTag("VideoAdResizeIcon")
            // The resize control is hidden on TV, but its drawables and click listener are still
            // set up below.
            if (Utility.isTelevision(context!!) && adSizeToggle != null) {
                adSizeToggle!!.visibility = View.GONE
            }
            if (adSizeToggle != null) {
                expandDrawable = adSizeToggle!!.drawable
                collapseDrawable = adSizeToggle!!.background
                adSizeToggle!!.setBackgroundDrawable(null)
                if (isFullscreen) {
                    adSizeToggle!!.setImageDrawable(collapseDrawable)
                    isFullscreen = true
                } else {
                    adSizeToggle!!.setImageDrawable(expandDrawable)
                }
                adSizeToggle!!.setOnClickListener {
                    if (isFullscreen) {
                        isFullscreen = false
                        adSizeToggle!!.setImageDrawable(expandDrawable)
                        if (adEventInterface != null) {
                            adEventInterface!!.onExitFullscreen()
                        }
                    } else {
                        isFullscreen = true
                        adSizeToggle!!.setImageDrawable(collapseDrawable)
                        if (adEventInterface != null) {
                            adEventInterface!!.onFullscreen()
                        }
                    }
                }
            }

            adSoundToggle = rootLayout!!.findViewWithTag("VideoAdVolumeIcon")
            if (adSoundToggle != null) {
                muteDrawable = adSoundToggle!!.drawable
                unmuteDrawable = adSoundToggle!!.background
                adSoundToggle!!.setBackgroundDrawable(null)
                // Flips the app-wide mute state in the shared manager as well as this player, and
                // setLayout reads that state back, so a later ad starts with the same choice.
                adSoundToggle!!.setOnClickListener {
                    val volumeState: Int
                    if (isMuted) {
                        volumeState = 1
                        VmaxManager.getInstance()!!.isAppMuted = false
                    } else {
                        volumeState = 0
                        VmaxManager.getInstance()!!.isAppMuted = true
                    }

                    toggleVolume(volumeState)
                }
            }
            skipAdElement = rootLayout!!.findViewWithTag("VideoAdSkipElement")
            if (skipAdElement != null) {
                // Captures start/end drawables when RTL is on and left/right otherwise, so that
                // restoring them in onAdSkippable keeps their side. They are cleared here so the
                // icon appears only once skipping is allowed.
                skipAdDrawable = if (Utility.isRTLSupportEnabled(context!!)) {
                    VmaxLogger.showErrorLog("RTL support is enabled")
                    skipAdElement!!.compoundDrawablesRelative
                } else {
                    VmaxLogger.showErrorLog("RTL support is disabled")
                    skipAdElement!!.compoundDrawables
                }
                // The layout's initial text becomes the countdown template.
                if (skipAdElement!!.text != null) {
                    skipAfterText = skipAdElement!!.text.toString()
                }
                skipAdElement!!.setCompoundDrawables(null, null, null, null)
            }

            ctaText = rootLayout!!.findViewWithTag("VideoAdCTA")
            if (exoPlayerController != null) {
                exoPlayerController!!.setVolume(1f)
                // Made focusable so that, on TV with a custom layout, setKeyListener can hand
                // focus to the player view.
                exoPlayerController!!.getPlayerView()!!.isFocusable = true
                exoPlayerController!!.getPlayerView()!!.isFocusableInTouchMode = true
            }

            val adLayout: ViewGroup? = rootLayout!!.findViewWithTag("VideoAdPlayerContainer")
            VmaxLogger.showDebugLog("adLayout: $adLayout")
            // The player view fills the tagged container, centred; without that container it is
            // never attached.
            if (adLayout != null && exoPlayerController!!.getPlayerView() != null) {
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                adLayout.addView(exoPlayerController!!.getPlayerView(), params)
            }

            val containerParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            videoAdContainer!!.addView(rootLayout, containerParams)

            // Taps on the overlay toggle the play/pause icon unless its visibility time is -1.
            // Hiding cancels a pending hide task. Showing schedules a fade after the configured
            // seconds, and on TV default layouts it focuses the icon, returning focus to the root
            // when the icon fades.
            rootLayout!!.setOnClickListener {
                if (adPlayBackVisibilityInSec == null || adPlayBackVisibilityInSec != -1) {
                    if (adPlayback!!.visibility == View.VISIBLE) {
                        fadeOutAdPlayback()
                        adPlayback!!.visibility = View.GONE
                        // clear previous value if any
                        if (adPlayBackVisibilityHandler != null) {
                            adPlayBackVisibilityHandler!!.removeCallbacksAndMessages(null)
                            adPlayBackVisibilityHandler = null
                        }
                    } else {
                        fadeInAdPlayback()
                        if (Utility.isTelevision(context!!) && isDefaultLayout) adPlayback!!.requestFocus()
                        adPlayBackVisibilityHandler = Handler()
                        adPlayBackVisibilityHandler!!.postDelayed(Runnable {
                            if (adPlayback!!.visibility == View.VISIBLE) {
                                fadeOutAdPlayback()
                                if (Utility.isTelevision(context!!) && isDefaultLayout && adPlayback!!.isFocused) rootLayout!!.requestFocus()
                            }
                        }, adPlayBackVisibilityInSec!! * 1000L)
                    }
                }
            }
            // Carries over the app-wide mute choice. isPlaybackStarted is still false at this
            // point, so toggleVolume sets the volume and icon without sending a mute or unmute
            // beacon.
            if (VmaxManager.getInstance()!!.isAppMuted != null) {
                isMuted = VmaxManager.getInstance()!!.isAppMuted == true
            }

            if (isMuted) {
                toggleVolume(0)
            } else {
                toggleVolume(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the controls, sends the render beacon, then starts the player, a playback tracker
     * given this instance as its listener, and tracking. The listener hears onRendered whether the
     * beacon succeeds or fails. isPlaybackStarted set here later chooses between prepare and
     * render errors and enables volume beacons. Nothing happens when the controller has no player
     * view.
     */
    @UnstableApi
    override fun startVideo() {
        showControls()
        if (exoPlayerController!!.getPlayerView() != null) {
            if (adEventInterface != null) {
                adEventInterface!!.onRender(object : VmaxAdEventBeaconListener {
                    override fun onSuccess() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener!!.onRendered()
                        }
                    }

                    override fun onFailure(error: VmaxError?) {
                        if (videoPlayerListener != null) {
                            videoPlayerListener!!.onRendered()
                        }
                    }
                })
            }
            exoPlayerController!!.start()
            playbackTracker = VmaxVideoPlaybackTracker(this)
            playbackTracker!!.setVastAdEventInterface(adEventInterface)
            playbackTracker!!.startPlaybackTracking()
            isPlaybackStarted = true

            popupWindow = PopupWindow(videoAdContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }


    }

    /**
     * Makes the overlay controls visible. The play/pause icon is faded out at once when it has a
     * visibility time, and stays visible when that time is -1.
     */
    private fun showControls() {
        rootLayout!!.visibility = View.VISIBLE
        if (mAdProgress != null) {
            mAdProgress!!.visibility = View.VISIBLE
        }
        if (adPlayback != null) {
            adPlayback!!.visibility = View.VISIBLE
            if (adPlayBackVisibilityInSec == null || adPlayBackVisibilityInSec != -1) {
                fadeOutAdPlayback()
            }
        }
        if (adDetailsLayout != null) {
            adDetailsLayout!!.visibility = View.VISIBLE
        }
        if (adText != null) {
            adText!!.visibility = View.VISIBLE
        }
        if (ctaText != null) {
            VmaxLogger.showDebugLog("Cta URL available : $isCtaUrlAvailable")
            if (isCtaUrlAvailable) {
                ctaText!!.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so the call-to-action keeps its space in the layout.
                ctaText!!.visibility = View.INVISIBLE
            }
        }
        if (mVideoProgressBar != null) {
            mVideoProgressBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * The skip click marks the ad skipped before closeAd, so closeAd reports the skip position; it
     * then tells the listener onClose(true).
     */
    private fun setClickListenerToSkipElement() {
        if (skipAdElement != null) {
            skipAdElement!!.setOnClickListener {
                VmaxLogger.showDebugLog("Ad Skipped")
                isAdSkipped = true
                closeAd()
                if (videoPlayerListener != null) {
                    videoPlayerListener!!.onClose(true)
                }
            }
        }
    }

    /**
     * With the bundled layout, the root takes focus and the four controls route keys to
     * handleKeyEvent with their Element; a custom layout only focuses the player view. A failure,
     * such as a control missing from the layout, is logged and leaves the remaining controls
     * unwired.
     */
    private fun setKeyListener() {
        try {
            if (isDefaultLayout) {
                rootLayout!!.isFocusable = true
                rootLayout!!.isFocusableInTouchMode = true
                rootLayout!!.requestFocus()

                rootLayout!!.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
                    handleKeyEvent(Element.ROOT_LAYOUT, event)
                }

                adPlayback!!.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
                    handleKeyEvent(Element.PLAYBACK_ICON, event)
                }

                ctaText!!.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
                    handleKeyEvent(Element.CTA_TEXTVIEW, event)
                }

                skipAdElement!!.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
                    handleKeyEvent(Element.SKIP_TEXTVIEW, event)
                }
            } else {
                exoPlayerController!!.getPlayerView()!!.requestFocus()
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("InstreamExoVPP :: Error in setKeyListener()")
        }
    }

    /**
     * Collects the overlay controls that exist as friendly obstructions. Play/pause, progress and
     * volume are marked OTHER, and the size toggle and call-to-action VIDEO_CONTROLS. The list is
     * empty when none of them were found.
     */
    private fun prepareFriendlyObstructions(): List<FriendlyObstructionModel> {
        val obstructionList: MutableList<FriendlyObstructionModel> = ArrayList()

        if (adPlayback != null) {
            val adPlaybackButtonObstruction = FriendlyObstructionModel()
            adPlaybackButtonObstruction.obstructingView = adPlayback
            adPlaybackButtonObstruction.purpose = ObstructionPurpose.OTHER
            obstructionList.add(adPlaybackButtonObstruction)
        }

        if (mAdProgress != null) {
            val adCountownObstruction = FriendlyObstructionModel()
            adCountownObstruction.obstructingView = mAdProgress
            adCountownObstruction.purpose = ObstructionPurpose.OTHER
            obstructionList.add(adCountownObstruction)
        }

        if (adSoundToggle != null) {
            val adMuteButtonObstruction = FriendlyObstructionModel()
            adMuteButtonObstruction.obstructingView = adSoundToggle
            adMuteButtonObstruction.purpose = ObstructionPurpose.OTHER
            obstructionList.add(adMuteButtonObstruction)
        }

        if (adSizeToggle != null) {
            val adSizeButtonObstruction = FriendlyObstructionModel()
            adSizeButtonObstruction.obstructingView = adSizeToggle
            adSizeButtonObstruction.purpose = ObstructionPurpose.VIDEO_CONTROLS
            obstructionList.add(adSizeButtonObstruction)
        }

        if (ctaText != null) {
            val adCtaLayoutObstruction = FriendlyObstructionModel()
            adCtaLayoutObstruction.obstructingView = ctaText
            adCtaLayoutObstruction.purpose = ObstructionPurpose.VIDEO_CONTROLS
            obstructionList.add(adCtaLayoutObstruction)
        }

        VmaxLogger.showDebugLog("obstructionList #### " + obstructionList.size)
        return obstructionList
    }

    /**
     * 1 unmutes, 0 mutes, and any other value does nothing. Player volume and the icon change only
     * when the controller exists, but isMuted is updated either way. The mute or unmute beacon is
     * sent only after playback has started.
     */
    private fun toggleVolume(enable: Int) {
        VmaxLogger.showDebugLog("Toggle Volume :: $enable")
        when (enable) {
            1 -> {
                if (exoPlayerController != null) {
                    exoPlayerController!!.setVolume(1.0f)
                    if (adSoundToggle != null) {
                        adSoundToggle!!.visibility = View.VISIBLE
                    }
                    if (adSoundToggle != null) {
                        adSoundToggle!!.setImageDrawable(unmuteDrawable)
                    }
                    if (isPlaybackStarted && adEventInterface != null) adEventInterface!!.onUnmute(1.0f)
                }
                isMuted = false
            }

            0 -> {
                if (exoPlayerController != null) {
                    exoPlayerController!!.setVolume(0.0f)
                    if (adSoundToggle != null) {
                        adSoundToggle!!.visibility = View.VISIBLE
                    }
                    if (adSoundToggle != null) {
                        adSoundToggle!!.setImageDrawable(muteDrawable)
                    }
                    if (isPlaybackStarted && adEventInterface != null) adEventInterface!!.onMute(0.0f)
                }
                isMuted = true
            }

            else -> {
            }
        }
    }
}
