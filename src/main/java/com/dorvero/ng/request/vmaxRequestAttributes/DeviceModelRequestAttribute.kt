/*
 * Sets up an optional request attribute under the key "model"; validate requires its value to be a
 * non-empty String.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceModelRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "model"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Returns false for other attribute classes. When both values are null the result is true;
     * otherwise the cast Strings are compared by content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is DeviceModelRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
