/*
 * Allows or denies a request from the status that VmaxAdSpotManager reports for the tag id; its
 * other three callbacks do nothing.
 */
package com.dorvero.ng.request.advisor

import com.dorvero.ng.enums.AdSpotStatus
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.internal.VmaxAdSpotManager
import com.dorvero.ng.kotlin.io.swagger.client.models.ResponseBid
import com.dorvero.ng.model.VmaxAdvisorResponse
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute
import com.dorvero.ng.utilities.VmaxLogger

class AdSpotStatusRequestAdvisor : VmaxAdRequestAdvisor {
    override fun isRequestAllowed(
        tagId: String,
        requestAttributes: List<VmaxRequestAttribute>,
    ): VmaxAdvisorResponse {
        val adStatus = VmaxAdSpotManager.getInstance()!!.getAdSpotStatus(tagId)
        VmaxLogger.showDebugLog("AdSpotStatus :: $adStatus | tagid: $tagId")
        // Any status other than NOT_AVAILABLE or INACTIVE allows the request; NOT_AVAILABLE denies
        // it with 1026 and INACTIVE with 1025. For enum constants, === behaves the same as ==.
        return if (!(adStatus === AdSpotStatus.NOT_AVAILABLE || adStatus === AdSpotStatus.INACTIVE)) {
            VmaxAdvisorResponse(true, null)
        } else if (adStatus === AdSpotStatus.NOT_AVAILABLE) {
            VmaxAdvisorResponse(false, VmaxCoreError(1026))
        } else VmaxAdvisorResponse(false, VmaxCoreError(1025))
    }

    override fun onRequestFailed(tagId: String, reqAttributes: List<VmaxRequestAttribute>) {

    }

    override fun onResponseReceived(
        tagId: String,
        reqAttributes: List<VmaxRequestAttribute>,
        response: ResponseBid,
    ) {

    }

    override fun onResponseConsumed(tagId: String) {

    }
}
