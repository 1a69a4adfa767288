/*
 * Callbacks for the master ad's lifecycle: request, response with its companion list, failure,
 * render and close.
 */
package com.dorvero.ng.videohelper.videoAdHelper.companions

import android.content.Context
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.vasthelper.model.Companion

interface IVmaxCompanionCacheShowHandler {
    fun onMasterFailure(vmaxAd: VmaxAd?)
    fun onMasterResponseReceived(context: Context?, vmaxAd: VmaxAd?, companions: List<Companion>?)
    fun onMasterRequested()
    fun onMasterRendered(vmaxAd: VmaxAd?)
    fun onMasterClosed(vmaxAd: VmaxAd?)
}
