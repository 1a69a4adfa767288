/*
 * Sets up an optional request attribute under the key "carrier". Validate requires a non-empty
 * String, and compare accepts only another attribute of this class whose value is equal or also
 * null.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class CarrierRequestAttribute : VmaxRequestAttribute() {

        init {
                required = false
                key = "carrier"
        }

        override fun validate(): Boolean {
                // TextUtils.isEmpty is true for both null and "", so either value fails.
                return value is String && !TextUtils.isEmpty(value as String?)
        }

        /**
         * Kotlin == on the cast Strings compares content, not reference.
         */
        override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
                if (requestAttribute is CarrierRequestAttribute) {
                        if (value == null && requestAttribute.value == null) {
                                return true
                        } else return requestAttribute.value as String == value as String
                }
                return false
        }
}
