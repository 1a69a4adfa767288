package com.alneren.core.analytics

import com.garmeza.analytics.EventTracker

/**
 * Sends the SDK's and the partner's events to the event tracker, tagged with the app session id.
 */
open class FCEventManager {

    companion object {
        /**
         * One instance, created eagerly and private to the companion.
         */
        private val instance = FCEventManager()

        @JvmStatic
        fun getInstance(): FCEventManager = instance
    }

    private val appName = "app_name"
    private val partnerPackage = "com.alneren.partner"

    var sessionId: String = ""

    fun trackEvent(event: EventDetails) {
        fireAnalytics(event)
    }

    fun fireAnalytics(event: EventDetails) {
        EventTracker.trackEvent(event.name, mapOf("app_session_id" to sessionId) + event.params)
    }
}
