/*
 * Process-wide filter state that decides which destinations receive an event. The setters fill the
 * default destination flags and the per-event reversed actions, and filterEvents reads both, so
 * the setters should run before any filtering. A later setEventsReversedActions replaces the whole
 * map, while setDefaultDestinations merges into the existing one.
 */
package com.dream.sports.events.filters

import com.dream.sports.events.Event
import com.dream.sports.events.EventActions

object ClientConfigHandler {
    var dataFetched = false

    var defaultDestinationsMap: HashMap<String, Boolean> = HashMap()

    var eventsReversedActionMap: HashMap<String, EventActions> = HashMap()

    fun filterEvents(
        destinations: List<EventDestinations>?,
        event: Event,
    ): HashMap<EventDestinations, EnableEvent> {
        val enabledMap = HashMap<EventDestinations, EnableEvent>()
        // Example: with defaults {DH=true, CT=false} and reversedAction [CT] for this event, DH
        // stays enabled and CT is enabled by the reversal. If the reversal listed DH, DH would be
        // left out rather than added as false, because only enabled destinations become entries.
        defaultDestinationsMap.forEach { entry ->
            if (eventsReversedActionMap.containsKey(event.name)) {
                // destinations listed in reversedAction flip their default enabled state for this event
                eventsReversedActionMap[event.name]?.reversedAction?.let { reversedActions ->
                    if (reversedActions.contains(entry.key)) {
                        if (!entry.value) {
                            enabledMap[getValue(entry.key)] = EnableEvent(true, event)
                        }
                    } else if (entry.value) {
                        enabledMap[getValue(entry.key)] = EnableEvent(true, event)
                    }
                } ?: run {
                    if (entry.value) {
                        enabledMap[getValue(entry.key)] = EnableEvent(true, event)
                    }
                }
            } else if (entry.value) {
                enabledMap[getValue(entry.key)] = EnableEvent(true, event)
            }
        }
        // Explicit destinations are added only when they have no default entry, so a default flag
        // always wins over the caller's list.
        if (!destinations.isNullOrEmpty()) {
            destinations.forEach {
                if (!defaultDestinationsMap.containsKey(getReversedValue(it))) {
                    enabledMap[it] = EnableEvent(true, event)
                }
            }
        }

        return enabledMap
    }

    fun setClientConfigFetched(configFetched: Boolean) {
        dataFetched = configFetched
    }

    fun setDefaultDestinations(defaultMap: HashMap<String, Int>) {
        for (entry in defaultMap) {
            // Any value other than 1 counts as disabled.
            defaultDestinationsMap[entry.key] = entry.value == 1
        }
    }

    fun setEventsReversedActions(reversedActionsMap: HashMap<String, EventActions>) {
        eventsReversedActionMap = reversedActionsMap
    }

    /**
     * Always returns an empty map.
     */
    internal fun getQueryMap(): HashMap<String, String> {
        val queries = HashMap<String, String>()
        return queries
    }


}
