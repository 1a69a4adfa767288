/*
 * Adapts an outstream video ad to the VmaxAdHelper interface in two stages: prepare parses the
 * VAST markup, and only when parsing completes is a VmaxOutStreamVideoAdController built. That
 * controller is then given the listener, settings and secure-decoder flag stored on this helper.
 * Until the controller exists, show, resume, pause and close do nothing. A parse failure goes to
 * the listener's onPrepareFailed instead.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

import android.content.Context
import android.view.ViewGroup

import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.vasthelper.interfaces.IVmaxVastHelperListener
import com.dorvero.ng.videohelper.videoAdHelper.controller.VmaxOutStreamVideoAdController
import com.dorvero.ng.videohelper.videoAdHelper.controller.VmaxVideoAdController

class VmaxOutstreamVideoHelper : VmaxAdHelper {
    // Settings supplied by the caller through setVideoAdSettings
    private var videoAdSettings: VmaxVideoAdSettings? = null

    // Defaults to true unless overridden through setSecureDecoder
    private var useSecureDecoder = true
    private var vmaxVastParserController: VmaxVastParserController? = null
    private var vmaxAdHelperListener: VmaxAdHelperListener? = null
    private var videoAdController: VmaxVideoAdController? = null
    private var context: Context? = null
    override fun prepare(context: Context?, vastMarkup: String?) {
        this.context = context
        // A new parser is created on each prepare call, so a repeated prepare starts from a fresh
        // parse.
        vmaxVastParserController = VmaxVastParserController()
        VmaxLogger.showDebugLog("VmaxOutstreamVideoHelper :: prepare()")
        // The callback is registered before parseXML is called, so any result the parse reports
        // already has a receiver.
        vmaxVastParserController!!.setIVmaxAdParserListener(object : IVmaxVastHelperListener {
            override fun onComplete() {
                VmaxLogger.showDebugLog("VmaxOutstreamVideoHelper onParseComplete() ")
                // A new controller is built on every successful parse and replaces any earlier one
                // held in this field.
                videoAdController = VmaxOutStreamVideoAdController()
                // Listener, settings and decoder flag are read here, at completion time, so
                // setters called after this point do not reach this controller.
                videoAdController!!.setVmaxAdAssetListener(vmaxAdHelperListener)
                videoAdController!!.setVideoAdSettings(videoAdSettings)
                videoAdController!!.setSecureDecoder(useSecureDecoder)
                // The controller gets the parser that just completed along with the original
                // markup.
                videoAdController!!.prepare(context, vmaxVastParserController, vastMarkup)
            }

            override fun onFailure(vmaxAdError: VmaxError?) {
                VmaxLogger.showDebugLog("Video parsing failed")
                // With no listener set, the failure is only logged.
                if (vmaxAdHelperListener != null) {
                    vmaxAdHelperListener!!.onPrepareFailed(vmaxAdError)
                }
            }
        })
        vmaxVastParserController!!.parseXML(vastMarkup)
    }

    override fun handleAdClick() {}
    override fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?) {
        this.vmaxAdHelperListener = vmaxAdHelperListener
    }

    override fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo {
        // Has no null guard, so calling this before parsing completes throws.
        return videoAdController!!.populateAdditionalMeta(vmaxAdInfo)
    }

    override fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation) {
        if (videoAdController != null) {
            videoAdController!!.onOrientationChanged(requestedOrientation)
        }
    }

    override fun show(group: ViewGroup?, container_size: Int) {
        if (videoAdController != null) {
            (videoAdController as VmaxOutStreamVideoAdController).setVideoCompletionListener(
                videoAdSettings?.adCompletionListener
            )
            videoAdController!!.show(group, container_size)
        }
    }

    override fun resume() {
        if (videoAdController != null) {
            videoAdController!!.onResume()
        }
    }

    override fun pause() {
        if (videoAdController != null) {
            videoAdController!!.onPause()
        }
    }

    fun startVideoIfNotStarted() {
        VmaxLogger.showDebugLog("VmaxOutstreamVideoAdHelper :: startVideoIfNotStarted #######")
        videoAdController?.startVideoIfNotStarted()
    }

    override fun close() {
        if (videoAdController != null) {
            videoAdController!!.close()
        }
    }

    fun fireClickTracker() {
        // Any exception is swallowed, including the cast failing when no controller exists yet, so
        // the call then does nothing.
        try {
            (videoAdController as VmaxOutStreamVideoAdController).fireClickTracker()
        } catch (e: Exception) {
        }
    }

    fun setVideoAdSettings(videoAdSettings: VmaxVideoAdSettings) {
        this.videoAdSettings = videoAdSettings
    }

    fun setSecureDecoder(useSecureDecoder: Boolean) {
        this.useSecureDecoder = useSecureDecoder
    }

    /**
     * Returns no view; rendering happens through show into the caller's ViewGroup.
     */
    override fun getAdAssetView(): ViewGroup? = null
}
