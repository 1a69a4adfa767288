/*
 * Sets up an optional request attribute under the key "city" whose value validates only as a
 * non-empty String.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class CityRequestAttribute : VmaxRequestAttribute() {
    init {
        required = false
        key = "city"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Two null values count as equal; otherwise both values are cast to String and compared by
     * content. An attribute of another class never matches.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is CityRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
