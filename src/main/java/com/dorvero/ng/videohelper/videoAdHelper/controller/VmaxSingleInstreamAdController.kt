/*
 * Runs a single VAST instream video ad from parsed markup through playback and close. prepare()
 * takes the first parsed ad model and, in order, collects companions (spotting an "endcard" slot),
 * builds event trackers and picks a media URL. It then either reports readiness at once (markup
 * caching) or creates and caches the player plugin. show() attaches the player to a container,
 * creating it first if needed, and wires the end card; player callbacks come back through the
 * VmaxVideoPlayerListener methods and are forwarded to the helper listener. The setters fill
 * fields that prepare() and show() read later, so they are expected to be called beforehand.
 */
package com.dorvero.ng.videohelper.videoAdHelper.controller

import android.content.Context
import android.view.ViewGroup

import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxEndCard
import com.dorvero.ng.interfaces.VmaxVideoPlayerListener
import com.dorvero.ng.internal.VmaxEventMeta
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.vasthelper.model.VastAdMeta
import com.dorvero.ng.vasthelper.model.VmaxEachAd
import com.dorvero.ng.vasthelper.util.VmaxVastMediaSelector
import com.dorvero.ng.videohelper.error.VmaxVideoError
import com.dorvero.ng.videohelper.error.VmaxVideoException
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionReceivedListener
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxEndCardRenderer
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVmaxVastAdEventTracker
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxInstreamExoVPP
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxVPP
import com.dorvero.ng.videohelper.videoPlayerPlugin.VmaxVPPFactory
import com.dorvero.viewability.model.FriendlyObstructionModel
import com.dorvero.viewability.model.ObstructionPurpose

import java.util.ArrayList

class VmaxSingleInstreamAdController : VmaxVideoAdController, VmaxVideoPlayerListener {
    private var context: Context? = null
    /**
     * Per-ad values (media URL, media type, skip delay, companions, event interface) that are
     * filled during prepare() and handed to the player in cache().
     */
    private val eachAd: VmaxEachAd = VmaxEachAd()
    /**
     * Stays null until prepareVPP() creates it; onClose() with a completed ad sets it back to
     * null, but close() and the end card's close only release it.
     */
    private var vmaxVPP: VmaxVPP? = null
    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var vmaxEventTracker: VmaxEventTracker? = null
    private var vastAdMeta: VastAdMeta? = null
    private var videoAdSettings: VmaxVideoAdSettings? = null
    private var vmaxVastParserController: VmaxVastParserController? = null
    private var companionReceivedListener: VmaxCompanionReceivedListener? = null
    private var endCardRenderer: VmaxEndCardRenderer? = null
    private var endCardListener: VmaxEndCard.VmaxEndCardListener? = null
    private var adContainer: ViewGroup? = null
    /**
     * FULL_CACHING makes prepare() create and cache the player and wait for onPrepared();
     * MARKUP_CACHING reports prepared straight away and defers the player to show() or
     * cacheMediaIfNotCached().
     */
    private var cacheMode: CacheMode = CacheMode.FULL_CACHING
    /**
     * Passed to the player unchanged, including null.
     */
    private var mediaLoadTimeout: Int? = null
    private var vastMarkup: String? = null
    private var useSecureDecoder: Boolean = true

    /**
     * Any exception here is swallowed, so prepare() goes on without companions. End card detection
     * runs before the listener is told, so the renderer already exists by then; an empty or null
     * list notifies nobody.
     */
    private fun checkForCompanions() {
        try {
            eachAd.companionList = vastAdMeta!!.companionAds
            if (eachAd.companionList != null && !eachAd.companionList!!.isEmpty()) {
                checkForEndCard()
                if (companionReceivedListener != null) {
                    companionReceivedListener!!.onCompanionReceived(eachAd.companionList)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Slot ids are compared to "endcard" ignoring case; each match builds a new renderer, so with
     * several matches the last one wins. Only the "creativeView" tracking URLs are kept, and a
     * matching companion with no tracking events gets no URLs set.
     */
    private fun checkForEndCard() {
        for (companion in eachAd.companionList!!) {
            if (companion.adSlotID != null && !companion.adSlotID!!.isEmpty() && companion.adSlotID.toString().equals("endcard", ignoreCase = true)) {
                VmaxLogger.showDebugLog("Endcard found")
                endCardRenderer = VmaxEndCardRenderer(context!!, companion.hTMLResource)
                if (companion.trackingEvents != null && !companion.trackingEvents.isEmpty()) {
                    val endCardUrls = ArrayList<String>()
                    for (trackingEvent in companion.trackingEvents) {
                        if (trackingEvent.event.toString().equals("creativeView", ignoreCase = true)) {
                            endCardUrls.add(trackingEvent.trackingUrl)
                        }
                    }
                    if (endCardRenderer != null) {
                        endCardRenderer!!.setEndCardCreativeViewUrls(endCardUrls)
                    }
                }
            }
        }
    }

    /**
     * The media type is read from the same selector after getAdUrl(), so these two calls must stay
     * in this order. A selector failure is rethrown with its own message, or with the default
     * message when that message is null.
     */
    @Throws(VmaxVideoException::class)
    private fun prepareAdMeta() {
        try {
            val vmaxVastMediaSelector = VmaxVastMediaSelector()
            eachAd.mediaUrl = vmaxVastMediaSelector.getAdUrl(vastAdMeta!!.mediaFiles)
            eachAd.mediaType = vmaxVastMediaSelector.getMediaType()
            eachAd.skipDelay = vastAdMeta!!.skipOffset
            VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper prepareVPP() ::  qualifiedMediaUrl = " + eachAd.mediaUrl)
            VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper prepareVPP() ::  skipDelay = " + eachAd.skipDelay)
        } catch (e: VmaxVideoException) {
            throw VmaxVideoException(e.message?:"Error in preparing ad meta for video")
        }
    }

    /**
     * Does nothing when no end card companion was found. It runs after the player's show(), so the
     * renderer listener is in place before the player can ask for the end card.
     */
    private fun prepareEndCard() {
        if (endCardRenderer != null) {
            endCardRenderer!!.setCloseDelay(5)
            endCardRenderer!!.setEndCardListener(object : VmaxEndCardRenderer.VmaxEndcardListener {
                override fun onReady() {
                    VmaxLogger.showDebugLog("Endcard onReady()")
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardReady()
                    }
                }

                override fun onRender() {
                    VmaxLogger.showDebugLog("End card Rendered")
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardRender()
                    }
                }

                override fun onError() {
                    VmaxLogger.showDebugLog("End card Error")
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardError()
                    }
                    // Clearing the renderer makes a later onClose(false) close the ad normally
                    // instead of trying to show a failed end card.
                    endCardRenderer = null
                }

                override fun onClick() {
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardClick()
                    }
                }

                // Closing the end card ends the whole ad: the player is released and the helper
                // listener hears onClosed() before the end card listener is told.
                override fun onClose() {
                    VmaxLogger.showDebugLog("End card Close")
                    if (vmaxVPP != null) {
                        vmaxVPP!!.release()
                    }
                    if (vmaxAdHelperListener != null) {
                        vmaxAdHelperListener!!.onClosed()
                    }
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardClose()
                    }
                }

                override fun onComplete() {
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardComplete()
                    }
                }

                override fun onSkip() {
                    if (endCardListener != null) {
                        endCardListener!!.onEndcardSkip()
                    }
                }
            })
            endCardRenderer!!.prepareEndCard()
        }
    }

    /**
     * Registers the impression, click and error URL lists plus every VAST tracking event under its
     * event name. Any failure, including a null event or URL hit by the non-null assertions,
     * becomes a VmaxVideoException, which prepare() catches and logs, ending preparation before
     * media selection.
     */
    @Throws(VmaxVideoException::class)
    private fun prepareTracker() {
        try {
            VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper :: prepareTracker()")
            val eventMeta = VmaxEventMeta()
            // With no ad meta, nothing is built and eachAd's event interface stays unset.
            if (vastAdMeta != null) {
                eventMeta.addEvent("impression", vastAdMeta!!.mImpressionUrls)
                eventMeta.addEvent("click", vastAdMeta!!.mClickTrackingUrls)
                eventMeta.addEvent("error", vastAdMeta!!.mErrorUrls)
                val trackingEvents = vastAdMeta!!.mTrackingEvents
                if (trackingEvents != null) {
                    for (trackingEvent in trackingEvents) {
                        eventMeta.addEvent(trackingEvent.event!!, trackingEvent.trackingUrl!!)
                    }
                }
                vmaxEventTracker = VmaxEventTracker(eventMeta)
                eachAd.vmaxVastAdEventInterface = VmaxVmaxVastAdEventTracker()
                (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setClickUrl(vastAdMeta!!.vastDeepLinkUrl, vastAdMeta!!.mClickThroughUrl)
                (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setTracker(vmaxEventTracker)
                // Open measurement parameters are passed on only when the ad meta carries them.
                if (vastAdMeta?.omTrackerParams != null) {
                    (eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setOmTrackerParams(vastAdMeta?.omTrackerParams!!);
                }
            }
        } catch (e: Exception) {
            throw VmaxVideoException("Error in preparing tracker for video")
        }
    }

    /**
     * Idempotent: an existing player is kept as is. If the factory returns null for
     * "InstreamExoVPP", nothing happens and no error is reported.
     */
    private fun prepareVPP() {
        if (vmaxVPP != null) {
            VmaxLogger.showDebugLog("ExoPlayer is already initialized")
            return
        }

            vmaxVPP = VmaxVPPFactory.getVPP("InstreamExoVPP")
            if (vmaxVPP != null) {
                vmaxVPP!!.init(context)
                vmaxVPP!!.setVideoPlayerListener(this)

                // Listener, timeout, CTA state and decoder choice are all set before cache(), so
                // they are in effect while the media caches.
                vmaxVPP!!.setMediaLoadTimeout(mediaLoadTimeout);
                // Called only when a deep link or a click-through URL is non-empty, the same test
                // populateAdditionalMeta() uses for the CTA flag.
                if (!vastAdMeta!!.vastDeepLinkUrl.isNullOrEmpty() || !vastAdMeta!!.mClickThroughUrl.isNullOrEmpty()) {
                    vmaxVPP!!.isCtaUrlAvailable()
                }

                vmaxVPP!!.setSecureDecoder(useSecureDecoder);
                vmaxVPP!!.cache(vastMarkup, eachAd);
            }

    }

    /**
     * Does nothing if a player already exists, because prepareVPP() returns early.
     */
    override fun cacheMediaIfNotCached() {
        prepareVPP()
    }

    override fun shouldStartVideoImmediately(): Boolean {
        return true
    }

    /**
     * The player field is not cleared here, so a later prepareVPP() keeps the released instance
     * rather than building a new one.
     */
    override fun close() {
        if (vmaxVPP != null) {
            vmaxVPP!!.closeAd()
        }
        if (vmaxVPP != null) {
            vmaxVPP!!.release()
        }
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener!!.onClosed()
        }
    }

    override fun handleAdClick() {
        if (vmaxVPP != null) {
            vmaxVPP!!.clickAd()
        }
    }

    override fun onClicked() {
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener!!.onClicked()
        }
    }

    override fun onClose(hasAdCompleted: Boolean) {
        // An available end card is shown instead of closing right away
        if (!hasAdCompleted && endCardRenderer != null) {
            endCardRenderer!!.showEndCard(adContainer)
        } else {
            // Releasing and clearing the field lets a later prepareVPP() or show() build a fresh
            // player.
            if (vmaxVPP != null) {
                vmaxVPP!!.release()
            }
            vmaxVPP = null

            if (vmaxAdHelperListener != null) {
                vmaxAdHelperListener!!.onClosed()
            }
        }
    }

    /**
     * Rewards are processed only when the settings carry a reward listener.
     */
    override fun onCompleted() {
        if (videoAdSettings?.vmaxRewardListener != null) {
            videoAdSettings!!.vmaxRewardListener?.processReward()
        }
    }

    /**
     * PORTRAIT collapses the player; every other orientation expands it.
     */
    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
        if (requestedOrientation == VmaxAd.RequestedOrientation.PORTRAIT) {
            if (vmaxVPP != null) {
                vmaxVPP!!.collapseAd()
            }
        } else {
            if (vmaxVPP != null) {
                vmaxVPP!!.expandAd()
            }
        }
    }

    override fun onPause() {
        if (vmaxVPP != null) {
            vmaxVPP!!.pause()
        }
    }

    /**
     * In FULL_CACHING the player is still caching, so the error means preparation failed. In
     * markup caching onPrepared() was already reported from prepare(), so the same error is
     * reported as a render failure.
     */
    override fun onPrepareError(errorObj: VmaxError) {
        if (cacheMode == CacheMode.FULL_CACHING) {
            if (vmaxAdHelperListener != null) {
                vmaxAdHelperListener?.onPrepareFailed(errorObj)
            }
        } else {
            if (vmaxAdHelperListener != null) {
                vmaxAdHelperListener?.onRenderFailed(errorObj)
            }
        }
    }

    /**
     * Only FULL_CACHING forwards this, because MARKUP_CACHING reported prepared from prepare()
     * already; forwarding it again would report it twice.
     */
    override fun onPrepared() {
        if (cacheMode == CacheMode.FULL_CACHING) {
            if (vmaxAdHelperListener != null) {
                vmaxAdHelperListener?.onPrepared()
            }
        }
    }

    override fun onRenderError(errorObj: VmaxError) {
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener?.onRenderFailed(errorObj)
        }
    }

    override fun onRendered() {
        if (vmaxAdHelperListener != null) {
            vmaxAdHelperListener?.onRendered()
        }
    }

    override fun onResume() {
        if (vmaxVPP != null) {
            vmaxVPP!!.resume()
        }
    }

    /**
     * Fills the caller's info object from the ad meta. CTA is true when either the deep link or
     * the click-through URL is non-empty. Every companion is copied, but only non-empty static
     * resource URLs are kept: two companions, one with an empty URL, give two companions and one
     * resource URL. Any exception, such as having no ad meta before prepare(), is swallowed and
     * the partly filled object is returned.
     */
    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        try {
            vmaxAdInfo.setSkipOffset(vastAdMeta!!.skipOffset)
            if (!vastAdMeta!!.vastDeepLinkUrl.isNullOrEmpty() || !vastAdMeta!!.mClickThroughUrl.isNullOrEmpty()) {
                vmaxAdInfo.setCTAAvailable(true)
            } else {
                vmaxAdInfo.setCTAAvailable(false)
            }
            vmaxAdInfo.setAdTitle(vastAdMeta!!.adTitle)
            vmaxAdInfo.setAdSystem(vastAdMeta!!.adSystem)
            vmaxAdInfo.setAdDescription(vastAdMeta!!.adDescription)
            vmaxAdInfo.setAdDuration(vastAdMeta!!.adDuration)
            vmaxAdInfo.setAdClickUrl(vastAdMeta!!.mClickThroughUrl)
            if (vastAdMeta!!.companionAds.isNotEmpty()) {
                val resourceUrls = ArrayList<String>()
                vmaxAdInfo.setCompanions(ArrayList())
                for (companion in vastAdMeta!!.companionAds) {
                    vmaxAdInfo.getCompanions()!!.add(companion)
                    if (!companion.staticResourceURL.isNullOrEmpty()) {
                        resourceUrls.add(companion.staticResourceURL!!)
                    }
                }
                vmaxAdInfo.setCompanionResourceUrls(resourceUrls)
            }
        } catch (e: java.lang.Exception) {
        }
        return vmaxAdInfo
    }

    /**
     * Only the first parsed ad model is used. The tracker is built before the media URL is chosen,
     * so the empty-media branch can fire the error event. A VmaxVideoException is only logged and
     * the helper listener is not told.
     */
    override fun prepare(context: Context?, vmaxVastParserController: VmaxVastParserController?, vastMarkup: String?) {
        this.context = context
        this.vmaxVastParserController = vmaxVastParserController
        this.vastMarkup = vastMarkup
        try {
            vastAdMeta = vmaxVastParserController!!.getAdModelList()[0] as VastAdMeta
            checkForCompanions()
            prepareTracker()
            prepareAdMeta()
            if (eachAd.mediaUrl != null && !eachAd.mediaUrl!!.isEmpty()) {
                VmaxLogger.showDebugLog("CacheMode: $cacheMode")
                if (cacheMode == CacheMode.MARKUP_CACHING) {
                    if (vmaxAdHelperListener != null) {
                        vmaxAdHelperListener?.onPrepared()
                    }
                } else {
                    prepareVPP()
                }
            } else {
                val videoError = VmaxVideoError(401)
                if (vmaxEventTracker != null) {
                    // Fires the "error" event, passing the "{errorcode}" placeholder with the code
                    // as a string, 401 here.
                    vmaxEventTracker!!.onError("error", "{errorcode}", videoError.errorCode.toString())
                }
                if (vmaxAdHelperListener != null) {
                    vmaxAdHelperListener?.onPrepareFailed(videoError)
                }
            }
        } catch (e: VmaxVideoException) {
            VmaxLogger.showErrorLog("Error in Video helper : " + e.message)
        }
    }

    override fun setCacheMode(cacheMode: CacheMode) {
        this.cacheMode = cacheMode
    }

    override fun setCompanionReceivedListener(companionReceivedListener: VmaxCompanionReceivedListener?) {
        this.companionReceivedListener = companionReceivedListener
    }

    override fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout
    }

    override fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    /**
     * The cast reads eachAd's event interface, which prepareTracker() sets, so this needs
     * prepare() to have run first. The end card listener taken from the settings is what the
     * renderer callbacks in prepareEndCard() forward to.
     */
    override fun setVideoAdSettings(videoAdSettings: VmaxVideoAdSettings?) {
        this.videoAdSettings = videoAdSettings
        endCardListener = videoAdSettings?.endCardListener
        (this.eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).setMediaAdEventListener(videoAdSettings?.listener)
        // Each developer view becomes a friendly obstruction with purpose OTHER. The list is
        // handed to the tracker only when Utility reports a non-empty OMID version.
        if (videoAdSettings != null && videoAdSettings.developerObstructionViewList != null) {
            val list = java.util.ArrayList<Any>()
            for (view in videoAdSettings.developerObstructionViewList!!) {
                val friendlyObstructionModel = FriendlyObstructionModel()
                friendlyObstructionModel.obstructingView = view
                friendlyObstructionModel.purpose = ObstructionPurpose.OTHER
                list.add(friendlyObstructionModel)
            }
            if (Utility.getOmidVersionIfPresent()?.isNotEmpty() == true) {
                (this.eachAd.vmaxVastAdEventInterface as VmaxVmaxVastAdEventTracker).addFriendlyObstructions(list);
            }
        }
    }

    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }

    /**
     * The container is kept so onClose() can show the end card in it. In markup caching the player
     * is usually created here for the first time.
     */
    override fun show(adContainer: ViewGroup?, adIndex: Int) {
        this.adContainer = adContainer
        if (vmaxVPP == null) {
            prepareVPP()
        }
        if (vmaxVPP != null) {
            if (videoAdSettings?.vmaxRewardListener != null) {
                // A reward listener turns on the rewarded experience by setting skipDelay to -1;
                // the cast requires the factory to have returned a VmaxInstreamExoVPP.
                VmaxLogger.showDebugLog("Enabling Rewarded experience")
                (vmaxVPP as VmaxInstreamExoVPP).skipDelay = -1L;
            }
            vmaxVPP!!.show(adContainer, adIndex)
            prepareEndCard()
        }
    }

    /**
     * Intentionally empty: shouldStartVideoImmediately() returns true and show() hands the player
     * the container, so nothing is started here.
     */
    override fun startVideoIfNotStarted() {}
}
