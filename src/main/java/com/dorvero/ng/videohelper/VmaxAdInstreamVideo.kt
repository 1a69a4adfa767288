/*
 * Wraps an in-stream video ad around a helper object. prepare fills cache-buster, advertising-ID
 * and OMID-version placeholders in the markup, takes a helper from VmaxAdHelperFactory, configures
 * it and passes it the markup. The helper's callbacks come back through the VmaxAdHelperListener
 * methods, which forward them to the ad listener and to the VmaxCompanionHandler singleton.
 * Listeners, obstruction views and the reward are stored as fields and packed into
 * VmaxVideoAdSettings only when render runs, so setters called after render do not reach the
 * helper.
 */
package com.dorvero.ng.videohelper

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.dorvero.ng.core.VmaxAdBreakConfiguration
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdBreak
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxEndCard
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.internal.VmaxAdHelperFactory
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionHandler
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionReceivedListener
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxInstreamVideoAdHelper
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings

import java.util.ArrayList

import kotlin.jvm.JvmStatic

/**
 * Equality and hashing depend on the current field values, so both change as prepare and the
 * setters fill those fields.
 */
class VmaxAdInstreamVideo : VmaxAd,
    VmaxAdHelperListener,
    VmaxVideoAd,
    VmaxCompanionReceivedListener,
    VmaxAdBreak,
    VmaxEndCard {
    private var context: Context? = null
    private var vmaxVideoAdHelper: VmaxAdHelper? = null
    private var vmaxAdListener: VmaxAd.VmaxAdListener? = null
    /**
     * Read only inside prepare, so setMediaLoadTimeout has to come before prepare to reach the
     * helper.
     */
    private var mediaLoadTimeout: Int? = null
    private var adMarkup: String? = null
    override fun getAdMarkup(): String? = adMarkup

    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    private var endCardListener: VmaxEndCard.VmaxEndCardListener? = null
    private var adBreakEventListener: VmaxAdBreak.VmaxAdBreakEventListener? = null
    private var adBreakConfiguration: VmaxAdBreakConfiguration? = null
    /**
     * Created on the first addFriendlyObstructions call and appended to on each later call, with
     * duplicates kept; it stays null if no views are ever added.
     */
    private var developerObstructionViewList: ArrayList<View>? = null
    /**
     * A non-null value makes applyVideoAdSetting attach a reward listener at render time.
     */
    private var vmaxReward: VmaxReward<*>? = null
    private var vmaxAdInfo: VmaxAdInfo? = null

    companion object {
        /**
         * Lives in the companion object, so every instance shares this list and addCustomSignature
         * changes it for all of them.
         */
        private var signatureList: ArrayList<String> = arrayListOf(
            "iab.instreamvideo",
            "iab.instreamvideowrapper",
            "iab.instreamvideovertical"
        )

        @JvmStatic
        fun addCustomSignature(customSignature: String) {
            // The registry gets the signature on every call; the local list below skips values it
            // already holds, so getSignatures shows no duplicates.
            VmaxRegistry.getInstance()!!.addCustomSignatureForVmaxAd(
                customSignature,
                VmaxAdInstreamVideo::class.java
            )
            if (!signatureList.contains(customSignature)) {
                signatureList.add(customSignature)
            }
        }

        @JvmStatic
        fun getRegexPatternSignatures(): Array<String> {
            // Matches any signature that starts with "iab.insvideo." and has at least one more
            // character, so "iab.insvideo.x" matches but "iab.insvideo." does not.
            return arrayOf("^iab\\.insvideo\\..+")
        }

        @JvmStatic
        fun getSignatures(): Array<String> {
            // toTypedArray builds a new array, so callers cannot change signatureList through the
            // result.
            return signatureList.toTypedArray()
        }
    }

    override fun setOutStreamVideoAdElementCustomLayout(layoutId: Int) {
        // not implemented for this type
    }

    override fun prepare(context: Context?, vmaxAdInfo: VmaxAdInfo, vmaxAdListener: VmaxAd.VmaxAdListener?) {
        this.context = context
        this.vmaxAdInfo = vmaxAdInfo
        // Sets the flag on the caller's VmaxAdInfo object itself, not on a copy.
        vmaxAdInfo.hasVideoContent = true
        this.adMarkup = vmaxAdInfo.adMarkup
        this.vmaxAdListener = vmaxAdListener

        //Substitute cache buster
        if (adMarkup!!.contains("[ccb]") || adMarkup!!.contains("[random.ccb]")) {
            val ccbValue = Utility.generateCcb()
            adMarkup = adMarkup!!.replace("[ccb]", ccbValue)
            adMarkup = adMarkup!!.replace("[random.ccb]", ccbValue)
        }

        //Substitute IFA
        if (adMarkup!!.contains("[device.ifa]")) {
            // If the manager or its ID is missing, the placeholder becomes an empty string and is
            // removed from the markup.
            val adId = VmaxManager.getInstance()?.advertisingId ?: ""
            adMarkup = adMarkup!!.replace("[device.ifa]", adId)
        }

        //Substitute OMID Version
        if (adMarkup!!.contains("[omid.partner.sdkversion]")) {
            val omidVersion = Utility.getOmidVersionIfPresent()
            // When no OMID version is available, the placeholder stays in the markup unchanged.
            if (!TextUtils.isEmpty(omidVersion)) {
                adMarkup = adMarkup!!.replace("[omid.partner.sdkversion]", omidVersion!!)
            }
        }

        // The casts below assume the INSTREAM_VIDEO helper is a VmaxInstreamVideoAdHelper; any
        // other type would throw ClassCastException.
        vmaxVideoAdHelper = VmaxAdHelperFactory.getAdHelper(VmaxAdHelper.VmaxAdHelperType.INSTREAM_VIDEO)

        // Tells the companion handler that a master ad is pending before the helper starts
        // preparing and can report companions through onCompanionReceived.
        VmaxCompanionHandler.getInstance()?.onMasterRequested()
        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setCompanionReceivedListener(this)
        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setCacheMode(vmaxAdInfo.cacheMode)
        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setMediaLoadTimeout(mediaLoadTimeout)
        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).setSecureDecoder(vmaxAdInfo.useSecureDecoder)

        // Registered before helper.prepare so that onPrepared or onPrepareFailed from that call
        // reach this object.
        vmaxVideoAdHelper?.setVmaxAdAssetListener(this)
        vmaxVideoAdHelper?.prepare(context, adMarkup)
    }

    override fun render(container: ViewGroup?, position: Int) {
        // Does nothing if prepare was never called. Otherwise the settings are built from the
        // fields as they are at this moment.
        vmaxVideoAdHelper?.let {
            (it as VmaxInstreamVideoAdHelper).setVideoAdSettings(applyVideoAdSetting())
            it.show(container, position)
        }
    }

    override fun handleAdClick() {
        vmaxVideoAdHelper?.handleAdClick()
    }

    override fun pause() {
        vmaxVideoAdHelper?.pause()
    }

    override fun resume() {
        vmaxVideoAdHelper?.resume()
    }

    override fun close() {
        vmaxVideoAdHelper?.close()
    }

    /**
     * Needs prepare to have run first, because a null helper cannot be cast to the non-null helper
     * type.
     */
    override fun cacheMediaIfNotCached() {
        (vmaxVideoAdHelper as VmaxInstreamVideoAdHelper).cacheMediaIfNotCached()
    }

    override fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    override fun setEndCardListener(endCardListener: VmaxEndCard.VmaxEndCardListener?) {
        this.endCardListener = endCardListener
    }

    override fun setVmaxAdBreakEventListener(adBreakEventListener: VmaxAdBreak.VmaxAdBreakEventListener) {
        this.adBreakEventListener = adBreakEventListener
    }

    override fun setVmaxBreakConfiguration(adBreakConfiguration: VmaxAdBreakConfiguration) {
        this.adBreakConfiguration = adBreakConfiguration
    }

    override fun addFriendlyObstructions(viewList: List<View>) {
        // Lazy creation means that before any call the list stays null, and that null is passed on
        // to the settings builder.
        if (developerObstructionViewList == null) {
            developerObstructionViewList = ArrayList()
        }
        developerObstructionViewList!!.addAll(viewList)
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
        vmaxVideoAdHelper?.onOrientationChanged(requestedOrientation)
    }

    override fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout
    }

    /**
     * Always returns null for this ad type.
     */
    override fun getVmaxEventTracker(): VmaxEventTracker? = null

    override fun getVmaxAdInfo(): VmaxAdInfo? {
        // Returns null until prepare has set both the info and the helper; after that the helper
        // adds its own metadata to the info.
        if (vmaxAdInfo == null || vmaxVideoAdHelper == null) {
            return null
        }
        return vmaxVideoAdHelper!!.populateAdditionalMeta(vmaxAdInfo!!)
    }

    override fun onCompanionReceived(companions: MutableList<com.dorvero.ng.vasthelper.model.Companion>?) {
        // A null or empty list returns early, and the null check lets the size be read below
        // without a null assertion.
        if (companions.isNullOrEmpty()) return
        VmaxLogger.showDebugLog("VmaxAdInstreamVideo :: onCompanionsReceived() companion list size - ${companions.size}")
        VmaxCompanionHandler.getInstance()?.onMasterResponseReceived(context, this, companions)
    }

    override fun onPrepared() {
        VmaxLogger.showDebugLog("VmaxAdInstreamVideo :: onSuccess()")
        vmaxAdListener?.onLoadSuccess(this)
    }

    /**
     * The ad listener hears about the failure before the companion handler is told the master
     * failed.
     */
    override fun onPrepareFailed(vmaxError: VmaxError?) {
        vmaxAdListener?.onLoadFailure(this, vmaxError)
        VmaxCompanionHandler.getInstance()?.onMasterFailure(this)
    }

    /**
     * The companion handler is notified before the ad listener hears of render success.
     */
    override fun onRendered() {
        VmaxCompanionHandler.getInstance()?.onMasterRendered(this)
        vmaxAdListener?.onRenderSuccess(this)
    }

    override fun onRenderFailed(vmaxError: VmaxError?) {
        vmaxAdListener?.onRenderFailure(this, vmaxError)
    }

    override fun onClicked() {
        vmaxAdListener?.onClicked(this)
    }

    override fun onClosed() {
        VmaxCompanionHandler.getInstance()?.onMasterClosed(this)
        vmaxAdListener?.onClose(this)
    }

    private fun applyVideoAdSetting(): VmaxVideoAdSettings {
        val vmaxVideoAdSettings = VmaxVideoAdSettings.Builder()
        // Null listeners and a null obstruction list are passed to the builder as they are.
        vmaxVideoAdSettings.setmediaEventListener(mediaAdEventListener)
            .setEndCardListener(endCardListener)
            .setObstructionViewList(developerObstructionViewList)

        if (vmaxReward != null) {
            // The reward field is read when processReward fires, not when the settings are built,
            // so a later enableIncentivization call changes the reward that is reported.
            vmaxVideoAdSettings.enableIncentivization(object : VmaxRewardListener {
                override fun processReward() {
                    vmaxAdListener?.onAdRewarded(this@VmaxAdInstreamVideo, vmaxReward)
                }
            })
        }

        return vmaxVideoAdSettings.build()
    }

    override fun enableIncentivization(vmaxReward: VmaxReward<*>) {
        this.vmaxReward = vmaxReward
    }

    /**
     * Requires the exact same class, then compares only hash codes. For example, two new instances
     * with every hashed field null both hash to the same value and count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || VmaxAdInstreamVideo::class.java != other::class.java) return false

        other as VmaxAdInstreamVideo
        if (hashCode() != other.hashCode()) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds eight fields with the 17/31 scheme; vmaxReward, the obstruction list, vmaxAdInfo
        // and mediaLoadTimeout are left out. With every field null the result is 17 multiplied by
        // 31 eight times.
        var result = 17
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (vmaxAdListener?.hashCode() ?: 0)
        result = 31 * result + (adMarkup?.hashCode() ?: 0)
        result = 31 * result + (vmaxVideoAdHelper?.hashCode() ?: 0)
        result = 31 * result + (mediaAdEventListener?.hashCode() ?: 0)
        result = 31 * result + (endCardListener?.hashCode() ?: 0)
        result = 31 * result + (adBreakEventListener?.hashCode() ?: 0)
        result = 31 * result + (adBreakConfiguration?.hashCode() ?: 0)
        return result
    }
}
