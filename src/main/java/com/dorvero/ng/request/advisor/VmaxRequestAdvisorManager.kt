/*
 * Singleton that gives each ad space, keyed by its objectHash, a fresh list holding
 * CacheRequestAdvisor, DampeningRequestAdvisor and AdSpotStatusRequestAdvisor. The map lives in
 * the companion and is created together with the instance. release clears and nulls both, so later
 * calls on an old reference do nothing or return null, and the next getInstance builds a new,
 * empty map.
 */
package com.dorvero.ng.request.advisor

import com.dorvero.ng.core.VmaxAdSpace

class VmaxRequestAdvisorManager private constructor() {
    private fun createListOfAdvisors(): MutableList<VmaxAdRequestAdvisor> {
        val adRequestAdvisors = mutableListOf<VmaxAdRequestAdvisor>()
        adRequestAdvisors.add(CacheRequestAdvisor())
        adRequestAdvisors.add(DampeningRequestAdvisor())
        adRequestAdvisors.add(AdSpotStatusRequestAdvisor())
        return adRequestAdvisors
    }

    fun getAdvisorList(vmaxAdSpace: VmaxAdSpace): List<VmaxAdRequestAdvisor>? {
        return advisorMap?.get(vmaxAdSpace.objectHash)
    }

    fun release() {
        advisorMap?.clear()
        advisorMap = null
        vmaxRequestAdvisorManager = null
    }

    fun subscribeAll(vmaxAdSpace: VmaxAdSpace) {
        // put replaces any earlier list for the same hash, but DampeningStorage data survives
        // because that storage is a singleton.
        advisorMap?.put(vmaxAdSpace.objectHash, createListOfAdvisors())
    }

    fun unsubscribe(vmaxAdSpace: VmaxAdSpace, vmaxAdRequestAdvisor: VmaxAdRequestAdvisor) {
        advisorMap?.get(vmaxAdSpace.objectHash)?.run {
            remove(vmaxAdRequestAdvisor)
        }
    }

    companion object {
        private var vmaxRequestAdvisorManager: VmaxRequestAdvisorManager? = null
        private var advisorMap: MutableMap<String, MutableList<VmaxAdRequestAdvisor>>? = null

        @JvmStatic
        fun getInstance(): VmaxRequestAdvisorManager? {
            if (vmaxRequestAdvisorManager == null) {
                vmaxRequestAdvisorManager = VmaxRequestAdvisorManager()
                advisorMap = HashMap()
            }
            return vmaxRequestAdvisorManager
        }
    }
}
