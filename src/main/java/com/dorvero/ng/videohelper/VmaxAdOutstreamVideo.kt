/*
 * Wraps an outstream video ad so it can play either inline in a caller's container or as a
 * full-screen popup, depending on the ad info's interstitial flag. prepare fills macros in the
 * markup and picks the mode: a PopupWindow for interstitials, or a VmaxAdViewportHelper for inline
 * ads. It then hands the settings and the markup to an outstream video helper. That helper calls
 * back through the VmaxAdHelperListener methods, which this class forwards to the VmaxAdListener.
 * prepare must run before render, and render before resume or the viewport callbacks, because each
 * relies on fields set by the step before. For inline ads, the viewport callbacks start, pause and
 * resume the video, and shouldAllowRefresh decides whether shouldProcessRequest allows a refresh.
 */
package com.dorvero.ng.videohelper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAd.RequestedOrientation
import com.dorvero.ng.interfaces.VmaxAd.VmaxAdListener
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRefreshableAd
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.interfaces.VmaxViewportListener
import com.dorvero.ng.internal.VmaxAdHelperFactory
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxAdViewportHelper
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxOutstreamVideoHelper
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings

import kotlin.jvm.JvmStatic

class VmaxAdOutstreamVideo : VmaxAd, VmaxAdHelperListener, VmaxVideoAd, VmaxRefreshableAd, VmaxViewportListener {
    /**
     * Created in prepare by the factory and cast to VmaxOutstreamVideoHelper in several places, so
     * the factory must return that type for the OUTSTREAM_VIDEO kind.
     */
    private var vmaxVideoAdHelper: VmaxAdHelper? = null
    private var vmaxAdInfo: VmaxAdInfo? = null
    private var vmaxAdListener: VmaxAdListener? = null
    private var adMarkup: String? = null
    private var context: Context? = null
    private var popupWindow: PopupWindow? = null
    private var popupView: RelativeLayout? = null
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    /**
     * Set by render. Inline-mode calls to startObservation dereference it with !!, so render must
     * run before onRendered, resume or collapsing.
     */
    private var adContainer: ViewGroup? = null
    /**
     * True while the inline video is expanded; it stops enableRefresh from turning refresh back on
     * during full screen.
     */
    private var isFullScreen = false
    private var vmaxAdViewportHelper: VmaxAdViewportHelper? = null
    private var vmaxReward: VmaxReward<*>? = null
    /**
     * Starts false and is read with !! in shouldProcessRequest; only collapsing and enableRefresh
     * set it to true.
     */
    private var shouldAllowRefresh: Boolean? = false

    /**
     * Reads vmaxAdInfo with !!, mediaAdEventListener and vmaxReward once. It is called from
     * prepare after vmaxAdInfo is assigned, so the listener and the reward must be set before
     * prepare to have any effect.
     */
    private fun applyVideoAdSetting(): VmaxVideoAdSettings {
        val vmaxVideoAdBuilder =
            VmaxVideoAdSettings.Builder()
                .setmediaEventListener(mediaAdEventListener)
        // Interstitials get only the interstitial flag. Inline ads get replay, a muted start and a
        // deferred start; entersFirstTimeInViewport later starts that deferred playback.
        if (vmaxAdInfo?.isInterstitial()!!) {
            vmaxVideoAdBuilder.isInterstitialAd()
        } else {
            vmaxVideoAdBuilder
                .enableReplay()
                .muteWhenStart()
                .disableImmediateVideoStart()
                .setVideoResizeListener(object : VideoResizeListener {
                    // On expanding to full screen, refresh is blocked and viewport observation
                    // stops until the player collapses.
                    override fun expanding() {
                        shouldAllowRefresh = false
                        vmaxAdViewportHelper?.stopObservation()
                        isFullScreen = true
                    }

                    // Collapsing restarts observation on the stored container and re-enables
                    // refresh, even if the video has not yet completed.
                    override fun collapsing() {
                        vmaxAdViewportHelper?.startObservation(adContainer!!)
                        isFullScreen = false
                        shouldAllowRefresh = true
                    }
                })
                .setVmaxVideoRefreshListener(object : VmaxVideoAd.VmaxVideoRefreshListener {
                    // Ignored while full screen; in that case collapsing is what later allows
                    // refresh.
                    override fun enableRefresh() {
                        VmaxLogger.showDebugLog("Video is completed once. Ad can be refreshed if its enabled and not in full screen")
                        if (!isFullScreen) {
                            VmaxLogger.showDebugLog("shouldAllowRefresh: $shouldAllowRefresh")
                            shouldAllowRefresh = true
                        }
                    }
                })
        }

        if (vmaxReward != null) {
            vmaxVideoAdBuilder.enableIncentivization(object : VmaxRewardListener {
                override fun processReward() {
                    // Passes the reward object that was stored by enableIncentivization.
                    vmaxAdListener?.onAdRewarded(this@VmaxAdOutstreamVideo, vmaxReward)
                }
            })
        }
        return vmaxVideoAdBuilder.build()
    }

    /**
     * Builds a full-screen, focusable popup with a black background that touches outside it do not
     * dismiss. The layout is looked up by name at runtime, so it must exist in the app's
     * resources.
     */
    private fun initPopupWindow() {
        popupWindow = PopupWindow(context)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        popupView = inflater.inflate(context!!.resources.getIdentifier("vmax_layout_video_interstitial", "layout", context!!.packageName), null) as RelativeLayout
        popupWindow!!.contentView = popupView
        popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.isOutsideTouchable = false
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }

    /**
     * Inline ads stop viewport observation before the helper closes; an interstitial's popup is
     * dismissed later, in onClosed.
     */
    override fun close() {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: close()")
        if (vmaxAdInfo != null && !vmaxAdInfo?.isInterstitial()!!) {
            vmaxAdViewportHelper?.stopObservation()
        }
        vmaxVideoAdHelper?.close()
    }

    override fun enableIncentivization(reward: VmaxReward<*>) {
        this.vmaxReward = reward
    }

    override fun getAdMarkup(): String? {
        return adMarkup
    }

    override fun getVmaxAdInfo(): VmaxAdInfo? {
        return vmaxAdInfo
    }

    override fun getVmaxEventTracker(): VmaxEventTracker? {
        return null
    }

    override fun onClicked() {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: onClicked()")
        if (vmaxAdListener != null) {
            vmaxAdListener?.onClicked(this@VmaxAdOutstreamVideo)
        }
    }

    /**
     * The listener is told of the close before the interstitial popup is dismissed.
     */
    override fun onClosed() {
        if (vmaxAdListener != null) {
            vmaxAdListener?.onClose(this@VmaxAdOutstreamVideo)
        }
        if (vmaxAdInfo != null && vmaxAdInfo?.isInterstitial()!!) {
            if (popupWindow != null) {
                popupWindow?.dismiss()
            }
        }
    }

    /**
     * For inline ads, render success is reported here, on first visibility, rather than in
     * onRendered; this is also where the deferred video is started.
     */
    override fun entersFirstTimeInViewport() {
        vmaxAdListener?.onRenderSuccess(this@VmaxAdOutstreamVideo)
        if (vmaxVideoAdHelper != null) {
            (vmaxVideoAdHelper as VmaxOutstreamVideoHelper).startVideoIfNotStarted()
        }
    }

    override fun onOrientationChanged(requestedOrientation: RequestedOrientation) {
    }

    override fun onPrepareFailed(vmaxError: VmaxError?) {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: onPrepareFailed()")
        if (vmaxAdListener != null) {
            vmaxAdListener?.onLoadFailure(this, vmaxError)
        }
    }

    override fun onPrepared() {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: onPrepared()")
        if (vmaxAdListener != null) {
            vmaxAdListener?.onLoadSuccess(this)
        }
    }

    override fun onRenderFailed(vmaxError: VmaxError?) {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: onRenderFailed()")
        if (vmaxAdListener != null) {
            vmaxAdListener?.onRenderFailure(this, vmaxError)
        }
    }

    /**
     * An interstitial reports render success at once. An inline ad only begins viewport
     * observation, and its success waits for entersFirstTimeInViewport.
     */
    override fun onRendered() {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: onRendered()")
        if (vmaxAdInfo != null && vmaxAdInfo?.isInterstitial()!!) {
            if (vmaxAdListener != null) {
                vmaxAdListener?.onRenderSuccess(this@VmaxAdOutstreamVideo)
            }
        } else {
            if (vmaxAdViewportHelper != null) {
                vmaxAdViewportHelper?.startObservation(adContainer!!)
            }
        }
    }

    /**
     * Inline ads stop viewport observation before the helper pauses; resume restarts it.
     */
    override fun pause() {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: pause()")
        if (vmaxAdInfo != null && !vmaxAdInfo?.isInterstitial()!!) {
            vmaxAdViewportHelper?.stopObservation()
        }
        vmaxVideoAdHelper?.pause()
    }

    /**
     * adMarkup is dereferenced with !!, so a null markup from the ad info throws here.
     */
    override fun prepare(context: Context?, vmaxAdInfo: VmaxAdInfo, vmaxAdListener: VmaxAdListener?) {
        this.context = context
        this.vmaxAdInfo = vmaxAdInfo
        adMarkup = vmaxAdInfo.getAdMarkup()
        this.vmaxAdListener = vmaxAdListener
        // Substitute the supported macros in the ad markup
        if (adMarkup!!.contains("[ccb]") || adMarkup!!.contains("[random.ccb]")) {
            // One generated value replaces both macros. For example, "a=[ccb]&b=[random.ccb]" ends
            // up with the same value in both places. Matching is case-sensitive.
            val renderedDynamicMacro: String = Utility.generateCcb()
            adMarkup = adMarkup!!.replace("[ccb]", renderedDynamicMacro, false)
            adMarkup = adMarkup!!.replace("[random.ccb]", renderedDynamicMacro, false)
        }
        if (adMarkup!!.contains("[device.ifa]")) {
            // If the manager or the advertising id is null, the macro is replaced with an empty
            // string.
            val advertisingId = VmaxManager.getInstance()?.advertisingId
                ?: ""
            adMarkup = adMarkup!!.replace("[device.ifa]", advertisingId, false)
        }

        if (adMarkup!!.contains("[omid.partner.sdkversion]")) {
            // A null or empty OMID version leaves the macro text in the markup unchanged.
            val omidVersion = Utility.getOmidVersionIfPresent()
            if (!TextUtils.isEmpty(omidVersion)) {
                adMarkup = adMarkup!!.replace("[omid.partner.sdkversion]", omidVersion!!, false)
            }
        }
        vmaxAdInfo.setHasVideoContent(true)
        // Writes the companion-level flag that all instances share, so it reflects whichever
        // instance was prepared last.
        isInterstitial = vmaxAdInfo.isInterstitial()
        if (vmaxAdInfo.isInterstitial()) {
            initPopupWindow()
        } else {
            vmaxAdViewportHelper = VmaxAdViewportHelper(this)
        }

        // Settings and the secure-decoder choice are applied before the listener is attached and
        // before prepare starts loading the markup.
        vmaxVideoAdHelper = VmaxAdHelperFactory.getAdHelper(VmaxAdHelper.VmaxAdHelperType.OUTSTREAM_VIDEO)
        (vmaxVideoAdHelper as VmaxOutstreamVideoHelper).setVideoAdSettings(applyVideoAdSetting())
        (vmaxVideoAdHelper as VmaxOutstreamVideoHelper).setSecureDecoder(vmaxAdInfo.getUseSecureDecoder())
        vmaxVideoAdHelper?.setVmaxAdAssetListener(this)
        vmaxVideoAdHelper?.prepare(context, adMarkup)
    }

    /**
     * For interstitials, the passed container is ignored: the popup is shown and the view tagged
     * VideoAdPlayerContainer inside it is used instead. popupWindow!! requires that prepare ran in
     * interstitial mode.
     */
    override fun render(container: ViewGroup?, vmaxAdRenderingSettings: Int) {
        var adContainer: ViewGroup? = container
        if (vmaxAdInfo != null && vmaxAdInfo?.isInterstitial()!!) {
            popupWindow!!.showAtLocation(popupView, Gravity.CENTER, 0, 0)
            adContainer = popupView?.findViewWithTag("VideoAdPlayerContainer")
        }
        this.adContainer = adContainer
        vmaxVideoAdHelper?.show(adContainer, vmaxAdRenderingSettings)
    }

    /**
     * Restarts inline observation on the container stored by render, then resumes the helper.
     */
    override fun resume() {
        VmaxLogger.showDebugLog("VmaxAdOutstreamVideo :: resume()")
        if (vmaxAdInfo != null && !vmaxAdInfo?.isInterstitial()!!) {
            if (vmaxAdViewportHelper != null) {
                vmaxAdViewportHelper?.startObservation(adContainer!!)
            }
        }
        vmaxVideoAdHelper?.resume()
    }

    override fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    /**
     * The custom layout id is accepted and discarded.
     */
    override fun setOutStreamVideoAdElementCustomLayout(customLayoutIds: Int) {}
    companion object {
        /**
         * Shared by every instance and overwritten on each prepare.
         */
        private var isInterstitial = false

         @JvmStatic
        fun getSignatures(): Array<String> {
            return arrayOf(
                "iab.outstreamvideo",
                "iab.outstreamvideovertical",
                "iab.outstreamvideowrapper"
            )
        }

        @JvmStatic
        fun getRegexPatternSignatures(): Array<String> {
            // Matches any type that starts with "iab.otsvideo." followed by at least one
            // character. For example, "iab.otsvideo.x" matches, but "iab.otsvideo." alone does
            // not.
            return arrayOf("^iab\\.otsvideo\\..+")
        }

        @JvmStatic
        fun isInterstitial(): Boolean {
            return isInterstitial
        }
    }

    /**
     * Throws if shouldAllowRefresh were ever null; it is only ever assigned true or false.
     */
    override fun shouldProcessRequest(): Boolean {
        return shouldAllowRefresh!!
    }

    /**
     * Notifies the listener of the resume before telling the helper to resume playback.
     */
    override fun viewEntereredViewport() {
        if (vmaxAdListener != null) {
            vmaxAdListener?.onAdResumed(this@VmaxAdOutstreamVideo)
        }
        vmaxVideoAdHelper?.resume()
    }

    /**
     * Notifies the listener of the pause before the helper pauses playback.
     */
    override fun viewExitedViewport() {
        VmaxLogger.showDebugLog("viewExitedViewport")
        if (vmaxAdListener != null) {
            vmaxAdListener?.onAdPaused(this@VmaxAdOutstreamVideo)
        }
        vmaxVideoAdHelper?.pause()
    }
}
