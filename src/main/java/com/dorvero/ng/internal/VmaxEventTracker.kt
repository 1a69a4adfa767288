/*
 * Maps ad lifecycle callbacks onto VmaxEventMeta.fireEvent, with each method firing the beacons
 * stored under one event name. Click, complete and impression use fixed names, and the other
 * methods take the name from the caller. Only onError passes a search and replace pair, and only
 * onImpression passes a listener. A null eventMeta makes every call do nothing.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.interfaces.VmaxAdEventBeaconListener

class VmaxEventTracker(private val eventMeta: VmaxEventMeta?) {

    fun onClick() {
        this.eventMeta?.fireEvent("click")
    }

    fun onClose(event: String?) {
        // When eventMeta is set, a null event throws here, as it does in the other methods that
        // take event.
        this.eventMeta?.fireEvent(event!!)
    }

    fun onComplete() {
        this.eventMeta?.fireEvent("complete")
    }

    fun onFullscreen(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onExitFullscreen(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onError(event: String?, search: String? = null, replace: String? = null) {
        // search and replace are passed on unchanged, and fireEvent rewrites only the URLs that
        // start with search.
        this.eventMeta?.fireEvent(event!!, search, replace)
    }

    fun onImpression(listener: VmaxAdEventBeaconListener? = null) {
        this.eventMeta?.fireEvent("impression", listener = listener)
    }

    fun logCustomEvent(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onStart(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onMute(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onUnmute(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onFirstQuartile(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onMidpoint(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onThirdQuartile(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onSkip(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onPause(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun onResume(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

    fun stop(event: String?) {
        this.eventMeta?.fireEvent(event!!)
    }

}
