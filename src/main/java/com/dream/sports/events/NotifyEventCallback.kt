package com.dream.sports.events

import java.lang.ref.SoftReference

/**
 * Passes the events per destination to the callback, if it is still reachable
 * @param eventCallback Event callback
 * @param destinationEventMap Events keyed by destination name
 *
 */
internal fun notifyEventCallback(
    eventCallback: SoftReference<IEventCallback>?,
    destinationEventMap : HashMap<String,Event>
) = eventCallback?.get()?.sendEventToDestinations( destinationEventMap )
