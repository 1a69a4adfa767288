package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

/**
 * Holds the optional "lmt" request attribute and gives it the starting value "false" in init, so
 * the attribute carries a value before any caller sets one.
 */
class LimitAdTrackingRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "lmt"
        value = "false"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Two nulls match; otherwise both values are compared as Strings.
        return if (requestAttribute is LimitAdTrackingRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as String == value as String)
        } else false
    }

    override fun validate(): Boolean {
        return this.value is Boolean
    }
}
