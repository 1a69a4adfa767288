package com.dream.sports.events

import kotlinx.coroutines.sync.withLock

/**
 * Moves the failed events queue to the waiting queue
 *
 */
internal suspend fun EventsMediator.moveFailQueueToEntries ()
{
    mutex.withLock {
        if(failQueue.isNotEmpty())
        {
            // Clearing after the copy keeps each failed event queued only once.
            val failed = ArrayList(failQueue)
            entries.addAll(failed)
            failQueue.removeAll(failed)
        }
    }
}
