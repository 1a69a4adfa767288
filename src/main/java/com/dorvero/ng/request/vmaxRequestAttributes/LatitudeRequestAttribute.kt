/*
 * Holds the optional "lat" request attribute as a Double; validate rejects any other type, so an
 * Int or Float value fails even though it is numeric, and compare matches equal Doubles or two
 * nulls.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class LatitudeRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "lat"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        return if (requestAttribute is LatitudeRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as Double == value as Double)
        } else false
    }

    override fun validate(): Boolean {
        return this.value is Double
    }
}
