/*
 * Routes one event to its destinations while holding the mediator's mutex: the in-house
 * destination goes to the mediator's in-house processing, and each other destination gets a copy
 * keyed by its name. The resulting map goes to the callback on a coroutine launched in the
 * receiver scope.
 */
package com.dream.sports.events

import com.dream.sports.events.filters.EnableEvent
import com.dream.sports.events.filters.EventDestinations
import com.dream.sports.pluggermodule.PluggerLog

import java.lang.ref.SoftReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.processWithoutFiltering(
    event: Event,
    mediator: EventsMediator,
    eventCallback: SoftReference<IEventCallback>?
) : Unit
{
    PluggerLog.d(LOG_TAG,"processWithoutFiltering $event")
    mediator.mutex.withLock {
        val destListMap = HashMap<String, Event>()
        // If destinations is null, the map stays empty and the callback still receives it.
        event.destinations?.forEach {
            mediator.addGlobalProps(event)

            if(it == EventDestinations.IN_HOUSE) {
                mediator.processInHouseEvent(EnableEvent(true, event))
            }
            if(it != EventDestinations.IN_HOUSE) {
                destListMap[it.name] = event.copy()
            }
        }

        launch (Dispatchers.Default) {
            notifyEventCallback( eventCallback, destListMap )
        }
    }
}
