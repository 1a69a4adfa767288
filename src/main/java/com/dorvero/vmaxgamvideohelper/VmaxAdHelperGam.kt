/*
 * Plays a video ad through the IMA SDK behind the Vmax helper contract. prepare parses the JSON
 * markup into a VmaxAdNetwork, fills placeholders in its ad tag URL and calls init. init builds a
 * FrameLayout holding a PlayerView, wraps the view in the ExoPlayer adapter and creates the
 * AdsLoader on the main thread; the loader's loaded listener then configures the AdsManager with a
 * bitrate chosen by connection and device type. The ad request runs on a shared pool and starts a
 * one-shot timeout; the LOADED event, a load error or the timer settles the prepare outcome. show
 * attaches the player to the caller's view and starts the manager, and onAdEvent relays IMA events
 * to the media, reward and helper listeners. Shared flags such as isPrepared, isError,
 * isPrepareTimedOut, isShowAdCalled and isMediaError decide which failure callback fires.
 */
package com.dorvero.vmaxgamvideohelper

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.error.VmaxMediationError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.vmaxgamvideohelper.model.VmaxAdNetwork
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Implements AdEvent.AdEventListener so that init can register this object with each loaded
 * AdsManager; events then arrive in onAdEvent.
 */
@Instrumented
class VmaxAdHelperGam : VmaxAdHelper, AdEvent.AdEventListener {

    /**
     * These values are column indexes into baseBitrates, so their order 0 to 3 must match the
     * column order of every row.
     */
    interface DeviceType {
        companion object {
            const val PHONE = 0
            const val TABLET = 1
            const val STB = 2
            const val UNKNOWN = 3
        }
    }

    /**
     * These values are row indexes into baseBitrates, so their order 0 to 6 must match the row
     * order of the table.
     */
    interface ConnectionType {
        companion object {
            const val CONNECTION_WIFI = 0
            const val CONNECTION_5G = 1
            const val CONNECTION_4G = 2
            const val CONNECTION_3G = 3
            const val CONNECTION_2G = 4
            const val CONNECTION_ETHERNET = 5
            const val CONNECTION_UNKNOWN = 6
        }
    }

    companion object {
        /**
         * Shared by all helper instances and capped at ten threads; each init submits one
         * requestAds task to it.
         */
        private val executorService = Executors.newFixedThreadPool(10)
    }

    private var context: Context? = null
    /**
     * Single-thread scheduler that runs only the prepare timeout; startCachePrepareTimer shuts it
     * down right after scheduling.
     */
    val timerExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var vmaxAdNetwork: VmaxAdNetwork? = null
    private var vastAdTagUri: String? = null
    private var cacheScheduledFuture: ScheduledFuture<*>? = null
    private var sdkFactory: ImaSdkFactory? = null
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var playerView: PlayerView? = null
    private var adPlayerContainer: ViewGroup? = null
    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var childAdPlayerContainer: FrameLayout? = null
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    private var isError: Boolean = false
    private var isOnRenderFailedCallbackGiven: Boolean = false
    private var adMarkup: String? = null

    private var gamAdPlayerAdapter: VmaxGamAdExoPlayerAdapterNew? = null
    /**
     * Prepare timeout in seconds; setMediaLoadTimeout turns a null argument back into this default
     * of 8.
     */
    private var mediaLoadTimeout: Int = 8
    private var vmaxRewardListener: VmaxRewardListener? = null
    private var gamAd: Ad? = null
    private var isMediaError: Boolean = false
    private var isAdSkipped: Boolean = false
    private var isShowAdCalled: Boolean = false
    private var isPrepared = false
    private var isPrepareTimedOut = false
    internal var cacheMode: CacheMode? = null
    private var useSecureDecoder: Boolean = true

    /**
     * Indexed as baseBitrates[connection][device], with values in kbps. For example, Wi-Fi (row 0)
     * on a TV (column STB = 2) gives 3500, while 2G on a phone gives 64.
     */
    private val baseBitrates = arrayOf(
        intArrayOf(640, 640, 3500, 640),      // Wifi
        intArrayOf(1200, 1200, 3500, 1200),   // 5g
        intArrayOf(500, 500, 2000, 500),      // 4g
        intArrayOf(128, 160, 320, 128),       // 3g
        intArrayOf(64, 128, 160, 64),         // 2g
        intArrayOf(640, 640, 3500, 640),      // Ethernet
        intArrayOf(128, 160, 320, 128)        // Unknown
    )




    /**
     * cancel(true) also interrupts the timeout task if it is running. Clearing the reference makes
     * repeated calls from LOADED, returnOnPrepareFailed and close harmless.
     */
    private fun cancelCachePrepareTimer() {
        if (null != cacheScheduledFuture)
            cacheScheduledFuture!!.cancel(true)
        cacheScheduledFuture = null
    }

    /**
     * Empties the child container and detaches it from the host view. The null checks and the
     * cleared references let close and ALL_ADS_COMPLETED both call this.
     */
    private fun clearContainer() {
        if (null != childAdPlayerContainer) {
            childAdPlayerContainer!!.removeAllViews()
        }
        if (null != adPlayerContainer) {
            adPlayerContainer!!.removeView(childAdPlayerContainer)
        }
        childAdPlayerContainer = null
        adPlayerContainer = null
    }

    /**
     * Example: network class "5" maps to CONNECTION_4G (row 2), and a normal-mode phone maps to
     * PHONE (column 0), which gives 500 kbps.
     */
    private fun fetchFromBaseBitrateCollection(context: Context): Int {
        val connection = getConnectionType(context)
        val device = getDeviceType(context)
        VmaxLogger.showDebugLog("Device type : $device | Connection type : $connection")
        return baseBitrates[connection][device]
    }

    /**
     * Hits every click URL from the parsed markup. Any exception, including one from a null
     * clickUrl list, ends the loop silently, so URLs after a failing one are not hit.
     */
    private fun fireClickUrl() {
        try {
            if (vmaxAdNetwork != null && vmaxAdNetwork!!.adnetwork_params != null) {
                for (clickUrl in vmaxAdNetwork?.adnetwork_params!!.clickUrl!!) {
                    VmaxLogger.showDebugLog("Click Url : $clickUrl")
                    NetworkUtil.hitUrl(clickUrl)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Maps the string class from Utility.getNetworkClass to a ConnectionType row. Any string not
     * listed, such as "2", falls to CONNECTION_UNKNOWN, whose row has the same values as the 3G
     * row.
     */
    private fun getConnectionType(context: Context): Int {
        val connectionSpeed = Utility.getNetworkClass(context)
        // no network class at all falls back to the 3G bitrates
        return if (TextUtils.isEmpty(connectionSpeed)) ConnectionType.CONNECTION_3G else when (connectionSpeed) {
            "1" -> ConnectionType.CONNECTION_WIFI
            "3" -> ConnectionType.CONNECTION_2G
            "4" -> ConnectionType.CONNECTION_3G
            "5" -> ConnectionType.CONNECTION_4G
            "6" -> ConnectionType.CONNECTION_ETHERNET
            "7" -> ConnectionType.CONNECTION_5G
            else -> ConnectionType.CONNECTION_UNKNOWN
        }
    }

    /**
     * Television mode maps to STB, and normal mode is split into tablet or phone. Every other UI
     * mode maps to UNKNOWN, whose column has the same values as the PHONE column.
     */
    private fun getDeviceType(context: Context): Int {
        return when (Utility.getCurrentModeType(context)) {
            Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.STB
            Configuration.UI_MODE_TYPE_NORMAL -> {
                if (Utility.isTablet(context)) DeviceType.TABLET else DeviceType.PHONE
            }

            else -> DeviceType.UNKNOWN
        }
    }

    /**
     * Reports at most one render failure per helper. The flag is set before the manager is
     * destroyed, so errors that arrive later from the adapter, loader, manager or show are
     * dropped.
     */
    private fun handleRenditionError(errorMessage: String) {
        if (!isOnRenderFailedCallbackGiven) {
            try {
                isOnRenderFailedCallbackGiven = true
                adsManager!!.destroy()
                vmaxAdHelperListener?.onRenderFailed(VmaxMediationError(6005, errorMessage))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Needs the context stored by prepare. It builds the view tree and adapter at once, but
     * creates the IMA loader inside a main-thread post.
     */
    private fun init() {
        val ctx: Context = context!!
        childAdPlayerContainer = FrameLayout(ctx)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        childAdPlayerContainer!!.layoutParams = layoutParams
        playerView = PlayerView(ctx)
        childAdPlayerContainer!!.addView(playerView, layoutParams)
        var adPlayerAdapter: VmaxGamAdExoPlayerAdapterNew?
        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        adPlayerAdapter = VmaxGamAdExoPlayerAdapterNew(ctx, playerView!!, audioManager!!)
        gamAdPlayerAdapter = adPlayerAdapter

        // The cache mode and decoder choice are copied into the adapter here, so setCacheMode and
        // setSecureDecoder only take effect when called before prepare.
        adPlayerAdapter.setCacheMode(cacheMode)
        adPlayerAdapter.setSecureDecoder(useSecureDecoder)
        // Routes adapter results: readiness goes straight to onPrepared, and playback failures go
        // to the single-shot rendition error path.
        adPlayerAdapter.setVmaxAdMediaStatusListener(object : VmaxGamAdExoPlayerAdapterNew.MediaStatusListener {
            override fun onPrepared() {
                vmaxAdHelperListener?.onPrepared()
            }

            override fun onRenditionFailed(vmaxError: VmaxError) {
                handleRenditionError(vmaxError.errorDescription!!)
            }

            // cacheMode!! requires setCacheMode before prepare. With full caching, a media failure
            // is a prepare failure. With markup caching, it becomes a render failure once show has
            // run; before that, it is stored in isMediaError for show to report.
            override fun onPreparationFailed(vmaxError: VmaxError) {
                when (cacheMode!!) {
                    CacheMode.FULL_CACHING -> {
                        vmaxAdHelperListener?.onPrepareFailed(vmaxError)
                    }

                    CacheMode.MARKUP_CACHING -> {
                        if (isShowAdCalled) {
                            handleRenditionError("Media preparation failed")
                        } else {
                            isMediaError = true
                        }
                    }

                    else -> {}
                }
            }


        })


        sdkFactory = ImaSdkFactory.getInstance()

        // Ties IMA's ad display to the child container and routes playback through the ExoPlayer
        // adapter.
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(childAdPlayerContainer!!, adPlayerAdapter)
        val imaSdkSettings: ImaSdkSettings? = sdkFactory?.createImaSdkSettings()
        val mainHandler = Handler(Looper.getMainLooper())
        // The loader, its listeners and the request submission all run inside this main-thread
        // post, so adsLoader is set before requestAds reads it.
        mainHandler.post {
            adsLoader = sdkFactory?.createAdsLoader(context!!, imaSdkSettings!!, adDisplayContainer)
            // A LOAD error before the timeout counts as a prepare failure, and a PLAY error after
            // show counts as a render failure. A LOAD error after the timeout is ignored because
            // the timer has already reported.
            adsLoader?.addAdErrorListener { adErrorEvent: AdErrorEvent ->
                val adError = adErrorEvent.error
                if (!isPrepareTimedOut && adError.errorType == AdError.AdErrorType.LOAD) {
                    VmaxLogger.showDebugLog(
                        "IMA Ad_Error | TYPE: " + adError.errorType + " | ERROR_CODE_NUMBER: " + adError.errorCodeNumber + " | ERROR_CODE_NAME: "
                                + adError.errorCode.name + " | ERROR_CODE_ERROR_NUMBER: " + adError.errorCode.errorNumber + " | MESSAGE: "
                                + adError.message
                    )
                    // Setting isError keeps the timeout task from reporting a second failure if it
                    // runs before being cancelled.
                    isError = true
                    if (vmaxAdHelperListener != null) {
                        returnOnPrepareFailed(adError)
                    }
                } else if (adError.errorType == AdError.AdErrorType.PLAY && isShowAdCalled) {
                    VmaxLogger.showDebugLog(
                        "IMA Ad_Error | TYPE: " + adError.errorType + " | ERROR_CODE_NUMBER: " + adError.errorCodeNumber + " | ERROR_CODE_NAME: "
                                + adError.errorCode.name + " | ERROR_CODE_ERROR_NUMBER: " + adError.errorCode.errorNumber + " | MESSAGE: "
                                + adError.message
                    )
                    handleRenditionError("Video rendition error")
                }
            }
            // Each loaded AdsManager gets the same LOAD/PLAY split as the loader. On a load
            // failure, the pending ad break is also discarded.
            adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent: AdsManagerLoadedEvent ->
                adsManager = adsManagerLoadedEvent.adsManager
                adsManager?.addAdErrorListener { adErrorEvent: AdErrorEvent ->
                    val adError = adErrorEvent.error
                    if (!isPrepareTimedOut && adError.errorType == AdError.AdErrorType.LOAD) {
                        isError = true
                        VmaxLogger.showDebugLog(
                            "IMA Ad Error | TYPE: " + adError.errorType + " | ERROR_CODE_NUMBER: " + adError.errorCodeNumber + " | ERROR_CODE_NAME: "
                                    + adError.errorCode.name + " | ERROR_CODE_ERROR_NUMBER: " + adError.errorCode.errorNumber + " | MESSAGE: "
                                    + adError.message
                        )
                        adsManager?.discardAdBreak()
                        if (vmaxAdHelperListener != null) {
                            returnOnPrepareFailed(adError)
                        }
                    } else if (adError.errorType == AdError.AdErrorType.PLAY && isShowAdCalled) {
                        VmaxLogger.showDebugLog(
                            "IMA Ad Error | TYPE: " + adError.errorType + " | ERROR_CODE_NUMBER: " + adError.errorCodeNumber + " | ERROR_CODE_NAME: "
                                    + adError.errorCode.name + " | ERROR_CODE_ERROR_NUMBER: " + adError.errorCode.errorNumber + " | MESSAGE: "
                                    + adError.message
                        )
                        handleRenditionError("Video rendition error")
                    }
                }
                adsManager?.addAdEventListener(this)
                val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
                // Preloading lets media buffer before start. The video load timeout is given in
                // milliseconds, so 10000 is ten seconds.
                adsRenderingSettings.enablePreloading = true
                // The bitrate is looked up with the VmaxManager application context, not the
                // context passed to prepare.
                adsRenderingSettings.bitrateKbps = fetchFromBaseBitrateCollection(VmaxManager.getInstance()?.applicationContext!!)
                adsRenderingSettings.setLoadVideoTimeout(10000)
                VmaxLogger.showDebugLog("Computed base bitrate is : ${adsRenderingSettings.bitrateKbps}")
                // Starts loading the ad; the LOADED event that follows marks the helper as
                // prepared.
                adsManager?.init(adsRenderingSettings)
            }
            // The network request runs off the main thread on the shared pool.
            executorService.execute { this.requestAds() }
        }
    }

    /**
     * On a parse exception, vmaxAdNetwork keeps its previous value. On the first prepare that is
     * null, so prepare reports an empty ad tag.
     */
    private fun parseJson() {

        try {
            val jsonParser = Gson()
            vmaxAdNetwork = GsonInstrumentation.fromJson(jsonParser, adMarkup, VmaxAdNetwork::class.java)
        } catch (ex: Exception) {
            VmaxLogger.showErrorLog("Error parsing Ad network param json : " + ex.message)
            ex.printStackTrace()
        }
    }

    /**
     * Called on the pool thread. It builds the request from the placeholder-filled tag URL and
     * arms the timeout only after the loader has been asked.
     */
    private fun requestAds() {
        val request = sdkFactory!!.createAdsRequest()
        request.setAdTagUrl(vastAdTagUri!!)

        // IMA polls this for content progress. While the adapter's duration is zero or less, it
        // answers VIDEO_TIME_NOT_READY instead of a position.
        request.setContentProgressProvider {
            if (gamAdPlayerAdapter!!.duration <= 0) {
                VideoProgressUpdate.VIDEO_TIME_NOT_READY
            } else {
                VideoProgressUpdate(gamAdPlayerAdapter!!.currentPosition, gamAdPlayerAdapter!!.duration)
            }
        }

        adsLoader!!.requestAds(request)
        startCachePrepareTimer()
    }

    /**
     * Maps IMA error codes: INTERNAL_ERROR gives 6004, INVALID_ARGUMENTS gives 6002, and every
     * other code gives 6003. The timer is cancelled first so the listener does not also get a
     * timeout.
     */
    private fun returnOnPrepareFailed(adError: AdError) {
        cancelCachePrepareTimer()
        var vmaxMediationError: VmaxMediationError? = null
        when (adError.getErrorCode()) {
            AdError.AdErrorCode.INTERNAL_ERROR -> vmaxMediationError = VmaxMediationError(
                6004,
                adError.getErrorCode().name
            )
            AdError.AdErrorCode.INVALID_ARGUMENTS -> vmaxMediationError = VmaxMediationError(
                6002,
                adError.getErrorCode().name
            )
            else -> vmaxMediationError = VmaxMediationError(
                6003,
                adError.getErrorCode().name
            )
        }
        vmaxAdHelperListener?.onPrepareFailed(vmaxMediationError)
    }


    /**
     * After the first call shuts the executor down, later calls return here without scheduling.
     * The timeout therefore arms at most once per helper.
     */
    private fun startCachePrepareTimer() {
        if (timerExecutor.isShutdown) return
        VmaxLogger.showDebugLog("IMA : Starting preparation timeout of $mediaLoadTimeout seconds")
        cacheScheduledFuture = timerExecutor.schedule(Runnable {
            // report a timeout unless the ad was prepared or already failed
            if (!isPrepared && !isError) {
                VmaxLogger.showDebugLog("IMA ad request Timed out ")
                // The failure is raised on the main thread. isPrepareTimedOut then makes later
                // LOAD errors and LOADED events be ignored, and the adapter receives the same
                // flag.
                Handler(Looper.getMainLooper()).post {
                    isPrepareTimedOut = true
                    gamAdPlayerAdapter!!.isPreparationTimedOut = true
                    val vmaxMediationError = VmaxMediationError(
                        6003,
                        "Ad request time out"
                    )
                    vmaxAdHelperListener?.onPrepareFailed(
                        vmaxMediationError
                    )
                }
            }
        }, mediaLoadTimeout.toLong(), TimeUnit.SECONDS)
        // One timer per helper: its thread ends once this task has run or been cancelled.
        timerExecutor.shutdown()
    }

    /**
     * Only markup caching defers media download to this call; under full caching it only logs.
     */
    @UnstableApi
    fun cacheMediaIfNotCached() {
        if (cacheMode == CacheMode.MARKUP_CACHING) {
            gamAdPlayerAdapter!!.cacheMediaIfNotCached()
        } else {
            VmaxLogger.showDebugLog("Full caching is enabled")
        }

    }

    /**
     * Detaches the views, tells the listener, and then drops it so no later callback reaches it.
     * The timer is cancelled before the manager is destroyed.
     */
    override fun close() {
        clearContainer()
        vmaxAdHelperListener?.onClosed()
        vmaxAdHelperListener = null
        cancelCachePrepareTimer()
        if (adsManager != null) {
            adsManager!!.destroy()
        }
    }

    /**
     * Returns no asset view because the ad is drawn into the container passed to show.
     */
    override fun getAdAssetView(): ViewGroup? {
        return null
    }

    override fun handleAdClick() {

    }

    /**
     * Progress events return before logging and before gamAd is updated. gamAd therefore holds the
     * ad from the latest non-progress event, which populateAdditionalMeta reads.
     */
    override fun onAdEvent(event: AdEvent) {
        if (event.type == AdEvent.AdEventType.AD_PROGRESS) {
            return
        }
        VmaxLogger.showDebugLog("AD Event: ${event.type}")
        gamAd = event.ad
        when (event.type) {
            // A LOADED event that arrives after the timeout is not counted as prepared, because
            // the listener was already told that preparation failed.
            AdEvent.AdEventType.LOADED -> {
                if(!isPrepareTimedOut){
                    VmaxLogger.showDebugLog("bitrate_given ${event.ad!!.vastMediaBitrate}")
                    isPrepared = true
                    cancelCachePrepareTimer()
                }
            }

            AdEvent.AdEventType.STARTED -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onStart()
                // onRendered is tied to IMA's STARTED event rather than to show, so it fires only
                // once playback actually begins.
                vmaxAdHelperListener?.onRendered()

            }

            AdEvent.AdEventType.FIRST_QUARTILE -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onFirstQuartile()
            }
            AdEvent.AdEventType.MIDPOINT -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onMidPoint()
            }
            AdEvent.AdEventType.THIRD_QUARTILE -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onThirdQuartile()
            }
            AdEvent.AdEventType.PAUSED -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onPause()
            }
            AdEvent.AdEventType.RESUMED -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onResume()
            }
            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onSkippableStateChange()
            }
            AdEvent.AdEventType.SKIPPED -> {
                isAdSkipped = true
                // The skip position is taken from the adapter's progress in milliseconds.
                if (mediaAdEventListener != null) mediaAdEventListener!!.onAdSkipped(gamAdPlayerAdapter!!.adProgress.currentTimeMs)
            }
            AdEvent.AdEventType.COMPLETED -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onComplete()
                // The reward is processed only on COMPLETED, so a skipped ad gives none.
                if (vmaxRewardListener != null) vmaxRewardListener!!.processReward()

            }
            // onClosed fires only if the adapter reports that the ad started. The manager is then
            // destroyed and nulled, so later pause and resume calls do nothing.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                clearContainer()
                if (gamAdPlayerAdapter != null && gamAdPlayerAdapter!!.adStarted) {
                    if (vmaxAdHelperListener != null) vmaxAdHelperListener!!.onClosed()
                }
                adsManager!!.destroy()
                adsManager = null
            }

            AdEvent.AdEventType.CLICKED -> {
                vmaxAdHelperListener?.onClicked()
                fireClickUrl()
            }

            // isError keeps the timer from also reporting a timeout; the failure goes through the
            // single-shot render path.
            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                isError = true
                handleRenditionError("IMA Ad ::AD_BREAK_FETCH_ERROR ")
            }

            else -> {}
        }
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
    }

    override fun pause() {
        adsManager?.pause()
    }

    /**
     * Requires gamAd to have been set by an earlier ad event. The skip offset and duration are
     * truncated to whole numbers, so 5.9 becomes 5.
     */
    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        vmaxAdInfo.adTitle = gamAd!!.title
        vmaxAdInfo.adDescription = gamAd!!.description
        vmaxAdInfo.adSystem = gamAd!!.adSystem
        vmaxAdInfo.skipOffset = gamAd!!.skipTimeOffset.toLong()
        vmaxAdInfo.isCTAAvailable = true
        vmaxAdInfo.adDuration = gamAd!!.duration.toLong()

        VmaxLogger.showDebugLog("companionAds :: " + gamAd!!.companionAds)
        // Companion URLs are set only when the ad has companions, so the field is left untouched
        // otherwise.
        if (!gamAd!!.companionAds.isEmpty()) {
            val companionResourceUrls = ArrayList<String>()
            for (ca in gamAd!!.companionAds) {
                companionResourceUrls.add(ca.resourceValue!!)
            }
            vmaxAdInfo.companionResourceUrls = companionResourceUrls
        }
        return vmaxAdInfo
    }

    /**
     * Steps run in order: parse the markup, read the tag URL, fill its placeholders, then build
     * the player in init.
     */
    override fun prepare(context: Context?, adMarkup: String?) {
        this.context = context
        this.adMarkup = adMarkup
        parseJson()
        vastAdTagUri = if (vmaxAdNetwork == null) null else vmaxAdNetwork?.adnetwork_params?.ad_tag_url
        // A null or empty tag, including one from failed parsing, gives a 6003 prepare failure and
        // skips init.
        if(TextUtils.isEmpty(vastAdTagUri)){
            val err = VmaxMediationError(6003,"The adTagUrl is empty or null")
            vmaxAdHelperListener?.onPrepareFailed(err)
            return
        }

        // Both placeholders get the same generated value from a single Utility.generateCcb call.
        if (vastAdTagUri!!.contains("[ccb]") || vastAdTagUri!!.contains("[random.ccb]")) {
            val ccb= Utility.generateCcb()
            vastAdTagUri = vastAdTagUri!!.replace("[ccb]", ccb)
            vastAdTagUri = vastAdTagUri!!.replace("[random.ccb]", ccb)
        }
        if (vastAdTagUri!!.contains("[device.ifa]")) {
            // Without an advertising id, the placeholder is replaced by an empty string.
            val IFA = VmaxManager.getInstance()?.advertisingId ?: ""
            vastAdTagUri = vastAdTagUri!!.replace("[device.ifa]", IFA)
        }

        if (vastAdTagUri!!.contains("[demand.partner.sdkversion]")) {
            vastAdTagUri = vastAdTagUri!!.replace("[demand.partner.sdkversion]", "3.34.0")
        }

       VmaxLogger.showErrorLog("IMA adTagUrl : "+vastAdTagUri)

        init()
    }

    /**
     * Refreshes vmaxAdNetwork, which fireClickUrl reads, but does not recompute vastAdTagUri or
     * rerun init.
     */
    fun reparseMarkup(adData: String){
        adMarkup = adData
        parseJson()
    }

    override fun resume() {
        if (null != adsManager)
            adsManager!!.resume()
    }

    fun setCacheMode(mode: CacheMode) {
        cacheMode = mode
    }

    fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout?:8
    }

    fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    /**
     * The listener can be swapped at any time; each callback reads the current value, and close
     * sets it to null.
     */
    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }

    fun setVmaxRewardListener(vmaxRewardListener: VmaxRewardListener) {
        this.vmaxRewardListener = vmaxRewardListener
    }

    /**
     * Setting the flag first sends later preparation and play errors to the render path. A null
     * container or a stored media error fails through handleRenditionError; otherwise the player
     * is attached and the manager started.
     */
    override fun show(adViewContainer: ViewGroup?, timeoutInterval: Int) {
        isShowAdCalled = true
        if (adViewContainer == null){
            handleRenditionError("Ad Container is null")
            return
        }

        if (isMediaError) {
            handleRenditionError("Media preparation failed")
            return
        }
        adPlayerContainer = adViewContainer
        adPlayerContainer!!.addView(childAdPlayerContainer)
        adsManager!!.start()
    }
}
