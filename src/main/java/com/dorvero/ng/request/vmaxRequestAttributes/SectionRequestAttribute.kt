/*
 * Optional attribute under key "sectioncat"; validate passes only when the value is an Int.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class SectionRequestAttribute : VmaxRequestAttribute() {
    override fun validate(): Boolean {
        return value is Int
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Both null is equal; otherwise values are cast to Array<String> and compared with
        // contentEquals, so element order matters.
        return if (requestAttribute is SectionRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else (requestAttribute.value as Array<String>).contentEquals(value as Array<String>)
        } else false
    }

    init {
        required = false
        key = "sectioncat"
    }
}
