/*
 * Sets up an optional request attribute under the key "marketingName"; validate accepts only a
 * non-empty String value.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DeviceMarketingNameRequestAttribute : VmaxRequestAttribute() {

    init {
        required = false
        key = "marketingName"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Returns false for any other attribute class. Two null values are equal; otherwise the values
     * are cast to String and compared with ==, which checks content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is DeviceMarketingNameRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
