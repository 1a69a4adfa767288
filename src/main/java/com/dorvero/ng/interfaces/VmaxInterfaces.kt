/*
 * Declares stateless callback and control interfaces. The ads-insertion ones chain together:
 * IVmaxAdsInsertionProcessor does the work, VmaxAdsInsertionProcessListener receives either a
 * VmaxAdsInsertionHandler wrapping the processor or a VmaxError, and VmaxAdsInsertionListener gets
 * start and end calls. VmaxVideoPlaybackTracker drives VmaxMediaPlaybackListener by polling.
 */
package com.dorvero.ng.interfaces

import com.dorvero.ng.core.VmaxAdBreakConfiguration
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.internal.VmaxAdsInsertionHandler
import com.dorvero.ng.model.VmaxAdsInsertionModel
import org.json.JSONObject

// The SDK's small listener and marker interfaces, with the members its files call.

interface VmaxAdHelperListener {
    fun onPrepared()
    /**
     * The error is nullable, so a failure can arrive with no details; the same holds for
     * onRenderFailed.
     */
    fun onPrepareFailed(vmaxError: VmaxError?)
    fun onRendered()
    fun onRenderFailed(vmaxError: VmaxError?)
    fun onClicked()
    fun onClosed()
}

interface VmaxAdEventListener {
    fun onAdReady(vmaxAdSpace: VmaxAdSpace?)
    fun onAdError(vmaxAdSpace: VmaxAdSpace?, vmaxError: VmaxError?)
    fun onAdRender(vmaxAdSpace: VmaxAdSpace?)
    fun onAdRefresh(vmaxAdSpace: VmaxAdSpace?)
    fun onAdClose(vmaxAdSpace: VmaxAdSpace?)
    fun onAdClick(vmaxAdSpace: VmaxAdSpace?)
    /**
     * The only member here with a default body, so implementers may leave it out.
     */
    fun onAdImpression(vmaxAdSpace: VmaxAdSpace?) {}
    fun onAdRewarded(vmaxAdSpace: VmaxAdSpace?, vmaxReward: VmaxReward<*>)
}

interface VmaxMediaAdEventListener {
    fun onStart()
    fun onFirstQuartile()
    fun onMidPoint()
    fun onThirdQuartile()
    fun onComplete()
    fun onImpression()
    fun onClose()
    fun onPause()
    fun onResume()
    fun onFullscreen()
    fun onExitFullscreen()
    fun onSkippableStateChange()
    fun onMute(volume: Float)
    fun onUnmute(volume: Float)
    fun onAdSkipped(skipTime: Long)
    fun VolumeLevel(level: Float)
}

interface VmaxAdEventBeaconListener {
    fun onSuccess()
    fun onFailure(error: VmaxError?)
}

interface VmaxEndCard {
    fun setEndCardListener(endCardListener: VmaxEndCardListener?)

    interface VmaxEndCardListener {
        fun onEndcardReady()
        fun onEndcardRender()
        fun onEndcardError()
        fun onEndcardClick()
        fun onEndcardClose()
        fun onEndcardComplete()
        fun onEndcardSkip()
    }
}

interface VmaxAdBreak {
    fun setVmaxAdBreakEventListener(adBreakEventListener: VmaxAdBreakEventListener)
    fun setVmaxBreakConfiguration(adBreakConfiguration: VmaxAdBreakConfiguration)

    /**
     * An empty marker with no members; implementers declare only the type.
     */
    interface VmaxAdBreakEventListener
}

interface VmaxCarouselAd {
    interface AdCompletionListener {
        fun onAdCompleted()
    }
}

interface VmaxRefreshableAd {
    fun shouldProcessRequest(): Boolean
}

/**
 * A marker with no members.
 */
interface VmaxFlutterAd

interface VmaxRewardListener {
    fun processReward()
}

interface VmaxViewportListener {
    fun entersFirstTimeInViewport()
    fun viewEntereredViewport()
    fun viewExitedViewport()
}

interface VmaxLowMemoryListener {
    /**
     * The level is nullable, so implementers must handle a call that carries no level.
     */
    fun onLowMemory(level: Int?)
}

interface VmaxAppConfigHandler {
    fun onConfigReceived(config: JSONObject)
}

interface VmaxCompanionEventListener {
    fun onPrepared()
    fun onPrepareFailed()
}

/**
 * VmaxVideoPlaybackTracker calls these two getters every 250 ms on the main looper. A negative
 * position, or a duration of zero or less, skips that poll; otherwise onProgressUpdate receives
 * both values.
 */
interface VmaxMediaPlaybackListener {
    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun onProgressUpdate(currentPosition: Long, duration: Long)
}

interface VmaxAdsInsertionListener {
    fun onStart(elapsedTime: Long, duration: Long)
    fun onEnd()
}

interface VmaxAdsInsertionProcessListener {
    /**
     * The handler's pause, resume and destroy call the processor's pauseProcessing,
     * resumeProcessing and stopProcessing.
     */
    fun onSuccess(vmaxAdsInsertionHandler: VmaxAdsInsertionHandler)
    fun onError(vmaxError: VmaxError)
}

/**
 * VmaxAdsInsertionHandler forwards its pause, resume and destroy to these three control methods,
 * so the app controls a running process only through that handler.
 */
interface IVmaxAdsInsertionProcessor {
    fun process(vmaxAdsInsertionModel: VmaxAdsInsertionModel)
    fun pauseProcessing()
    fun resumeProcessing()
    fun stopProcessing()
}
