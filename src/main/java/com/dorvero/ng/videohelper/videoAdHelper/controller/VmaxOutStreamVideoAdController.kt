/*
 * Runs one outstream video ad, from parsed VAST data to playback. prepare takes the first ad model
 * from the parser, builds the event tracker and VAST event interface, selects a media URL and skip
 * delay, then configures a video player plugin and caches the media. If no media URL is selected,
 * it fires the error trackers and reports a prepare failure instead. Player callbacks are
 * forwarded to the helper listener, and show, close, pause and resume go to the plugin. The
 * listener, settings, secure decoder flag and timeout setters must run before prepare, because the
 * prepare steps read them.
 */
package com.dorvero.ng.videohelper.videoAdHelper.controller

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxCarouselAd
import com.dorvero.ng.interfaces.VmaxVideoPlayerListener
import com.dorvero.ng.internal.VmaxEventMeta
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.vasthelper.model.VastAdMeta
import com.dorvero.ng.vasthelper.model.VmaxEachAd
import com.dorvero.ng.vasthelper.util.VmaxVastMediaSelector
import com.dorvero.ng.videohelper.error.VmaxVideoError
import com.dorvero.ng.videohelper.error.VmaxVideoException
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionReceivedListener
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVmaxVastAdEventTracker
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxVPP
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxVPPFactory

class VmaxOutStreamVideoAdController : VmaxVideoAdController, VmaxVideoPlayerListener {

    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var context: Context? = null
    private var vmaxVastParserController: VmaxVastParserController? = null
    private var vmaxEventTracker: VmaxEventTracker? = null
    private var videoAdSettings: VmaxVideoAdSettings? = null
    private var vastAdMeta: VastAdMeta? = null
    private var vmaxVPP: VmaxVPP? = null
    private var eachAd: VmaxEachAd? = null
    private var mediaLoadTimeout: Int? = null
    private var vastMarkup: String? = null
    private var useSecureDecoder: Boolean = true
    /**
     * Makes the completion side effects in onCompleted happen at most once per controller; it is
     * never reset.
     */
    private var isOnCompleteCallbackGiven = false
    private var adCompletionListener: VmaxCarouselAd.AdCompletionListener? = null

    override fun prepare(
        context: Context?,
        vmaxVastParserController: VmaxVastParserController?, vastMarkup: String?
    ) {
        this.context = context
        this.vmaxVastParserController = vmaxVastParserController
        this.vastMarkup = vastMarkup
        try {
            // Only the first ad model is used. Exceptions other than VmaxVideoException, such as a
            // null parser or an empty list, are not caught by this block.
            vastAdMeta = vmaxVastParserController!!.getAdModelList()[0] as VastAdMeta?
            eachAd = VmaxEachAd()
            // The tracker is built first so that vmaxEventTracker already exists when the no-media
            // branch below fires the error event.
            prepareTracker(eachAd!!)
            prepareAdMeta(eachAd!!)
            if (null != eachAd!!.mediaUrl && eachAd!!.mediaUrl!!.isNotEmpty()) {
                prepareVPP(eachAd!!)
            } else {
                // 401 is the code reported when no usable media URL was selected; it is passed to
                // the error event with the {errorcode} placeholder.
                val vmaxVideoError = VmaxVideoError(401)
                vmaxEventTracker?.onError("error", "{errorcode}", vmaxVideoError.errorCode.toString())
                vmaxAdHelperListener?.onPrepareFailed(vmaxVideoError)
            }
        } catch (vmaxVideoException: VmaxVideoException) {
            // Failures in prepareTracker or prepareAdMeta are only logged, so onPrepareFailed is
            // not called for them.
            VmaxLogger.showErrorLog("Error in Video helper : " + vmaxVideoException.message)
        }
    }

    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }

    private fun prepareTracker(eachAd: VmaxEachAd) {
        try {
            VmaxLogger.showDebugLog("VmaxOutStreamVideoAdController :: prepareTracker()")
            val vmaxEventMeta = VmaxEventMeta()
            // If vastAdMeta is null, no tracker is created and later tracker calls made through ?.
            // do nothing.
            vastAdMeta?.apply {

                vmaxEventMeta.addEvent("impression", mImpressionUrls)
                vmaxEventMeta.addEvent("click", mClickTrackingUrls)
                vmaxEventMeta.addEvent("error", mErrorUrls)

                mTrackingEvents?.let {
                    for (trackingEvent in it) {
                        // A tracking event with a null name or URL throws here, which the catch
                        // below turns into a VmaxVideoException.
                        vmaxEventMeta.addEvent(trackingEvent.event!!, trackingEvent.trackingUrl!!)
                    }
                }
                vmaxEventTracker = VmaxEventTracker(vmaxEventMeta)
                eachAd.vmaxVastAdEventInterface = VmaxVmaxVastAdEventTracker()
                (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).apply {
                    setClickUrl(vastDeepLinkUrl, mClickThroughUrl)
                    (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setTracker(vmaxEventTracker)
                    (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setMediaAdEventListener(videoAdSettings?.listener)
                    if (this@VmaxOutStreamVideoAdController.vastAdMeta?.omTrackerParams != null) {
                        (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setOmTrackerParams(vastAdMeta?.omTrackerParams!!)
                    }
                    if (videoAdSettings?.disableViewability == true) {
                        (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).disableViewability()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            throw VmaxVideoException("Error in preparing tracker for video")
        }
    }

    /**
     * vmaxVPP exists only after prepare reached prepareVPP; before that, show does nothing.
     */
    override fun show(videoAdContainer: ViewGroup?, index: Int) {
        vmaxVPP?.apply {
            setVideoResizeListener(videoAdSettings?.videoResizeListener)
            show(videoAdContainer,index)
        }
    }

    /**
     * The ad is closed before the player is released, and the listener is notified last.
     */
    override fun close() {
        vmaxVPP?.closeAd()
        vmaxVPP?.release()
        vmaxAdHelperListener?.onClosed()
    }

    private fun prepareAdMeta(eachAd: VmaxEachAd) {
        try {
            val vmaxVastMediaSelector = VmaxVastMediaSelector()
            eachAd.mediaUrl = vmaxVastMediaSelector.getAdUrl(vastAdMeta!!.mediaFiles)
            eachAd.mediaType = vmaxVastMediaSelector.mediaType
            // rewarded ads get no skip offset
            eachAd.skipDelay = if (videoAdSettings?.vmaxRewardListener != null) -1 else vastAdMeta!!.skipOffset
            VmaxLogger.showDebugLog("VmaxOutStreamVideoAdController prepareVPP() ::  qualifiedMediaUrl = " + eachAd.mediaUrl)
            VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper prepareVPP() ::  skipDelay = " + eachAd.skipDelay)
        } catch (vmaxVideoException: VmaxVideoException) {
            // Keeps the inner message when present and falls back to a generic one.
            throw VmaxVideoException(vmaxVideoException.message?: "Error in preparing ad meta for video")
        }
    }

    private fun prepareVPP(eachAd: VmaxEachAd) {
        // The plugin is looked up by name. If the factory returns null, the apply block is skipped
        // and no prepare callback will arrive.
        vmaxVPP = VmaxVPPFactory.getVPP("OutstreamExoVPP")
        vmaxVPP?.apply {
            init(context)
            setVideoPlayerListener(this@VmaxOutStreamVideoAdController)
            setMediaLoadTimeout(mediaLoadTimeout)
            if (videoAdSettings?.enableReplay == true) {
                enableVideoReplay()
            }
            if (videoAdSettings?.muteWhenStart == true) {
                muteWhenStart()
            }

            if(videoAdSettings?.isInterstitialAd == true){
                isInterstitialAd()
            }

            // The CTA is marked available if either the deep link or the click-through URL is
            // non-empty. For example, an empty deep link with a click-through URL still sets it.
            vastAdMeta?.apply {
                if (!vastDeepLinkUrl.isNullOrEmpty()) {
                    isCtaUrlAvailable()
                } else {
                    if (!mClickThroughUrl.isNullOrEmpty()) {
                        isCtaUrlAvailable()
                    }
                }
            }
            setSecureDecoder(useSecureDecoder)
            // Caching runs last so every setting above is applied before media loading starts.
            cache(vastMarkup, eachAd)
        }
    }

    override fun onRendered() {
        vmaxAdHelperListener?.onRendered()
    }


    override fun onRenderError(vmaxError: VmaxError) {
        vmaxAdHelperListener?.onRenderFailed(vmaxError)
    }

    override fun onPrepared() {
        vmaxAdHelperListener?.onPrepared()
    }


    override fun onPrepareError(vmaxError: VmaxError) {
        vmaxAdHelperListener?.onPrepareFailed(vmaxError)
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
        // Portrait collapses the ad; any other orientation expands it.
        if (requestedOrientation === VmaxAd.RequestedOrientation.PORTRAIT) {
            vmaxVPP?.collapseAd()
        } else {
            vmaxVPP?.expandAd()
        }
    }

    /**
     * Unlike close(), this releases the player without calling closeAd, and isCompleted is not
     * used.
     */
    override fun onClose(isCompleted: Boolean) {
        vmaxVPP?.release()
        vmaxAdHelperListener?.onClosed()
    }

    override fun handleAdClick() {

    }


    override fun onCompleted() {
        // On a second completion, the reward, refresh and broadcast are skipped, but
        // adCompletionListener below is still notified every time.
        if (!isOnCompleteCallbackGiven) {
            isOnCompleteCallbackGiven = true
            videoAdSettings?.vmaxVideoRefreshListener?.enableRefresh()
            try {
                if (videoAdSettings?.vmaxRewardListener != null) {
                    videoAdSettings!!.vmaxRewardListener!!.processReward()
                }
                val intent = Intent("com.dorvero.REWARDED_AD_BROADCAST")
                intent.putExtra("Action_Name", "AdCompleted")
                // A null context or an exception from processReward ends the try block silently,
                // and in that case no broadcast is sent.
                context!!.sendBroadcast(intent)
            } catch (exception: Exception) {
            }
        }
        adCompletionListener?.onAdCompleted()
    }


    override fun onPause() {
        vmaxVPP?.pause()
    }

    override fun onResume() {
        vmaxVPP?.resume()
    }

    override fun onClicked() {
        vmaxAdHelperListener?.onClicked()
    }


    /**
     * Fires only the VAST click tracking URLs and does not notify the helper listener.
     */
    fun fireClickTracker() {
        try {
            VmaxLogger.showDebugLog("Firing Vast Click Trackers")
            eachAd?.let {
                it.vmaxVastAdEventInterface?.tracker?.onClick()
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    override fun startVideoIfNotStarted() {
        VmaxLogger.showDebugLog("VmaxOutstreamVideoAdController :: startVideoIfNotStarted #######")
        vmaxVPP?.startVideo()
    }

    /**
     * Returns the negation of disableImmediateVideoStart. A null videoAdSettings or a null flag
     * makes the !! throw.
     */
    override fun shouldStartVideoImmediately() = !videoAdSettings?.disableImmediateVideoStart!!

    override fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    override fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout
    }

    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        // Adds nothing and returns the same object.
        return vmaxAdInfo
    }

    override fun setCompanionReceivedListener(companionReceivedListener: VmaxCompanionReceivedListener?) {

    }

    override fun setVideoAdSettings(videoAdSettings: VmaxVideoAdSettings?) {
        this.videoAdSettings = videoAdSettings
    }

    /**
     * The listener is notified on every onCompleted call, not only the first.
     */
    fun setVideoCompletionListener(adCompletionListener: VmaxCarouselAd.AdCompletionListener?) {
        this.adCompletionListener = adCompletionListener
    }


}
