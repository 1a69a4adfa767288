/*
 * Sets up an optional request attribute under the key "connectiontype"; validate passes only for a
 * non-empty String value.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class ConnectionTypeRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "connectiontype"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Returns false unless the other attribute is also of this class. Two null values match;
     * otherwise both values are cast to Int and compared numerically, so 4 matches 4.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is ConnectionTypeRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as Int == value as Int
        }
        return false
    }
}
