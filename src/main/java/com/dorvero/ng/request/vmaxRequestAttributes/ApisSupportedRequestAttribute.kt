/*
 * Sets up an optional request attribute under the key "api" that validates only a non-empty String
 * and compares itself only against another attribute of this class.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class ApisSupportedRequestAttribute : VmaxRequestAttribute() {

    init {
            required = false
            key = "api"
    }

    /**
     * Returns false for any other attribute class. Two null values count as a match; otherwise
     * both values are cast to String and compared by content.
     */
    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
            if (requestAttribute is ApisSupportedRequestAttribute) {
                    if (value == null && requestAttribute.value == null) {
                            return true
                    } else return requestAttribute.value as String == value as String
            }
            return false
    }

    override fun validate(): Boolean {
            return value is String && !TextUtils.isEmpty(value as String?)
    }
}
