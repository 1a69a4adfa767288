/*
 * Holds the library version string as a compile-time constant.
 */
package com.dorvero.adsinsertionhelper

class VmaxAdsInsertionUtil {

    companion object {
        const val VERSION = "1.0.21"
    }
}
