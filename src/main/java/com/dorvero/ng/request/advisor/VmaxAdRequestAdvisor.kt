/*
 * Contract for request advisors: isRequestAllowed says whether a request for a tag and attribute
 * list may proceed, with an error when it may not. The other methods report a failure, a received
 * bid and a consumed response.
 */
package com.dorvero.ng.request.advisor

import com.dorvero.ng.kotlin.io.swagger.client.models.ResponseBid
import com.dorvero.ng.model.VmaxAdvisorResponse
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

interface VmaxAdRequestAdvisor {
    fun onRequestFailed(tagId: String, reqAttributes: List<VmaxRequestAttribute>)
    fun onResponseReceived(tagId: String, reqAttributes: List<VmaxRequestAttribute>, response: ResponseBid)

    fun onResponseConsumed(tagId: String)

    fun isRequestAllowed(
        tagId: String,
        requestAttributes: List<VmaxRequestAttribute>,
    ): VmaxAdvisorResponse
}
