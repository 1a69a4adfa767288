/*
 * Creates the viewability tracker that matches an ad type. Because the when is exhaustive, each
 * type maps to exactly one new implementation and null is never returned.
 */
package com.dorvero.viewability.internal.factory

import android.content.Context
import com.dorvero.ng.enums.AdViewabilityType
import com.dorvero.ng.interfaces.viewability.VmaxAdViewability
import kotlin.jvm.JvmStatic

object VmaxViewabilityFactory {

    @JvmStatic
    fun getAdViewability(context: Context, type: AdViewabilityType): VmaxAdViewability?{
        return when(type){
            AdViewabilityType.DISPLAY -> VmaxDisplayAdViewability(context)
            AdViewabilityType.VIDEO -> VmaxVideoAdViewability(context)
            AdViewabilityType.NATIVE -> VmaxNativeAdViewability(context)
        }
    }

}
