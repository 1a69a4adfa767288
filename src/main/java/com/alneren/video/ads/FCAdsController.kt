/*
 * Picks and drives the ad managers for one video source, then builds the player's media source to
 * match. init stores the source and the player source, then creates either a VMAX manager (CSAI
 * type B) or Google DAI and/or SSAI managers. prepareMediaSource must come after init because it
 * reads the lateinit fields. It takes one of four paths: wait for a VMAX pre-roll, prepare with no
 * ads, request an SSAI stream URL asynchronously, or play through the DAI extension. Player state,
 * volume and clicks go to whichever managers exist.
 */
package com.alneren.video.ads

import android.content.Context
import android.os.PowerManager
import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionUriBuilder

import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.ads.dai.GoogleDAIExtensionManager
import com.alneren.video.ads.dai.GoogleSSAIV3Manager
import com.alneren.video.ads.vmax.VMaxAdManager
import com.alneren.video.base.BaseFCAdsController
import com.alneren.video.base.CSAI
import com.alneren.video.base.DAI
import com.alneren.video.base.DAISDKType
import com.alneren.video.base.IMA
import com.alneren.video.base.SSAI
import com.alneren.video.base.VMAX
import com.alneren.video.base.VideoSource
import com.alneren.video.logs.ILogger
import com.alneren.video.models.VideoType
import com.alneren.video.players.alneren.ExoPlayerLayout
import com.alneren.video.players.alneren.ExoPlayerVideoSource
import com.alneren.video.players.alneren.ExoPlayerVideoSource.IMediaSourceCallback
import com.alneren.video.players.alneren.AlneRenExoPlayerView

@UnstableApi
internal class FCAdsController : BaseFCAdsController() {

    /**
     * Set by init and replaced by onVideoSourceChanged. reportAdClick is the only method that
     * checks isInitialized; any other access before init throws.
     */
    private lateinit var videoSource: VideoSource
    private lateinit var playerVideoSource: ExoPlayerVideoSource

    /**
     * init never sets these to null. If a later source doesn't need a Google manager, the earlier
     * instance stays in place, released or not.
     */
    private var daiManager: GoogleDAIExtensionManager? = null
    private var ssaiManager: GoogleSSAIV3Manager? = null
    private var vmaxManager: VMaxAdManager? = null

    private val logger: ILogger = FCVideoPlayerManager.getInstance().getLogger()

    /**
     * Stored by deferMediaSource and never cleared, so each dispatchPendingCallback call reuses
     * the last stored callback.
     */
    private var pendingCallback: IMediaSourceCallback? = null

    override fun init(
        context: Context,
        source: VideoSource,
        playerSource: ExoPlayerVideoSource,
        exoPlayerLayout: ExoPlayerLayout,
        fcBaseExoPlayerView: AlneRenExoPlayerView
    ) {
        this.videoSource = source
        this.playerVideoSource = playerSource

        //empty old instances
        vmaxManager?.clear("startNewVideoSession")

        // Type B CSAI gets only a VMAX manager. The Google managers are considered only in the
        // else branch, so one call never creates both kinds.
        if (videoSource.isCsaiTypeB()) {
            vmaxManager =
                VMaxAdManager(
                    context,
                    exoPlayerLayout,
                    fcBaseExoPlayerView,
                    videoSource
                )
        } else {
            if (videoSource.isCsaiTypeA()) {
                // Autoplay comes from the SSAI config, while the ad-UI flag comes from the CSAI
                // config.
                daiManager =
                    GoogleDAIExtensionManager(
                        context,
                        exoPlayerLayout.adViewProvider,
                        fcBaseExoPlayerView,
                        videoSource.ssai.isAutoPlay,
                        videoSource.csai.adUiEnabled
                    )
            }
            if (videoSource.isSsaiTypeA) {
                ssaiManager =
                    GoogleSSAIV3Manager(
                        context,
                        exoPlayerLayout.adViewProvider,
                        fcBaseExoPlayerView,
                        videoSource.ssai.isAutoPlay
                    )
            }
        }
    }

    /**
     * Any activity change drops the VMAX manager. The Google managers are released only on
     * becoming active, and their references are kept.
     */
    override fun onActiveChanged(isActive: Boolean) {
        vmaxManager?.clear("clear")
        vmaxManager = null

        if (isActive) {
            daiManager?.release()
            ssaiManager?.release()
        }
    }

    override fun releaseDaiManager() {
        log(Log.INFO, "releaseAdManager")

        daiManager?.release()
    }

    override fun reset() {
        vmaxManager?.clear("disableAds")
        vmaxManager = null
    }

    override fun onVideoSourceChanged(source: VideoSource) {
        // This still reads the previous source, because the new one is assigned only at the end.
        // Cleanup therefore follows the old session's ad setup.
        if (videoSource.isSsaiTypeA) {
            log(Log.VERBOSE, "restartVideo")
            daiManager?.run {
                if (isEnabled) {
                    release()
                }
            }
            ssaiManager?.run {
                if (isAdsReady) {
                    release()
                }
            }
        }

        if (videoSource.isCsaiTypeB() && vmaxManager != null) {
            //disable Vmax ads to reuse in case no vmax ads in video
            (videoSource.csai as VMAX).enabled = false
            (videoSource.csai as VMAX).preRollEnabled = false
        }
        videoSource = source
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Example: a VMAX ad is playing and playWhenReady is true. SSAI is told to pause while
        // VMAX is told to resume ads.
        val vMaxPlaying = vmaxManager?.isAdPlaying() ?: false
        log(Log.INFO, "setPlayWhenReady ", "vMaxPlaying $vMaxPlaying playWhenReady $playWhenReady")
        if (!vMaxPlaying && playWhenReady) {
            ssaiManager?.notifyResume()
        } else {
            ssaiManager?.notifyPause()
        }
        vmaxManager?.run {
            if (playWhenReady) {
                resumeAds()
            } else {
                pauseAds()
            }
        }
    }

    override fun setVolume(volume: Float) {
        log(Log.VERBOSE, "setVolume")
        vmaxManager?.run {
            setVolumeMuted(volume)
        }
    }

    override fun reportAdClick() {
        if (this::videoSource.isInitialized && videoSource.isCsaiTypeB()) {
            vmaxManager?.reportAdClick()
        }
    }

    override fun isPreRollPlaying(): Boolean {
        // A non-null answer from daiManager wins, even false. VMAX is asked only when that is
        // null, and the result defaults to false.
        return daiManager?.isPreRoll
            ?: vmaxManager?.run { isPreRollPlaying() }
            ?: false
    }

    override fun isVmaxAdPlaying(): Boolean {
        vmaxManager?.let {
            return it.isAdPlaying()
        }
        return false
    }

    override fun prepareMediaSource(mediaSourceCallback: IMediaSourceCallback) {
        // The branch order sets priority. VMAX type B defers even if SSAI is enabled. Next comes
        // no-ads, then the IMA DAI core SSAI path, and anything else uses the DAI extension path.
        when {
            videoSource.isCsaiTypeB() -> deferMediaSource(mediaSourceCallback)
            isWithoutAds(videoSource) -> {
                playerVideoSource.prepare(videoSource)
                playerVideoSource.prepareMediaSource(mediaSourceCallback)
            }

            videoSource.isSsaiTypeA
                    && (videoSource.ssai as DAI).daiSdkType ==
                    DAISDKType.IMA_DAI_CORE -> {
                requestSsaiPlaybackUrl(mediaSourceCallback)
            }

            else -> {
                preparePlayback(mediaSourceCallback)
            }
        }
    }

    private fun requestSsaiPlaybackUrl(videoCallback: IMediaSourceCallback) {
        // With no ssaiManager, loadStream is skipped and videoCallback is never invoked.
        ssaiManager?.loadStream(videoSource,
            object : GoogleSSAIV3Manager.PlaybackUrlCallback {
                override fun onUrlReady(daiUrl: String) {
                    log(Log.INFO, "playUrl", "player call back $daiUrl")
                    (videoSource.ssai as DAI).prepareDai(
                        daiUrl + "?" + (videoSource.ssai as DAI).queryParams
                    )
                    playerVideoSource.prepare(videoSource)
                    // Client-side IMA ads are attached after prepare has taken in the DAI-prepared
                    // source, and before the media source is built.
                    setupImaSource()
                    playerVideoSource.prepareMediaSource(videoCallback)
                }

                override fun onStreamError() {
                    log(Log.INFO, "onAdFailed", "player call back")
                    videoCallback.onMediaSourceError()
                }
            })
    }

    private fun preparePlayback(videoComplete: IMediaSourceCallback) {
        // The DAI URI is set first: prepare builds the media item from it (resolveUri).
        if (daiManager != null && videoSource.isSsaiTypeA && (videoSource.ssai as DAI).daiSdkType == DAISDKType.IMA_DAI_EXTENSION) configureImaUri()
        playerVideoSource.prepare(videoSource)
        setupImaSource()
        // After enableServerSideAds, the SSAI enabled flag is overwritten with the manager's
        // isInitialized. A failed setup therefore falls back to the plain factory below.
        if (videoSource.ssai.isEnabled
            && videoSource.ssai.provider == SSAI.defaultProvider
            && (videoSource.ssai as DAI).daiSdkType == DAISDKType.IMA_DAI_EXTENSION) {
            daiManager?.enableServerSideAds(playerVideoSource.getDefaultMediaSourceFactory()!!)
            videoSource.ssai.setEnabled(daiManager?.isInitialized ?: false)
        }
        // The DAI branch needs daiManager and its mediaSourceFactory to be non-null; the !!
        // operators throw otherwise.
        playerVideoSource.setMediaSource(if (videoSource.ssai.isEnabled) {
            daiManager!!.mediaSourceFactory!!.createMediaSource(
                playerVideoSource.getMediaItem()
            )
        } else {
            playerVideoSource.getMediaSourceFactory().createMediaSource(
                playerVideoSource.getMediaItem()
            )
        })
        // The callback gets whatever media source was just set. getMediaSource must be non-null
        // here.
        videoComplete.onMediaSourceCreated(playerVideoSource.getMediaSource()!!)
    }

    private fun setupImaSource() {
        // Client-side ads need CSAI enabled, the IMA provider, and a non-empty ad tag URL. The
        // cast assumes the CSAI config is IMA whenever that provider matches.
        val isClientSiteAdsEnabled = (videoSource.csai.enabled
                && videoSource.csai.provider == CSAI.imaProvider
                && !(videoSource.csai as IMA).adTagUrl.isNullOrEmpty())

        // The method returns early if client-side ads aren't eligible or this path URL is already
        // in the shared static set. It also returns early at SEVERE thermal status or above. A
        // missing context or power service counts as THERMAL_STATUS_NONE.
        if (!isClientSiteAdsEnabled || ExoPlayerVideoSource.getSources().contains(videoSource.getPathUrl()) ||
            ((FCVideoPlayerManager.applicationContextRef?.get()?.getSystemService(Context.POWER_SERVICE) as PowerManager?)?.currentThermalStatus ?: PowerManager.THERMAL_STATUS_NONE) >= PowerManager.THERMAL_STATUS_SEVERE) return
        // The URL is recorded before enabling, so later calls for the same path skip setup for as
        // long as it stays in the set.
        ExoPlayerVideoSource.getSources().add(videoSource.getPathUrl())
        daiManager?.enableClientSideAds(playerVideoSource.getDefaultMediaSourceFactory()!!)
    }

    /**
     * Messages are logged under the tag "FCAdsManager" as "method msg". The default empty msg
     * leaves a trailing space.
     */
    fun log(priority: Int, methodName: String, msg: String? = "") {
        logger.log(
            priority,
            "FCAdsManager",
            "$methodName $msg")
    }

    /**
     * Builds the IMA server-side insertion URI from the asset key, content URL and query params
     * used as the manifest suffix. The format is DASH for DASH sources and HLS for every other
     * type. The URI and its path are stored back on the DAI config.
     */
    fun configureImaUri() {
        val ssai = videoSource.ssai as DAI
        val dai = ImaServerSideAdInsertionUriBuilder()
            .setAssetKey(videoSource.assetKey)
        if (videoSource.videoType == VideoType.DASH) {
            dai.setFormat(C.CONTENT_TYPE_DASH)
        } else {
            dai.setFormat(C.CONTENT_TYPE_HLS)
        }

        dai.setManifestSuffix(ssai.queryParams)
                .setContentUrl(videoSource.getUrlString())

        ssai.daiUri = dai.build()

        ssai.daiPathUrl = ssai.daiUri?.path
    }

    companion object

    /**
     * A source counts as ad-free only when both SSAI and CSAI are disabled.
     */
    private fun isWithoutAds(videoSource: VideoSource): Boolean {
        return !videoSource.ssai.isEnabled && !videoSource.csai.enabled
    }

    /**
     * Does nothing until deferMediaSource has stored a callback. After that it prepares the
     * current source each time it runs.
     */
    fun dispatchPendingCallback(){
        if (pendingCallback != null) {
            playerVideoSource.prepare(videoSource)
            playerVideoSource.prepareMediaSource(pendingCallback!!)
        }
    }

    /**
     * When vmaxManager is null, or the run block yields null, the Elvis operator dispatches at
     * once. Otherwise dispatch happens only through the lambda given to startPreRoll.
     */
    fun deferMediaSource(callback: IMediaSourceCallback) {
        pendingCallback = callback
        vmaxManager?.run {
            startPreRoll {
                dispatchPendingCallback()
            }
        } ?: dispatchPendingCallback()
    }
}
