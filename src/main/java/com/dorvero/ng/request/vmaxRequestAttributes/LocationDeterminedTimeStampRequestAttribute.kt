/*
 * Holds the optional request attribute keyed "timestamp", typed as a Double; validate fails for a
 * Long or an Int, since the is Double check does not convert numbers.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class LocationDeterminedTimeStampRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "timestamp"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Two nulls match; otherwise the Doubles are compared by value.
        return if (requestAttribute is LocationDeterminedTimeStampRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as Double == value as Double)
        } else false
    }

    override fun validate(): Boolean {
        return this.value is Double
    }
}
