/*
 * Pairs a view drawn over the ad with the purpose it is reported under as a friendly obstruction.
 */
package com.dorvero.viewability.model

import android.view.View

class FriendlyObstructionModel {
    var obstructingView: View? = null
    var purpose: ObstructionPurpose? = null

}
