/*
 * Optional attribute under key "pagecat"; validate passes for any String value, including an empty
 * one.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class PageRequestAttribute : VmaxRequestAttribute() {
    override fun validate(): Boolean {
        return value is String
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Two nulls match; otherwise both values are cast to Array<String> and compared element by
        // element, so order and length must agree.
        return if (requestAttribute is PageRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else (requestAttribute.value as Array<String>).contentEquals(value as Array<String>)
        } else false
    }

    init {
        required = false
        key = "pagecat"
    }
}
