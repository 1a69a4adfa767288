/*
 * Holds the optional "devicetype" request attribute, which validates only when its value is an
 * Int; compare matches another instance of this class when both values are null or both Ints are
 * equal.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceTypeRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "devicetype"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        return if (requestAttribute is DeviceTypeRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as Int == value as Int)
        } else false
    }

    override fun validate(): Boolean {
        return value is Int
    }
}
