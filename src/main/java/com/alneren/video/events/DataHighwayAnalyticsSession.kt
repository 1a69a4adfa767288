package com.alneren.video.events

import com.alneren.core.analytics.EventDetails
import com.alneren.core.analytics.FCEventManager
import java.util.UUID

/**
 * The in-house "videoSession*" analytics of one playback: start (or update) once the user is known,
 * monitored/unmonitored around user waits, errors and the end, each with the latest properties.
 */
internal class DataHighwayAnalyticsSession {
    private val sessionId: String = UUID.randomUUID().toString()
    private var lastProperties: Map<String, Any?> = emptyMap()
    private var started = false
    private var monitored = true
    private var ended = false

    fun getSessionId(): String = sessionId

    fun startSession(loggedIn: Boolean, properties: Map<String, Any?>, contentInfo: Map<String, Any?>) {
        lastProperties = properties
        if (loggedIn) send("videoSessionStarted", properties).also { started = true }
    }

    fun updateSession(loggedIn: Boolean, properties: Map<String, Any?>) {
        lastProperties = properties
        if (!loggedIn) return
        if (!started) {
            started = true
            send("videoSessionStarted", properties)
        } else {
            send("videoSessionUpdated", properties)
        }
    }

    fun stopSession(properties: Map<String, Any?>) {
        lastProperties = properties
        if (!ended) {
            ended = true
            send("videoSessionEnd", properties)
        }
    }

    fun monitorSession(properties: Map<String, Any?>) {
        lastProperties = properties
        if (!monitored) {
            monitored = true
            send("videoSessionMonitored", properties)
        }
    }

    fun unmonitorSession(properties: Map<String, Any?>) {
        lastProperties = properties
        monitored = false
        send("videoSessionUnmonitored", properties)
    }

    fun sendEvent(name: String, properties: Map<String, Any?>) = send(name, lastProperties + properties)

    fun sendLiveStreamAdLoadError(properties: Map<String, Any?>) = send("liveStreamAdLoadError", lastProperties + properties)

    fun sendHttpLoadError(properties: Map<String, Any?>) = send("httpLoadError", lastProperties + properties)

    fun sendBitrateUpdate(properties: Map<String, Any?>) = send("videoSessionBitrateUpdated", lastProperties + properties)

    fun reportSessionError(properties: Map<String, Any?>) = send("videoSessionError", lastProperties + properties)

    fun reportSessionFailure(properties: Map<String, Any?>) = send("videoSessionFailure", lastProperties + properties)

    private fun send(name: String, properties: Map<String, Any?>) {
        FCEventManager.getInstance().fireAnalytics(EventDetails(name, properties + ("videoSessionId" to sessionId)))
    }
}
