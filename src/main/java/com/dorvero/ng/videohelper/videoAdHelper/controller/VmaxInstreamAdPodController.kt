/*
 * Plays a pod of VAST ads through a video player plugin and passes the player's callbacks on to
 * the ad helper listener. prepare turns each parsed VastAdMeta into a VmaxEachAd with its
 * companions, event tracker, media URL and skip delay. It then builds the player and caches the
 * first ad. The tracker and player setup read useSecureDecoder and videoAdSettings during prepare,
 * so setSecureDecoder and setVideoAdSettings must be called before prepare for their values to
 * apply there. Prepare, render and close callbacks are forwarded, and several other lifecycle
 * hooks are empty.
 */
package com.dorvero.ng.videohelper.videoAdHelper.controller

import android.content.Context
import android.view.ViewGroup
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxVideoPlayerListener
import com.dorvero.ng.internal.VmaxEventMeta
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.vasthelper.model.VastAdMeta
import com.dorvero.ng.vasthelper.model.VmaxEachAd
import com.dorvero.ng.vasthelper.util.VmaxVastMediaSelector
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionReceivedListener
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVmaxVastAdEventTracker
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxInstreamExoVPP
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxVPP
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxVPPFactory

class VmaxInstreamAdPodController : VmaxVideoAdController, VmaxVideoPlayerListener {
    private var vmaxVPP: VmaxVPP? = null
    private var context: Context? = null
    private var vmaxVastParserController: VmaxVastParserController? = null
    /**
     * Holds one VmaxEachAd per parsed VAST ad, in the parser's order. It is rebuilt on each
     * prepare.
     */
    private var podAdList: MutableList<VmaxEachAd>? = null
    private var vastMarkup: String? = null

    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var videoAdSettings: VmaxVideoAdSettings? = null
    private var companionReceivedListener: VmaxCompanionReceivedListener? = null
    /**
     * Defaults to true and is applied to the player inside prepareVPP.
     */
    private var useSecureDecoder: Boolean = true

    /**
     * vmaxVastParserController must not be null because of the !!. For each ad, companions,
     * tracker and media data are filled in before the ad is added to podAdList.
     */
    override fun prepare(context: Context?, vmaxVastParserController: VmaxVastParserController?, vastMarkup: String?) {
        this.context = context
        this.vmaxVastParserController = vmaxVastParserController
        this.vastMarkup = vastMarkup
        this.podAdList = ArrayList()
        for (vastAdMeta in vmaxVastParserController!!.getAdModelList()) {
            val vmaxEachAd = VmaxEachAd()
            checkForCompanions(vmaxEachAd, vastAdMeta)
            prepareTracker(vmaxEachAd, vastAdMeta)
            prepareAdMeta(vmaxEachAd, vastAdMeta)
            podAdList!!.add(vmaxEachAd)
        }
        prepareVPP()
    }

    private fun checkForCompanions(vmaxEachAd: VmaxEachAd, vastModel: VastAdMeta) {
        vmaxEachAd.companionList = vastModel.getCompanionAds()
    }

    /**
     * mediaType is read from the same selector instance after getAdUrl has run on the ad's media
     * files.
     */
    private fun prepareAdMeta(vastad: VmaxEachAd, vastModel: VastAdMeta) {
        val mediaSelector: VmaxVastMediaSelector
        val vmaxMediaFileList = vastModel.getMediaFiles()
        mediaSelector = VmaxVastMediaSelector()
        val qualifiedMediaUrl = mediaSelector.getAdUrl(vmaxMediaFileList)
        vastad.mediaUrl = qualifiedMediaUrl
        vastad.mediaType = mediaSelector.mediaType
        vastad.skipDelay = vastModel.getSkipOffset()
        VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper prepareVPP() ::  qualifiedMediaUrl = $qualifiedMediaUrl")
        VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper prepareVPP() ::  skipDelay = " + vastad.skipDelay)

    }

    /**
     * Any exception is swallowed. If vastModel is null, the event interface is still assigned, but
     * the !! below throws before the click URL, tracker and listener are set.
     */
    private fun prepareTracker(vmaxEachAd: VmaxEachAd, vastModel: VastAdMeta?) {
        try {
            //to prepare tracker
            VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper :: prepareTracker()")
            val eventMeta = VmaxEventMeta()
            if (vastModel != null) {
                // Each event is stored under a string key. Tracking events use their own event
                // name as the key, and a null name or URL throws at the !!.
                eventMeta.addEvent("impression", vastModel.getMImpressionUrls())
                eventMeta.addEvent("click", vastModel.getMClickTrackingUrls())
                if (vastModel.getMTrackingEvents() != null) {
                    for (item in vastModel.getMTrackingEvents()!!) {
                        eventMeta.addEvent(item.event!!, item.trackingUrl!!)
                    }
                }
            }
            // The listener passed to the tracker is whatever videoAdSettings holds at prepare
            // time.
            val tracker = VmaxEventTracker(eventMeta)
            vmaxEachAd.vmaxVastAdEventInterface = VmaxVmaxVastAdEventTracker()
            (vmaxEachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setClickUrl(vastModel!!.getVastDeepLinkUrl(), vastModel.getMClickThroughUrl())
            (vmaxEachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setTracker(tracker)
            (vmaxEachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setMediaAdEventListener(videoAdSettings?.listener)

        } catch (e: Exception) {
        }

    }

    /**
     * The player is looked up by name from the factory. If the lookup returns null, nothing is set
     * up and later calls such as show, pause and close do nothing.
     */
    private fun prepareVPP() {
        vmaxVPP = VmaxVPPFactory.getVPP("InstreamExoVPP")
        if (vmaxVPP != null) {
            vmaxVPP!!.init(context)
            vmaxVPP!!.setVideoPlayerListener(this)
            vmaxVPP!!.isCtaUrlAvailable()
            // The decoder choice is set before cache, so it applies to the content being cached.
            vmaxVPP!!.setSecureDecoder(useSecureDecoder)
            // Only the first ad of the pod is handed to the player. If the parser produced no ads,
            // indexing [0] throws.
            vmaxVPP!!.cache(vastMarkup, podAdList!![0])
        }
    }

    override fun startVideoIfNotStarted() {
    }

    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        return vmaxAdInfo
    }

    /**
     * The player is always started right away, which is consistent with startVideoIfNotStarted
     * being empty.
     */
    override fun shouldStartVideoImmediately(): Boolean {
        return true
    }

    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }

    override fun setVideoAdSettings(videoAdSettings: VmaxVideoAdSettings?) {
        this.videoAdSettings = videoAdSettings
    }

    /**
     * Both preparation errors and render errors reach the listener as onRenderFailed.
     */
    override fun onPrepareError(errorObj: VmaxError) {
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener!!.onRenderFailed(errorObj)
        }
    }

    override fun onPrepared() {
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener!!.onPrepared()

        }
    }

    override fun onRenderError(errorObj: VmaxError) {
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener!!.onRenderFailed(errorObj)
        }
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
    }

    override fun onRendered() {
        vmaxAdHelperListener?.onRendered()
    }

    override fun onClicked() {
    }

    override fun onCompleted() {
    }

    override fun onClose(isFromUserClose: Boolean) {
        vmaxAdHelperListener?.onClosed()
    }

    override fun handleAdClick() {
    }

    /**
     * Resume and pause are passed to the player only when one was created.
     */
    override fun onResume() {
        if (vmaxVPP != null) {
            vmaxVPP!!.resume()
        }
    }

    override fun onPause() {
        if (vmaxVPP != null) {
            vmaxVPP!!.pause()
        }
    }

    override fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    override fun setMediaLoadTimeout(seconds: Int?) {
    }

    /**
     * Closes and releases the player, then reports onClosed to the listener even when no player
     * exists.
     */
    override fun close() {
        if (vmaxVPP != null) {
            vmaxVPP!!.closeAd()
            vmaxVPP!!.release()
        }
        vmaxAdHelperListener?.onClosed()
    }

    /**
     * When a reward listener is set, the player's skipDelay is set to -1 before showing. The cast
     * assumes the factory returned a VmaxInstreamExoVPP.
     */
    override fun show(container: ViewGroup?, type: Int) {
        if (vmaxVPP != null) {
            if (videoAdSettings?.vmaxRewardListener != null){
                VmaxLogger.showDebugLog("Enabling Rewarded experience")
                (vmaxVPP as VmaxInstreamExoVPP).skipDelay = -1L
            }
            vmaxVPP!!.show(container, type)
        }
    }

    override fun setCompanionReceivedListener(companionReceivedListener: VmaxCompanionReceivedListener?) {
        this.companionReceivedListener = companionReceivedListener
    }
}
