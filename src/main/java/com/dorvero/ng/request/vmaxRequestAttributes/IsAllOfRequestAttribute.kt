/*
 * Holds the optional "isAllOf" request attribute, a String that validate requires to be non-empty.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class IsAllOfRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "isAllOf"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // This is true only for another IsAllOfRequestAttribute whose value equals this one, or
        // when both values are null.
        return if (requestAttribute is IsAllOfRequestAttribute) {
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
