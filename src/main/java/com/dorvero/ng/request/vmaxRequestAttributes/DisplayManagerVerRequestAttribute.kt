/*
 * Holds the optional "displaymanagerver" request attribute; compare checks its own class first, so
 * it never matches a DisplayManagerRequestAttribute.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import android.text.TextUtils
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class DisplayManagerVerRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "displaymanagerver"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        return if (requestAttribute is DisplayManagerVerRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as String == value as String)
        } else false
    }

    override fun validate(): Boolean {
        // A value of any type other than String fails, and TextUtils.isEmpty rejects "" as well.
        return if (this.value is String) {
            !TextUtils.isEmpty(this.value as String?)
        } else false
    }
}
