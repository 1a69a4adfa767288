/*
 * Forwards each call to the injected EventsMediator and logs the input first. The global-props and
 * single-event calls catch and log any exception, so callers never see it. The list variants call
 * the mediator directly, so any exception it throws reaches the caller.
 */
package com.dream.sports.events

import com.dream.sports.pluggermodule.PluggerLog

import javax.inject.Inject

class EventService @Inject constructor(
    private val eventsMediator: EventsMediator
) : BaseEventService() {

    override fun addGlobalProps(map: HashMap<String, Any>) {
        PluggerLog.d(this, "addGlobalProps: $map")

        try{
            eventsMediator.addGlobalProps(map)
        }
        catch (e: Exception) {
            PluggerLog.e(this, e)
        }

    }

    override fun fireEvent(event: Event) {
        PluggerLog.d("PlugEvents", "fireEvent$event")

        try{
            eventsMediator.handleEvent(event)
        }
        catch (e: Exception) {
            PluggerLog.e(this, e)
        }

    }

    override fun fireEventToDestinations(event: Event,callback: IEventCallback) {
        PluggerLog.d(this,"fireEventToDestinations $event")
        try{
            eventsMediator.handleEvent(event,callback)
        }
        catch (e: Exception) {
            PluggerLog.e(this, e)
        }

    }

    override fun fireEvents(events: List<Event>) {
         // There is no logging or exception handling on this path.
         eventsMediator.handleEvents(events)

    }

    override fun fireEventsToDestinations(events: List<Event>,callback: IEventCallback) {
        eventsMediator.handleEvents(events,callback)
    }

}
