/*
 * Hears of companions that arrived, as a nullable mutable list.
 */
package com.dorvero.ng.videohelper.videoAdHelper.companions

import com.dorvero.ng.vasthelper.model.Companion

interface VmaxCompanionReceivedListener {
    fun onCompanionReceived(companions: MutableList<Companion>?)
}
