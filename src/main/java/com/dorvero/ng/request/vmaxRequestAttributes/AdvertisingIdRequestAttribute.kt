/*
 * Sets up an optional request attribute under the key "ifa". Its value starts as an empty String,
 * so validate returns false until a non-empty String is assigned.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class AdvertisingIdRequestAttribute : VmaxRequestAttribute() {

    init {
        required = false
        key = "ifa"
        value = ""
    }


    override fun validate(): Boolean {
        // TextUtils.isEmpty treats both null and "" as empty, so only a String with at least one
        // character passes.
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Two null values match; otherwise the values are cast to String and compared by content with
     * ==.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is AdvertisingIdRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
