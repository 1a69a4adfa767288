package com.dorvero.ng.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import com.dorvero.ng.enums.AdClickBrowser
import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.enums.Orientation
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdEventListener
import com.dorvero.ng.interfaces.VmaxEndCard
import com.dorvero.ng.interfaces.VmaxFlutterAd
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRefreshableAd
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.internal.VmaxAdRefreshHandler
import com.dorvero.ng.internal.VmaxAdSpot
import com.dorvero.ng.internal.adLayout.VmaxAdLayout
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestImpMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.ResponseBid
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.request.advisor.DampeningRequestAdvisor
import com.dorvero.ng.request.advisor.VmaxAdRequestAdvisor
import com.dorvero.ng.request.advisor.VmaxRequestAdvisorManager
import com.dorvero.ng.request.vmaxRequestAttributes.AdClickBrowserRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DisplayManagerRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.DisplayManagerVerRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.InterstitialExperienceRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.OrientationRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.SecureRequestAttribute
import com.dorvero.ng.request.vmaxRequestAttributes.TagIdRequestAttribute
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttributeBuilder
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger

/**
 * Binds one tag id to a request-attribute set, a request-advisor subscription and at most two ads:
 * one being shown and one loaded and waiting. As the VmaxAd.VmaxAdListener, it moves the state
 * machine, fires the bid beacons and relays the ad's callbacks to the publisher's listeners.
 */
class VmaxAdSpace
/**
 * Constructor for Vmax Ad Space, provide Tag Id and Context
 *
 * @param tagId
 * @param context
 */
constructor(tagId: String, context: Context) : VmaxRequestAttributeBuilder(), VmaxAd.VmaxAdListener {
    // Same effect as setReward.
    fun setIncentive(reward: VmaxReward<*>) {
        this.reward = reward
    }

    // region CONSTANTS and Variables

    // Defines various Beacon types possible for a VmaxAdSpace
    enum class AdEventBeaconType {
        IMPRESSION, FILL, NOFILL
    }

    /**
     * Defines various states a VmaxAdSpace can be in.
     */
    enum class VmaxAdSpaceState {
        /**
         * Start state of the VmaxAdSpace, also restored when it is destroyed.
         */
        DEFAULT,

        /**
         * Set once the VmaxAdSpace has been set up, and again after an ad
         * closes while no cached ad is waiting.
         */
        INITIALIZED,

        AD_REQUESTED,

        /**
         * Set once the ad response has been accepted and a VmaxAd is being
         * created from it.
         */
        AD_RECEIVED,

        /**
         * To know when a VmaxAd get ready, check for this state.
         */
        AD_READY,

        AD_RENDERED,

        /**
         * Indicates that the ad could not be rendered.
         */
        AD_RENDERING_FAILED,

        /**
         * Indicates the close call has been made for VmaxAdSpace. Post this,
         * it shall not be usable to produce any ad.
         */
        CLOSED
    }

    private val tagIdRequestAttribute : TagIdRequestAttribute = TagIdRequestAttribute()
    private val secureRequestAttribute : SecureRequestAttribute =  SecureRequestAttribute()
    private val adClickBrowserRequestAttribute : AdClickBrowserRequestAttribute =  AdClickBrowserRequestAttribute()
    private val displayManagerRequestAttribute : DisplayManagerRequestAttribute =  DisplayManagerRequestAttribute()
    private val displayManagerVerRequestAttribute : DisplayManagerVerRequestAttribute =  DisplayManagerVerRequestAttribute()
    private val interstitialExperienceRequestAttribute : InterstitialExperienceRequestAttribute =  InterstitialExperienceRequestAttribute()
    private val orientationRequestAttribute : OrientationRequestAttribute   = OrientationRequestAttribute()

    // Tag Id of the ad spot to be used internally in VmaxAdSpace functioning
    internal var tagId: String = ""

    // Current state of the ad space, for internal transitions and functionality
    internal var vmaxAdSpaceState: VmaxAdSpaceState = VmaxAdSpaceState.DEFAULT
    // Only non-null values are ever assigned, which the cacheMode!! uses depend on.
    internal var cacheMode: CacheMode? = CacheMode.FULL_CACHING

    // Variable of VmaxAdSpot that this object refers to
    private var vmaxAdSpot: VmaxAdSpot? = null

    // Current ResponseBid received from the network
    private var currentResponseBid: ResponseBid? = null

    // Hash of this object
    private var adSpaceHashCode: Int = -1

    // Listeners which the publisher wants to consume, other than the
    // registered request advisors
    private var vmaxAdEventListenerList: ArrayList<VmaxAdEventListener>? = null

    // VmaxAd instance responsible for rendering an ad asset, either interstitial or native etc.
    private var showVmaxAd: VmaxAd? = null

    // Loaded ad waiting to be shown
    private var cacheVmaxAd: VmaxAd? = null

    // Reward which has been set in case of incentivized formats
    internal var reward: VmaxReward<*>? = null

    // Enables selection of secure decoder
    private var useSecureDecoder: Boolean = true

    // Layout id used while rendering the ad
    private var adLayout: Int? =  -1

    private var vmaxEndCardListener: VmaxEndCard.VmaxEndCardListener? = null

    // listener handling media events
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null

    // Timeout for loading the media
    internal var mediaLoadTimeout: Int? = null

    // Ad container where the ad has to be rendered
    private var adContainer: ViewGroup? = null

    private var context :Context

    private var vmaxAdLayout : VmaxAdLayout?  = null

    // Global refresh interval set for the ad slot
    private var refreshInterval  : Int =  0
    // Turns on once a refreshable ad renders with a positive interval. Only closeAd and onDestroy turn it off.
    private var refreshEnabled : Boolean =  false
    private var vmaxAdRefreshHandler  : VmaxAdRefreshHandler?  = null

    // endregion CONSTANTS and Variables

    private fun showAd() {
        VmaxLogger.showDebugLog("show ad called")
        val decisionHandlers = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(this)
        decisionHandlers?.forEach { advisor -> advisor.onResponseConsumed(tagId) }
        if (cacheVmaxAd != null) {
            // The old ad is closed before the cached ad replaces it, so at most one ad is ever
            // rendered from this space.
            closePreviousAd()
            showVmaxAd = cacheVmaxAd
            cacheVmaxAd = null

            // A layout set on this space wins over the VmaxManager-wide layout. Both choose by the
            // current bid's render signature.
            adLayout = if (vmaxAdLayout != null) {
                vmaxAdLayout!!.getLayoutId(showVmaxAd, currentResponseBid!!.ext?.modules?.render?.signature)
            } else {
                VmaxManager.getInstance()!!.vmaxAdLayout?.getLayoutId(showVmaxAd, currentResponseBid!!.ext?.modules?.render?.signature)
            }

            // -1 stands for "no layout id" and keeps the adLayout!! in render from throwing.
            if(adLayout == null) {
                adLayout = -1;
            }

            if (showVmaxAd is VmaxVideoAd) {
                (showVmaxAd as VmaxVideoAd).setMediaAdEventListener(mediaAdEventListener)
            }

            if (showVmaxAd is VmaxEndCard) {
                (showVmaxAd as VmaxEndCard).setEndCardListener(vmaxEndCardListener)
            }

            showVmaxAd?.let {

                it.render(adContainer, adLayout!!)

            } ?: onRenderFailure(null, VmaxCoreError(1015, "VmaxAd not available for VmaxAdSpace"))
        } else {
            onRenderFailure(null, VmaxCoreError(1015, "VmaxAd not available for VmaxAdSpace"))
        }
    }

    // The layout id is reset so the value from a previous show can't leak into this one.
    fun showAd(adContainer: ViewGroup?)  {

        this.adContainer = adContainer;
        adLayout = -1
        showAd();
    }

    // Refresh starts only if the interval is positive, the space is not an interstitial experience
    // and the shown ad is a VmaxRefreshableAd. Every call builds a new handler, and this runs
    // after each render success and after each load failure while refresh is on.
    private fun checkIfRefreshApplicable(){
        if(refreshInterval > 0){
            if(interstitialExperienceRequestAttribute.value == false) {
                VmaxLogger.showDebugLog("RefreshInterval : " + refreshInterval + " ");
                if (showVmaxAd  != null && showVmaxAd is VmaxRefreshableAd) {
                    VmaxLogger.showDebugLog("It is Refreshable ad format");
                    refreshEnabled = true;
                    vmaxAdRefreshHandler = VmaxAdRefreshHandler(refreshInterval, this);
                    vmaxAdRefreshHandler!!.startAdRefreshTimer()
                }
            }
        }
    }
    private fun closePreviousAd(){
        if(showVmaxAd != null){
            showVmaxAd!!.close()
        }
    }

    /**
     * Method used to utility to fire various notification URLs from VmaxAdspot
     *
     * @param type - Beacon type i.e. the URL to be fired
     * @param error - Error in case of failure
     */
    private fun fireEvent(type: AdEventBeaconType, error: VmaxError? = null) {
        // Every failure is caught and logged here, so a beacon problem never reaches the load or
        // render callbacks that call this.
        try {
            val impressionBurl = currentResponseBid?.burl
            val fillNurl: String? = currentResponseBid?.nurl
            val noFillLurl: String? = currentResponseBid?.lurl

            when (type) {
                // With an impression URL, onAdImpression waits until the URL hit completes.
                // Without one, it fires straight away.
                AdEventBeaconType.IMPRESSION -> if (!impressionBurl.isNullOrEmpty()) {
                    VmaxLogger.showDebugLog("VmaxAdSpace :: firing impression beacon $impressionBurl")
                    NetworkUtil.hitUrl(impressionBurl) { this@VmaxAdSpace.giveOnAdImpressionCallback() }
                } else {
                    this@VmaxAdSpace.giveOnAdImpressionCallback()
                }

                AdEventBeaconType.FILL -> if (!fillNurl.isNullOrEmpty()) {
                            VmaxLogger.showDebugLog("VmaxAdSpace :: firing nurl beacon $fillNurl")
                            NetworkUtil.hitUrl(fillNurl)
                        }

                // The loss URL is fired only if it carries the "<NOFILL>" placeholder. The match
                // is case-sensitive. For example, "...&r=<NOFILL>" with a null error is sent as
                // "...&r=2".
                AdEventBeaconType.NOFILL -> if (!noFillLurl.isNullOrEmpty() &&
                            noFillLurl.trim().contains("<NOFILL>")) {
                        val errorReason: String = if (error != null)
                                    Utility.getNoFillstatusCodeForMediation(error.errorCode)
                         else "2"
                        val noFillChangedLurl: String = noFillLurl.replace("<NOFILL>", errorReason, false)
                        VmaxLogger.showDebugLog("VmaxAdSpace :: firing lurl beacon $noFillChangedLurl")
                        NetworkUtil.hitUrl(noFillChangedLurl)
                    }
            }
        } catch (e: Exception) {
            VmaxLogger.showDebugLog("Error in firing notification url")
            e.printStackTrace()
        }
    }

    // Seeds every request attribute with its default and registers all seven on the builder. It
    // then subscribes this instance to the request advisors, which later lookups find again
    // through getAdvisorList(this).
    private fun init() {
        vmaxAdSpaceState = VmaxAdSpaceState.INITIALIZED
        adSpaceHashCode = this.hashCode()
        tagIdRequestAttribute.value = tagId;
        displayManagerRequestAttribute.value = RequestImpMeta.Displaymanager.VMAX.getValue();
        displayManagerVerRequestAttribute.value = "A-AN-4.0.66";
        interstitialExperienceRequestAttribute.value = false;
        adClickBrowserRequestAttribute.value = AdClickBrowser.NATIVE.value
        secureRequestAttribute.value = true;
        orientationRequestAttribute.value = Orientation.ADAPTIVE.value

        allRequestAttributes.add(tagIdRequestAttribute);
        allRequestAttributes.add(secureRequestAttribute);
        allRequestAttributes.add(adClickBrowserRequestAttribute);
        allRequestAttributes.add(displayManagerRequestAttribute);
        allRequestAttributes.add(displayManagerVerRequestAttribute);
        allRequestAttributes.add(interstitialExperienceRequestAttribute);
        allRequestAttributes.add(orientationRequestAttribute);

        VmaxRequestAdvisorManager.getInstance()!!.subscribeAll(this)

    }

    // Only user attributes whose value is a String are copied. Publisher "customData" is added
    // second, so it overrides a user attribute with the same key. On any exception the map comes
    // back as built so far, possibly empty.
    private fun prepareCustomKeyValuesForVmaxAd(): MutableMap<String, String> {
        val keyValuesMap: MutableMap<String, String> = HashMap()
        try {
            val keyValues: MutableMap<String, String> = HashMap()
            for (reqAttribute in VmaxManager.getInstance()!!.vmaxUser.vmaxRequestAttributes) {
                if (reqAttribute.value is String) {
                    keyValues.put(reqAttribute.key as String, reqAttribute.value as String)
                }
            }
            val publisherKeyValues = VmaxManager.getInstance()!!.vmaxApplication!!.getVmaxRequestAttributeValue("customData") as HashMap<String, String>?
            keyValuesMap.putAll(keyValues)
            if (publisherKeyValues != null) keyValuesMap.putAll(publisherKeyValues)
        } catch (e: Exception) { }
        return keyValuesMap
    }

    /**
     * Method used to prepare VmaxAdInfo object required by the VmaxAdspot for
     * VmaxAd creation.
     *
     * @return Created VmaxAdInfo object
     */
    private fun prepareVmaxAdInfo(): VmaxAdInfo {
        // Requires currentResponseBid and its adm to be non-null. processFallbackAdIfPresent
        // catches the exception this throws otherwise, and processVmaxAdspot checks both first.
        val adMarkup: String? = currentResponseBid!!.adm
        val signature: String? = currentResponseBid!!.ext?.modules?.render?.signature
        val adInfo = VmaxAdInfo(adMarkup!!)

        adInfo.width = currentResponseBid!!.w
        adInfo.height = currentResponseBid!!.h
        adInfo.adId = currentResponseBid!!.adid
        adInfo.campaignId = currentResponseBid!!.cid
        adInfo.adName = currentResponseBid!!.ext?.adMeta?.name
        adInfo.campaignName = currentResponseBid!!.ext?.adMeta?.campaignMeta?.name
        adInfo.orderId = currentResponseBid!!.ext?.adMeta?.campaignMeta?.order?.id
        adInfo.orderName = currentResponseBid!!.ext?.adMeta?.campaignMeta?.order?.name
        adInfo.marketerId = currentResponseBid!!.ext?.adMeta?.campaignMeta?.marketer?.id
        adInfo.marketerName = currentResponseBid!!.ext?.adMeta?.campaignMeta?.marketer?.name
        adInfo.agency = currentResponseBid!!.ext?.adMeta?.campaignMeta?.marketer?.agency
        adInfo.brand = currentResponseBid!!.ext?.adMeta?.campaignMeta?.marketer?.brand
        adInfo.keyValueMap = this.prepareCustomKeyValuesForVmaxAd()
        adInfo.qualifiedSignature = signature
        // The cast requires the attribute to hold a Boolean. init() and setInterstitialExperience
        // only ever store one.
        adInfo.isInterstitial = interstitialExperienceRequestAttribute.value as Boolean
        adInfo.useSecureDecoder = useSecureDecoder

        return adInfo
    }

    /**
     * Method used to prepare VmaxAdInfo object required by the VmaxAdspot for
     * VmaxAd creation in case the fallback response is received successfully
     *
     * @param error - Error that has occurred at real-time ad spot load
     */
    private fun processFallbackAdIfPresent(error: VmaxError?) {
        // Replaces the current bid with its fallback. If the fallback ad also fails, the next
        // onLoadFailure fires the fallback's loss URL and follows its own fallback, if any.
        try {
            if (currentResponseBid?.ext?.fallback != null) {
                currentResponseBid = currentResponseBid!!.ext!!.fallback
                val adInfo = prepareVmaxAdInfo()
                val signature: String? = adInfo.qualifiedSignature
                val markup: String? = adInfo.adMarkup
                if (!signature.isNullOrEmpty() && !markup.isNullOrEmpty()) {

                    // In case the ad space is still open
                    if (vmaxAdSpaceState != VmaxAdSpaceState.CLOSED) {
                        vmaxAdSpaceState = VmaxAdSpaceState.AD_RECEIVED
                        adInfo.cacheMode = cacheMode!!
                        vmaxAdSpot!!.setVmaxAdMeta(signature, adInfo)
                        // fire create ad call
                        vmaxAdSpot!!.processVmaxAd(context, this, mediaAdEventListener, vmaxEndCardListener, mediaLoadTimeout, reward)
                        return
                    } else { // In case publisher has closed the ad space

                        VmaxLogger.showDebugLog("Can't create a VmaxAd because the Ad Space is closed.")
                        return
                    }
                }
                // The fallback exists but lacks a signature or markup, so the original error is
                // reported.
                triggerLoadErrorIfApplicable(error)
            } else {
                triggerLoadErrorIfApplicable(error)
            }
        } catch (e: Exception) {
            triggerLoadErrorIfApplicable(error)
        }
    }

    // While refresh is on, a failed load is kept from listeners and only restarts the refresh
    // timer, so the ad already on screen stays. Otherwise advisors are told the response is
    // consumed and every listener gets onAdError.
    private fun triggerLoadErrorIfApplicable(error: VmaxError?) {
        if (!refreshEnabled) {
            try {
                val advisors: List<VmaxAdRequestAdvisor>? = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(this)
                advisors?.forEach { advisor ->
                    advisor.onResponseConsumed(tagId)
                }
            } catch (ignored: Exception) {}

            if (!vmaxAdEventListenerList.isNullOrEmpty()) {
                vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                            vmaxAdEventListener.onAdError(this@VmaxAdSpace, error)
                        }
            }
        } else {
            VmaxLogger.showDebugLog("VmaxAdSpace : onLoadFailure() ")
            this.checkIfRefreshApplicable()
        }
    }

    /**
     * Add ad event listeners which the publisher wants to be an observer to
     *
     * @param vmaxAdEventListener - Event listener to add
     */
    fun addAdEventListener(vmaxAdEventListener: VmaxAdEventListener) {
        if (vmaxAdEventListenerList == null) {
            vmaxAdEventListenerList = ArrayList()
        }
        // Duplicates are not filtered. A listener added twice receives every callback twice and
        // needs two removals.
        vmaxAdEventListenerList!!.add(vmaxAdEventListener)
    }

    // CLOSED is set first, so a load still in flight is closed in onLoadSuccess and
    // processVmaxAdspot refuses to create an ad. Clearing refreshEnabled also routes later onClose
    // calls to the publisher's onAdClose.
    fun closeAd() {
        VmaxLogger.showDebugLog("closeAd() api called");
        refreshEnabled = false;
        vmaxAdSpaceState = VmaxAdSpaceState.CLOSED

        if(vmaxAdRefreshHandler != null) {
            vmaxAdRefreshHandler!!.stopAdRefreshTimer()
        }
        vmaxAdRefreshHandler = null

        try {
            val advisors: List<VmaxAdRequestAdvisor>? = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(this)
            advisors?.forEach { advisor ->
                advisor.onResponseConsumed(tagId)
            }
        } catch (ignored: Exception) {}

        if (showVmaxAd != null) {
            showVmaxAd!!.close()
        }

        if (cacheVmaxAd != null) {
            cacheVmaxAd!!.close()
        }
        cacheVmaxAd = null
    }

    /**
     * Disable dampening request advisor for this VmaxAdSpace instance
     */
    fun disableDampening() {
        VmaxLogger.showDebugLog("Disabling Dampening request advisor for VmaxAdSpace :: $tagId")
        try {
            val advisors: List<VmaxAdRequestAdvisor>?  = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(this)
            advisors?.let { it ->
                val dampeningAdvisor: DampeningRequestAdvisor? =
                    it.firstOrNull { advisor ->
                        advisor is DampeningRequestAdvisor

                    } as DampeningRequestAdvisor?

                dampeningAdvisor?.let{VmaxRequestAdvisorManager.getInstance()!!.unsubscribe(this, it)}
            }
        } catch (ignored: Exception) {}
    }

    // The identity hash captured in init(), as a decimal string.
    val objectHash: String
        get() = "" + adSpaceHashCode

    /**
     * Provide the publisher with the ability to fetch the reward associated
     * with this VmaxAdSpace
     *
     * @return VmaxReward associated with the VmaxAdSpace
     */
    fun getReward(): VmaxReward<*>? {
        return reward
    }

    val state: VmaxAdSpaceState
        get() = vmaxAdSpaceState

    fun getTagId(): String {
        return tagId
    }

    // The ad on screen wins over the cached one.
    val vmaxAd: VmaxAd?
        get() = showVmaxAd ?: cacheVmaxAd

    fun getVmaxAdEventListenerList(): ArrayList<VmaxAdEventListener>? {
        return vmaxAdEventListenerList
    }

    fun getVmaxAdLayout(): VmaxAdLayout? {
        return vmaxAdLayout
    }

    fun getVmaxAdSpaceState(): VmaxAdSpaceState {
        return vmaxAdSpaceState
    }

    fun getVmaxAdspot(): VmaxAdSpot? {
        return vmaxAdSpot
    }

    /**
     * Give all the listener implementation callback for onAdImpression method
     */
    fun giveOnAdImpressionCallback() {
        // Posted to the main looper, so listeners run on the main thread whichever thread the URL
        // hit calls back on.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (vmaxAdEventListenerList != null) {
                for (adEventListener: VmaxAdEventListener in vmaxAdEventListenerList!!.toList()) {
                    adEventListener.onAdImpression(this)
                }
            }
        })
    }

    // AD_READY is set only when a load succeeds while refresh is off.
    val isAdReady: Boolean
        get() = vmaxAdSpaceState == VmaxAdSpaceState.AD_READY

    fun isVmaxAdSpaceRefreshable() : Boolean {
        return refreshEnabled;
    }

    /**
     * Reset the current VmaxAdspot and VmaxResponseBid to null when the VmaxAdspot has been
     * consumed. This helps in overcoming the possibility of reusing the same VmaxResponseBid
     * and VmaxAdSpot for which the adslot has been already processed
     */
    internal fun resetAdSpaceOnAdResponse() {
        vmaxAdSpot = null
        currentResponseBid = null
    }

    /**
     * set how the ad should be shown
     *
     * @param adClickBrowser adClickBrowser
     */
    fun setAdClickBrowser(adClickBrowser: AdClickBrowser) {
        adClickBrowserRequestAttribute.value = adClickBrowser.value
    }

    fun setCacheMode(cacheMode: CacheMode) {
        this.cacheMode = cacheMode
    }

    fun setEndCardListener(vmaxEndCardListener: VmaxEndCard.VmaxEndCardListener) {
        this.vmaxEndCardListener = vmaxEndCardListener
    }

    /**
     * Method to set whether the VmaxAdSpace is an interstitial experience or not.
     *
     * @param interstitialExperience - boolean to set whether adspace is interstitial or not
     */
    fun setInterstitialExperience(interstitialExperience: Boolean) {
        interstitialExperienceRequestAttribute.value = interstitialExperience
    }

    fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    fun setMediaLoadTimeout(timeout: Int) {
        mediaLoadTimeout = timeout
    }

    fun setRefreshInterval(refreshInterval: Int) {
        this.refreshInterval = refreshInterval;
    }

    fun setRequestedAdOrientation(orientation: Orientation){
        orientationRequestAttribute.value = orientation.value
    }



    /**
     * Set VmaxReward to this AdSpace
     *
     * @param reward the reward to set
     */
    fun setReward(reward: VmaxReward<*>?) {
        this.reward = reward
    }


    /**
     * set if the ad should be secure
     *
     * @param secure  secure
     */
    fun setSecure(secure: Boolean) {
        secureRequestAttribute.value = secure
    }

    /**
     * Set whether you want to use secure decoder or not
     *
     * @param useSecureDecoder - boolean to select secure decoder or not
     */
    fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    /**
     * Set tag id of this VmaxAdSpace
     *
     * @param tagId the tagId to set
     */
    fun setTagId(tagId: String) {
        this.tagId = tagId
    }

    /**
     * @param vmaxAdEventListenerList the vmaxAdEventListenerList to set
     */
    fun setVmaxAdEventListenerList(vmaxAdEventListenerList: ArrayList<VmaxAdEventListener>?) {
        this.vmaxAdEventListenerList = vmaxAdEventListenerList
    }

    fun setVmaxAdLayout(vmaxAdLayout: VmaxAdLayout?) {
        this.vmaxAdLayout = vmaxAdLayout
    }

    /**
     * @param vmaxAdSpaceState the vmaxAdSpaceState to set
     */
    fun setVmaxAdSpaceState(vmaxAdSpaceState: VmaxAdSpaceState) {
        this.vmaxAdSpaceState = vmaxAdSpaceState
    }

    /**
     * @param vmaxAdSpot the vmaxAdSpot to set
     */
    fun setVmaxAdspot(vmaxAdSpot: VmaxAdSpot?) {
        this.vmaxAdSpot = vmaxAdSpot
    }

    // Non-Flutter ads fire the fill beacon on load. Flutter ads fire it on render success instead.
    override fun onLoadSuccess(ad: VmaxAd?) {

        val isFlutter: Boolean = ad is VmaxFlutterAd
        if(!isFlutter) {
            fireEvent(AdEventBeaconType.FILL)
        }
        // In case publisher has closed the ad space, then the Ad loaded should be closed
        if (vmaxAdSpaceState != VmaxAdSpaceState.CLOSED) {
            // In refresh mode the new ad replaces the shown one straight away and never passes
            // through AD_READY. Flutter ads only announce onAdReady and leave showing to the
            // listener.
            if (refreshEnabled) {
                closePreviousAd();
                cacheVmaxAd = ad;
                if(isFlutter) {
                    vmaxAdEventListenerList?.let {
                        if(it.isNotEmpty()) {
                            it.toList().forEach { listener -> listener.onAdReady(this) }
                        }
                    }
                } else {
                    showAd();
                }
            } else {
                cacheVmaxAd = ad;
                vmaxAdSpaceState = VmaxAdSpaceState.AD_READY;

                vmaxAdEventListenerList?.let {
                    if (it.isNotEmpty()) {
                        it.toList().forEach { listener -> listener.onAdReady(this) }
                    }
                }
            }
        } else {
            // The space was closed while loading, so the new ad is closed here.
            VmaxLogger.showDebugLog("Ad Space is closed. Can't assign a VmaxAd.")
            ad?.close()
        }
    }

    // The loss beacon is read from the failing bid before processFallbackAdIfPresent swaps in the
    // fallback bid.
    override fun onLoadFailure(ad: VmaxAd?, exception: VmaxError?) {
        fireEvent(AdEventBeaconType.NOFILL, exception)
        this.processFallbackAdIfPresent(exception)
    }

    // Both ad references are dropped, so neither getVmaxAd nor a later showAd can reach the failed
    // ad.
    override fun onRenderFailure(ad: VmaxAd?, exception: VmaxError?) {
        vmaxAdSpaceState = VmaxAdSpaceState.AD_RENDERING_FAILED;
        showVmaxAd  = null;
        cacheVmaxAd = null;

        try {
            val advisors: List<VmaxAdRequestAdvisor>? = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(this)
            advisors?.forEach { advisor ->
                advisor.onResponseConsumed(tagId)
            }
        } catch (ignored: Exception) {}

        if (!vmaxAdEventListenerList.isNullOrEmpty()) {
            vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                vmaxAdEventListener.onAdError(this@VmaxAdSpace, exception)
            }
        }
    }

    override fun onRenderSuccess(ad: VmaxAd?) {

        // A render while refresh is on counts as onAdRefresh, and the first render counts as
        // onAdRender.
        if(refreshEnabled){
            if (!vmaxAdEventListenerList.isNullOrEmpty()) {
                vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                    vmaxAdEventListener.onAdRefresh(this@VmaxAdSpace)
                }
            }
        } else{
            if (!vmaxAdEventListenerList.isNullOrEmpty()) {
                vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                    vmaxAdEventListener.onAdRender(this@VmaxAdSpace)
                }
            }
        }
        // The impression beacon comes after the listener callbacks, and the refresh timer is
        // re-armed after each render.
        fireEvent(AdEventBeaconType.IMPRESSION);
        this.checkIfRefreshApplicable();

        if(ad is VmaxFlutterAd) {
            fireEvent(AdEventBeaconType.FILL)
        }
    }

    override fun onAdRewarded(ad: VmaxAd?, reward: VmaxReward<*>?) {
        if (vmaxAdEventListenerList != null) {
            vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                vmaxAdEventListener.onAdRewarded(this@VmaxAdSpace, reward!!)
            }
        }
    }

    fun pauseAd() {
        VmaxLogger.showDebugLog("pauseAd() api called");
        if(showVmaxAd != null){
            showVmaxAd!!.pause();
        }
        if(vmaxAdRefreshHandler  != null){
            vmaxAdRefreshHandler!!.pauseAdRefreshTimer();
        }
    }

    fun resumeAd() {
        VmaxLogger.showDebugLog("resumeAd() api called");
        if(showVmaxAd != null){
            showVmaxAd!!.resume();
        }

        if(vmaxAdRefreshHandler != null){
            vmaxAdRefreshHandler!!.resumeAdRefreshTimer();
        }

    }

    override fun onAdPaused(ad: VmaxAd?) {
        if(vmaxAdRefreshHandler != null){
            vmaxAdRefreshHandler!!.pauseAdRefreshTimer();
        }
    }

    override fun onAdResumed(ad: VmaxAd?) {
        if(vmaxAdRefreshHandler != null){
            vmaxAdRefreshHandler!!.resumeAdRefreshTimer();
        }
    }

    // In refresh mode a close only stops and drops the timer handler and listeners hear nothing. Otherwise
    // the state falls back to INITIALIZED only when no cached ad is waiting, so a queued ad stays
    // ready.
    override fun onClose(ad: VmaxAd?) {
        if (refreshEnabled) {
            vmaxAdRefreshHandler?.stopAdRefreshTimer()
            vmaxAdRefreshHandler = null;
        } else {
            // Change state which would help ad space keep resetting itself
            if (cacheVmaxAd == null) {
                vmaxAdSpaceState = VmaxAdSpaceState.INITIALIZED
            }
            showVmaxAd  = null;
            if (!vmaxAdEventListenerList.isNullOrEmpty()) {
                vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                    vmaxAdEventListener.onAdClose(this@VmaxAdSpace)
                }
            }
        }
    }

    // Unlike closeAd, this leaves the space reusable: the state returns to DEFAULT, not CLOSED.
    fun onDestroy() {
        // 1. Close and release both ads
        cacheVmaxAd?.close()
        showVmaxAd?.close()
        cacheVmaxAd = null
        showVmaxAd = null

        // 2. Stop refreshing and reset the state of the VmaxAdspace
        refreshEnabled = false
        vmaxAdRefreshHandler?.stopAdRefreshTimer()
        vmaxAdRefreshHandler = null
        vmaxAdSpaceState = VmaxAdSpaceState.DEFAULT;
    }

    override fun onClicked(ad: VmaxAd?) {
        if (vmaxAdEventListenerList != null && !vmaxAdEventListenerList!!.isEmpty()) {
            vmaxAdEventListenerList!!.toList().forEach { vmaxAdEventListener ->
                vmaxAdEventListener.onAdClick(this@VmaxAdSpace)
            }
        }
    }

    // Turns the assigned spot's bid into a VmaxAd. Every error goes through onLoadFailure, so the
    // loss beacon and fallback handling run for whatever bid is current.
    fun processVmaxAdspot() {

        var error: VmaxError? = null;
        if (vmaxAdSpot == null) {

            error = VmaxCoreError(1000, "No ad available");
            onLoadFailure(null, error)
            return
        }
        // The beacons, the fallback and the layout lookup in showAd all read this bid later.
        this.currentResponseBid = vmaxAdSpot!!.responseBid
        if (currentResponseBid?.adm.isNullOrEmpty()) {
            VmaxLogger.showErrorLog("format or markup is empty")
            error = VmaxCoreError(1000);
            onLoadFailure(null, error);
            return
        }
        val adInfo = this.prepareVmaxAdInfo()
        val signature: String? = adInfo.qualifiedSignature
        val markup: String? = adInfo.adMarkup
        // Both the render signature and the markup are needed to create the ad. Either one missing
        // fails the load with 1000.
        if (signature.isNullOrEmpty() || markup.isNullOrEmpty()) {
            VmaxLogger.showErrorLog("format or markup is empty")
            error = VmaxCoreError(1000);
            onLoadFailure(null, error);
            return
        }
        // In case the ad space is still open
        if (vmaxAdSpaceState != VmaxAdSpaceState.CLOSED) {
            adInfo.cacheMode = cacheMode!!
            vmaxAdSpaceState = VmaxAdSpaceState.AD_RECEIVED
            vmaxAdSpot!!.setVmaxAdMeta(signature, adInfo)
            // fire create ad call
            vmaxAdSpot!!.processVmaxAd(context, this, mediaAdEventListener, vmaxEndCardListener, mediaLoadTimeout, reward)
        } else {
            VmaxLogger.showDebugLog("Can't create a VmaxAd because the Ad Space is closed.")
        }
    }

    /**
     * Remove the event listener if no longer needs to observe
     *
     * @param vmaxAdEventListener - Event listener to remove
     */
    fun removeAdEventListener(vmaxAdEventListener: VmaxAdEventListener) {
        // Removes only the first matching entry.
        if (vmaxAdEventListenerList != null) {
            if (vmaxAdEventListenerList!!.contains(vmaxAdEventListener)) {
                vmaxAdEventListenerList!!.remove(vmaxAdEventListener)
            }
        }
    }

    // Kotlin runs property initializers and init blocks in textual order, and this block comes
    // last. So the `tagId = ""` default has already run and is overwritten here, and the request
    // attributes used by init() already exist. Moving this block above those declarations would
    // break both.
    init {
        this.context  = context
        this.tagId = tagId

        this.init()
    }
}
