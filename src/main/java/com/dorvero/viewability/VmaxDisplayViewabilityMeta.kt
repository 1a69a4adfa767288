/*
 * Carries the WebView and the optional friendly obstructions that
 * VmaxDisplayAdViewability.startSession reads after casting its meta argument to this type.
 */
package com.dorvero.viewability

import android.webkit.WebView
import com.dorvero.ng.interfaces.viewability.VmaxViewabilityMeta
import com.dorvero.viewability.model.FriendlyObstructionModel

class VmaxDisplayViewabilityMeta : VmaxViewabilityMeta {
    var webView: WebView? = null

    var friendlyObstructions: List<FriendlyObstructionModel>? = null
}
