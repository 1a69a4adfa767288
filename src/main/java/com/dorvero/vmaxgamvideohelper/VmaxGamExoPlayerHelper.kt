/*
 * Plays a Google IMA video ad through a Media3 ExoPlayer and ImaAdsLoader, and adapts it to the
 * VmaxAdHelper contract. prepare parses the ad markup JSON to get an ad tag URL, and requestAd
 * builds the view, loader and player, then loads the ad without playing it. IMA's LOADED event,
 * the error listener or a cache timer then reports whether prepare succeeded. show attaches the
 * view, starts playback and arms a rendition timer, and onAdEvent relays playback milestones and
 * tears the player down at the end. The flags isPrepared, isPrepareTimedOut and isError are shared
 * by timers and callbacks and are checked to suppress late outcomes, so listeners must be set
 * before prepare, and prepare must succeed before show.
 */
package com.dorvero.vmaxgamvideohelper

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.error.VmaxMediationError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.vmaxgamvideohelper.model.VmaxAdNetwork

/**
 * Registered as the ads loader's AdEventListener in requestAd, so IMA delivers onAdEvent to this
 * instance.
 */
class VmaxGamExoPlayerHelper : VmaxAdHelper, AdEvent.AdEventListener {
    /**
     * Created in requestAd and released in close; it must be attached to the player before the
     * player is prepared.
     */
    private var adsLoader: ImaAdsLoader? = null
    /**
     * Built in requestAd and added to the caller's container in show; it also serves as the ad
     * view provider for the media source factory.
     */
    private var playerView: PlayerView? = null
    private var context: Context? = null
    private var adPlayerContainer: ViewGroup? = null
    /**
     * Set on STARTED; PAUSED, RESUMED and the player callback's onPause and onResume are ignored
     * until then.
     */
    private var isStarted = false
    private var vastAdTagUri: String? = null
    private var player: ExoPlayer? = null
    /**
     * Overwritten by every non-progress event and read by populateAdditionalMeta.
     */
    private var gamAd: Ad? = null
    /**
     * Set by any render or fetch error, so the cache timer stays silent and the error listener's
     * post-prepare branch fires at most once.
     */
    private var isError = false
    private var adMarkup: String? = null
    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var vmaxAdNetwork: VmaxAdNetwork? = null
    private var adCacheLimitTimer: CountDownTimer? = null
    private var adRenditionStartTimer: CountDownTimer? = null
    private var isPrepared = false//Adrequest finished
    /**
     * Set by the cache timer; after that, LOADED and prepare-phase errors are no longer reported.
     */
    private var isPrepareTimedOut = false
    /**
     * Set on SKIPPED so ALL_ADS_COMPLETED does not also report onComplete.
     */
    private var isAdSkipped = false
    /**
     * Multiplied by 1000 ms in startCachePrepareTimer, so the default gives a 5000 ms prepare
     * budget.
     */
    private var mediaLoadTimeout: Int = 5//seconds
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    private var developerObstructionViewList: List<View>? = null

    /**
     * Cancels both timers first, so neither onFinish can report after teardown. Any exception is
     * swallowed, and an exception before the last step also skips onClosed.
     */
    override fun close() {
        try {
            if (adCacheLimitTimer != null) {
                adCacheLimitTimer?.cancel()
                adCacheLimitTimer = null
            }
            if (adRenditionStartTimer != null) {
                adRenditionStartTimer?.cancel()
                adRenditionStartTimer = null
            }
            if (player != null) {
                player?.pause()
                player?.stop()
                // The loader and view are detached before release, so neither keeps a reference to
                // a released player.
                adsLoader!!.setPlayer(null)
                playerView!!.player = null
                player?.release()
                player = null
            }
            adsLoader?.release()
            adsLoader = null
            adPlayerContainer?.removeView(playerView)
            vmaxAdHelperListener?.onClosed()

        } catch (e: Exception) {
        }
    }

    /**
     * Returns nothing because show adds the PlayerView to the container directly.
     */
    override fun getAdAssetView(): ViewGroup? {
        return null
    }

    override fun handleAdClick() {
    }

    override fun onAdEvent(adEvent: AdEvent) {
        // AD_PROGRESS fires repeatedly during playback; returning here skips both the log and the
        // gamAd update for it.
        if (adEvent.type == AdEvent.AdEventType.AD_PROGRESS) {
            return
        }
        VmaxLogger.showDebugLog("Gam Exoplayer Event: " + adEvent.type)
        gamAd = adEvent.ad
        when (adEvent.type) {
            // A LOADED event counts only if the cache timer has not already reported a timeout.
            // Setting isPrepared also keeps a racing onFinish from reporting failure.
            AdEvent.AdEventType.LOADED -> if (!isPrepareTimedOut) {
                isPrepared = true
                if (adCacheLimitTimer != null) {
                    adCacheLimitTimer?.cancel()
                    adCacheLimitTimer = null
                }
                vmaxAdHelperListener?.onPrepared()
            }

            AdEvent.AdEventType.STARTED -> {
                isStarted = true
                if (mediaAdEventListener != null) mediaAdEventListener!!.onStart()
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
                if (isStarted) {
                    // Completion and interruption are told apart by position: with a duration of
                    // 15000 ms, a position of 15000 counts as completed, while 7000 counts as a
                    // pause.
                    if (player != null && player!!.currentPosition >= player!!.duration) {
                        // Ad completed playing fully
                        VmaxLogger.showDebugLog("Ad Playback completed")
                        adsLoader!!.setPlayer(null)
                        playerView!!.player = null
                        player!!.release()
                        player = null
                        adPlayerContainer?.removeView(playerView)
                        if (mediaAdEventListener != null) mediaAdEventListener!!.onComplete()
                        vmaxAdHelperListener?.onClosed()
                    } else {
                        // Ad interrupted
                        if (mediaAdEventListener != null) mediaAdEventListener!!.onPause()
                    }
                }
            }

            AdEvent.AdEventType.RESUMED -> {
                if (isStarted) {
                    if (mediaAdEventListener != null) mediaAdEventListener!!.onResume()
                }
            }

            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> {
                if (mediaAdEventListener != null) mediaAdEventListener!!.onSkippableStateChange()
            }

            AdEvent.AdEventType.SKIPPED -> {
                isAdSkipped = true
                // Reports the player position at the moment of the skip; this throws if the player
                // has already been released.
                if (mediaAdEventListener != null) mediaAdEventListener!!.onAdSkipped(player!!.currentPosition)
            }

            // Tears down and reports onClosed, sending onComplete only if the ad was not skipped.
            // If the PAUSED branch already released the player, player!! throws here and the catch
            // swallows it, so onComplete and onClosed are not sent a second time.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> try {
                adsLoader!!.setPlayer(null)
                playerView!!.player = null
                player!!.release()
                player = null
                adPlayerContainer?.removeView(playerView)
                if (!isAdSkipped && mediaAdEventListener != null) {
                    mediaAdEventListener!!.onComplete()
                }
                vmaxAdHelperListener?.onClosed()
            } catch (e: Exception) {
            }

            AdEvent.AdEventType.CLICKED -> {
                vmaxAdHelperListener?.onClicked()
                // Runs after onClicked and hits every click URL from the parsed markup.
                fireClickUrl()
            }

            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                isError = true
                // The rendition timer is cancelled so its onFinish cannot report a second render
                // failure after this one.
                if (adRenditionStartTimer != null) {
                    adRenditionStartTimer!!.cancel()
                    adRenditionStartTimer = null
                }
                handleRenditionError("IMA Ad ::AD_BREAK_FETCH_ERROR ")
            }

            else -> {}
        }
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
    }

    override fun pause() {
        if (player != null) player!!.pause()
    }

    /**
     * Needs gamAd to be non-null, so it must run after an event that carried an ad. IMA reports
     * skip offset and duration as seconds, and toLong truncates them, so 15.7 becomes 15.
     */
    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        // Populate ad info with additional metadata
        vmaxAdInfo.setAdTitle(gamAd!!.title)
        vmaxAdInfo.setAdDescription(gamAd!!.description)
        vmaxAdInfo.setAdSystem(gamAd!!.adSystem)
        vmaxAdInfo.setSkipOffset(gamAd!!.skipTimeOffset.toLong())
        vmaxAdInfo.setCTAAvailable(true)
        vmaxAdInfo.setAdDuration(gamAd!!.duration.toLong())
        VmaxLogger.showDebugLog("companionAds :: " + gamAd!!.companionAds)
        // Companion URLs are set only for a non-empty list. Each companion must have a non-null
        // resourceValue, or the !! throws.
        if (gamAd!!.companionAds != null && !gamAd!!.companionAds.isEmpty()) {
            val companionAdUrls: ArrayList<String> = ArrayList()
            for (companionAd in gamAd!!.companionAds) {
                companionAdUrls.add(
                    companionAd.resourceValue!!
                )

            }
            vmaxAdInfo.setCompanionResourceUrls(companionAdUrls)
        }
        return vmaxAdInfo
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a markup that fails to parse or has no ad_tag_url
     * reports onPrepareFailed(null) without building a player.
     */
    override fun prepare(context: Context?, adData: String?) {
        this.context = context
        adMarkup = adData
        fetchVastAdTagUri()
        if (!TextUtils.isEmpty(vastAdTagUri)) {
            requestAd()
        } else {
            vmaxAdHelperListener?.onPrepareFailed(null)
        }
    }

    fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    fun setObstructionViewList(developerObstructionViewList: List<View>?) {
        this.developerObstructionViewList = developerObstructionViewList
    }

    private fun fetchVastAdTagUri() {
        try {
            // KotlinJsonAdapterFactory lets Moshi build VmaxAdNetwork by reflection. The URL is
            // read from adnetwork_params.ad_tag_url, and any null along that path leaves
            // vastAdTagUri null.
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build();
            val adsNetworkModelAdapter: JsonAdapter<VmaxAdNetwork> = moshi.adapter(VmaxAdNetwork::class.java);
            vmaxAdNetwork = adsNetworkModelAdapter.fromJson(adMarkup);
            vastAdTagUri = vmaxAdNetwork?.adnetwork_params?.ad_tag_url;
            VmaxLogger.showErrorLog("VastAdTaguri :: $vastAdTagUri");
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error parsing Ad network param json : " + e.message)
            e.printStackTrace()
        }
    }


    /**
     * Does nothing before requestAd has built a player or after the player is released.
     */
    override fun resume() {
        if (player != null) player!!.play()
    }

    override fun show(adContainer: ViewGroup?, adLayoutId: Int) {
        adPlayerContainer = adContainer
        // FrameLayout and RelativeLayout containers get a centred WRAP_CONTENT view; any other
        // ViewGroup gets a MATCH_PARENT view.
        if (adContainer is FrameLayout) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            adPlayerContainer!!.addView(playerView, params)
        } else if (adContainer is RelativeLayout) {
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            adPlayerContainer!!.addView(playerView, params)
        } else {
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            adPlayerContainer!!.addView(playerView, params)
        }
        try {
            // A null obstruction list throws here, and the catch skips registration entirely. Each
            // view is registered with purpose OTHER and detail "Ad Control".
            val obstructionViews = developerObstructionViewList!!
            val sdkFactory = ImaSdkFactory.getInstance()
            for (view in obstructionViews) {
                adsLoader!!.adDisplayContainer!!.registerFriendlyObstruction(
                    sdkFactory.createFriendlyObstruction(
                        view,
                        FriendlyObstructionPurpose.OTHER,
                        "Ad Control"
                    )
                )
            }
        } catch (ex: Exception) {
        }
        playerView!!.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)

        //Handle Mute
        val isMuted = VmaxManager.getInstance()!!.isAppMuted
        // A null mute state leaves the player volume untouched; true sets 0 and false sets 1.
        if (isMuted != null) {
            if (VmaxManager.getInstance()!!.isAppMuted!!) {
                player!!.setVolume(0f)
            } else {
                player!!.setVolume(1f)
            }
        }
        // The rendition timer starts here, so its five seconds count from show rather than from
        // prepare.
        player!!.play()
        startRenditionTimer()
    }

    /**
     * Ticks are ignored; only onFinish matters. With mediaLoadTimeout 8, it fires after 8000 ms.
     */
    private fun startCachePrepareTimer() {
        VmaxLogger.showDebugLog("IMA : Starting preparation timeout of $mediaLoadTimeout seconds")
        val tickMs = 1000L
        adCacheLimitTimer =
            object : CountDownTimer(tickMs * mediaLoadTimeout, tickMs) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // A timeout is reported only if neither LOADED nor an error arrived first.
                    // Setting isPrepareTimedOut makes a later LOADED or prepare error be ignored.
                    if (!isPrepared && !isError) {
                        VmaxLogger.showDebugLog("IMA ad request Timed out ")
                        isPrepareTimedOut = true
                        val timeoutError =
                            VmaxMediationError(6003, "Ad request time out")
                        if (vmaxAdHelperListener != null) vmaxAdHelperListener!!.onPrepareFailed(
                            timeoutError
                        )
                    }
                }
            }.start()
    }

    private fun startRenditionTimer() {
        // Fails the render unless playback has passed 1000 ms within 5000 ms. For example, a
        // position of 800 at the deadline fails, while 1200 passes. onAdProgress normally cancels
        // this timer before then.
        adRenditionStartTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // A null player, for example after completion released it, is also treated as a
                // rendition failure.
                if (player == null || player!!.currentPosition < 1000L) handleRenditionError(
                    "Video rendition timeout"
                )
            }
        }.start()
    }


    //player has already attempted to play thru it but failing
    private fun handleRenditionError(msg: String) {
        // Uses the same teardown order as close, then reports onRenderFailed. Exceptions are
        // swallowed, so a throw during teardown also skips the report.
        try {
            if (player != null) {
                player!!.pause()
                player!!.stop()
                adsLoader!!.setPlayer(null)
                playerView!!.player = null
                player!!.release()
                player = null
            }
            if (adPlayerContainer != null) adPlayerContainer!!.removeView(playerView)
            val error = VmaxMediationError(6005, msg)
            if (vmaxAdHelperListener != null) vmaxAdHelperListener!!.onRenderFailed(error)
        } catch (e: Exception) {

        }
    }

    /**
     * A null clickUrl list throws inside the try, so no URL is hit and nothing is reported.
     */
    private fun fireClickUrl() {
        try {
            if (vmaxAdNetwork != null && vmaxAdNetwork?.adnetwork_params != null) {
                for (clickUrl in vmaxAdNetwork!!.adnetwork_params!!.clickUrl!!) {
                    VmaxLogger.showDebugLog("Click Url : $clickUrl")
                    NetworkUtil.hitUrl(clickUrl)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun requestAd() {
        try {
            // The PlayerView and loader both need the context from prepare, so this must run after
            // prepare has stored it.
            playerView = PlayerView(context!!)
            adsLoader = ImaAdsLoader.Builder(context!!).setAdEventListener(this)//adevent
                .setVideoAdPlayerCallback(object : VideoAdPlayer.VideoAdPlayerCallback {
                    override fun onAdProgress(
                        adMediaInfo: AdMediaInfo,
                        videoProgressUpdate: VideoProgressUpdate
                    ) {
                        // Uses the same 1000 ms threshold as startRenditionTimer, so once progress
                        // passes it the timer can no longer fail the ad.
                        if (player != null && player!!.currentPosition > 1000L && adRenditionStartTimer != null) {
                            adRenditionStartTimer!!.cancel()
                            adRenditionStartTimer = null
                        }
                    }

                    override fun onBuffering(adMediaInfo: AdMediaInfo) {}

                    override fun onContentComplete() {}

                    override fun onEnded(adMediaInfo: AdMediaInfo) {}

                    // Cancels the rendition timer before reporting, so only one render failure
                    // reaches the listener.
                    override fun onError(adMediaInfo: AdMediaInfo) {
                        isError = true
                        if (adRenditionStartTimer != null) {
                            adRenditionStartTimer!!.cancel()
                            adRenditionStartTimer = null
                        }
                        handleRenditionError("IMA Ad :: Rendition error")
                    }

                    override fun onLoaded(adMediaInfo: AdMediaInfo) {}
                    // Only after STARTED does IMA's pause or resume request toggle playWhenReady
                    // on the player.
                    override fun onPause(adMediaInfo: AdMediaInfo) {
                        if (isStarted) {
                            if (player != null) player!!.playWhenReady = false
                        }
                    }

                    override fun onPlay(adMediaInfo: AdMediaInfo) {}

                    override fun onResume(adMediaInfo: AdMediaInfo) {
                        if (isStarted) {
                            if (player != null) player!!.playWhenReady = true
                        }
                    }

                    override fun onVolumeChanged(adMediaInfo: AdMediaInfo, volume: Int) {}
                }).setAdErrorListener { adErrorEvent: AdErrorEvent ->
                    if (!isPrepareTimedOut && !isPrepared) {
                        isError = true
                        if (adCacheLimitTimer != null) {
                            adCacheLimitTimer?.cancel()
                            adCacheLimitTimer = null
                        }
                        VmaxLogger.showErrorLog("IMA :: Failed to Fetch ad :: ")
                        VmaxLogger.showErrorLog("IMA : " + adErrorEvent.error.errorCode)
                        VmaxLogger.showErrorLog("IMA : " + adErrorEvent.error.message)
                        when (adErrorEvent.error.errorCode) {
                            AdError.AdErrorCode.INTERNAL_ERROR -> {
                                val internalError = VmaxMediationError(
                                    6004,
                                    adErrorEvent.error.message ?: "Internal Error"
                                )
                                vmaxAdHelperListener?.onPrepareFailed(internalError)
                            }
                            AdError.AdErrorCode.INVALID_ARGUMENTS -> {

                                val invalidParamError = VmaxMediationError(
                                    6002,
                                    adErrorEvent.error.message ?: "Invalid argument exception"
                                )
                                vmaxAdHelperListener?.onPrepareFailed(invalidParamError)
                            }
                            else -> {

                                val vastError = VmaxMediationError(
                                    6003,
                                    adErrorEvent.error.message ?: "IMA Error in requesting ad"
                                )
                                vmaxAdHelperListener?.onPrepareFailed(vastError)
                            }

                        }


                    } else if (isPrepared && !isError) {
                        isError = true
                        if (adRenditionStartTimer != null) {
                            adRenditionStartTimer!!.cancel()
                            adRenditionStartTimer = null
                        }
                        handleRenditionError("IMA Ad :: Ad error")
                    }
                }.build()

            // Local ad insertion returns the same adsLoader for any ads configuration and uses
            // playerView as the ad view provider.
            DefaultMediaSourceFactory(DefaultDataSource.Factory(context!!)).setLocalAdInsertionComponents(
                {
                    adsLoader
                }, playerView!!
            ).let {
                player = ExoPlayer.Builder(context!!).setMediaSourceFactory(it).build()
            }
            playerView!!.player = player
            playerView!!.useController = false
            // ImaAdsLoader must be given its player before that player is prepared, so this
            // precedes setMediaItem and prepare.
            adsLoader!!.setPlayer(player)
            val tag: Uri =
                Uri.parse("") // Content URI is empty; only the ad tag is played
            val mediaItem = MediaItem.Builder().setUri(tag).setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(
                    Uri.parse(
                        vastAdTagUri!!
                    )
                ).build()
            ).build()
            player!!.setMediaItem(mediaItem)
            player!!.prepare()
            // With playWhenReady off, the ad loads and buffers but does not play until show calls
            // play.
            player!!.setPlayWhenReady(false)
            // The cache timer starts only after the player setup has finished without throwing.
            startCachePrepareTimer()
        } catch (e: Exception) {
            // Exceptions are logged and reported as a prepare failure with a null error. The
            // prepare timer does not start.
            e.printStackTrace()
            vmaxAdHelperListener?.onPrepareFailed(null)
        }
    }

    /**
     * Must be set before prepare, since every prepare outcome is reported through this listener.
     */
    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }


    /**
     * A null argument falls back to 5 seconds. The value is read when the cache timer starts, so
     * it must be set before prepare.
     */
    fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout ?:5
    }
}
