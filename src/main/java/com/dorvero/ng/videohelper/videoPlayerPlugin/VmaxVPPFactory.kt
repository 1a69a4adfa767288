/*
 * Maps a player-plugin type string, matched case-insensitively, to a new VmaxVPP instance, and
 * returns null for an empty or unrecognised type.
 */
package com.dorvero.ng.videohelper.videoPlayerPlugin

import android.text.TextUtils

object VmaxVPPFactory {

    fun getVPP(type: String): VmaxVPP? {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("InstreamExoVPP", ignoreCase = true)) {
                return VmaxInstreamExoVPP()
            } else if (type.equals("OutstreamExoVPP", ignoreCase = true)) {
                return VmaxOutStreamExoVPP()
            }
        }
        return null
    }
}
