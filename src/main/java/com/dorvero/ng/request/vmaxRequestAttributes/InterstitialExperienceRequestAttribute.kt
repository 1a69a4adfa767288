/*
 * Holds the optional "instl" request attribute as a Boolean; validate passes for both true and
 * false and fails only for null or a non-Boolean value.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class InterstitialExperienceRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "instl"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Two nulls match; otherwise the Boolean values must be equal.
        return if (requestAttribute is InterstitialExperienceRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as Boolean == value as Boolean)
        } else false
    }

    override fun validate(): Boolean {
        return this.value is Boolean
    }
}
