/*
 * Maps a helper type to a new VmaxAdHelper instance. The two video helpers are created from their
 * classes directly, while the display helper is looked up by class name at runtime.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxInstreamVideoAdHelper
import com.dorvero.ng.videohelper.videoAdHelper.internal.VmaxOutstreamVideoHelper

object VmaxAdHelperFactory {
    fun getAdHelper(adHelperType: VmaxAdHelper.VmaxAdHelperType?): VmaxAdHelper? {
        try {
            // A null or unlisted type falls through to the empty else branch, so the method
            // returns null.
            when (adHelperType) {
                VmaxAdHelper.VmaxAdHelperType.INSTREAM_VIDEO -> {
                    return VmaxInstreamVideoAdHelper::class.java.newInstance()
                }

                VmaxAdHelper.VmaxAdHelperType.OUTSTREAM_VIDEO -> {
                    return VmaxOutstreamVideoHelper::class.java.newInstance()
                }

                VmaxAdHelper.VmaxAdHelperType.DISPLAY -> {
                    // The class is resolved by name, so if it is not on the classpath a
                    // ClassNotFoundException is caught below and null is returned.
                    return Class.forName("com.dorvero.ng.displayhelper.VmaxDisplayAdHelper")
                        .newInstance() as VmaxAdHelper
                }

                else -> {}
            }
        } catch (e: Exception) {
            // Any instantiation or cast failure is only printed, and the caller receives null.
            e.printStackTrace()
        }
        return null
    }
}
