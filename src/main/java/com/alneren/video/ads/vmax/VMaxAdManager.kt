/*
 * Runs client-side ads for one player from the VMAX ad settings on its video source. Construction
 * creates an optional pre-roll manager and at most one mid-roll manager, picked by live versus VOD
 * and by the live break interval. startPreRoll either polls until a pre-roll is ready and
 * schedules it, or goes straight to postResumeFromPreRoll. That resume step, posted to the main
 * thread, starts mid-roll insertion and restarts content. Two listener objects turn manager
 * callbacks into player events and volume or playWhenReady changes, gated by the contentActive and
 * cleared flags. The companion keeps process-wide SDK init state, already-played pre-roll ids and
 * a prefetched pre-roll manager.
 */
package com.alneren.video.ads.vmax

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.ads.FCAdsControllerFactory
import com.alneren.video.base.VMAX
import com.alneren.video.base.VMAXVastTag
import com.alneren.video.base.VideoSource
import com.alneren.video.players.alneren.ExoPlayerLayout
import com.alneren.video.players.alneren.AlneRenExoPlayerView
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.enums.LogLevel
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.videohelper.VmaxAdExternalVastNetwork
import com.dorvero.ng.videohelper.VmaxAdInstreamVideo
import com.dorvero.viewability.VmaxOM
import com.dorvero.vmaxgamvideohelper.VmaxAdGamVideoExo
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Every read of ad settings casts videoSource.csai to VMAX, starting in init, so the source must
 * carry a VMAX config.
 */
class VMaxAdManager(
    private val context: Context,
    private val exoPlayerLayout: ExoPlayerLayout,
    val player: AlneRenExoPlayerView,
    val videoSource: VideoSource,
) {
    /**
     * Only the mid-roll manager chosen in init is created, and only when vastTags is non-empty;
     * the others stay null, so the safe-call uses below do nothing for them.
     */
    private var liveMidRollManager: LiveMidRollAdInsertionManager? = null
    private var vodMidRollManager: VODMidRollAdInsertionManager? = null
    private var timerBasedMidRollManager: TimerBasedMidRollAdInsertionManager? = null
    private var preRollManager: PreRollAdBreakManager? = null
    /**
     * Set at the end of startPreRoll, so later calls on this instance return at once.
     */
    private var preRollProcessed = false
    /**
     * The polling task from fetchAndPlayPreRollAds; its cancel also stops its Timer thread.
     */
    private var preRollFetchTask: TimerTask? = null
    /**
     * Counts one-second polls and is compared against preRollTimeOut, so a time-out of 5 gives up
     * after about five seconds.
     */
    private var preRollFetchCount = 0
    /**
     * True from the start of a pre-roll fetch until an ad is ready, the time-out hits or a
     * pre-roll error arrives.
     */
    private var preRollInProgress = false
    /**
     * Invoked on the main thread when content is about to resume after the pre-roll step.
     */
    private var onPreRollReady: (() -> Unit)? = null
    private var vastTags: List<VMAXVastTag> = emptyList()
    /**
     * Shared by all managers; pauseAds asks it whether an ad has started before pausing the
     * pre-roll.
     */
    private val mediaAdEventListener: VMaxMediaAdEventListenerImpl = VMaxMediaAdEventListenerImpl(player)
    /**
     * Cleared by pauseAds and clear, and set again by resumeAds and postResumeFromPreRoll. While
     * false, resumePlayerContent hides the overlay but does not restart playback.
     */
    private var contentActive = true
    /**
     * Once set by clear, queued resume blocks exit without touching the player.
     */
    private var cleared = false
    private val mimeType = "video/avc"
    /**
     * Timer callbacks run off the main thread, so pre-roll state changes and player calls are
     * posted through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Mid-roll callbacks leave muting and holding the content to onAdBreakStartImpl, and resume
     * through onAdBreakEndImpl.
     */
    private val midRollEventListener: BaseAdEventHandler.IAdEventListener = object : BaseAdEventHandler.IAdEventListener {
        override fun onAdClick(eventData: Map<*, *>) {
            dispatchEvent("adClicked", eventData)
        }

        override fun onAdBreakStart(eventData: Map<*, *>) {
            onAdBreakStartImpl(eventData)
        }

        override fun onAdBreakFinished(eventData: Map<*, *>) {
            dispatchEvent("adEnded", eventData)
        }

        override fun onAdBreakEnd(breakPosition: String?, eventData: Map<*, *>) {
            onAdBreakEndImpl(breakPosition, eventData)
        }

        override fun onAdRender(eventData: Map<*, *>) {
            dispatchEvent("adStarted", eventData)
        }

        override fun onAdError(error: VmaxError?) {
            // A null error still produces the event, with null errorCode and errorMessage entries.
            val adData: MutableMap<String, Any?> = HashMap()
            adData["errorCode"] = error?.errorCode
            adData["errorMessage"] = error?.errorDescription
            dispatchEvent("onAdError", adData)
        }
    }

    /**
     * Differs from the mid-roll listener: it pauses the player at break start and at each ad
     * render, and it ends the break through the posted pre-roll resume.
     */
    private val preRollEventListener: BaseAdEventHandler.IAdEventListener = object : BaseAdEventHandler.IAdEventListener {
        override fun onAdClick(eventData: Map<*, *>) {
            dispatchEvent("adClicked", eventData)
        }

        override fun onAdBreakStart(eventData: Map<*, *>) {
            player.pauseExoPlayer()
            onAdBreakStartImpl(eventData)
        }

        override fun onAdBreakFinished(eventData: Map<*, *>) {
            dispatchEvent("adEnded", eventData)
        }

        override fun onAdBreakEnd(breakPosition: String?, eventData: Map<*, *>) {
            // The resume is only queued here, so adBreakEnded is dispatched before the queued
            // block runs.
            postResumeFromPreRoll("onAdBreakEnd $breakPosition")
            dispatchEvent("adBreakEnded", eventData)
        }

        override fun onAdRender(eventData: Map<*, *>) {
            player.pauseExoPlayer()
            dispatchEvent("adStarted", eventData)
        }

        override fun onAdError(error: VmaxError?) {
            val adData: MutableMap<String, Any?> = HashMap()
            adData["errorCode"] = error?.errorCode
            adData["errorMessage"] = error?.errorDescription
            dispatchEvent("onAdError", adData)
            log(Log.INFO, "vmax onAdError" , "${error?.errorCode} : ${error?.errorDescription}")
            // An error while the pre-roll is still loading stops polling and ends the break
            // through this listener's own onAdBreakEnd, with an empty event map.
            if (preRollInProgress) {
                preRollFetchTask?.cancel()
                preRollInProgress = false
                log(Log.INFO, "vmax onAdError" , "resuming Content")
                onAdBreakEnd("onAdError", HashMap<String, Any>())
            }
        }
    }

    init {
        // These ids decide whether any mid-roll manager is created, and they are passed again when
        // insertion starts.
        vastTags = (videoSource.csai as VMAX).midRollVastTagIds
        initPreRollManager(context)
        // Live with an interval above 0 (for example 300) gets the timer-based manager, live with
        // 0 or less gets the live manager, and VOD gets the cue-point manager.
        if (videoSource.isLiveContent) {
            if ((videoSource.csai as VMAX).liveAdBreakInterval > 0)
                initTimerBasedMidRollManager()
            else
                initLiveMidRollManager()
        } else
            initVodMidRollManager()

        // The first instance with account info starts the asynchronous SDK init and applies the
        // custom ad data on success. Later instances apply it at once if init has succeeded. With
        // init pending and no account info, nothing is applied.
        if (initPending && FCAdsControllerFactory.accountInfo != null) {
            initialise(FCAdsControllerFactory.accountInfo!!, context, false,
                object : VmaxManager.InitializationStatusListener {
                    override fun onSuccess() {
                        VmaxManager.getInstance()!!.vmaxApplication.setCustomData((videoSource.csai as VMAX).adTagParams.toMutableMap())
                    }

                    override fun onFailure(error: VmaxError?) {

                    }
                })
        } else if (initialised) {
            VmaxManager.getInstance()!!.vmaxApplication.setCustomData((videoSource.csai as VMAX).adTagParams.toMutableMap())
        }
    }

    /**
     * Always hides the overlay. Only when contentActive is set does it seek near the live edge
     * with the configured offset, restore volume from the app-muted flag (muted gives 0, else 1)
     * and play.
     */
    private fun resumePlayerContent(msg: String) {
        log(Log.INFO, "resumePlayerContent $contentActive $msg ${VmaxManager.getInstance()!!.isAppMuted}")
        exoPlayerLayout.frameLayout?.setBackgroundColor(Color.TRANSPARENT)
        exoPlayerLayout.frameLayout?.setVisibility(View.INVISIBLE)
        if (contentActive) {
            player.seekToNearLive((videoSource.csai as VMAX).seekToNearLiveOffset)
            player.exoPlayer?.volume = if (VmaxManager.getInstance()!!.isAppMuted == true) 0f else 1f
            player.play()
            player.requestFocus()
        }
    }

    /**
     * Inside the posted block the steps run in order: ready callback, loading-end event, volume
     * restore, contentActive forced true (undoing an earlier pauseAds), mid-roll start, then
     * content resume.
     */
    private fun postResumeFromPreRoll(msg: String) {
        mainHandler.post {
            // A cleared manager no longer drives the player or the pending content.
            if (cleared) return@post
            onPreRollReady?.invoke()
            player.sendEvent("preroll_loading_end", HashMap())
            player.exoPlayer?.volume = if (VmaxManager.getInstance()!!.isAppMuted == true) 0f else 1f
            contentActive = true
            startMidRollProcess()
            resumePlayerContent("onResumeFromPreRollProcess $msg")
        }
    }

    /**
     * Registers the quality-menu view as a friendly obstruction, along with the source's
     * obstruction view, whenever qmView is present.
     */
    private fun initVodMidRollManager() {
        log(Log.INFO, "initialiseVodMidRollAdBreakManager ${vastTags.size}")
        if (vastTags.isNotEmpty()) {
            vodMidRollManager = VODMidRollAdInsertionManager(
                WeakReference(context), player,
                (videoSource.csai as VMAX).vodMidRollCuePoints, (videoSource.csai as VMAX).midRollMaxDuration
            )
            vodMidRollManager!!.setListener(midRollEventListener)
            vodMidRollManager?.setMediaListener(mediaAdEventListener)
            vodMidRollManager?.addFriendlyObstruction(videoSource.obsView)
            player.qmView?.let {
                vodMidRollManager?.addFriendlyObstruction(WeakReference(player.qmView))
            }
        }
    }

    /**
     * A break counts as mid-roll when adBreakPosition is present and not "preroll". Only then is
     * the mute state captured from the current volume before it is zeroed; for example, a volume
     * of 0.5 records muted. The pre-roll's mute state is recorded in startPreRoll.
     */
    private fun onAdBreakStartImpl(adData: Map<*, *>) {
        val isMidRoll = adData.containsKey("adBreakPosition")
                && adData["adBreakPosition"] != "preroll"
        log(Log.INFO, "onAdBreakStartImpl ", isMidRoll.toString())
        if (isMidRoll) {
            VmaxManager.getInstance()!!.isAppMuted = player.exoPlayer?.volume != 1f
        }
        player.exoPlayer?.volume = 0f
        // VOD content and timer-based live breaks hold the content while the ad plays
        if (!videoSource.isLiveContent || (adData.containsKey("adBreakTriggerType")
                    && adData["adBreakTriggerType"] == "TIMER_BASED")
        ) {
            player.exoPlayer?.setPlayWhenReady(false)
        }
        dispatchEvent("adBreakStarted", adData)
    }

    private fun dispatchEvent(eventName: String, adData: Map<*, *>) {
        // The map is passed on as a String-keyed map.
        player.sendEvent(eventName, adData as Map<String, Any?>)
    }

    private fun startMidRollProcess() {
        log(Log.INFO, "startMidRollProcess isLive" + videoSource.isLiveContent +
                " isTimerBased " + ((videoSource.csai as VMAX).liveAdBreakInterval > 0) +
                " forceCloseAd " + preRollManager?.isForceCloseAd()
        )
        // If the pre-roll manager reports a force-closed ad, no mid-roll insertion starts for this
        // player.
        if (preRollManager?.isForceCloseAd() == true) return
        if (videoSource.isLiveContent) {
            if ((videoSource.csai as VMAX).liveAdBreakInterval > 0) {
                // The timer-based and VOD managers get the overlay here; the live manager was
                // given it in its constructor.
                timerBasedMidRollManager?.setOverlayRef(WeakReference(exoPlayerLayout.frameLayout))
                timerBasedMidRollManager?.startMidRollProcess(
                    vastTags
                )
            } else {
                liveMidRollManager?.startAdInsertion(
                    vastTags
                )
            }
        } else {
            vodMidRollManager?.setOverlayRef(WeakReference(exoPlayerLayout.frameLayout))
            vodMidRollManager?.startMidRoll(vastTags)
        }
    }

    private fun onAdBreakEndImpl(breakPosition: String?, adData: Map<*, *>) {
        log(Log.INFO, "onAdBreakEndImpl $breakPosition")
        // Content resumes before adBreakEnded is dispatched.
        resumePlayerContent("onAdBreakEndImpl")
        dispatchEvent("adBreakEnded", adData)
    }

    private fun fetchAndPlayPreRollAds(vastTagIds: List<String>) {
        // A repeat call cancels the previous poll and resets the counter, so only one poll runs at
        // a time.
        preRollFetchTask?.cancel()
        preRollFetchCount = 0
        preRollInProgress = true
        // These two values are read only for the log; the poll reads the config again on every
        // tick.
        val maxDurationSec: Int = (videoSource.csai as VMAX).preRollMaxDuration
        val preRollTimeOut: Int = (videoSource.csai as VMAX).preRollTimeOut
        log(Log.INFO, "fetchAndPlayPreRollAds " + vastTagIds + " " + maxDurationSec + " " +
                    preRollTimeOut)
        // Mutes the content and shows a black overlay while ads load; resumePlayerContent later
        // makes the overlay transparent and invisible.
        player.exoPlayer?.volume = 0f
        exoPlayerLayout.frameLayout?.setBackgroundColor(Color.BLACK)
        exoPlayerLayout.frameLayout?.setVisibility(View.VISIBLE)
        loadPreRollTags(vastTagIds)
        val preTimer = Timer()
        // Polls once a second until a pre-roll is ready or the time-out is reached
        val preTask: TimerTask = object : TimerTask() {
            // A plain TimerTask.cancel would leave the Timer thread alive, so this override
            // cancels the Timer too.
            override fun cancel(): Boolean {
                preTimer.cancel()
                return super.cancel()
            }

            override fun run() {
                mainHandler.post {
                    // Once an ad is ready, polling stops and the break is scheduled. Otherwise the
                    // count rises, and a time-out of 0 or less resumes content on the first poll,
                    // because 1 >= 0.
                    if (hasPreRollBreakRunning()) {
                        player.sendEvent("preroll_loading_end", HashMap())
                        preRollFetchTask?.cancel()
                        preRollFetchCount = 0
                        postPreRollPlayback((videoSource.csai as VMAX).preRollMaxDuration)
                        preRollInProgress = false
                    } else {
                        preRollFetchCount++
                        if (preRollFetchCount >= (videoSource.csai as VMAX).preRollTimeOut) {
                            preRollFetchTask?.cancel()
                            preRollInProgress = false
                            postResumeFromPreRoll("fetchAndPlayPreRollAds")
                        }
                    }
                }
            }
        }
        // The first poll runs after one second, then once every second.
        preTimer.schedule(preTask, 1000L, 1000L)
        preRollFetchTask = preTask
    }

    /**
     * Ready means the pre-roll manager has at least one ad ready to play.
     */
    private fun hasPreRollBreakRunning() = preRollManager?.isAnyAdReady() == true

    private fun loadPreRollTags(vastTagIds: List<String>) {
        // Before SDK init succeeds no tags are requested, so the poll just runs until the time-out
        // and content resumes.
        if (initialised) {
            preRollManager?.fetchAds(vastTagIds)
        }
    }

    /**
     * Waits 500 ms, then schedules the break with the limit in milliseconds; for example, 30
     * seconds becomes 30000.
     */
    private fun postPreRollPlayback(maxDurationSec: Int) {
        preRollManager!!.setOverlayRef(WeakReference(exoPlayerLayout.frameLayout))
        Handler(Looper.getMainLooper()).postDelayed({
            log(Log.INFO, "startPlayingPreRollInternal Looper pre", maxDurationSec.toString())
            preRollManager!!.scheduleAdBreak(maxDurationSec * 1000)
        }, 500)
    }

    private fun initLiveMidRollManager() {
        log(Log.INFO, "initialiseLiveMidRollAdBreakManager ${vastTags.size}")
        if (vastTags.isNotEmpty()) {
            // Asserts that exoPlayer is non-null, so this manager needs the player's ExoPlayer to
            // exist at construction.
            liveMidRollManager = LiveMidRollAdInsertionManager(
                WeakReference(context), WeakReference(exoPlayerLayout.frameLayout),
                exoPlayerLayout.exoPlayerView, player.exoPlayer!!
            )
            liveMidRollManager!!.setListener(midRollEventListener)
            liveMidRollManager?.setMediaListener(mediaAdEventListener)
            liveMidRollManager?.addFriendlyObstruction(videoSource.obsView)
            player.qmView?.let {
                liveMidRollManager?.addFriendlyObstruction(WeakReference(player.qmView))
            }
        }
    }

    private fun initPreRollManager(context: Context) {
        val enabled = (videoSource.csai as VMAX).preRollEnabled
        if (enabled) {
            log(Log.INFO, "initialisePreRollAdBreakManager $enabled")
            // The prefetched manager is taken once and its companion slot emptied, so the next
            // instance builds a fresh manager unless another prefetch runs.
            if (preRollManager == null) {
                // A prefetched manager (prefetchPreRollAds) brings the ads it already requested.
                preRollManager = prefetchedPreRollManager.also { prefetchedPreRollManager = null }
                    ?: PreRollAdBreakManager(WeakReference(context))
            }
            preRollManager?.setListener(preRollEventListener)
            preRollManager?.setMediaListener(mediaAdEventListener)
            preRollManager?.addFriendlyObstruction(videoSource.obsView)
            player.qmView?.let {
                preRollManager?.addFriendlyObstruction(WeakReference(player.qmView))
            }
        }
    }

    private fun initTimerBasedMidRollManager() {
        log(Log.INFO, "initialiseTimerBasedMidRollAdBreakManager ${vastTags.size}")
        if (vastTags.isNotEmpty()) {
            // Built with the live break interval and the mid-roll max duration.
            timerBasedMidRollManager = TimerBasedMidRollAdInsertionManager(
                WeakReference(context),
                player, (videoSource.csai as VMAX).liveAdBreakInterval,
                (videoSource.csai as VMAX).midRollMaxDuration
            )
            timerBasedMidRollManager!!.setListener(midRollEventListener)
            timerBasedMidRollManager?.setMediaListener(mediaAdEventListener)
            timerBasedMidRollManager?.addFriendlyObstruction(videoSource.obsView)
            player.qmView?.let {
                timerBasedMidRollManager?.addFriendlyObstruction(WeakReference(player.qmView))
            }
        }
    }

    /**
     * preRollInProgress also reports true while the pre-roll is still loading.
     */
    fun isAdPlaying(): Boolean = timerBasedMidRollManager?.hasActiveAd() == true ||
            preRollManager?.hasActiveAd() == true ||
            liveMidRollManager?.hasActiveAd() == true ||
            vodMidRollManager?.hasActiveAd() == true ||
            preRollInProgress

    /**
     * Unlike isAdPlaying, this ignores loading and mid-rolls and checks only the pre-roll's active
     * ad.
     */
    fun isPreRollPlaying() = preRollManager?.hasActiveAd() == true

    fun pauseAds() {
        log(Log.INFO, "onPause")
        // Clearing contentActive stops resumePlayerContent from restarting playback until
        // resumeAds or a pre-roll resume sets it again.
        contentActive = false
        liveMidRollManager?.pauseAdInsertion()
        vodMidRollManager?.pause()
        timerBasedMidRollManager?.pause()
        // The pre-roll is paused only after the media listener reports an ad start.
        if (mediaAdEventListener.isAdStarted()) {
            preRollManager?.pause()
        }
    }

    /**
     * Resumes every manager without checking whether its ad started, and does not restart content
     * itself.
     */
    fun resumeAds() {
        log(Log.INFO, "onResume")
        contentActive = true
        vodMidRollManager?.resume()
        preRollManager?.resume()
        liveMidRollManager?.resumeAdInsertion()
        timerBasedMidRollManager?.resume()
    }

    fun reportAdClick() {
        log(Log.INFO, "reportAdClick")
        // Clicks are forwarded only to the pre-roll and live mid-roll managers.
        preRollManager?.handleClick()
        liveMidRollManager?.handleClick()
    }

    fun setVolumeMuted(v: Float) {
        // Any value other than exactly 1f counts as muted, so 0.8 records muted.
        VmaxManager.getInstance()!!.isAppMuted = v != 1f
    }

    fun startPreRoll(onPreRollReady: (() -> Unit)?) {
        this.onPreRollReady = onPreRollReady
        val maxDuration = (videoSource.csai as VMAX).preRollMaxDuration
        val isPreRollEnabled = (videoSource.csai as VMAX).preRollEnabled
        // Played ids are keyed by the source's path URL and shared across instances in the
        // process.
        val alreadyPlayed = preRollPlayedIds.contains(videoSource.getPathUrl())
        val defaultVastTagIds = (videoSource.csai as VMAX).preRollVastTagIds

        log(Log.INFO, "startPlayingPreRoll alreadyProcessed $preRollProcessed" + " preRollMaxDuration" +
                " " + maxDuration + " isPreRollEnabled" + " " + isPreRollEnabled + " ifPreRollNotPlayed " +
                "${!alreadyPlayed}")
        if (preRollProcessed) return
        if (isPreRollEnabled && !alreadyPlayed) {
            player.sendEvent("preroll_loading_start", HashMap())
            // Only sources without a live break interval are recorded, so timer-based live sources
            // can play a pre-roll again in a later player.
            if ((videoSource.csai as VMAX).liveAdBreakInterval <= 0) {
                preRollPlayedIds.add(videoSource.getPathUrl())
            }
            if (defaultVastTagIds.isNotEmpty()) {
                // Records the mute state from the player volume before fetchAndPlayPreRollAds
                // zeroes it.
                VmaxManager.getInstance()!!.isAppMuted = player.volume != 1f
                fetchAndPlayPreRollAds(defaultVastTagIds.map { it.vastTagId })
            } else {
                postResumeFromPreRoll("startPlayingPreRoll empty defaultVastTagIds")
            }
        } else {
            postResumeFromPreRoll("startPlayingPreRoll not enabled or already played")
        }
        // Set on every branch that gets past the first check, including the resume-only ones.
        preRollProcessed = true
    }

    fun clear(source: String) {
        log(Log.INFO, "clear ", source)
        contentActive = false
        // Set before the poll is cancelled, so any resume block already queued on the main thread
        // exits.
        cleared = true
        preRollFetchTask?.cancel()
        // Pauses before clearing; the timer-based manager is cleared without a pause call.
        preRollManager?.pause()
        liveMidRollManager?.pauseAdInsertion()
        vodMidRollManager?.pause()
        preRollManager?.clear()
        liveMidRollManager?.clear()
        vodMidRollManager?.clear()
        timerBasedMidRollManager?.clear()
    }

    companion object {
        /**
         * Set only by the SDK's success callback. initPending is also cleared only on success, so
         * a failed init lets a later call try again.
         */
        private var initialised = false
        var initPending = true
            private set
        private val preRollPlayedIds = HashSet<String>()

        fun initialise(
            vmaxAccount: VmaxAccountInfo, context: Context, debugLogs: Boolean,
            initialisationStatusListener: VmaxManager.InitializationStatusListener?
        ) {
            log(Log.INFO, "initialise $vmaxAccount $context $debugLogs $initPending")
            // Returns at once after a successful init. Until then, each call repeats the signature
            // and registry registrations.
            if (!initPending) return
            VmaxAdInstreamVideo.addCustomSignature("exp-9f7d751fac17e4e9")
            VmaxAdInstreamVideo.addCustomSignature("exp-fb688f3239978c42")
            VmaxRegistry.getInstance()!!.addVmaxAd(VmaxAdInstreamVideo::class.java)
            VmaxRegistry.getInstance()!!.addVmaxAd(VmaxAdGamVideoExo::class.java)
            VmaxRegistry.getInstance()!!.addVmaxAd(VmaxAdExternalVastNetwork::class.java)
            VmaxRegistry.getInstance()!!.registerViewability(VmaxOM::class.java)

            val logLevels: MutableList<LogLevel> = ArrayList()
            // Log levels are changed only when debug logs are requested.
            if (debugLogs) {
                logLevels.add(LogLevel.DEBUG)
                logLevels.add(LogLevel.ERROR)
                VmaxLogger.setLogLevels(logLevels)
            }

            // The user id is applied only when the account has one.
            vmaxAccount.userId?.let { VmaxManager.getInstance()?.vmaxUser?.setId(it) }
            VmaxManager.getInstance()?.initialize(vmaxAccount.accountId, vmaxAccount.appId,
                vmaxAccount.secretKey, vmaxAccount.keyId, context,
                object : VmaxManager.InitializationStatusListener {
                    override fun onSuccess() {
                        initialised = true
                        initPending = false
                        initialisationStatusListener?.onSuccess()
                    }

                    override fun onFailure(error: VmaxError?) {
                        initialised = false
                        initialisationStatusListener?.onFailure(error)
                    }
                })
        }

        /**
         * Held until the next instance with pre-roll enabled takes it in initPreRollManager.
         */
        private var prefetchedPreRollManager: PreRollAdBreakManager? = null

        /**
         * Requests the pre-roll tags ahead of playback once the SDK is initialised; the next
         * player's pre-roll takes over the manager and the ads it received.
         */
        fun prefetchPreRollAds(vastTagIds: List<String>) {
            log(Log.INFO, "prefetchPreRollAds $vastTagIds initialised $initialised")
            // Returns without prefetching when no application context is available or init has not
            // succeeded.
            val context = FCVideoPlayerManager.applicationContextRef?.get() ?: FCVideoPlayerManager.applicationRef?.get() ?: return
            if (!initialised) return
            // A manager that is still waiting is reused, so repeat calls add more tag requests to
            // the same manager.
            val manager = prefetchedPreRollManager ?: PreRollAdBreakManager(WeakReference(context))
            manager.fetchAds(vastTagIds)
            prefetchedPreRollManager = manager
        }

        /** Nothing to reset: the SDK's registrations and init state are kept for the next player. */
        fun doNothing() {}

        fun log(level: Int, methodName: String, msg: String? = "") {
            // Tags every line "VMaxAdManager" and joins the method name and message with a space;
            // a null message prints as "null".
            FCVideoPlayerManager.getInstance().logger.log(level, "VMaxAdManager", "$methodName $msg")
        }
    }
}
