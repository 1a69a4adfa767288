/*
 * Shows a full-screen video interstitial inside a PopupWindow and hands loading and playback to an
 * outstream video helper. prepare stores the context and ad info, builds the popup, gets the
 * helper, gives it settings built from the media listener and any reward, registers this object as
 * its listener and starts preparing the markup. render shows the popup, finds the container tagged
 * "VideoAdPlayerContainer" and passes it to the helper. Helper callbacks are forwarded to the
 * VmaxAdListener, and onClosed also dismisses the popup. Settings are built only in prepare, so
 * enableIncentivization and setMediaAdEventListener take effect only when called before it.
 */
package com.dorvero.ng.videohelper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.internal.VmaxAdHelperFactory
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxOutstreamVideoHelper
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings

/**
 * Serves both as the ad object the app holds and as the helper's listener, so every helper
 * callback reports this same instance to the app listener.
 */
class VmaxAdInterstitialVideo : VmaxAd, VmaxAdHelperListener, VmaxVideoAd {

    private var vmaxVideoAdHelper: VmaxAdHelper? = null
    private var popupView: RelativeLayout? = null
    private var videoAdContainer: RelativeLayout? = null
    private var popupWindow: PopupWindow? = null
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    private var vmaxReward: VmaxReward<*>? = null
    private var context: Context? = null
    private var skipDelay: Long = 0
    private var skipAdText: TextView? = null
    private var vmaxAdListener: VmaxAd.VmaxAdListener? = null
    private var adMarkup: String? = null
    private var vmaxAdInfo: VmaxAdInfo? = null
    override fun getAdMarkup(): String? = adMarkup
    override fun getVmaxAdInfo(): VmaxAdInfo? = vmaxAdInfo

    /**
     * This ad type supplies no event tracker.
     */
    override fun getVmaxEventTracker(): VmaxEventTracker? = null

    /**
     * The layout is looked up by name at runtime, so a layout called
     * vmax_layout_video_interstitial must exist in the app package. The popup fills the screen,
     * takes focus, ignores outside touches and draws on black.
     */
    private fun initPopupWindow() {
        popupWindow = PopupWindow(context)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val resources = context!!.resources
        popupView = inflater.inflate(
            resources.getIdentifier("vmax_layout_video_interstitial", "layout", context!!.packageName),
            null
        ) as RelativeLayout
        popupWindow!!.contentView = popupView
        popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.isOutsideTouchable = false
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }

    /**
     * Needs initPopupWindow to have run through prepare first, because popupView is used here as
     * the anchor view.
     */
    private fun showPopupWindow() {
        popupWindow!!.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    override fun prepare(context: Context?, vmaxAdInfo: VmaxAdInfo, vmaxAdListener: VmaxAd.VmaxAdListener?) {
        this.context = context
        this.vmaxAdInfo = vmaxAdInfo
        // Marks the ad info as video content before the markup is taken from it.
        vmaxAdInfo.hasVideoContent = true
        adMarkup = vmaxAdInfo.adMarkup
        this.vmaxAdListener = vmaxAdListener
        initPopupWindow()
        vmaxVideoAdHelper = VmaxAdHelperFactory.getAdHelper(VmaxAdHelper.VmaxAdHelperType.OUTSTREAM_VIDEO)
        (vmaxVideoAdHelper as VmaxOutstreamVideoHelper).setVideoAdSettings(applyVideoAdSetting())
        if (vmaxVideoAdHelper != null) {
            vmaxVideoAdHelper!!.setVmaxAdAssetListener(this)
        }

        // tells the helper whether playback should use a secure decoder
        (vmaxVideoAdHelper as VmaxOutstreamVideoHelper).setSecureDecoder(vmaxAdInfo.useSecureDecoder)
        // Preparation reports back through onPrepared or onPrepareFailed, which become
        // onLoadSuccess or onLoadFailure for the app listener.
        vmaxVideoAdHelper?.prepare(context, adMarkup)
    }

    /**
     * A reward listener is attached only when vmaxReward is set. For example, after
     * enableIncentivization(reward), a processReward call from the helper reaches
     * onAdRewarded(this, reward); without a reward no listener is attached.
     */
    private fun applyVideoAdSetting(): VmaxVideoAdSettings {
        val vmaxVideoAdSettings =
            VmaxVideoAdSettings.Builder().setmediaEventListener(mediaAdEventListener).isInterstitialAd()
        if (vmaxReward != null) {
            vmaxVideoAdSettings.enableIncentivization(object : VmaxRewardListener {
                override fun processReward() {
                    if (vmaxAdListener != null) {
                        vmaxAdListener!!.onAdRewarded(
                            this@VmaxAdInterstitialVideo,
                            vmaxReward
                        )
                    }
                }
            })
        }
        return vmaxVideoAdSettings.build()
    }

    /**
     * Custom layouts are ignored; the interstitial always uses its own inflated layout.
     */
    override fun setOutStreamVideoAdElementCustomLayout(layoutId: Int) {}
    override fun enableIncentivization(reward: VmaxReward<*>) {
        vmaxReward = reward
    }

    override fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    /**
     * The adContainer argument is not used. The video goes into the tagged container inside the
     * popup, and skipDelay is passed straight to the helper rather than stored in the field.
     */
    override fun render(adContainer: ViewGroup?, skipDelay: Int) {
        showPopupWindow()
        videoAdContainer = popupView?.findViewWithTag<RelativeLayout>("VideoAdPlayerContainer")
        if (vmaxVideoAdHelper != null) vmaxVideoAdHelper!!.show(videoAdContainer, skipDelay)
    }

    override fun pause() {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: pause()")
        if (vmaxVideoAdHelper != null) vmaxVideoAdHelper!!.pause()
    }

    override fun resume() {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: resume()")
        if (vmaxVideoAdHelper != null) vmaxVideoAdHelper!!.resume()
    }

    override fun close() {
        if (vmaxVideoAdHelper != null) vmaxVideoAdHelper!!.close()
    }

    /**
     * Orientation changes are not handled here.
     */
    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {}
    override fun onPrepared() {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: onPrepared()")
        if (vmaxAdListener != null) vmaxAdListener!!.onLoadSuccess(this)
    }

    override fun onPrepareFailed(vmaxError: VmaxError?) {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: onPrepareFailed()")
        if (vmaxAdListener != null) vmaxAdListener!!.onLoadFailure(this, vmaxError)
    }

    override fun onClicked() {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: onClicked()")
        if (vmaxAdListener != null) vmaxAdListener!!.onClicked(this)
    }

    override fun onRendered() {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: onRendered()")
        if (vmaxAdListener != null) vmaxAdListener!!.onRenderSuccess(this)
    }

    override fun onRenderFailed(vmaxError: VmaxError?) {
        VmaxLogger.showDebugLog("VmaxAdInterstitialVideo :: onRenderFailed()")
        if (vmaxAdListener != null) vmaxAdListener!!.onRenderFailure(this, vmaxError)
    }

    /**
     * The app listener is told about the close before the popup is dismissed.
     */
    override fun onClosed() {
        if (vmaxAdListener != null) vmaxAdListener!!.onClose(this)
        if (popupWindow != null) popupWindow!!.dismiss()
    }

    companion object {
        @JvmStatic
        fun getSignatures(): Array<String> {
            return arrayOf("iab.videointerstitial")
        }
    }
}
