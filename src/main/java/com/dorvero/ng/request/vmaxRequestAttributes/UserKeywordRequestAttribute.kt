/*
 * Optional attribute under key "User_kwarray"; validate accepts any value, null included.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class UserKeywordRequestAttribute : VmaxRequestAttribute() {
    override fun validate(): Boolean {
        return true
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Two nulls match; otherwise both values are cast to Array<String> and compared element by
        // element, e.g. ["a","b"] equals ["a","b"] but not ["b","a"].
        return if (requestAttribute is UserKeywordRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else (requestAttribute.value as Array<String>).contentEquals(value as Array<String>)
        } else false
    }

    init {
        required = false
        key = "User_kwarray"
    }
}
