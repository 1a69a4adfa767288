/*
 * Optional attribute under key "lon" that accepts only a Double value and can be checked for
 * equality against another longitude attribute.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class LongitudeRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "lon"
    }

    override fun validate(): Boolean {
        return value is Double
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Different attribute types never match; two null values match, otherwise the values are
        // compared as Doubles.
        return if (requestAttribute is LongitudeRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else requestAttribute.value as Double == value as Double
        } else false
    }
}
