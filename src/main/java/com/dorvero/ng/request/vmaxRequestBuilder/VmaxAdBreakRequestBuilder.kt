/*
 * Collects ad spaces into one VmaxRequest created at construction; build returns that same
 * instance, so later addAdSpace calls still change the built request.
 */
package com.dorvero.ng.request.vmaxRequestBuilder

import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.request.VmaxRequest

class VmaxAdBreakRequestBuilder : VmaxRequestBuilder {
    private var vmaxRequest: VmaxRequest?

    init {
        vmaxRequest = VmaxRequest()
    }

    fun addAdSpace(vmaxAdSpace: VmaxAdSpace): VmaxRequestBuilder {
        vmaxRequest!!.addAdSpace(vmaxAdSpace)
        return this
    }

    override fun build(): VmaxRequest? {
        return vmaxRequest
    }
}
