/*
 * Carries the ad view and the verification script details that
 * VmaxNativeAdViewability.startSession turns into its verification resource.
 */
package com.dorvero.viewability

import android.view.View
import com.dorvero.ng.interfaces.viewability.VmaxViewabilityMeta

class VmaxNativeViewabilityMeta : VmaxViewabilityMeta {
    var adView: View? = null
    var vendorKey: String? = null
    /**
     * When this is null or empty, resourceUrl alone builds the resource and vendorKey is not used.
     */
    var verificationParams: String? = null
    var resourceUrl: String? = null
}
