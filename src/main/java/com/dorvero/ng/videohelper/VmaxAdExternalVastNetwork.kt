/*
 * Plays a video ad whose markup is JSON naming a VAST tag URL, by adapting an instream video
 * helper to the VmaxAd contract. prepare parses the markup into a VmaxAdNetwork and fills the
 * macros in the tag URL. It then fetches the tag with an HTTP GET and, on success, builds the
 * helper and hands it the response body. Helper callbacks arrive through VmaxAdHelperListener and
 * are passed on to the VmaxAdListener. Playback calls such as render, pause, resume, close and
 * orientation changes go to the helper, which exists only once the fetch has succeeded. Callers
 * must therefore wait for onLoadSuccess before rendering.
 */
package com.dorvero.ng.videohelper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.internal.VmaxAdHelperFactory
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.videohelper.error.VmaxVideoError
import com.dorvero.ng.videohelper.model.AdnetworkParams
import com.dorvero.ng.videohelper.model.VmaxAdNetwork
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxInstreamVideoAdHelper
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings

import kotlin.jvm.JvmStatic

/**
 * Acts as the ad, as the helper's listener and as the reward listener, so the helper reports back
 * to this same object.
 */
@Instrumented
class VmaxAdExternalVastNetwork : VmaxAd, VmaxAdHelperListener, VmaxVideoAd, VmaxRewardListener {
    private var context: Context? = null
    private var vmaxAdInfo: VmaxAdInfo? = null
    private var vmaxAdListener: VmaxAd.VmaxAdListener? = null
    private var vmaxAdNetwork: VmaxAdNetwork? = null
    /**
     * Stays null until the VAST fetch succeeds, and each forwarding method checks for that, so
     * calls made earlier do nothing.
     */
    private var vmaxVideoAdHelper: VmaxAdHelper? = null
    private var adMarkup: String? = null
    private var videoAdSettings: VmaxVideoAdSettings? = null
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    /**
     * Grows with every addFriendlyObstructions call and is never cleared.
     */
    private var developerObstructionViewList: ArrayList<View>? = null
    /**
     * When set, applyVideoAdSetting enables incentivization with this object as listener, which
     * leads to processReward.
     */
    private var vmaxReward: VmaxReward<*>? = null

    override fun getAdMarkup(): String? {
        return adMarkup
    }

    /**
     * Returns null while the helper is missing, even when the info is set; otherwise the helper
     * enriches the info.
     */
    override fun getVmaxAdInfo(): VmaxAdInfo? {
        if (vmaxAdInfo != null && vmaxVideoAdHelper != null) {
            return vmaxVideoAdHelper!!.populateAdditionalMeta(vmaxAdInfo!!)
        }
        return null
    }

    override fun getVmaxAdListener(): VmaxAd.VmaxAdListener? {
        return vmaxAdListener
    }

    override fun getVmaxEventTracker(): VmaxEventTracker? {
        return null
    }

    /**
     * Click tracking URLs are fired only when a listener is present, and only after the listener
     * has been told.
     */
    override fun onClicked() {
        if (vmaxAdListener != null) {
            vmaxAdListener!!.onClicked(this)
            fireClickUrl()
        }
    }

    /**
     * The helper's prepared event is what callers receive as load success.
     */
    override fun onPrepared() {
        VmaxLogger.showDebugLog("VmaxAdExternalVastNetwork :: onSuccess()")
        if (vmaxAdListener != null) {
            vmaxAdListener!!.onLoadSuccess(this)
        }
    }

    override fun onPrepareFailed(exception: VmaxError?) {
        if (vmaxAdListener != null) {
            vmaxAdListener!!.onLoadFailure(this, exception)
        }
    }

    override fun onRenderFailed(exception: VmaxError?) {
        if (vmaxAdListener != null) {
            vmaxAdListener?.onRenderFailure(this, exception)
        }
    }

    override fun onRendered() {
        if (vmaxAdListener != null) {
            vmaxAdListener?.onRenderSuccess(this)
        }
    }

    override fun onClosed() {
        if (vmaxAdListener != null) {
            vmaxAdListener?.onClose(this)
        }
    }

    override fun handleAdClick() {
        if (vmaxVideoAdHelper != null) {
            vmaxVideoAdHelper!!.handleAdClick()
        }
    }

    /**
     * Requires the markup in vmaxAdInfo to parse; otherwise no request is sent and the listener
     * hears of the parse error.
     */
    override fun prepare(
        context: Context?,
        vmaxAdInfo: VmaxAdInfo,
        vmaxAdListener: VmaxAd.VmaxAdListener?
    ) {
        this.context = context
        this.vmaxAdInfo = vmaxAdInfo
        vmaxAdInfo.hasVideoContent = true
        // The listener is assigned before parseJson so that a parse failure can reach it.
        this.vmaxAdListener = vmaxAdListener
        adMarkup = vmaxAdInfo.adMarkup
        parseJson()
        if (vmaxAdNetwork != null) {
            val adNetworkParams: AdnetworkParams = vmaxAdNetwork!!.adnetwork_params
            var adTagUrl: String = adNetworkParams.ad_tag_url
            // Both macros get the same generated value, so "cb=[ccb]&r=[random.ccb]" ends up with
            // one number in both places.
            if (adTagUrl.contains("[ccb]") || adTagUrl.contains("[random.ccb]")) {
                val ccb = Utility.generateCcb()
                adTagUrl = adTagUrl.replace("[ccb]", ccb).replace("[random.ccb]", ccb)
            }
            // With no manager or no advertising id, the macro becomes empty: "ifa=[device.ifa]"
            // turns into "ifa=".
            if (adTagUrl.contains("[device.ifa]")) {
                var googleAdId = ""
                val vmaxManager = VmaxManager.getInstance()
                if (vmaxManager != null) {
                    googleAdId = vmaxManager.advertisingId ?: ""
                }
                adTagUrl = adTagUrl.replace("[device.ifa]", googleAdId)
            }

            // If no OMID version is found, the macro stays in the URL as it is.
            if (adTagUrl.contains("[omid.partner.sdkversion]")){
                val omidVersion = Utility.getOmidVersionIfPresent()
                if(!TextUtils.isEmpty(omidVersion)){
                    adTagUrl = adTagUrl.replace("[omid.partner.sdkversion]",omidVersion!!)
                }
            }
            VmaxLogger.showErrorLog("EVN adTagUrl : $adTagUrl")
            val vastModel = VmaxHttpClientModel(adTagUrl, null, VmaxHttpMethod.GET)
            val vmaxHttpClientController = VmaxHttpClientController(vastModel,
                object : VmaxHttpClientStatusListener {
                    // Each successful fetch builds a new helper. The response body goes to
                    // helper.prepare, which later answers through onPrepared or onPrepareFailed.
                    override fun onSuccess(
                        response: String?,
                        headers: HashMap<String, String>?
                    ) {
                        vmaxVideoAdHelper =
                            VmaxAdHelperFactory.getAdHelper(VmaxAdHelper.VmaxAdHelperType.INSTREAM_VIDEO)
                        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setVideoAdSettings(
                            applyVideoAdSetting()
                        )
                        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setCacheMode(vmaxAdInfo.cacheMode)
                        // The listener must be attached before prepare, or the helper's prepare
                        // callbacks would have nowhere to go.
                        vmaxVideoAdHelper?.setVmaxAdAssetListener(this@VmaxAdExternalVastNetwork)
                        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setSecureDecoder(vmaxAdInfo.useSecureDecoder)
                        vmaxVideoAdHelper?.prepare(context, response)
                    }

                    override fun onFailure(error: VmaxError?) {
                        // Posted to the main looper, so the listener hears of a network failure on
                        // the main thread.
                        Handler(Looper.getMainLooper()).post {
                            if (vmaxAdListener != null) {
                                vmaxAdListener!!.onLoadFailure(
                                    this@VmaxAdExternalVastNetwork,
                                    error
                                )
                            }
                        }
                    }
                })
            vmaxHttpClientController.request()
        }
    }

    /**
     * Settings are rebuilt here, so listeners, obstructions or a reward added after prepare still
     * apply to playback.
     */
    override fun render(parent: ViewGroup?, position: Int) {
        if (vmaxVideoAdHelper != null) {
            (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setVideoAdSettings(applyVideoAdSetting())
            vmaxVideoAdHelper!!.show(parent, position)
        }
    }

    override fun close() {
        if (vmaxVideoAdHelper != null) {
            vmaxVideoAdHelper!!.close()
        }
    }

    override fun pause() {
        if (vmaxVideoAdHelper != null) {
            vmaxVideoAdHelper!!.pause()
        }
    }

    override fun resume() {
        if (vmaxVideoAdHelper != null) {
            vmaxVideoAdHelper!!.resume()
        }
    }

    override fun onOrientationChanged(orientation: VmaxAd.RequestedOrientation) {
        if (vmaxVideoAdHelper != null) {
            vmaxVideoAdHelper!!.onOrientationChanged(orientation)
        }
    }

    override fun cacheMediaIfNotCached() {
        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).cacheMediaIfNotCached()
    }

    /**
     * Builds fresh settings from the current fields on every call, so later changes to those
     * fields are picked up the next time it runs.
     */
    private fun applyVideoAdSetting(): VmaxVideoAdSettings {
        val builder: VmaxVideoAdSettings.Builder? = VmaxVideoAdSettings.Builder()
            .setmediaEventListener(mediaAdEventListener)
            .setObstructionViewList(
                developerObstructionViewList
            )
        if (vmaxReward != null) {
            builder?.enableIncentivization(this)
        }
        return builder!!.build()
    }

    /**
     * Parses the new markup again but sends no new request; a parse failure goes to whichever
     * listener is set at that moment.
     */
    override fun setVmaxAdInfo(vmaxAdInfo: VmaxAdInfo) {
        this.vmaxAdInfo = vmaxAdInfo
        adMarkup = vmaxAdInfo.adMarkup
        parseJson()
    }

    override fun setVmaxAdListener(vmaxAdListener: VmaxAd.VmaxAdListener?) {
        this.vmaxAdListener = vmaxAdListener
    }

    /**
     * Hits each URL in list order; an exception stops the rest of the loop and is swallowed.
     */
    private fun fireClickUrl() {
        try {
            if (vmaxAdNetwork != null) {
                val clickUrlList: List<String>? =
                    vmaxAdNetwork!!.adnetwork_params.clickUrl
                if (clickUrlList != null) {
                    for (url in clickUrlList) {
                        VmaxLogger.showDebugLog("Click Url : $url")
                        NetworkUtil.hitUrl(url)
                    }
                }
            }
        } catch (e: Exception) {
            // click tracking failures are ignored
        }
    }

    /**
     * On failure vmaxAdNetwork keeps its previous value and the listener gets a VmaxVideoError
     * built from 6003.
     */
    private fun parseJson() {
        try {
            val gson = Gson()
            vmaxAdNetwork = GsonInstrumentation.fromJson(
                gson,
                adMarkup,
                VmaxAdNetwork::class.java
            )
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error parsing Ad network param json : " + e.message)
            val vmaxVideoError: VmaxError = VmaxVideoError(6003)
            if (vmaxAdListener != null) {
                vmaxAdListener?.onLoadFailure(this, vmaxVideoError)
            }
        }
    }

    /**
     * Views are appended with no duplicate check; they reach the helper the next time settings are
     * built.
     */
    override fun addFriendlyObstructions(viewList: List<View>) {
        if (developerObstructionViewList == null) {
            developerObstructionViewList = ArrayList()
        }
        developerObstructionViewList!!.addAll(viewList)
    }

    override fun setMediaAdEventListener(eventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = eventListener
    }

    override fun setMediaLoadTimeout(timeout: Int?) {
        super.setMediaLoadTimeout(timeout)
    }

    override fun setOutStreamVideoAdElementCustomLayout(customLayout: Int) {
        //not implemented
    }

    /**
     * Takes effect only when settings are next built, at fetch success or at render.
     */
    override fun enableIncentivization(reward: VmaxReward<*>) {
        this.vmaxReward = reward
    }

    /**
     * Called by the helper under incentivization; hands the stored reward to the listener.
     */
    override fun processReward() {
        if (vmaxAdListener != null)
            vmaxAdListener?.onAdRewarded(this, vmaxReward)
    }

    /**
     * Instances of exactly this class are equal when their hashCode values match.
     */
    override fun equals(other: Any?): Boolean {
        val result: Boolean
        if (this === other) {
            result = true
        } else if (other == null || VmaxAdExternalVastNetwork::class.java != other.javaClass) {
            result = false
        } else {
            val bannerAd = other as VmaxAdExternalVastNetwork
            result = hashCode() == bannerAd.hashCode()
        }
        return result
    }

    /**
     * Combines context, listener, markup, helper and media listener with the 17/31 scheme; the
     * value changes as these fields are set.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + (if (context != null) context.hashCode() else 0)
        result = 31 * result + (if (vmaxAdListener != null) vmaxAdListener.hashCode() else 0)
        result = 31 * result + (if (adMarkup != null) adMarkup.hashCode() else 0)
        result = 31 * result + (if (vmaxVideoAdHelper != null) vmaxVideoAdHelper.hashCode() else 0)
        result = 31 * result + (if (mediaAdEventListener != null) mediaAdEventListener.hashCode() else 0)
        return result
    }

    fun setVideoAdSettings(settings: VmaxVideoAdSettings) {
        this.videoAdSettings = settings
    }

    /**
     * A new single-element array is returned on each access, and it is static for Java callers.
     */
    companion object {
        @JvmStatic
        val signatures: Array<String>
            get() = arrayOf("nw.vasttag")
    }
}
