package com.dorvero.ng.request.advisor

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

/**
 * One failed request's attributes: requests with the same attributes are let through until
 * MAX_NO_FILL_COUNT no-fills were counted, then held back until the dampening timer lets them go.
 */
class DampeningRequestAttribute(val reqAttributes: List<VmaxRequestAttribute>) {
    var isRequestAllowed: Boolean = true
    var maxNoFillCount: Int = MAX_NO_FILL_COUNT
        private set

    fun updateMaxNoFillCount() {
        if (maxNoFillCount > 0) maxNoFillCount--
        if (maxNoFillCount == 0) isRequestAllowed = false
    }

    companion object {
        const val MAX_NO_FILL_COUNT = 3
    }
}
