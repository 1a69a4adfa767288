package com.dream.sports.events

import kotlinx.coroutines.sync.withLock

/**
 * Stores the queued events, if there are any
 */
internal suspend fun EventsMediator.storePersistentEvents ()
{
    mutex.withLock {
        // Nothing is stored when the queue is empty; the check holds the mutex, so the queue
        // cannot change before storing.
        if (entries.isNotEmpty()) {
            storeEvents()
        }
    }
}
