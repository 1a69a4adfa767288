/*
 * Sets up an optional request attribute under the key "country" that validates only when its value
 * is a non-empty String.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class CountryRequestAttribute : VmaxRequestAttribute() {

    init {
        required = false
        key = "country"
    }


    override fun validate(): Boolean {
        return value is String && !TextUtils.isEmpty(value as String?)
    }

    /**
     * Returns false for other attribute classes. Two null values match, and otherwise the values
     * are cast to String and compared by content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        if (requestAttribute is CountryRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                return true
            } else return requestAttribute.value as String == value as String
        }
        return false
    }
}
