/*
 * Carries the player view and its supporting data for a video-ad viewability session. The tracking
 * list starts empty rather than null, and both timing values default to 0 even though their type
 * allows null.
 */
package com.dorvero.viewability

import android.view.View
import com.dorvero.ng.interfaces.viewability.VmaxViewabilityMeta
import com.dorvero.viewability.model.FriendlyObstructionModel

class VmaxVastViewabilityMeta : VmaxViewabilityMeta {
    var playerView: View? = null
    var friendlyObstructions: List<FriendlyObstructionModel>? = null
    var isFullscreenAd: Boolean = false
    var trackingParamsList: ArrayList<TrackingParamsModel> = ArrayList()
    var delay: Long? = 0
    var duration: Long? = 0
}
