package com.dream.sports.events

abstract class BaseEventService {

    abstract fun addGlobalProps(paramsArg: HashMap<String, Any>)
    //Fire event to All Destination
    abstract fun fireEvent(event: Event)

    // Fire Event to Particular destination using IEventCallback
    abstract fun fireEventToDestinations(event: Event, callback: IEventCallback)

    /**
     * Fires a list of events to all destinations, as fireEvent does for one.
     */
    abstract fun fireEvents(event: List<Event>)

    abstract fun fireEventsToDestinations(event: List<Event>, callback: IEventCallback)

}
