/*
 * Adapts a video ad to the VmaxAd contract by handing loading, caching, playback and clicks to a
 * VmaxAdHelperGam, and passing that helper's callbacks on to the registered VmaxAdListener.
 * prepare must run first: it stores the ad info and listener, builds a fresh helper, gives it the
 * cache mode, reward listener, timeout and secure-decoder flag, then starts preparation with the
 * markup. The reward and the media timeout are read only inside prepare, so they must be set
 * before it. onClosed drops the helper, so later delegating calls do nothing.
 */
package com.dorvero.vmaxgamvideohelper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.util.UnstableApi
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAd.RequestedOrientation
import com.dorvero.ng.interfaces.VmaxAd.VmaxAdListener
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger

class VmaxAdGamVideoExo: VmaxAd, VmaxAdHelperListener, VmaxVideoAd {

    private var cacheMode: CacheMode = CacheMode.FULL_CACHING
    private var adMarkup: String? = null
    private var context: Context? = null
    private var vmaxAdInfo: VmaxAdInfo? = null
    private var vmaxGamHelper: VmaxAdHelperGam? = null
    private var vmaxAdListener: VmaxAdListener? = null
    private var developerObstructionViewList: ArrayList<View>? = null
    private var mediaLoadTimeout: Int? = null
    private var vmaxReward: VmaxReward<*>? = null
    override fun addFriendlyObstructions(viewList: List<View>) {
        // The list is created on first use; later calls append, and duplicate views are kept.
        if (developerObstructionViewList == null) developerObstructionViewList = arrayListOf()
        developerObstructionViewList!!.addAll(viewList)
    }

    @UnstableApi
    override fun cacheMediaIfNotCached() {
        // Unlike the other delegating calls, this throws NullPointerException before prepare or
        // after onClosed, because the helper is then null.
        vmaxGamHelper!!.cacheMediaIfNotCached()
    }

    override fun close() {
        vmaxGamHelper?.close()
    }

    override fun enableIncentivization(vmaxReward : VmaxReward<*>) {
        this.vmaxReward = vmaxReward
    }

    override fun getAdMarkup(): String? {
        return adMarkup
    }

    override fun getVmaxAdInfo(): VmaxAdInfo? {
        // Returns null until both ad info and a helper exist, which normally means after prepare;
        // otherwise the helper fills in extra meta on the stored info.
        if (vmaxAdInfo != null) {
            if (vmaxGamHelper != null) {
                return vmaxGamHelper!!.populateAdditionalMeta(vmaxAdInfo!!)
            }
        }
        return null
    }

    override fun getVmaxAdListener(): VmaxAdListener? {
        return vmaxAdListener
    }

    override fun getVmaxEventTracker(): VmaxEventTracker? {
        return null
    }

    override fun handleAdClick() {
        vmaxGamHelper?.handleAdClick()
    }

    override fun onClicked() {
        vmaxAdListener?.onClicked(this)
    }

    override fun onClosed() {
        // Clearing the helper makes pause, resume, render, close and handleAdClick no-ops until
        // prepare runs again.
        vmaxGamHelper = null
        vmaxAdListener?.onClose(this)
    }

    override fun onOrientationChanged(requestedOrientation: RequestedOrientation) {

    }

    override fun onPrepareFailed(e: VmaxError?) {
        vmaxAdListener?.onLoadFailure(this, e)
    }

    override fun onPrepared() {
        VmaxLogger.showDebugLog("VmaxAdGamVideoExo :: onPrepared()")
        vmaxAdListener?.onLoadSuccess(this)
    }

    override fun onRenderFailed(e: VmaxError?) {
        vmaxAdListener?.onRenderFailure(this, e)
    }

    override fun onRendered() {
        VmaxLogger.showDebugLog("VmaxAdGamVideoExo :: onRendered()")
        vmaxAdListener?.onRenderSuccess(this)
    }

    override fun pause() {
        vmaxGamHelper?.pause()
    }

    override fun prepare(context: Context?, vmaxAdInfo: VmaxAdInfo, vmaxAdListener: VmaxAdListener?) {
        this.context = context
        this.vmaxAdInfo = vmaxAdInfo
        // The info object is marked as video content before it is stored, so callers holding the
        // same instance see the flag.
        vmaxAdInfo.setHasVideoContent(true)
        this.cacheMode = vmaxAdInfo.cacheMode
        this.adMarkup = vmaxAdInfo.adMarkup
        this.vmaxAdListener = vmaxAdListener
        vmaxGamHelper = VmaxAdHelperGam()
        vmaxGamHelper!!.cacheMode = this.cacheMode
        // A reward listener is attached only if enableIncentivization ran before this call.
        if (vmaxReward != null) {
            // Rewards go to the listener passed to this prepare call
            vmaxGamHelper!!.setVmaxRewardListener(object : VmaxRewardListener {
                override fun processReward() {
                    vmaxAdListener?.onAdRewarded(this@VmaxAdGamVideoExo,vmaxReward)
                }

            })
        }
        // Registering this object routes the helper's prepare, render, click and close callbacks
        // through the on* methods here.
        vmaxGamHelper!!.setVmaxAdAssetListener(this)
        vmaxGamHelper!!.setMediaLoadTimeout(mediaLoadTimeout)
        vmaxGamHelper!!.setSecureDecoder(vmaxAdInfo.useSecureDecoder)
        vmaxGamHelper!!.prepare(context, adMarkup)
    }

    override fun render(group: ViewGroup?, i: Int) {
        // The second argument is not forwarded; the helper always receives -1.
        vmaxGamHelper?.show(group, -1)
    }

    override fun resume() {
        vmaxGamHelper?.resume()
    }

    override fun setMediaAdEventListener(listener: VmaxMediaAdEventListener?) {
        // Calls made before prepare are dropped, because no helper exists yet.
        vmaxGamHelper?.setMediaAdEventListener(listener)
    }

    override fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout
    }

    override fun setOutStreamVideoAdElementCustomLayout(i: Int) {

    }

    override fun setVmaxAdInfo(_vmaxAdInfo: VmaxAdInfo) {
        this.vmaxAdInfo = _vmaxAdInfo
        this.adMarkup = _vmaxAdInfo.adMarkup
        // The helper reparses only if it already exists, and the !! throws when the new info has
        // null markup.
        vmaxGamHelper?.reparseMarkup(this.vmaxAdInfo?.adMarkup!!)
    }

    override fun setVmaxAdListener(_vmaxAdListener: VmaxAdListener?) {
        this.vmaxAdListener = _vmaxAdListener
    }
    companion object{
        /**
         * JvmStatic exposes this as a static method of the class to Java callers.
         */
        @JvmStatic
        fun getSignatures() : Array<String> = arrayOf("nw.imavideo", "nw.inmobivideo", "nw.pubmaticvideo")
    }

}
