package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

/** The publisher's own key/values (a map of strings) sent with every request. */
class CustomDataRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "customData"
    }

    override fun validate(): Boolean = value is Map<*, *>

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean =
        requestAttribute is CustomDataRequestAttribute && requestAttribute.value == value
}
