/*
 * Holds a map from keys to layout ids that subclasses fill through addAdLayout, and resolves a
 * layout id using the registration type fixed at construction.
 */
package com.dorvero.ng.internal.adLayout

import com.dorvero.ng.enums.VmaxAdLayoutRegistrationType
import com.dorvero.ng.interfaces.VmaxAd

abstract class VmaxAdLayout constructor(adLayoutRegistrationType: VmaxAdLayoutRegistrationType) {
    val adLayoutRegistrationType: VmaxAdLayoutRegistrationType
    internal var customAdLayout: HashMap<Any, Int> = HashMap()

    init {
        this.adLayoutRegistrationType = adLayoutRegistrationType
    }

    abstract fun addAdLayout(experience: Any, layoutId: Int)

    /**
     * Class-based mode looks up the ad's runtime class and ignores experience; experience-based
     * mode looks up the experience string and ignores ad. A miss, a null input or any other mode
     * gives null.
     */
    internal fun getLayoutId(ad: VmaxAd?, experience: String?): Int? {
        if (adLayoutRegistrationType == VmaxAdLayoutRegistrationType.CLASS_BASED) {
            return if (ad != null && customAdLayout.containsKey(ad.javaClass as Any)) customAdLayout[ad.javaClass] else null
        } else if (adLayoutRegistrationType == VmaxAdLayoutRegistrationType.EXPERIENCE_BASED) {
            if (experience != null && customAdLayout.containsKey(experience as Any)) return customAdLayout[experience]
        }
        return null
    }
}
