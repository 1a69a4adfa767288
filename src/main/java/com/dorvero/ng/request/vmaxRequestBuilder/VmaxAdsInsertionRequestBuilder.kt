/*
 * Fluent builder that forwards each setting directly to one VmaxAdsInsertionRequest created at
 * construction and returns itself so calls can be chained. build hands back that same object
 * rather than a fresh one, so calls made after build still alter it. No argument is checked here;
 * any checks on durations, retries or recurrence are left to the request.
 */
package com.dorvero.ng.request.vmaxRequestBuilder

import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.enums.AdsRecurrence
import com.dorvero.ng.request.VmaxAdsInsertionRequest

class VmaxAdsInsertionRequestBuilder : VmaxRequestBuilder {
    /**
     * Private and assigned only in init, so the !! in each method does not throw within this
     * class.
     */
    private var vmaxAdsInsertionRequest: VmaxAdsInsertionRequest?

    init {
        vmaxAdsInsertionRequest = VmaxAdsInsertionRequest()
    }

    override fun build(): VmaxAdsInsertionRequest? {
        return vmaxAdsInsertionRequest
    }

    fun addAdSpace(vmaxAdSpace: VmaxAdSpace): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.addAdSpace(vmaxAdSpace)
        return this
    }

    /**
     * Bumper spaces go to addBumperAdSpace, not addAdSpace, so the two kinds reach the request
     * through separate calls.
     */
    fun addBumperAdSpace(bumperAdSpace: VmaxAdSpace): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.addBumperAdSpace(bumperAdSpace)
        return this
    }

    fun disableAdsOnBreakContinuation(): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.disableAdsOnBreakContinuation()
        return this
    }

    /**
     * The builder's name differs from the request method it forwards to, setAdsRecurrence.
     */
    fun setAdSpaceRecurrence(adsRecurrence: AdsRecurrence): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.setAdsRecurrence(adsRecurrence)
        return this
    }

    fun setAutoloadAfter(autoloadAfter: Int): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.setAutoloadAfter(autoloadAfter)
        return this
    }

    fun setMaxBreakDuration(maxBreakDuration: Int): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.setMaxBreakDuration(maxBreakDuration)
        return this
    }

    fun setMaxDeficitRetries(maxDeficitRetries: Int): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.setMaxDeficitRetries(maxDeficitRetries)
        return this
    }

    fun setMinBreakDuration(minBreakDuration: Int): VmaxAdsInsertionRequestBuilder {
        vmaxAdsInsertionRequest!!.setMinBreakDuration(minBreakDuration)
        return this
    }
}
