/*
 * Sets up an optional request attribute under the key "osv"; validate passes only for a non-empty
 * String value.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceOSVRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "osv"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Returns false for any other attribute class. Two null values match; otherwise both values
     * are cast to String and compared by content with ==.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is DeviceOSVRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
