/*
 * Declares the contract for a controller that plays a parsed video ad: it is given a context, a
 * VAST parser controller and the ad markup in prepare. It is configured through its setters, then
 * shown into a container and driven by lifecycle and click calls. VmaxInstreamVideoAdHelper calls
 * all of its setters before prepare, and calls setVideoAdSettings just before show.
 */
package com.dorvero.ng.videohelper.videoAdHelper.controller

import android.content.Context
import android.view.ViewGroup

import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.videohelper.videoAdHelper.companions.VmaxCompanionReceivedListener
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxVideoAdSettings

interface VmaxVideoAdController {
    fun prepare(context: Context?, vastParserController: VmaxVastParserController?, adMeta: String?)
    fun setVmaxAdAssetListener(vmaxAdHelperListener: VmaxAdHelperListener?)
    fun setCompanionReceivedListener(companionReceivedListener: VmaxCompanionReceivedListener?)
    /**
     * The empty default body lets controllers that ignore caching skip overriding it.
     */
    fun setCacheMode(cacheMode: CacheMode) {}
    fun setMediaLoadTimeout(mediaLoadTimeout: Int?)
    fun onOrientationChanged(requestedOrientation: VmaxAd.RequestedOrientation)
    fun onResume()
    fun onPause()
    fun close()
    fun show(adContainer: ViewGroup?, flags: Int)
    fun startVideoIfNotStarted()
    fun setVideoAdSettings(videoAdSettings: VmaxVideoAdSettings?)
    fun populateAdditionalMeta(vmaxAdInfo: VmaxAdInfo): VmaxAdInfo
    fun setSecureDecoder(secureDecoder: Boolean)
    /**
     * Defaults to doing nothing, so only controllers that cache media need to override it.
     */
    fun cacheMediaIfNotCached() = Unit
    fun handleAdClick()
}
