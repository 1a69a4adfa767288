/*
 * Optional attribute under key "secure" that validates only a Boolean value, so true and false
 * both pass while null fails.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class SecureRequestAttribute : VmaxRequestAttribute() {
    override fun validate(): Boolean {
        return value is Boolean
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Compares Boolean values with another SecureRequestAttribute; two nulls match.
        return if (requestAttribute is SecureRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else requestAttribute.value as Boolean == value as Boolean
        } else false
    }

    init {
        required = false
        key = "secure"
    }
}
