/*
 * Keeps a list of tracking URLs for each event name and fires them. The addEvent overloads append
 * URLs under a name in eventMap. fireEvent later looks up that name, optionally rewrites each
 * URL's prefix, and passes every URL to NetworkUtil.hitUrl. The optional listener gets onFailure
 * when the name has no URLs, and onSuccess once every hitUrl callback has run.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.interfaces.VmaxAdEventBeaconListener
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.VmaxLogger

class VmaxEventMeta {

    var eventMap: MutableMap<String, ArrayList<String>>? = null

    init {
        eventMap = HashMap()
    }

    fun addEvent(vmaxEvent: VmaxEvent?) {
        vmaxEvent?.let {
            // New URLs are appended to any existing list, so adding the same URL twice makes it
            // fire twice.
            val urlSet = if (eventMap!!.containsKey(it.name))
                eventMap!![it.name]!! else ArrayList()
            urlSet.addAll(it.urls)
            eventMap!![it.name] = urlSet
        }
    }

    fun addEvent(eventName: String, url: String) {
        val urlSet = if (eventMap!!.containsKey(eventName))
            eventMap!![eventName]!! else ArrayList()
        urlSet.add(url)
        eventMap!![eventName] = urlSet
    }

    fun addEvent(eventName: String, list: List<String>?) {
        val urlSet = if (eventMap!!.containsKey(eventName))
            eventMap!![eventName]!! else ArrayList()
        // The list must be non-null, because a null list throws here.
        urlSet.addAll(list!!)
        eventMap!![eventName] = urlSet
    }

    fun fireEvent(eventName: String, search: String? = null, replace: String? = null, listener: VmaxAdEventBeaconListener? = null) {
        if (eventMap == null || !eventMap!!.containsKey(eventName)) {
            VmaxLogger.showDebugLog("Event Url absent")
            listener?.onFailure(null)
            return
        }
        val fireSet: List<String>?
        fireSet = eventMap!![eventName]
        if (fireSet.isNullOrEmpty()) {
            VmaxLogger.showDebugLog("Event Url absent")
            listener?.onFailure(null)
            return
        }
        VmaxLogger.showDebugLog("VmaxEventMeta :: firing beacons for event : $eventName")

        val lock = Any()
        var completedCount = 0

        fireSet.forEach { url: String ->
            var updatedUrl = url
            if (search != null && updatedUrl.startsWith(search) && replace != null) {
                updatedUrl = updatedUrl.replace(search, replace)
            }
            VmaxLogger.showDebugLog("Url $updatedUrl")
            NetworkUtil.hitUrl(updatedUrl) {
                // Callbacks may arrive on other threads, so the shared counter is guarded. With
                // three URLs, onSuccess fires on the third callback.
                synchronized(lock) {
                    completedCount++
                    if (completedCount == fireSet.size)
                        listener?.onSuccess()
                }
            }
        }
    }
}
