/*
 * Optional attribute under key "orientation"; validate accepts only a non-empty String, for
 * example "" fails and "portrait" passes.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class OrientationRequestAttribute : VmaxRequestAttribute() {
    override fun validate(): Boolean {
        return if (value is String) {
            !TextUtils.isEmpty(value as String)
        } else false
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        // Matches only another OrientationRequestAttribute; both null is equal, otherwise the
        // values are cast to Int and compared.
        return if (requestAttribute is OrientationRequestAttribute) {
            if (value == null && requestAttribute.value == null) {
                true
            } else requestAttribute.value as Int == value as Int
        } else false
    }

    init {
        required = false
        key = "orientation"
    }
}
