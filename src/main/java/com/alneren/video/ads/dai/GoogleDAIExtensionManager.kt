/*
 * Wires Google IMA ad insertion into the player. enableClientSideAds registers an ImaAdsLoader on
 * the given DefaultMediaSourceFactory for local ad insertion. enableServerSideAds builds a
 * server-side AdsLoader and factory and exposes the result through mediaSourceFactory. Both
 * loaders report to this object, which maps IMA events to player events with toVideoEvent, tags
 * them with the pre-roll flag and sends them through player.sendEvent; errors go out as
 * liveStreamAdLoadError. The player's ExoPlayer must exist before either enable call, since each
 * setup dereferences player.player. release clears the flags and frees both loaders.
 */
package com.alneren.video.ads.dai

import android.content.Context
import android.util.Log
import android.view.View
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.players.FCBaseExoPlayerView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import java.util.HashMap

/**
 * Sets up Google IMA client-side and server-side ad insertion for the player
 * and forwards the resulting ad events to it.
 */
@UnstableApi
class GoogleDAIExtensionManager(
    private val context: Context,
    private val adViewProvider: AdViewProvider,
    private val player: FCBaseExoPlayerView,
    private val isVod: Boolean,
    private val hideAdView: Boolean,
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Set by setupClientSideAds and cleared by release; the local insertion lookup reads this
     * field each time it is called.
     */
    private var clientSideAdsLoader: ImaAdsLoader? = null

    private var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null
    /**
     * Set only on the server-side path, so it stays null when only client-side ads are enabled.
     */
    var mediaSourceFactory: DefaultMediaSourceFactory? = null
        private set
    private var serverSideFactory: ImaServerSideAdInsertionMediaSource.Factory? = null
    private var imaSdkFactory = ImaSdkFactory.getInstance()
    /**
     * Set by either enable call and cleared only by release.
     */
    private var enabled = false
    private var preRoll = false

    enum class AdsType {
        CLIENT_SIDE,
        SERVER_SIDE,
    }

    val isEnabled
        get() = enabled
    /**
     * Only the server-side setup sets both fields, so this stays false when only client-side ads
     * are enabled.
     */
    val isInitialized
        get() = serverSideFactory != null && mediaSourceFactory != null
    val isPreRoll
        get() = preRoll

    private fun setupClientSideAds(defaultMediaSourceFactory: DefaultMediaSourceFactory) {
        clientSideAdsLoader = ImaAdsLoader.Builder(context).apply {
            setFocusSkipButtonWhenAvailable(true)
            setAdEventListener(this@GoogleDAIExtensionManager)
            setAdErrorListener(this@GoogleDAIExtensionManager)
            // The timeouts and the bitrate cap come from the shared player config, and the bitrate
            // is narrowed to Int.
            setVastLoadTimeoutMs(FCVideoPlayerManager.getInstance().playerConfig.vastLoadTimeout)
            setMediaLoadTimeoutMs(FCVideoPlayerManager.getInstance().playerConfig.adMediaLoadTimeout)
            setMaxMediaBitrate(FCVideoPlayerManager.getInstance().playerConfig.maxBitRatePreRollAds.toInt())
        }.build()
        // The only thing reported from here is the loaded event, sent as CSAILoaded with no
        // properties.
        clientSideAdsLoader?.adsLoader?.addAdsLoadedListener(::onAdsLoaded)

        // The reference is captured now, but its get() runs each time IMA asks for overlays, so a
        // view that is gone by then is left out.
        val hiddenView = player.videoSource?.obsView

        clientSideAdsLoader?.setPlayer(player.player!!)
        // Every ads configuration gets the same loader. After release it gets null.
        // The display container exists only once ads are requested, so the views go to IMA as
        // overlay infos.
        defaultMediaSourceFactory.setLocalAdInsertionComponents(::getClientSideAdsLoader, object : AdViewProvider {
            override fun getAdViewGroup() = adViewProvider.adViewGroup
            // Example: with one provider overlay, a present hidden view and a null qmView, IMA
            // gets two entries. Each added view is marked PURPOSE_NOT_VISIBLE, with its label as
            // the reason.
            override fun getAdOverlayInfos(): List<AdOverlayInfo> = adViewProvider.adOverlayInfos +
                listOf(hiddenView?.get() as View? to "Hidden view", player.qmView to "Watermarking view").mapNotNull { (view, reason) ->
                    view?.let { AdOverlayInfo.Builder(it, AdOverlayInfo.PURPOSE_NOT_VISIBLE).setDetailedReason(reason).build() }
                }
        })
    }

    private fun setupServerSideAds(defaultMediaSourceFactory: DefaultMediaSourceFactory) {
        serverSideAdsLoader = ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(context, adViewProvider).apply {
            setAdEventListener(this@GoogleDAIExtensionManager)
            setAdErrorListener(this@GoogleDAIExtensionManager)
        }.build()
        player.videoSource?.obsView
        // The factory wraps the default factory; the setter returns that same default factory, so
        // mediaSourceFactory refers to the caller's object.
        serverSideFactory = ImaServerSideAdInsertionMediaSource.Factory(serverSideAdsLoader!!, defaultMediaSourceFactory)
        mediaSourceFactory = defaultMediaSourceFactory.setServerSideAdInsertionMediaSourceFactory(serverSideFactory)
        serverSideAdsLoader?.setPlayer(player.player!!)
    }

    private fun logMessage(logMessage: Int, methodName: String, extraString: String) {
        FCVideoPlayerManager.getInstance().logger.log(logMessage, "GoogleDAIManager ", " methodName-$methodName extraString- $extraString")
    }

    fun enableClientSideAds(defaultMediaSourceFactory: DefaultMediaSourceFactory) {
        setupClientSideAds(defaultMediaSourceFactory)
        enabled = true
    }

    fun enableServerSideAds(defaultMediaSourceFactory: DefaultMediaSourceFactory) {
        setupServerSideAds(defaultMediaSourceFactory)
        enabled = true
    }

    fun release() {
        enabled = false
        preRoll = false
        serverSideAdsLoader?.release()
        serverSideAdsLoader = null
        // The client loader is detached from the player before it is released.
        clientSideAdsLoader?.setPlayer(null)
        clientSideAdsLoader?.release()
        clientSideAdsLoader = null
    }

    private fun getClientSideAdsLoader(adsConfiguration: MediaItem.AdsConfiguration) = clientSideAdsLoader

    private fun onAdsLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        player.sendEvent("CSAILoaded", HashMap())
    }

    override fun onAdError(adError: AdErrorEvent) {
        // Either value is null when the event carries no error.
        val errorData = hashMapOf<String, String?>(
            Pair("errorCode", adError.error?.errorCode?.name),
            Pair("errorMessage", adError.error?.localizedMessage),
        )
        player.sendEvent("liveStreamAdLoadError", errorData)
        logMessage(Log.ERROR, "onAdError", "add error event $adError")
    }

    override fun onAdEvent(adEvent: AdEvent) {
        logMessage(Log.VERBOSE, "onAdEvent", "event $adEvent")
        // Events that toVideoEvent maps to null are logged but not forwarded.
        val videoEvent = adEvent.toVideoEvent(adViewProvider, isVod)
        videoEvent?.let {
            // Example: a pre-roll start sets the flag and, when hideAdView is true, hides the ad
            // view group; nothing in this class shows it again.
            if (isPrerollAdStarted(it)) {
                preRoll = true
                if (hideAdView) {
                    adViewProvider.adViewGroup?.visibility = View.GONE
                }
            }

            // preRoll stays true from pre-roll start until pre-roll end or an ad skip.
            if (isPrerollAdEnded(it) || adEvent.type == AdEvent.AdEventType.SKIPPED) {
                preRoll = false
            }
            // A pre-roll end or skip event goes out with isPreRoll false, since the flag is
            // cleared before tagging, while the start event goes out with true.
            it.addProperty("isPreRoll", preRoll)
            player.sendEvent(it.eventName, it.properties)
        }
    }
}
