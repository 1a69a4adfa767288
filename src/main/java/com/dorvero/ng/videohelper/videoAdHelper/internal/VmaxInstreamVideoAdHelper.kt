/*
 * Adapts instream video ads to VmaxAdHelper. prepare parses the VAST markup; when parsing
 * completes, it picks a pod controller if the parsed list holds more than one ad model, and a
 * single-ad controller otherwise. Settings stored through the setters are copied onto that
 * controller just before its prepare, so setter calls made after parsing completes do not reach
 * it. Later lifecycle, show, close and click calls go to the controller and do nothing before it
 * exists. populateAdditionalMeta and cacheMediaIfNotCached read the controller with !!, so they
 * need it to exist.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

import android.content.Context
import android.view.ViewGroup

import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.vasthelper.interfaces.IVmaxVastHelperListener
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionReceivedListener
import com.dorvero.ng.videohelper.videoAdHelper.controller.VmaxInstreamAdPodController
import com.dorvero.ng.videohelper.videoAdHelper.controller.VmaxSingleInstreamAdController
import com.dorvero.ng.videohelper.videoAdHelper.controller.VmaxVideoAdController

internal class VmaxInstreamVideoAdHelper : VmaxAdHelper {

    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var videoAdSettings: VmaxVideoAdSettings? = null
    private var context: Context? = null
    private var vmaxVastParserController: VmaxVastParserController? = null
    private var videoAdController: VmaxVideoAdController? = null
    private var companionReceivedListener: VmaxCompanionReceivedListener? = null
    /**
     * Defaults are full caching and a secure decoder unless the setters change them before parsing
     * completes.
     */
    private var cacheMode: CacheMode = CacheMode.FULL_CACHING
    private var mediaLoadTimeout: Int? = null
    private var useSecureDecoder = true

    override fun prepare(context: Context?, vastMarkup: String?) {
        this.context = context
        vmaxVastParserController = VmaxVastParserController()
        VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper :: prepare()")
        // The listener is registered before parseXML runs, so completion or failure is not missed.
        vmaxVastParserController!!.setIVmaxAdParserListener(object : IVmaxVastHelperListener {
            override fun onComplete() {
                VmaxLogger.showDebugLog("VmaxInstreamVideoAdHelper onParseComplete() ")
                // Example: three ad models give a pod controller; one or zero give a single-ad
                // controller. A null list leaves the field as it was.
                vmaxVastParserController!!.getAdModelList()?.let {
                    videoAdController = if (it.size > 1) VmaxInstreamAdPodController() else VmaxSingleInstreamAdController()
                }
                videoAdController!!.setVmaxAdAssetListener(vmaxAdHelperListener)
                videoAdController!!.setCompanionReceivedListener(companionReceivedListener)
                videoAdController!!.setCacheMode(cacheMode)
                videoAdController!!.setMediaLoadTimeout(mediaLoadTimeout)
                videoAdController!!.setSecureDecoder(useSecureDecoder)
                // The controller gets both the parser controller, which holds the parsed models,
                // and the original markup.
                videoAdController!!.prepare(context, vmaxVastParserController, vastMarkup)
            }

            override fun onFailure(error: VmaxError?) {
                VmaxLogger.showDebugLog("Video parsing failed : " + error?.errorDescription)
                // A parse failure goes to the asset listener as a prepare failure, and no
                // controller is created.
                vmaxAdHelperListener?.onPrepareFailed(error)
            }
        })
        vmaxVastParserController!!.parseXML(vastMarkup)
    }

    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }

    override fun resume() {
        videoAdController?.onResume()
    }

    override fun pause() {
        videoAdController?.onPause()
    }

    override fun show(adContainer: ViewGroup?, flags: Int) {
        videoAdController?.let {
            // Video settings are applied at show time, so setVideoAdSettings only needs to be
            // called before show.
            it.setVideoAdSettings(videoAdSettings)
            it.show(adContainer, flags)
        }
    }

    override fun close() {
        videoAdController?.close()
    }

    override fun getAdAssetView(): ViewGroup? {
        // There is no asset view to return; the controller renders into the container passed to
        // show.
        return null
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
        videoAdController?.onOrientationChanged(requestedOrientation)
    }

    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        return videoAdController!!.populateAdditionalMeta(vmaxAdInfo)
    }

    override fun handleAdClick() {
        videoAdController?.handleAdClick()
    }

    fun setVideoAdSettings(videoAdSettings: VmaxVideoAdSettings) {
        this.videoAdSettings = videoAdSettings
    }

    fun setCompanionReceivedListener(companionReceivedListener: VmaxCompanionReceivedListener?) {
        this.companionReceivedListener = companionReceivedListener
    }

    fun setCacheMode(cacheMode: CacheMode) {
        this.cacheMode = cacheMode
    }

    fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {
        this.mediaLoadTimeout = mediaLoadTimeout
    }

    fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    fun cacheMediaIfNotCached() {
        videoAdController!!.cacheMediaIfNotCached()
    }
}
