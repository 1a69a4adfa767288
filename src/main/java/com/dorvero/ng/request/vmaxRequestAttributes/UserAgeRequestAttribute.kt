/*
 * Optional attribute under key "age" that holds the age as a String; validate passes only when
 * that String is non-empty, so "" or an Int value fails.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class UserAgeRequestAttribute : VmaxRequestAttribute() {
    override fun validate(): Boolean {
        return if (value is String) {
            !TextUtils.isEmpty(value as String)
        } else false
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Two nulls match; otherwise String equality decides.
        return if (requestAttribute is UserAgeRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else requestAttribute.value as String == value as String
        } else false
    }

    init {
        required = false
        key = "age"
    }
}
