/*
 * A serializable callback that receives string-keyed events or an error.
 */
package com.dream.sports.events

import java.io.Serializable

interface IEventCallback : Serializable {
    fun sendEventToDestinations(eventList: HashMap<String, Event>)
    fun error(exception: Throwable)
}
