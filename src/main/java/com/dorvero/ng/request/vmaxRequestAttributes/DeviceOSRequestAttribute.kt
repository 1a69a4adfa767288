/*
 * Sets up an optional request attribute under the key "os" whose value validates only as a
 * non-empty String.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceOSRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "os"
    }

    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Only another instance of this class can match. Two null values are equal; otherwise the
     * values are cast to String and compared by content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is DeviceOSRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
