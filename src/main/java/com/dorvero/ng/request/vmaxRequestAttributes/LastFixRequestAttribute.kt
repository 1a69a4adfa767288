/*
 * Holds the optional "lastFix" request attribute, stored as a String rather than a number, so
 * validate fails for numeric values and for an empty string.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class LastFixRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "lastFix"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Both-null values match; otherwise the two strings are compared.
        return if (requestAttribute is LastFixRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as String == value as String)
        } else false
    }

    override fun validate(): Boolean {
        return if (this.value is String) {
            !TextUtils.isEmpty(this.value as String?)
        } else false
    }
}
