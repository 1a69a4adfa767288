/*
 * Sets up an optional request attribute under the key "mccmnc" that passes validation only with a
 * non-empty String value.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceMccMncRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "mccmnc"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Matches only another instance of this class. Two null values count as equal; otherwise both
     * values are cast to String and compared by content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is DeviceMccMncRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
