/*
 * Stores layout ids keyed by Class objects and silently ignores any other key type, matching
 * class-based lookups in getLayoutId.
 */
package com.dorvero.ng.internal.adLayout

import com.dorvero.ng.enums.VmaxAdLayoutRegistrationType

class ClassBasedAdLayout(adLayoutRegistrationType: VmaxAdLayoutRegistrationType) :
    VmaxAdLayout(adLayoutRegistrationType) {
    override fun addAdLayout(experience: Any, layoutId: Int) {
        if (experience is Class<*>) {
            customAdLayout[experience] = layoutId
        }
    }
}
