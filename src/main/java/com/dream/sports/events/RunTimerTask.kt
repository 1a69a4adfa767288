package com.dream.sports.events

import com.dream.sports.pluggermodule.PluggerLog

import kotlinx.coroutines.sync.withLock

/**
 * This method is responsible for checking if we have any event in the queue , if we do then we send the events and then cancel and purge the timer.
 * Runs while holding the mediator's mutex.
 */
internal suspend fun EventsMediator.runTimerTask() {
    mutex.withLock {
        if ( entries.isNotEmpty() )
        {
            // The request is built before the queue is cleared, because it reads from the queue.
            val eventRequest = setEventRequestFromQueue()
            // reset the events that were sent
            entries.removeAll(eventRequest.events)
            PluggerLog.d(LOG_TAG, "Before Dispatch $eventRequest")
            postEvents(eventRequest)
            // The timer is cancelled only after a send; an empty queue leaves it running.
            cancelAndPurgeTimer()
        }
    }
}
