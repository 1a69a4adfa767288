package com.dream.sports.events

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * This class is responsible for storing the queued events and the wait queue events when a coroutine fails with an uncaught exception
 * @param mediator Registered instance of [EventsMediator]
 */
class EventsExceptionHandler (
    private val mediator : EventsMediator
) : AbstractCoroutineContextElement ( CoroutineExceptionHandler ), CoroutineExceptionHandler {

    /**
     * Runs on an uncaught coroutine failure; it only persists events and neither logs nor rethrows
     * the exception.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        //Store all events, including those in the Wait Queue
        mediator.storeEvents()
        // The wait queue is stored as well as the main queue.
        mediator.storeWaitQueueEvents()
    }
}
