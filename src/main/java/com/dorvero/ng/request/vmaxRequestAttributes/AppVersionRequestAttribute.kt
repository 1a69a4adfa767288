/*
 * Sets up an optional request attribute under the key "ver" whose value must be a non-empty String
 * to pass validate.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class AppVersionRequestAttribute : VmaxRequestAttribute() {
        init {
                required = false
                key = "ver"
        }

        /**
         * Returns false for an attribute of any other class. For this class, two null values
         * match; otherwise the Strings are compared by content, so two separate "abc" instances
         * are equal.
         */
        override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
                if (requestAttribute is AppVersionRequestAttribute) {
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
