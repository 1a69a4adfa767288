/*
 * Turns an ad container's visibility on each draw pass into enter and exit callbacks, with a
 * separate callback for the first entry. Callbacks only flow between startObservation and
 * stopObservation.
 */
package com.dorvero.ng.utilities

import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dorvero.ng.interfaces.VmaxViewportListener

/** Watches an ad container on each draw pass and tells when it comes into or leaves the screen (half of it visible). */
class VmaxAdViewportHelper(private val listener: VmaxViewportListener) {
    private var container: ViewGroup? = null
    /**
     * inViewport and seen survive stopObservation and a later startObservation, so a new container
     * never gets a second first-entry callback.
     */
    private var inViewport = false
    private var seen = false
    private val drawListener = ViewTreeObserver.OnPreDrawListener {
        check()
        // Returning true lets the draw go ahead; the check only observes.
        true
    }

    fun startObservation(adContainer: ViewGroup) {
        // Unhooks any earlier container so the shared listener is not registered twice, then
        // checks at once instead of waiting for a draw.
        stopObservation()
        container = adContainer
        adContainer.viewTreeObserver.addOnPreDrawListener(drawListener)
        check()
    }

    fun stopObservation() {
        container?.viewTreeObserver?.removeOnPreDrawListener(drawListener)
        container = null
    }

    private fun check() {
        // Visible means shown and at least half the area on screen: a 100×100 view with a 100×50
        // visible rect gives 50 and counts. With no container, nothing changes.
        val visible = container?.let { it.isShown && Utility.getVisiblePercent(it) >= 50 } ?: return
        if (visible == inViewport) return
        inViewport = visible
        if (visible) {
            if (!seen) {
                seen = true
                listener.entersFirstTimeInViewport()
            } else {
                listener.viewEntereredViewport()
            }
        } else {
            listener.viewExitedViewport()
        }
    }
}
