/*
 * Lazily creates a singleton whose registerDefaultVmaxAds only calls VmaxManager.getInstance() and
 * discards the result.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.core.VmaxManager

class VmaxDefaultAdsInitializer private constructor(){

    companion object {
        @JvmStatic
        var instance: VmaxDefaultAdsInitializer? = null
            /**
             * The synchronized getter makes concurrent first calls share one instance; the setter
             * is private.
             */
            @Synchronized
            get() {
                if (field == null) {
                    field = VmaxDefaultAdsInitializer()
                }

                return field
            }
            private set
    }

    fun registerDefaultVmaxAds() {
        VmaxManager.getInstance()
    }
}
