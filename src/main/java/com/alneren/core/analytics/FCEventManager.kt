package com.alneren.core.analytics

import com.garmeza.analytics.EventTracker

/**
 * Sends the SDK's and the partner's events to the event tracker, tagged with the app session id.
 */
class FCEventManager private constructor() {

    var sessionId: String = ""

    fun trackEvent(event: EventDetails) {
        fireAnalytics(event)
    }

    fun fireAnalytics(event: EventDetails) {
        EventTracker.trackEvent(event.name, mapOf("app_session_id" to sessionId) + event.params)
    }

    companion object {
        private val instance = FCEventManager()

        @JvmStatic
        fun getInstance(): FCEventManager = instance
    }
}
