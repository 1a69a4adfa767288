/*
 * Connects Google IMA ad insertion to a Media3 player in one of two modes. Client-side ads use an
 * ImaAdsLoader installed as the DefaultMediaSourceFactory's local ad insertion component.
 * Server-side ads use an IMA SSAI AdsLoader wrapped in a server-side media source factory. Each
 * init method builds its loader, binds it to the view's ExoPlayer and marks a session available,
 * and release tears this down. The class also receives IMA ad and error events itself, tracks
 * whether a pre-roll is playing, and forwards the results to the player view through
 * broadcastEvent.
 */
package com.alneren.video.players.alneren.dai

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.players.FCBaseExoPlayerView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

import java.util.HashMap

/**
 * ssaiAdUIEnabled is only passed on to onAdEventUtil. When csaiAdUIEnabled is false, the ad view
 * group is hidden as each pre-roll starts.
 */
class GoogleDAIExtensionManager(
    val context: Context,
    private val adViewProvider: AdViewProvider,
    private val player: FCBaseExoPlayerView,
    private val ssaiAdUIEnabled: Boolean = true,
    private val csaiAdUIEnabled: Boolean = true,
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    private val imaSdkFactory: ImaSdkFactory = ImaSdkFactory.getInstance()
    var imaServerSideAdInsertionMediaSourceFactory: ImaServerSideAdInsertionMediaSource.Factory? =
        null
    private var clientAdsLoader: ImaAdsLoader? = null
    var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null

    /**
     * Set and cleared only in onAdEvent, and reset by release.
     */
    private var preRollRunning: Boolean = false
    var serverSideMediaSourceFactory: DefaultMediaSourceFactory? = null

    /**
     * Only initSSAI assigns these two fields, and release does not clear them, so this stays true
     * after a release.
     */
    val isServerSideFactoryAvailable: Boolean
        get() = imaServerSideAdInsertionMediaSourceFactory != null && serverSideMediaSourceFactory != null

    private var sessionAvailable: Boolean = false
    val isSessionAvailable: Boolean
        get() = sessionAvailable

    val isPreRollAdRunning: Boolean
        get() {
            return preRollRunning
        }

    /**
     * sessionAvailable is set only after the loader is built, so it stays false if the build
     * throws, for example when player.player is null.
     */
    fun initSSAI(mediaSourceFactory: DefaultMediaSourceFactory) {
        initializeServerSideAdsLoader(mediaSourceFactory)
        sessionAvailable = true
    }

    fun initCSAI(mediaSourceFactory: DefaultMediaSourceFactory) {
        initializeClientSideAdsLoader(mediaSourceFactory)
        sessionAvailable = true
    }

    private fun initializeClientSideAdsLoader(
        mediaSourceFactory: DefaultMediaSourceFactory
    ) {
        // Both timeouts and the bitrate cap come from the shared player config, and the bitrate is
        // narrowed to Int.
        val imaAdsLoader =
            ImaAdsLoader.Builder(context)
                .setFocusSkipButtonWhenAvailable(true)
                .setAdEventListener(this)
                .setAdErrorListener(this)
                .setVastLoadTimeoutMs(
                    FCVideoPlayerManager.getInstance().exoPlayerConfig.vastLoadTimeout,
                )
                .setMediaLoadTimeoutMs(
                    FCVideoPlayerManager.getInstance().exoPlayerConfig.adMediaLoadTimeout,
                )
                .setMaxMediaBitrate(
                    FCVideoPlayerManager.getInstance().exoPlayerConfig.maxBitRatePreRollAds
                        .toInt(),
                )
        clientAdsLoader = imaAdsLoader.build()
        // Each ads-loaded callback broadcasts "CSAILoaded" with an empty property map.
        clientAdsLoader?.adsLoader?.addAdsLoadedListener { player.broadcastEvent("CSAILoaded", HashMap()) }

        // If the video source exposes an obstruction view, it is registered NOT_VISIBLE with the
        // ad display container, the same way as qmView below, so IMA does not count it against
        // viewability.
        val obsView = player.videoSource?.obsView
        val hiddenView = obsView?.get()
        if (hiddenView != null) {
            clientAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(
                imaSdkFactory.createFriendlyObstruction(
                    hiddenView as View,
                    FriendlyObstructionPurpose.NOT_VISIBLE,
                    "Hidden view",
                ),
            )
        }

        if (player.qmView != null) {
            clientAdsLoader?.adDisplayContainer?.registerFriendlyObstruction(
                imaSdkFactory.createFriendlyObstruction(
                    player.qmView!!,
                    FriendlyObstructionPurpose.NOT_VISIBLE,
                    "Watermarking view",
                ),
            )
        }
        // The loader must know the player before ad playback. The force unwrap throws if the view
        // has no player yet.
        clientAdsLoader?.setPlayer(player.player!!)
        mediaSourceFactory.setLocalAdInsertionComponents(
            {
                // The supplier ignores the ad configuration and returns whatever loader is
                // current, which is null after release.
                clientAdsLoader
            },
            clientAdViewProvider(hiddenView as View?),
        )
    }

    /**
     * The wrapper copies the outer provider's overlay list before appending, so the wrapped
     * provider's list is never modified. It adds the hidden view and qmView so Media3 also reports
     * them as not visible.
     */
    private fun clientAdViewProvider(hiddenView: View?): AdViewProvider =
        object : AdViewProvider {
            override fun getAdViewGroup(): ViewGroup? = adViewProvider.adViewGroup

            override fun getAdOverlayInfos(): List<AdOverlayInfo> {
                val infos = ArrayList<AdOverlayInfo>(adViewProvider.adOverlayInfos)
                hiddenView?.let {
                    infos.add(AdOverlayInfo.Builder(it, AdOverlayInfo.PURPOSE_NOT_VISIBLE).setDetailedReason("Hidden view").build())
                }
                player.qmView?.let {
                    infos.add(AdOverlayInfo.Builder(it, AdOverlayInfo.PURPOSE_NOT_VISIBLE).setDetailedReason("Watermarking view").build())
                }
                return infos
            }
        }

    private fun initializeServerSideAdsLoader(
        mediaSourceFactory: DefaultMediaSourceFactory
    ) {
        // The server-side loader gets the raw adViewProvider, so the extra overlay entries from
        // clientAdViewProvider do not apply here.
        val adsLoaderBuilder =
            ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(context, adViewProvider).setAdEventListener(
                this,
            ).setAdErrorListener(this)

        serverSideAdsLoader =
            adsLoaderBuilder.build()
        player.videoSource?.obsView
        imaServerSideAdInsertionMediaSourceFactory =
            ImaServerSideAdInsertionMediaSource.Factory(serverSideAdsLoader!!, mediaSourceFactory)

        // Adds support for SSAI.
        serverSideMediaSourceFactory =
            mediaSourceFactory
                .setServerSideAdInsertionMediaSourceFactory(
                    imaServerSideAdInsertionMediaSourceFactory!!,
                )
        serverSideAdsLoader?.setPlayer(player.player!!)
    }

    /**
     * Only client-side ads can be skipped this way. With SSAI only, the call does nothing.
     */
    fun skipAd() {
        clientAdsLoader?.skipAd()
    }

    fun release() {
        sessionAvailable = false
        preRollRunning = false
        serverSideAdsLoader?.release()
        serverSideAdsLoader = null
        // The client loader is detached from the player before it is released.
        clientAdsLoader?.setPlayer(null)
        clientAdsLoader?.release()
        clientAdsLoader = null
    }

    override fun onAdEvent(adEvent: AdEvent) {
        printLogs(Log.VERBOSE, "onAdEvent", "event $adEvent")
        // A null result from onAdEventUtil drops the event, so no broadcast is made.
        val fedEvent = onAdEventUtil(adEvent, adViewProvider, ssaiAdUIEnabled)
        if (fedEvent != null) {
            if (isPreRollStart(fedEvent)) {
                preRollRunning = true
                if (!csaiAdUIEnabled) {
                    adViewProvider.adViewGroup?.visibility = View.GONE
                }
            }
            // A SKIPPED event ends the pre-roll the same way as a pre-roll end. The flag is
            // updated before it is attached, so a start event is sent with isPreRoll=true and the
            // end event with isPreRoll=false.
            if (isPreRollEnd(fedEvent) || adEvent.type == AdEvent.AdEventType.SKIPPED) {
                preRollRunning = false
            }
            fedEvent.addProperty("isPreRoll", preRollRunning)
            player.broadcastEvent(fedEvent.eventName, fedEvent.properties)
        }
    }

    override fun onAdError(adError: AdErrorEvent) {
        // Errors from both modes are sent as "liveStreamAdLoadError". The code name and message
        // may be null.
        val errorData = HashMap<String, Any?>()
        errorData["errorCode"] = adError.error?.errorCode?.name
        errorData["errorMessage"] = adError.error?.localizedMessage
        player.broadcastEvent("liveStreamAdLoadError", errorData)
        printLogs(Log.ERROR, "onAdError", "add error event $adError")
    }

    enum class AdsType {
        CLIENT_SIDE,
        SERVER_SIDE,
    }

    private fun printLogs(
        logLevel: Int,
        methodName: String,
        extraString: String,
    ) {
        // Every log line goes through the shared manager's logger under a fixed tag.
        FCVideoPlayerManager.getInstance().logger.log(
            logLevel,
            "GoogleDAIManager ",
            " methodName-$methodName extraString- $extraString",
        )
    }
}
