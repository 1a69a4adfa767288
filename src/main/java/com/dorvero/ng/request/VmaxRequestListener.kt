/*
 * Callback for request results: success carries ad spots and bidder attributes per tag id, either
 * possibly null, and failure carries an error.
 */
package com.dorvero.ng.request

import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.internal.VmaxAdSpot
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

interface VmaxRequestListener {
    fun onProcessSuccess(adSpotLst: List<VmaxAdSpot>?,tagIdBidderVmax:Map<String,List<VmaxRequestAttribute>>?)
    fun onProcessFailure(error: VmaxError?)
}
