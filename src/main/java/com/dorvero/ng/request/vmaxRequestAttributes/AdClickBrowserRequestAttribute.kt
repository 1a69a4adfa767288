/*
 * Sets up an optional request attribute under the key "clickbrowser" that passes validation only
 * when its value is an Int.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class AdClickBrowserRequestAttribute : VmaxRequestAttribute() {

    init {
        required = false
        key = "clickbrowser"
    }


    override fun validate(): Boolean {
        return value is Int
    }

    /**
     * Matches only another instance of this class. Two null values count as equal; otherwise both
     * values are cast to Int and compared, so 3 matches 3.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is AdClickBrowserRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as Int == value as Int
        }
        return false
    }
}
