/*
 * Holds the optional request attribute keyed "type"; compare matches by class rather than by key,
 * then by equal String values or both values being null, and validate needs a non-empty String.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class GeoDetectionTypeRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "type"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        return if (requestAttribute is GeoDetectionTypeRequestAttribute) {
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
