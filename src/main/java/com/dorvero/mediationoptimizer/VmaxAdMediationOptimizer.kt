/*
 * Implements the VmaxAd contract as a front that parses the ad markup as JSON into a
 * VmaxAdNetwork, reads the vmo_id from its network params, and looks up an already loaded VmaxAd
 * from VmaxMediationManager by the qualified signature and that id. prepare must run first, since
 * it stores the info, markup and listener that parseJson and the getters read. On a cache hit the
 * cached ad is rebound to this request and reported through onLoadSuccess. On a miss, a missing id
 * or a parse failure, the listener gets onLoadFailure with this object. Once an ad is found,
 * getVmaxAdInfo and getAdMarkup answer from it.
 */
package com.dorvero.mediationoptimizer

import android.content.Context
import android.view.ViewGroup
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dorvero.mediationoptimizer.admparser.model.VmaxAdNetwork
import com.dorvero.ng.error.VmaxMediationError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAd.RequestedOrientation
import com.dorvero.ng.interfaces.VmaxAd.VmaxAdListener
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger

class VmaxAdMediationOptimizer : VmaxAd {
    private var context: Context? = null

    private var vmaxAdInfo: VmaxAdInfo? = null

    private var vmoVmaxAdListener: VmaxAdListener? = null

    private var vmaxAdNetwork: VmaxAdNetwork? = null

    private var mediationVmaxAd: VmaxAd? = null

    private var adMarkup: String? = null

    /**
     * Set by parseJson and checked in prepare, so a failure that parseJson has already reported
     * stops prepare without a second callback.
     */
    private var parseFailed: Boolean = false
    override fun prepare(
        context: Context?, vmaxAdInfo: VmaxAdInfo,
        vmaxAdListener: VmaxAdListener?
    ) {
        this.context = context
        this.vmaxAdInfo = vmaxAdInfo
        adMarkup = vmaxAdInfo.adMarkup
        // Must be stored before parseJson runs, because parseJson reports its failure through this
        // field.
        this.vmoVmaxAdListener = vmaxAdListener
        // It is asserted non-null in the cache lookup below, so a null signature with a valid
        // vmo_id throws instead of reporting a failure.
        val qualifiedSignature: String? = vmaxAdInfo.qualifiedSignature
        parseJson()
        if (parseFailed) {
            return
        }
        // The id must be non-null and non-blank: "" or "   " both take the else branch and report
        // error 6002.
        if (vmaxAdNetwork != null && vmaxAdNetwork!!.adnetwork_params != null
            && vmaxAdNetwork!!.adnetwork_params!!.vmo_id != null
            && !vmaxAdNetwork!!.adnetwork_params!!.vmo_id!!.isBlank()
        ) {
            mediationVmaxAd = VmaxMediationManager.getInstance()!!
                .getVmaxAd(qualifiedSignature!!, vmaxAdNetwork!!.adnetwork_params!!.vmo_id!!)
            if (mediationVmaxAd != null) {
                VmaxLogger.showDebugLog(MCSConstant.Config.LOG_TAG, "VmaxAd available in cache")

                // The cached ad takes this request's info and listener, so its later callbacks
                // reach the current caller.
                mediationVmaxAd!!.setVmaxAdInfo(vmaxAdInfo)
                mediationVmaxAd!!.setVmaxAdListener(vmaxAdListener)
                mediationVmaxAd!!.cacheMediaIfNotCached()
                if (vmaxAdListener != null) {
                    // Success hands over the cached ad itself, while each failure path passes this
                    // wrapper.
                    vmaxAdListener.onLoadSuccess(mediationVmaxAd)
                }
            } else {
                VmaxLogger.showDebugLog(MCSConstant.Config.LOG_TAG, "VmaxAd not available in cache")
                val vmaxMediationError: VmaxMediationError = VmaxMediationError(
                    6000,
                    "VmaxAd not available in cache"
                )
                if (vmaxAdListener != null) {
                    vmaxAdListener.onLoadFailure(this, vmaxMediationError)
                }
            }
        } else {
            VmaxLogger.showErrorLog(MCSConstant.Config.LOG_TAG, "VMO ID Absent")
            val vmaxMediationError: VmaxMediationError = VmaxMediationError(
                6002,
                "Vmo Id Absent"
            )
            if (vmaxAdListener != null) {
                vmaxAdListener.onLoadFailure(this, vmaxMediationError)
            }
        }
    }

    private fun parseJson() {
        parseFailed = false
        try {
            // If adMarkup is null, the !! inside this try throws and is caught below as a parse
            // failure. If the markup is the JSON literal null, fromJson returns null without
            // throwing, so prepare goes on to the "Vmo Id Absent" branch.
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory())
                .build()
            val jsonAdapter: JsonAdapter<VmaxAdNetwork> = moshi
                .adapter(VmaxAdNetwork::class.java)
            vmaxAdNetwork = jsonAdapter.fromJson(adMarkup!!)
        } catch (e: Exception) {
            parseFailed = true
            VmaxLogger.showErrorLog(MCSConstant.Config.LOG_TAG, "Error parsing Ad network param json : " + e.message)
            // Any exception from building the adapter or parsing ends up here with code 6003.
            val vmaxMediationError: VmaxMediationError = VmaxMediationError(
                6003,
                "Error in requesting Meta ad"
            )
            if (vmoVmaxAdListener != null) {
                vmoVmaxAdListener!!.onLoadFailure(this, vmaxMediationError)
            }
        }
    }

    /**
     * Rendering and lifecycle calls do nothing here. The caller works with the cached ad it was
     * given on success.
     */
    override fun onOrientationChanged(requestedOrientation: RequestedOrientation) {
    }

    override fun render(adContainer: ViewGroup?, adLayoutId: Int) {
    }

    override fun close() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun getVmaxAdInfo(): VmaxAdInfo? {
        // Prefers the cached ad once prepare has found one, and otherwise falls back to the values
        // stored by prepare.
        return if (mediationVmaxAd != null) mediationVmaxAd!!.getVmaxAdInfo() else vmaxAdInfo
    }

    override fun getAdMarkup(): String? {
        return if (mediationVmaxAd != null) mediationVmaxAd!!.getAdMarkup() else adMarkup
    }

    /**
     * No event tracker is provided by this wrapper.
     */
    override fun getVmaxEventTracker(): VmaxEventTracker? {
        return null
    }

    companion object {
        /**
         * Static, so it is shared by every instance, and it stays null until setSignatures is
         * called.
         */
        private var signatures: Array<String>? = null

        @JvmStatic
        fun getSignatures(): Array<String>? {
            return signatures
        }

        @JvmStatic
        fun setSignatures(signatures: Array<String>) {
            Companion.signatures = signatures
        }
    }
}
