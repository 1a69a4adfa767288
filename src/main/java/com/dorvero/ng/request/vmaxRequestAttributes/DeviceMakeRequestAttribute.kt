/*
 * Sets up an optional request attribute under the key "make" whose value must be a non-empty
 * String for validate to pass.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceMakeRequestAttribute : VmaxRequestAttribute() {

    init {
        required = false
        key = "make"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Only another instance of this class can match. Both values null gives true; otherwise the
     * String values are compared by content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is DeviceMakeRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
