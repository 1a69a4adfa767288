/*
 * Runs client-side ad insertion for one video source, reading every setting from the source's VMAX
 * configuration. Construction builds a pre-roll manager when pre-roll is enabled, and at most one
 * mid-roll manager: cue points for VOD, or for live either a timer or the live manager. It also
 * runs one-time SDK setup through the shared companion flags. startAdsProcess checks for an H.264
 * decoder and then fetches the pre-roll and polls it once a second. Every pre-roll outcome ends in
 * onResumeFromPreRollProcess, which starts mid-rolls and resumes content on the main thread.
 * pause, play and clear fan out to whichever managers exist, and clear blocks any resume still
 * queued.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import android.graphics.Color
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.VMAX
import com.alneren.video.base.VMAXVastTag
import com.alneren.video.base.VideoSource
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.players.alneren.ExoPlayerLayout
import com.alneren.video.players.alneren.AlneRenExoPlayerView
import com.alneren.video.players.alneren.vmax.BaseAdEventHandler.IAdEventListener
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
 * Every path casts videoSource.csai to VMAX, so the source must carry a VMAX configuration or
 * construction throws ClassCastException.
 */
class VMaxAdManager(
    val context: Context,
    private val exoPlayerLayout: ExoPlayerLayout,
    val player: AlneRenExoPlayerView,
    val videoSource: VideoSource
) {

    /**
     * Mid-roll tags taken from the source at construction. If the list is empty, no mid-roll
     * manager is built and the mid-roll calls below do nothing.
     */
    private var vastTagIds: List<VMAXVastTag> = ArrayList()

    /**
     * One media listener is shared by every manager. Its adStarted flag decides whether pause()
     * also pauses the pre-roll manager.
     */
    private val vmaxMediaEventListener = VMaxMediaAdEventListenerImpl(player)

    /**
     * True from the start of the pre-roll fetch until the poll finds a ready ad or times out.
     * isAdPlaying counts it, so callers treat loading as ad time.
     */
    @JvmField
    var isPrerollLoading: Boolean = false

    /**
     * The current polling task. Its cancel override also cancels the Timer that owns it, so
     * cancelling through this field stops the timer thread.
     */
    @JvmField
    var preRollTimer: TimerTask? = null

    /**
     * Counts one-second ticks that found no ready ad. With preRollTimeOut 5 the fifth unready tick
     * gives up, about five seconds after the fetch; with 0 or less the first tick gives up.
     */
    @JvmField
    var preRollPrefetchCounter: Int = 0

    /**
     * Per-instance guard, while playedCSAIStreams remembers streams across instances in the
     * process.
     */
    private var alreadyProcessed = false

    private val H_264 = MediaFormat.MIMETYPE_VIDEO_AVC // video/avc
    private var preRollAdBreakManager: PreRollAdBreakManager? = null
    private var liveMidRollAdInsertionManager: LiveMidRollAdInsertionManager? = null
    private var vodMidRollAdInsertionManager: VODMidRollAdInsertionManager? = null
    private var timerBasedMidRollAdInsertionManager: TimerBasedMidRollAdInsertionManager? = null

    /**
     * Starts true. pause and clear set it false; play, the decoder fallback and the pre-roll
     * resume set it true. resumePlayerContent restarts playback only while it is true, so an ad
     * break ending during a pause just hides the ad layer.
     */
    private var isPlaying = true
    /**
     * Read only by the runnable queued in onResumeFromPreRollProcess, so a resume queued before
     * clear does nothing.
     */
    private var cleared = false
    /**
     * Timer ticks run on the Timer's own thread; this handler moves the ready checks and resumes
     * onto the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * State shared by every instance in the process.
     */
    companion object {
        // Set by the initialisation callbacks. It gates pre-roll fetching and the direct
        // setCustomData call in init.
        var isAvailable: Boolean = false

        // Cleared only on success, so after a failure the next initialise call or construction
        // tries again.
        var shouldInitialise: Boolean = true

        // Stream URLs whose pre-roll was started in this process. Only sources with
        // liveAdBreakInterval <= 0 are recorded, so timer-based live streams may show a pre-roll
        // again on a later manager.
        private val playedCSAIStreams: HashSet<String> = HashSet()

        fun onDestroy() {
        }

        // Does nothing once an earlier call has succeeded. Otherwise it registers the ad types and
        // viewability, sets the log levels and user id, and then starts initialisation, passing
        // the result on to statusListener.
        fun initialise(
            vmaxAccount: VmaxAccountInfo,
            context: Context,
            devMode: Boolean,
            statusListener: VmaxManager.InitializationStatusListener?
        ) {
            if (shouldInitialise) {
                VmaxAdInstreamVideo.addCustomSignature("exp-9f7d751fac17e4e9")
                VmaxAdInstreamVideo.addCustomSignature("exp-fb688f3239978c42")
                val vmaxRegistry = VmaxRegistry.getInstance()!!
                vmaxRegistry.addVmaxAd(VmaxAdInstreamVideo::class.java)
                vmaxRegistry.addVmaxAd(VmaxAdGamVideoExo::class.java)
                vmaxRegistry.addVmaxAd(VmaxAdExternalVastNetwork::class.java)
                vmaxRegistry.registerViewability(VmaxOM::class.java)
                // Log levels are set only in devMode; otherwise the logger keeps its own setting.
                val logs = ArrayList<LogLevel>()
                if (devMode) {
                    logs.add(LogLevel.DEBUG)
                    logs.add(LogLevel.ERROR)
                    VmaxLogger.setLogLevels(logs)
                }
                // The user id is applied before initialize is called, and only when one is
                // present.
                if (vmaxAccount.userId != null) {
                    VmaxManager.getInstance()?.vmaxUser?.setId(vmaxAccount.userId)
                }
                VmaxManager.getInstance()?.initialize(
                    vmaxAccount.accountId,
                    vmaxAccount.appId,
                    vmaxAccount.secretKey,
                    vmaxAccount.keyId,
                    context,
                    object : VmaxManager.InitializationStatusListener {
                        // The flags are updated before forwarding, so the caller's listener
                        // already sees isAvailable true.
                        override fun onSuccess() {
                            isAvailable = true
                            shouldInitialise = false
                            statusListener?.onSuccess()
                        }

                        // shouldInitialise stays true here, which lets a later call retry.
                        override fun onFailure(vmaxError: VmaxError?) {
                            isAvailable = false
                            statusListener?.onFailure(vmaxError)
                        }
                    })
            }
        }
    }

    /**
     * Shared by all mid-roll managers. On break end it resumes content directly instead of going
     * through onResumeFromPreRollProcess, so mid-roll processing is not started again.
     */
    private val midRollAdBreakListener: IAdEventListener = object : IAdEventListener {
        override fun onAdBreakStart(eventData: Map<String, Any?>) {
            onAdBreakStartImpl(eventData)
        }

        override fun onAdBreakEnd(source: String?, eventData: Map<String, Any?>) {
            printLogs(Log.INFO, "onAdBreakEndImpl $source")
            resumePlayerContent("onAdBreakEndImpl")
            broadcastEvent("adBreakEnded", eventData)
        }

        override fun onAdStart(eventData: Map<String, Any?>) {
            broadcastEvent("adStarted", eventData)
        }

        override fun onAdEnd(eventData: Map<String, Any?>) {
            broadcastEvent("adEnded", eventData)
        }

        // A null error yields null code and message. The error is only broadcast; content is not
        // resumed here.
        override fun onAdError(vmaxError: VmaxError?) {
            val eventData: MutableMap<String, Any?> = HashMap()
            eventData["errorCode"] = vmaxError?.errorCode
            eventData["errorMessage"] = vmaxError?.errorDescription
            broadcastEvent("onAdError", eventData)
        }

        override fun onAdClicked(eventData: Map<String, Any?>) {
            broadcastEvent("adClicked", eventData)
        }
    }

    /**
     * Unlike the mid-roll listener, this one pauses the player at break start and at each ad
     * start. Its break end goes through onResumeFromPreRollProcess, which also starts mid-rolls.
     */
    private val preRollAdBreakListener: IAdEventListener = object : IAdEventListener {
        override fun onAdBreakStart(eventData: Map<String, Any?>) {
            player.pauseExoPlayer()
            onAdBreakStartImpl(eventData)
        }

        override fun onAdBreakEnd(source: String?, eventData: Map<String, Any?>) {
            onResumeFromPreRollProcess("onAdBreakEnd $source")
            broadcastEvent("adBreakEnded", eventData)
        }

        override fun onAdStart(eventData: Map<String, Any?>) {
            player.pauseExoPlayer()
            broadcastEvent("adStarted", eventData)
        }

        override fun onAdEnd(eventData: Map<String, Any?>) {
            broadcastEvent("adEnded", eventData)
        }

        override fun onAdError(vmaxError: VmaxError?) {
            val eventData: MutableMap<String, Any?> = HashMap()
            eventData["errorCode"] = vmaxError?.errorCode
            eventData["errorMessage"] = vmaxError?.errorDescription
            broadcastEvent("onAdError", eventData)
        }

        override fun onAdClicked(eventData: Map<String, Any?>) {
            broadcastEvent("adClicked", eventData)
        }
    }

    /**
     * The pre-roll manager is built first, then the mid-roll choice is made. For example, a live
     * source with interval 300 gets the timer manager, a live source with 0 gets the live manager,
     * and VOD gets the cue-point manager. Then the SDK is set up: if it still needs initialising
     * and account info exists, initialise and send adTagParams on success; otherwise send them at
     * once, but only if the SDK is available.
     */
    init {
        vastTagIds = (videoSource.csai as VMAX).midRollVastTagIds
        initialisePreRollAdBreakManager(context)
        if (videoSource.isLive) {
            if ((videoSource.csai as VMAX).liveAdBreakInterval > 0) {
                initialiseTimerBasedMidRollAdBreakManager()
            } else {
                initialiseLiveMidRollAdBreakManager()
            }
        } else {
            initialiseVodMidRollAdBreakManager()
        }
        if (shouldInitialise && FCVideoPlayerManager.getInstance()?.vmaxAccountInfo != null) {
            val vmaxAccount: VmaxAccountInfo? =
                FCVideoPlayerManager.getInstance()?.vmaxAccountInfo
            initialise(vmaxAccount!!, context, false, object :
                VmaxManager.InitializationStatusListener {
                override fun onSuccess() {
                    VmaxManager.getInstance()!!.getVmaxApplication()
                        ?.setCustomData((videoSource.csai as VMAX).adTagParams)
                }

                override fun onFailure(vmaxError: VmaxError?) {
                }
            })
        } else {
            if (isAvailable) {
                VmaxManager
                    .getInstance()!!
                    .vmaxApplication
                    ?.setCustomData((videoSource.csai as VMAX).adTagParams)
            }
        }
    }

    /**
     * Built only when pre-roll is enabled. Otherwise the field stays null and the safe calls on it
     * elsewhere do nothing.
     */
    private fun initialisePreRollAdBreakManager(context: Context) {
        val isPreRollEnabled = (videoSource.csai as VMAX).preRollEnabled
        if (isPreRollEnabled) {
            printLogs(
                Log.INFO,
                "initialisePreRollAdBreakManager $isPreRollEnabled"
            )
            if (preRollAdBreakManager == null) {
                preRollAdBreakManager =
                    PreRollAdBreakManager(WeakReference<Context?>(context))
            }
            preRollAdBreakManager!!.setAdEventListener(preRollAdBreakListener)
            preRollAdBreakManager!!.setMediaAdEventListener(vmaxMediaEventListener)
            // The source's obstruction view is always registered; qmView only when the player has
            // one.
            preRollAdBreakManager!!.addFriendlyObstructions(videoSource.obsView)
            if (player.qmView != null) {
                preRollAdBreakManager!!.addFriendlyObstructions(WeakReference<View?>(player.qmView))
            }
        }
    }

    /**
     * VOD mid-rolls are placed at the source's cue points, each break capped by
     * midRollMaxDuration.
     */
    private fun initialiseVodMidRollAdBreakManager() {
        printLogs(
            Log.INFO,
            "initialiseVodMidRollAdBreakManager " + vastTagIds.size
        )
        if (vastTagIds.isNotEmpty()) {
            vodMidRollAdInsertionManager =
                VODMidRollAdInsertionManager(
                    WeakReference<Context?>(context),
                    player as FCBaseExoPlayerView,
                    (videoSource.csai as VMAX).vodMidRollCuePoints,
                    (videoSource.csai as VMAX).midRollMaxDuration
                ).apply { setAdEventListener(midRollAdBreakListener) }
            vodMidRollAdInsertionManager!!.setMediaAdEventListener(vmaxMediaEventListener)
            vodMidRollAdInsertionManager!!.addFriendlyObstructions(videoSource.obsView)
            if (player.qmView != null) {
                (vodMidRollAdInsertionManager!!).addFriendlyObstructions(WeakReference<View?>(player.qmView))
            }
        }
    }

    /**
     * Live mid-rolls are placed by liveAdBreakInterval, each break capped by midRollMaxDuration.
     */
    private fun initialiseTimerBasedMidRollAdBreakManager() {
        printLogs(
            Log.INFO,
            "initialiseTimerBasedMidRollAdBreakManager " + vastTagIds.size
        )
        if (vastTagIds.isNotEmpty()) {
            timerBasedMidRollAdInsertionManager = TimerBasedMidRollAdInsertionManager(
                WeakReference<Context?>(context),
                player as FCBaseExoPlayerView,
                (videoSource.csai as VMAX).liveAdBreakInterval,
                (videoSource.csai as VMAX).midRollMaxDuration
            ).apply {
                setAdEventListener(midRollAdBreakListener)
            }
            timerBasedMidRollAdInsertionManager!!.setMediaAdEventListener(vmaxMediaEventListener)
            timerBasedMidRollAdInsertionManager!!.addFriendlyObstructions(videoSource.obsView)
            if (player.qmView != null) {
                (timerBasedMidRollAdInsertionManager!!).addFriendlyObstructions(WeakReference<View?>(player.qmView))
            }
        }
    }

    /**
     * This manager receives the ad frame layout at construction, which is why startMidRollProcess
     * sets no layout for it. player_2 must be non-null at this point or the !! throws.
     */
    private fun initialiseLiveMidRollAdBreakManager() {
        printLogs(
            Log.INFO,
            "initialiseLiveMidRollAdBreakManager " + vastTagIds.size
        )
        if (vastTagIds.isNotEmpty()) {
            liveMidRollAdInsertionManager =
                LiveMidRollAdInsertionManager(
                    WeakReference<Context?>(context),
                    WeakReference<FrameLayout?>(exoPlayerLayout.adFrameLayout),
                    exoPlayerLayout.exoPlayerView,
                    player.player_2!!
                ).apply {
                    setAdEventListener(midRollAdBreakListener)
                }
            liveMidRollAdInsertionManager!!.setMediaAdEventListener(vmaxMediaEventListener)
            liveMidRollAdInsertionManager!!.addFriendlyObstructions(videoSource.obsView)
            if (player.qmView != null) {
                (liveMidRollAdInsertionManager!!).addFriendlyObstructions(WeakReference<View?>(player.qmView))
            }
        }
    }


    /**
     * If the SDK is unavailable nothing is fetched, isPreRollAdReady stays false, and the poll
     * ends by timeout and resumes content.
     */
    private fun fetchTargetedPreRollAds(vastTagIds: List<String>) {
        if (isAvailable) {
            preRollAdBreakManager?.fetchAds(vastTagIds)
        }
    }

    /**
     * Entry point for ads. Without an H.264 decoder it turns off enabled and preRollEnabled on the
     * shared source configuration, resumes content and broadcasts onResourceError with a fixed
     * code.
     */
    fun startAdsProcess() {
        if (FCVideoPlayerManager.getInstance()!!.isDecoderAvailable(H_264)) {
            startPlayingPreRoll()
        } else {
            (videoSource.csai as VMAX).enabled = false
            (videoSource.csai as VMAX).preRollEnabled = false
            isPlaying = true
            resumePlayerContent("startAdsProcess")
            val eventData = HashMap<String, Any?>()
            eventData["errorCode"] = "VMAX_SKIPPED_DECODER_NOT_AVAILABLE"
            broadcastEvent("onResourceError", eventData)
        }
    }

    /**
     * Enabled, not yet played and with tags, it fetches. With no tags, or when disabled or already
     * played, it goes straight to the resume path. alreadyProcessed is set on every path except
     * the early return.
     */
    private fun startPlayingPreRoll() {
        val preRollMaxDuration = (videoSource.csai as VMAX).preRollMaxDuration
        val isPreRollEnabled = (videoSource.csai as VMAX).preRollEnabled
        val ifPreRollNotPlayed = !playedCSAIStreams.contains(videoSource.pathUrl)
        val defaultVastTagIds = (videoSource.csai as VMAX).preRollVastTagIds
        printLogs(Log.INFO,
            "startPlayingPreRoll alreadyProcessed $alreadyProcessed preRollMaxDuration $preRollMaxDuration isPreRollEnabled $isPreRollEnabled ifPreRollNotPlayed $ifPreRollNotPlayed")
        if (alreadyProcessed) { // prevent against recall
            return
        }
        if (isPreRollEnabled && ifPreRollNotPlayed) {
            player.broadcastEvent("preroll_loading_start", HashMap<String, Any?>())
            // Streams that use timer-based live breaks are not marked as played.
            if ((videoSource.csai as VMAX).liveAdBreakInterval <= 0) {
                playedCSAIStreams.add(videoSource.pathUrl)
            }
            if (defaultVastTagIds.isNotEmpty()) {
                // Any volume other than exactly 1f, such as 0.5f, counts as muted.
                VmaxManager.getInstance()!!.setAppMuted(player.volume != 1f)
                fetchAndPlayPreRollAds(defaultVastTagIds.map { it: VMAXVastTag -> it.vastTagId })
            } else {
                onResumeFromPreRollProcess("startPlayingPreRoll empty defaultVastTagIds")
            }
        } else {
            onResumeFromPreRollProcess("startPlayingPreRoll not enabled or already played")
        }

        alreadyProcessed = true
    }

    /**
     * Cancels any earlier poll and resets its counter, mutes content and shows a black ad layer.
     * It then starts the fetch and polls once a second.
     */
    private fun fetchAndPlayPreRollAds(preRollVastTagIds: List<String?>) {
        preRollTimer?.cancel()
        preRollPrefetchCounter = 0
        isPrerollLoading = true

        val preRollMaxDuration = (videoSource.csai as VMAX).preRollMaxDuration
        val preRollTimeOut = (videoSource.csai as VMAX).preRollTimeOut
        printLogs(
            Log.INFO,
            "fetchAndPlayPreRollAds $preRollVastTagIds $preRollMaxDuration $preRollTimeOut"
        )

        // Content stays silent while the ad loads; onResumeFromPreRollProcess restores volume from
        // the SDK's muted flag.
        player.player_2?.volume = 0f

        exoPlayerLayout.adFrameLayout?.setBackgroundColor(Color.BLACK)
        exoPlayerLayout.adFrameLayout?.visibility = VISIBLE
        fetchTargetedPreRollAds(preRollVastTagIds as List<String>)

        // Checks every second whether the pre-roll is ready, giving up after preRollTimeOut ticks
        val timer = Timer()
        val timerTask: TimerTask = object : TimerTask() {
            // Also cancelling the Timer ends its thread as well as this task.
            override fun cancel(): Boolean {
                timer.cancel()
                return super.cancel()
            }

            override fun run() {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (isPreRollAdReady()) {
                            player.broadcastEvent(
                                "preroll_loading_end",
                                HashMap<String, Any?>()
                            )

                            // Polling stops before playback starts, so no later tick can fire the
                            // timeout resume.
                            preRollTimer?.cancel()
                            preRollPrefetchCounter = 0
                            // preRollMaxDuration is read when the ad becomes ready, in seconds.
                            startPlayingPreRollInternal((videoSource.csai as VMAX).preRollMaxDuration)
                            isPrerollLoading = false
                        } else {
                            preRollPrefetchCounter++
                            if (preRollPrefetchCounter >= (videoSource.csai as VMAX).preRollTimeOut) {
                                preRollTimer?.cancel()
                                isPrerollLoading = false
                                onResumeFromPreRollProcess("fetchAndPlayPreRollAds")
                            }
                        }
                    }
                })
            }
        }
        // The first check runs one second after the fetch starts.
        timer.schedule(timerTask, 1000, 1000)
        preRollTimer = timerTask
    }

    /**
     * Shared exit for every pre-roll outcome: disabled, already played, no tags, timeout or break
     * end. It runs on the main thread and does nothing after clear. It sets isPlaying true, starts
     * mid-rolls and then resumes content.
     */
    internal fun onResumeFromPreRollProcess(source: String) {
        mainHandler.post(Runnable {
            if (cleared) return@Runnable
            player.broadcastEvent("preroll_loading_end", HashMap<String, Any?>())
            player.player_2?.volume =
                if (VmaxManager.getInstance()!!.isAppMuted() == true) 0f else 1f
            isPlaying = true
            startMidRollProcess()
            resumePlayerContent("onResumeFromPreRollProcess $source")
        })
    }

    /**
     * False when no pre-roll manager was built.
     */
    internal fun isPreRollAdReady(): Boolean {
        return preRollAdBreakManager?.isAdReady == true
    }

    /**
     * Reached only after isPreRollAdReady returned true, so the manager is non-null. padding is in
     * seconds; 30 becomes 30000 ms. Playback starts 500 ms after the ad frame is attached.
     */
    internal fun startPlayingPreRollInternal(padding: Int) {
        preRollAdBreakManager!!.setAdFrameLayout(WeakReference(exoPlayerLayout.adFrameLayout))
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                printLogs(
                    Log.INFO,
                    "startPlayingPreRollInternal Looper pre",
                    padding.toString()
                )
                preRollAdBreakManager!!.startPlayingAds(padding * 1000)
            }, 500
        )
    }

    /**
     * Stores the content's mute state in the SDK only when the event carries an adBreakPosition
     * other than "preroll". Content is then muted in every case. Because && binds tighter than ||,
     * playback is stopped for VOD or for TIMER_BASED live breaks; other live breaks keep playing
     * muted.
     */
    private fun onAdBreakStartImpl(eventData: Map<String, Any?>) {
        val adBreakPosition = eventData["adBreakPosition"]
        val isPreRoll = eventData.containsKey("adBreakPosition") == true &&
                adBreakPosition != "preroll"
        printLogs(
            Log.INFO,
            "onAdBreakStartImpl ",
            isPreRoll.toString()
        )
        if (isPreRoll) {
            VmaxManager.getInstance()!!
                .setAppMuted(player.player_2?.volume != 1f)
        }
        player.player_2?.volume = 0f
        if (!videoSource.isLive
            || eventData.containsKey("adBreakTriggerType") == true
            && eventData["adBreakTriggerType"] == "TIMER_BASED"
        ) {
            player.player_2?.playWhenReady = false
        }
        broadcastEvent("adBreakStarted", eventData)
    }

    /**
     * Does nothing when the pre-roll manager reports forceCloseAd. Otherwise it hands the mid-roll
     * tags to the one manager matching the source type; safe calls make a missing manager a no-op.
     */
    private fun startMidRollProcess() {
        val isLive = videoSource.isLive
        val isTimerBased = (videoSource.csai as VMAX).liveAdBreakInterval > 0
        printLogs(
            Log.INFO,
            "startMidRollProcess isLive" + isLive + " isTimerBased " + isTimerBased + " forceCloseAd " + preRollAdBreakManager?.forceCloseAd
        )
        if (preRollAdBreakManager?.forceCloseAd == true) {
            return
        }

        if (videoSource.isLive) {
            if ((videoSource.csai as VMAX).liveAdBreakInterval > 0) {
                timerBasedMidRollAdInsertionManager?.setAdFrameLayout(
                    WeakReference(exoPlayerLayout.adFrameLayout)
                )
                timerBasedMidRollAdInsertionManager?.startMidRollProcess(vastTagIds)
            } else {
                liveMidRollAdInsertionManager?.startMidRollProcess(vastTagIds)
            }
        } else {
            vodMidRollAdInsertionManager?.setAdFrameLayout(WeakReference(exoPlayerLayout.adFrameLayout))
            vodMidRollAdInsertionManager?.startMidRollProcess(vastTagIds)
        }
    }

    /**
     * Only updates the SDK's muted flag; content volume follows on the next resume. Any value but
     * 1f means muted.
     */
    fun setVolume(volume: Float) {
        VmaxManager.getInstance()!!.setAppMuted(volume != 1f)
    }

    /**
     * The pre-roll manager is paused only after the media listener has seen an ad start, while all
     * mid-roll managers are paused unconditionally.
     */
    fun pause() {
        printLogs(Log.INFO, "onPause")
        isPlaying = false
        liveMidRollAdInsertionManager?.onPause()
        vodMidRollAdInsertionManager?.onPause()
        timerBasedMidRollAdInsertionManager?.onPause()

        if (vmaxMediaEventListener.adStarted) {
            preRollAdBreakManager?.onPause()
        }
    }

    /**
     * Resumes every existing manager, and sets isPlaying so a later resume restarts content.
     */
    fun play() {
        printLogs(Log.INFO, "onResume")
        isPlaying = true

        vodMidRollAdInsertionManager?.onResume()
        preRollAdBreakManager?.onResume()
        liveMidRollAdInsertionManager?.onResume()
        timerBasedMidRollAdInsertionManager?.onResume()
    }

    /**
     * cleared is set first so a resume already queued on the main thread exits. The polling timer
     * is cancelled, then the managers are paused and released.
     */
    fun clear(source: String) {
        printLogs(Log.INFO, "clear ", source)
        cleared = true
        isPlaying = false
        preRollTimer?.cancel()
        preRollAdBreakManager?.onPause()
        liveMidRollAdInsertionManager?.onPause()
        vodMidRollAdInsertionManager?.onPause()
        preRollAdBreakManager?.clear()
        liveMidRollAdInsertionManager?.clear()
        vodMidRollAdInsertionManager?.clear()
        timerBasedMidRollAdInsertionManager?.clear()
    }

    /**
     * Forwards the click only to the pre-roll and live mid-roll managers.
     */
    fun reportAdClick() {
        printLogs(Log.INFO, "reportAdClick")
        preRollAdBreakManager?.reportAdClick()
        liveMidRollAdInsertionManager?.reportAdClick()
    }

    /**
     * True while any manager reports a running break, or while the pre-roll is still loading.
     */
    fun isAdPlaying(): Boolean {
        return timerBasedMidRollAdInsertionManager?.isAdBreakRunning == true ||
                preRollAdBreakManager?.isAdBreakRunning == true ||
                liveMidRollAdInsertionManager?.isAdBreakRunning == true ||
                vodMidRollAdInsertionManager?.isAdBreakRunning == true ||
                isPrerollLoading
    }

    /**
     * Loading does not count here, unlike isAdPlaying.
     */
    fun isPreRollAdPlaying(): Boolean {
        return preRollAdBreakManager?.isAdBreakRunning == true
    }

    fun isPreRollLoading(): Boolean {
        return isPrerollLoading
    }

    /**
     * Always hides the ad layer and clears its background. Only while isPlaying does it seek near
     * live by the configured offset, restore volume from the SDK's muted flag, start playback and
     * take focus.
     */
    private fun resumePlayerContent(source: String) {
        printLogs(
            Log.INFO,
            "resumePlayerContent " + isPlaying + " " + source + " " + VmaxManager.getInstance()!!
                .isAppMuted()
        )
        exoPlayerLayout.adFrameLayout?.setBackgroundColor(Color.TRANSPARENT)
        exoPlayerLayout.adFrameLayout?.visibility = INVISIBLE
        if (isPlaying) {
            player.seekToNearLive((videoSource.csai as VMAX).seekToNearLiveOffset)
            player.player_2?.setVolume(if (VmaxManager.getInstance()!!.isAppMuted() == true) 0f else 1f)
            player.start()
            player.requestFocus()
        }
    }

    private fun broadcastEvent(eventName: String, eventData: Map<String, Any?>) {
        player.broadcastEvent(eventName, eventData)
    }

    /**
     * Logs under the tag "VMaxAdManager" as method name, a space, then the extra text. The default
     * leaves a trailing space, and a null extra prints as "null".
     */
    fun printLogs(logLevel: Int, methodName: String, extraString: String? = "") {
        FCVideoPlayerManager.getInstance().getLogger().log(
            logLevel,
            "VMaxAdManager",
            methodName + " " + extraString
        )
    }
}
