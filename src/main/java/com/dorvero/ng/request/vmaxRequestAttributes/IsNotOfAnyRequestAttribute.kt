/*
 * Holds the optional request attribute keyed "notOfAny", whose value validate requires to be a
 * non-empty String.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class IsNotOfAnyRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "notOfAny"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Matching checks the class first, so an attribute with the same key but another class
        // returns false.
        return if (requestAttribute is IsNotOfAnyRequestAttribute) {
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
