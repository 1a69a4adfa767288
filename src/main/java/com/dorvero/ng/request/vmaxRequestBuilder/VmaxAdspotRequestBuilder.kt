/*
 * Same shape as the ad-break builder, but addAdSpace returns this concrete type, so chained calls
 * keep its members; build returns the single instance.
 */
package com.dorvero.ng.request.vmaxRequestBuilder

import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.request.VmaxRequest

class VmaxAdspotRequestBuilder : VmaxRequestBuilder {
    private var vmaxRequest: VmaxRequest?

    init {
        vmaxRequest = VmaxRequest()
    }

    fun addAdSpace(vmaxAdSpace: VmaxAdSpace): VmaxAdspotRequestBuilder {
        vmaxRequest!!.addAdSpace(vmaxAdSpace)
        return this
    }

    override fun build(): VmaxRequest? {
        return vmaxRequest
    }
}
