/*
 * Holds the optional "accuracy" request attribute as an Int; compare pairs it only with another
 * instance of this class whose value is an equal Int, or whose value is also null.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class LocationAccuracyRequestAttribute : VmaxRequestAttribute() {
    init {
        this.isRequired = false
        key = "accuracy"
    }

    override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
        return if (requestAttribute is LocationAccuracyRequestAttribute) {
            (value == null && requestAttribute.value == null
                    || requestAttribute.value as Int == value as Int)
        } else false
    }

    override fun validate(): Boolean {
        return this.value is Int //Accuracy should be int
    }
}
