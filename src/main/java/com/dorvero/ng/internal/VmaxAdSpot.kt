/*
 * Holds one bid response for a tag id and the ad object built for it. setVmaxAdMeta creates the ad
 * from a format string through VmaxAdFactory and keeps the ad info only when creation succeeds.
 * processVmaxAd then attaches the optional video, end-card and reward settings and calls prepare.
 * If no ad was created, processVmaxAd reports error 1000 instead.
 */
package com.dorvero.ng.internal

import android.content.Context
import android.text.TextUtils

import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxEndCard
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.kotlin.io.swagger.client.models.ResponseBid
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog

class VmaxAdSpot(val tagId: String, val responseBid: ResponseBid) {
    var experience: VmaxAd? = null
    var vmaxAdInfo: VmaxAdInfo? = null

    fun setVmaxAdMeta(
        format: String, vmaxAdInfo: VmaxAdInfo
    ) {
        showDebugLog("format : $format | campaignId : ${vmaxAdInfo.campaignId} | adId: ${vmaxAdInfo.adId}")
        // An empty format leaves experience and vmaxAdInfo as they were.
        if (!TextUtils.isEmpty(format)) {
            experience = VmaxAdFactory.getVmaxAd(format)
            // When the factory returns null, experience becomes null but any earlier vmaxAdInfo is
            // kept.
            if (experience != null) {
                this.vmaxAdInfo = vmaxAdInfo
            }
        }
    }

    fun processVmaxAd(
        context: Context,
        vmaxAdListener: VmaxAd.VmaxAdListener,
        vmaxMediaAdEventListener: VmaxMediaAdEventListener?,
        endCardListener: VmaxEndCard.VmaxEndCardListener?,
        mediaLoadTimeout: Int?,
        reward: VmaxReward<*>?
    ) {

        // With no ad created, the listener gets a code 1000 failure and prepare is never reached.
        if (experience == null) {
            vmaxAdListener.onLoadFailure(
                null,
                VmaxCoreError(1000, "VmaxAd Signature not found")
            )
            return
        }
        // Listeners and the timeout are set before prepare so they are in place while the ad
        // loads.
        if (experience is VmaxVideoAd) {
            val vmaxVideoAd = experience as VmaxVideoAd
            vmaxVideoAd.setMediaAdEventListener(vmaxMediaAdEventListener)
            vmaxVideoAd.setMediaLoadTimeout(mediaLoadTimeout)
        }
        if (experience is VmaxEndCard) {
            val vmaxEndCard = experience as VmaxEndCard
            vmaxEndCard.setEndCardListener(endCardListener)
        }
        // A null reward skips incentivization.
        reward?.run {
            experience?.enableIncentivization(this)
        }
        // This relies on vmaxAdInfo having been stored alongside experience by setVmaxAdMeta.
        experience?.prepare(context, vmaxAdInfo!!, vmaxAdListener)
    }

    interface VmaxAdspotListener {
        fun onAdSpotsReceived(adSpots: List<VmaxAdSpot>)
        fun onFailure(error: VmaxError)
    }
}
