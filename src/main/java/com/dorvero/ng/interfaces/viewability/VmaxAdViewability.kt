/*
 * Per-ad viewability session contract: start with metadata, record events by type string, end.
 */
package com.dorvero.ng.interfaces.viewability

interface VmaxAdViewability {
    fun startSession(viewabilityMeta: VmaxViewabilityMeta?)
    fun endSession()
    fun recordAdEvent(eventType: String?)
}
