/*
 * Stores layout ids keyed by experience strings, silently ignoring non-String keys, so getLayoutId
 * can match them by experience name.
 */
package com.dorvero.ng.internal.adLayout

import com.dorvero.ng.enums.VmaxAdLayoutRegistrationType

class ExperienceBasedAdLayout(adLayoutRegistrationType: VmaxAdLayoutRegistrationType) :
    VmaxAdLayout(
        adLayoutRegistrationType
    ) {
    override fun addAdLayout(experience: Any, layoutId: Int) {
        if (experience is String) {
            customAdLayout[experience] = layoutId
        }
    }
}
