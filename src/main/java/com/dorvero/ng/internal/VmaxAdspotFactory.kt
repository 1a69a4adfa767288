/*
 * Turns a bid response into ad spot objects and hands them to the listener. set() supplies the
 * per-tag request attributes and ad spaces, and getAdspots later uses them when a bid comes back
 * with empty markup, to notify that space's dampening advisors. Only the first seatbid's bids are
 * read, and each bid with markup becomes a VmaxAdSpot keyed by its impid. A null response, an
 * empty seatbid list or any exception during processing is reported as onFailure with code 1000.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.kotlin.io.swagger.client.models.Response
import com.dorvero.ng.request.advisor.DampeningRequestAdvisor
import com.dorvero.ng.request.advisor.VmaxRequestAdvisorManager
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class VmaxAdspotFactory(private val vmaxAdspotListener: VmaxAdSpot.VmaxAdspotListener?) {

    /**
     * Keyed by impid/tagId; set() replaces the whole map rather than merging into it.
     */
    private var adspaceAllAttributeMap: MutableMap<String, MutableList<VmaxRequestAttribute>> = hashMapOf()

    private var adSpaceList = mutableListOf<VmaxAdSpace>()

    fun getAdspots(response: Response?) {
        try {
            // A null seatbid list makes the !! throw, and the catch below reports it as the same
            // failure as an empty list.
            if (response == null || response.seatbid!!.isEmpty()) {
                vmaxAdspotListener?.onFailure(
                    VmaxCoreError(
                        1000,
                        "No ad available"
                    )
                )
                return
            }

            val adspots: MutableList<VmaxAdSpot> = mutableListOf()
            // Only seatbid[0] is read, so bids in later seats are ignored.
            for (bid in response.seatbid!![0].bid!!) {
                // an empty markup is a no-fill for that slot: report it to the dampening advisors
                if (bid.adm?.isEmpty() == true) {
                    // Bids whose impid has no attribute entry are skipped without advising; if no
                    // ad space in adSpaceList has that tagId, first throws and the whole response
                    // is reported as a failure.
                    adspaceAllAttributeMap[bid.impid]?.let { attributes ->
                        val vmaxAdSpace = adSpaceList.first { it.tagId == bid.impid }
                        VmaxRequestAdvisorManager.getInstance()!!
                            .getAdvisorList(vmaxAdSpace)
                            ?.forEach {
                                if (it is DampeningRequestAdvisor) {
                                    it.onRequestFailed(bid.impid, attributes)
                                }
                            }
                    }
                    continue
                }

                // A null adm is not empty by the check above, so such a bid still becomes an ad
                // spot.
                adspots.add(VmaxAdSpot(bid.impid, bid))
            }
            // If every bid was empty the listener receives an empty list here rather than
            // onFailure.
            vmaxAdspotListener?.onAdSpotsReceived(adspots)
        } catch (vex: Exception) {
            vex.printStackTrace()
            vmaxAdspotListener?.onFailure(
                VmaxCoreError(
                    1000,
                    "No ad available"
                )
            )
            vex.printStackTrace()
        }
    }

    /**
     * A null map leaves both fields unchanged, including the ad space list.
     */
    fun set(adspaceAllAttributeMap: MutableMap<String, MutableList<VmaxRequestAttribute>>?, adSpaces: MutableList<VmaxAdSpace>) {
        adspaceAllAttributeMap?.let {
            this.adspaceAllAttributeMap = it
            this.adSpaceList = adSpaces
        }
    }
}
