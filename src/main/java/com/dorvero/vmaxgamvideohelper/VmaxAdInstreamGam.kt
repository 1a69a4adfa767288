/*
 * Wraps a VmaxAdHelperGam so that it works as an instream video ad. prepare() builds the helper
 * and registers this object as its listener. It hands over the stored media event listener, then
 * asks the helper to prepare the ad markup. The helper reports back through onPrepared, onRendered
 * and the other callbacks, which this class passes on to the VmaxAdListener with itself as the ad.
 * render, pause, resume and close do nothing until prepare() has created the helper.
 */
package com.dorvero.vmaxgamvideohelper

import android.content.Context
import android.view.ViewGroup
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAd.RequestedOrientation
import com.dorvero.ng.interfaces.VmaxAd.VmaxAdListener
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger

class VmaxAdInstreamGam : VmaxAd, VmaxAdHelperListener, VmaxVideoAd {

    private var vmaxAdListener: VmaxAdListener? = null
    private var vmaxGamHelper: VmaxAdHelper? = null
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    private var adInfo: VmaxAdInfo? = null
    private var tracker: VmaxEventTracker? = null
    private var markup: String? = null
    private var context: Context? = null


    /**
     * Each call creates a new helper, so any helper from an earlier prepare is no longer used by
     * this object.
     */
    override fun prepare(context: Context?, vmaxAdInfo: VmaxAdInfo, vmaxAdListener: VmaxAdListener?) {
        this.context = context
        adInfo = vmaxAdInfo
        markup = vmaxAdInfo.adMarkup
        this.vmaxAdListener = vmaxAdListener
        vmaxGamHelper = VmaxAdHelperGam()
        vmaxGamHelper!!.setVmaxAdAssetListener(this)
        (vmaxGamHelper as VmaxAdHelperGam?)!!.setMediaAdEventListener(mediaAdEventListener)
        vmaxGamHelper!!.prepare(context,markup)
    }

    override fun render(adContainer: ViewGroup?, adLayout: Int) {
        if(vmaxGamHelper != null)
            // The adLayout argument is not passed on, and the helper always receives -1.
            vmaxGamHelper!!.show(adContainer,-1)
    }

    override fun pause() {
        if(vmaxGamHelper != null)
            vmaxGamHelper!!.pause()
    }

    override fun handleAdClick() {

    }

    override fun resume() {
        if(vmaxGamHelper != null)
            vmaxGamHelper!!.resume()
    }

    override fun close() {
        if(vmaxGamHelper!=null)
            vmaxGamHelper!!.close()
    }

    override fun getVmaxEventTracker(): VmaxEventTracker? {
        return tracker
    }

    override fun getVmaxAdInfo(): VmaxAdInfo? {
        return adInfo
    }

    /**
     * If vmaxAdListener is null, this and the other helper callbacks only log or do nothing.
     */
    override fun onPrepared() {
        VmaxLogger.showDebugLog("VmaxAdInstreamVideo :: onPrepared()")
        if (vmaxAdListener != null) vmaxAdListener!!.onLoadSuccess(this)
    }

    override fun onRendered() {
        VmaxLogger.showDebugLog("VmaxAdInstreamVideo :: onRendered()")
        if (vmaxAdListener != null) vmaxAdListener!!.onRenderSuccess(this)
    }

    override fun onClicked() {
        if (vmaxAdListener != null) vmaxAdListener!!.onClicked(this)
    }

    override fun onClosed() {
        if (vmaxAdListener != null) vmaxAdListener!!.onClose(this)
    }

    override fun onPrepareFailed(errorObj: VmaxError?) {
        if (vmaxAdListener != null) vmaxAdListener!!.onLoadFailure(this, errorObj)
    }

    override fun onRenderFailed(errorObj: VmaxError?) {
        if (vmaxAdListener != null) vmaxAdListener!!.onRenderFailure(this, errorObj)
    }

    /**
     * This takes effect only for a prepare call made afterwards.
     */
    override fun setMediaAdEventListener(listener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = listener
    }

    override fun getAdMarkup(): String? {
        return markup
    }

    override fun onOrientationChanged(requestedOrientation: RequestedOrientation) {

    }

    override fun setOutStreamVideoAdElementCustomLayout(outstreamVideoAdLayout: Int) {

    }


}
