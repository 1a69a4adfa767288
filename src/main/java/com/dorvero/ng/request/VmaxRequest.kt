/*
 * Holds the ad spaces of one ad request and sends them to a VmaxSwaggerClient. As that client's
 * VmaxRequestListener, it then gives each returned ad spot to a matching ad space.
 * processAdRequest needs at least one space added through addAdSpace; without one, or on any
 * exception there, every added space gets onLoadFailure with code 1000. On success, spaces are
 * reset first and spots are matched by tag id. Advisors of a matched space hear about its bids,
 * and then every space processes its spot. An empty response or a failure callback becomes
 * onLoadFailure on every space.
 */
package com.dorvero.ng.request

import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.error.VmaxCoreException
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.internal.VmaxAdSpot
import com.dorvero.ng.request.advisor.VmaxAdRequestAdvisor
import com.dorvero.ng.request.advisor.VmaxRequestAdvisorManager
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute
import com.dorvero.ng.utilities.VmaxLogger

open class VmaxRequest : VmaxRequestListener {
    private var retryAttemptCount = 0
    private var timeout: Long = 0
    /**
     * Readable from outside, but only addAdSpace fills it.
     */
    var vmaxAdSpaceList: MutableList<VmaxAdSpace>? = null
        private set
    private var vmaxRequestClient: VmaxRequestClient? = null
    private var distinctAdName: String? = null

    private var overridedSignatures: List<String>? = null
    fun addAdSpace(vmaxAdSpace: VmaxAdSpace) {
        if (vmaxAdSpaceList == null) {
            vmaxAdSpaceList = ArrayList()
        }
        vmaxAdSpaceList!!.add(vmaxAdSpace)
    }

    fun setTimeout(timeout: Long) {
        this.timeout = timeout
    }

    fun setRetryAttemptCount(retryAttemptCount: Int) {
        this.retryAttemptCount = retryAttemptCount
    }

    fun processAdRequest() {
        try {
            if (vmaxAdSpaceList == null || vmaxAdSpaceList!!.isEmpty()) {
                VmaxLogger.showErrorLog("Cannot process request as VmaxAdSpace is not added to request")
                throw VmaxCoreException("Cannot process request as VmaxAdSpace is not added to request")
            }
            vmaxRequestClient = VmaxSwaggerClient()
            (vmaxRequestClient as VmaxSwaggerClient).distinctAdName = distinctAdName
            vmaxRequestClient?.processAdRequest(vmaxAdSpaceList!!, this, overridedSignatures)
        } catch (e: Exception) {
            e.printStackTrace()
            vmaxAdSpaceList?.forEach { space ->
                space.onLoadFailure(null, VmaxCoreError(1000, "No ad available"))
            }
        }
    }

    override fun onProcessSuccess(responseLst: List<VmaxAdSpot>?, tagIdBidderMap: Map<String, List<VmaxRequestAttribute>>?) {
        try {
            // Resetting comes before matching because the loop below skips any space that still
            // holds an ad spot.
            if (vmaxAdSpaceList != null) {
                for (space: VmaxAdSpace in vmaxAdSpaceList!!) {
                    space.resetAdSpaceOnAdResponse()
                }
            }
        } catch (e: Exception) {
        }
        if (!(responseLst.isNullOrEmpty())) {
            for (adSpot in responseLst) {
                // Each ad spot goes to the first ad space with the same tag id that has no ad spot yet
                for (space: VmaxAdSpace in vmaxAdSpaceList!!) {

                    // Example: two spaces with tag id "A" and spots A1, A2 end with A1 in the
                    // first space and A2 in the second. A third spot tagged "a" matches despite
                    // the case, but finds no free space and is dropped.
                    if (!(space.tagId.equals(adSpot?.tagId, ignoreCase = true) && space.getVmaxAdspot() == null)) {
                        continue
                    }
                    val advisorList = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(space)
                    // Advisors are told only when the bidder map has an entry for the space's
                    // exact tag id, since the key lookup is case-sensitive, unlike the match
                    // above.
                    if (tagIdBidderMap != null && advisorList != null) {
                        for (advisor: VmaxAdRequestAdvisor in advisorList!!) {
                            if(tagIdBidderMap.containsKey(space.tagId)){
                                advisor.onResponseReceived(space.tagId, tagIdBidderMap!!.get(space.tagId)!!, adSpot.responseBid)
                            }
                        }
                    }
                    space.setVmaxAdspot(adSpot)
                    break
                }
            }
            // Runs for every space, including those that got no spot from this response.
            for (space: VmaxAdSpace in vmaxAdSpaceList!!) {
                space.processVmaxAdspot()
            }

        } else {
            for (space: VmaxAdSpace in vmaxAdSpaceList!!) {
                space.onLoadFailure(
                    null,
                    VmaxCoreError(1000, "No ad available")
                )
            }
        }
    }

    override fun onProcessFailure(error: VmaxError?) {
        // The client's error, possibly null, reaches each space unchanged.
        for (space: VmaxAdSpace in vmaxAdSpaceList!!) {
            space.onLoadFailure(null, error)
        }
    }

    fun setSignatures(signatures: ArrayList<String>) {
        overridedSignatures = signatures
    }

    fun setDistinctAdConfiguration(distinctValue: String) {
        distinctAdName = distinctValue
    }
}
