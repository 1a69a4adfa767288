/*
 * Holds process-wide New Relic agent state in a companion object. initialiseNewRelic sets feature
 * flags, starts the agent and opens an app-start interaction, storing its id and start time.
 * sendAppStartEvent later reads that time to post a custom launch event, and endInteraction closes
 * an interaction by id. shutdown clears the stored id and time before stopping the agent, so a
 * later sendAppStartEvent returns without recording.
 */
package com.dalvatec.feature.newrelic

import android.content.Context
import com.newrelic.agent.android.FeatureFlag
import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

class NewRelicManager {
    @Instrumented
    companion object {
        private var appStartInteractionId: String = ""
        private var appStartTime: Long = 0
        private lateinit var newRelicInstance: NewRelic
        /**
         * Set only after start returns, so an attempt that throws before then leaves it false and
         * a later call runs setup again.
         */
        private var initialised: Boolean = false
        fun initialiseNewRelic(context: Context) {
            if (initialised) return
            LogInstrumentation.i("NewRelic", "initialiseNewRelic ")
            try {
                NewRelic.enableFeature(FeatureFlag.AnalyticsEvents)
                NewRelic.enableFeature(FeatureFlag.CrashReporting)
                NewRelic.enableFeature(FeatureFlag.InteractionTracing)
                NewRelic.enableFeature(FeatureFlag.NetworkRequests)
                NewRelic.enableFeature(FeatureFlag.NetworkErrorRequests)
                NewRelic.enableFeature(FeatureFlag.LogReporting)
                NewRelic.enableFeature(FeatureFlag.HandledExceptions)
                NewRelic.enableFeature(FeatureFlag.BackgroundReporting)
                NewRelic.enableFeature(FeatureFlag.OfflineStorage)

                NewRelic.disableFeature(FeatureFlag.DefaultInteractions)
                NewRelic.disableFeature(FeatureFlag.HttpResponseBodyCapture)
                NewRelic.disableFeature(FeatureFlag.FedRampEnabled)

                newRelicInstance =
                    NewRelic.withApplicationToken("YOUR_NEW_RELIC_APPLICATION_TOKEN")
                        .withLogLevel(1)
                newRelicInstance.start(context)
                initialised = true
                // The time is taken after the agent has started, and sendAppStartEvent skips
                // recording while it is still 0.
                setAppStartTime(System.currentTimeMillis())
                setAppStartInteractionId(NewRelic.startInteraction("AppStartInteraction"))
            } catch (e: Exception) {
                // Ensure that exceptions during NewRelic setup don't crash the app
                LogInstrumentation.e("NewRelicManager", "Failed to initialize NewRelic", e)
                // Clears only the id; if the exception came from startInteraction, initialised and
                // the start time are already set.
                setAppStartInteractionId("")
            }
        }

        fun getAppStartInteractionId(): String {
            return appStartInteractionId
        }

        fun sendAppStartEvent(map: HashMap<String, Any>?) {
            LogInstrumentation.i("NewRelic", "sendAppStartEvent ${getAppStartTime()}")
            var testRunTime = getAppStartTime()
            if (getAppStartTime() == 0L) return
            // Events more than five minutes (300000 ms) after start use the current time. With a
            // start of 1000 and a now of 301500, the gap is 300500, so eventTime becomes 301500
            // while onCreateTime stays 1000.
            if (System.currentTimeMillis() - getAppStartTime() > 5 * 60 * 1000)
                testRunTime = System.currentTimeMillis()
            // Keys are written into the caller's map in place; with a null map none are added.
            map?.set("fcInteractionName", "AppStartInteraction")
            map?.set("fcInteractionId", getAppStartInteractionId())
            map?.set("onCreateTime", getAppStartTime())
            map?.set("eventTime", testRunTime)
            NewRelic.recordCustomEvent("AlneRenAppEvents", "AppLaunchStart", map)
        }

        fun endInteraction(interactionId: String, interactionName: String) {
            NewRelic.setInteractionName(interactionName)
            NewRelic.endInteraction(interactionId)
        }

        fun getAppStartTime(): Long {
            return appStartTime
        }

        fun setAppStartTime(time: Long) {
            appStartTime = time
        }

        fun setAppStartInteractionId(s: String) {
            appStartInteractionId = s
        }

        fun resetState() {
            // Returns the id and time to their defaults, leaving the initialised flag and agent
            // instance unchanged.
            setAppStartInteractionId("")
            setAppStartTime(0)
        }

        fun shutdown() {
            resetState()
            NewRelic.shutdown()
        }
    }
}
