/*
 * Sends a "HeartBeat" analytics event through the AnalyticsIO given at creation, merging base
 * parameters with caller-set context parameters. start() launches a coroutine on the Default
 * dispatcher that sends every 10 seconds until stop() cancels it. Context changes and each send's
 * snapshot lock the same instance.
 */
package com.alneren.analytics

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Instrumented
class HeartBeat private constructor(private val io: AnalyticsIO) {

    private var timerJob: Job? = null

    /**
     * Instances come only from getInstance(io); later calls return the first instance and ignore
     * their argument.
     */
    companion object : Singleton<HeartBeat, AnalyticsIO>(::HeartBeat)

    private val baseParams = HashMap<String, Any>()
    private val contextParams = HashMap<String, Any>()

    // Runs the action once when millis is not positive, otherwise repeats it every millis
    private fun repeatCoroutineTimer(millis: Long, action: () -> Unit): Job {
        return GlobalScope.launch(Dispatchers.Default) {
            if (millis <= 0) {
                action()
            } else {
                while (true) {
                    action()
                    delay(millis)
                }
            }
        }
    }

    private fun sendHeartBeat(heartBeat: HeartBeat) {
        val contextText: String
        // Snapshots both maps under the lock so trackEvent gets its own copy; a context key
        // overrides a base key of the same name.
        val allParams = synchronized(heartBeat) {
            contextText = heartBeat.contextParams.toString()
            HashMap<String, Any>().apply {
                putAll(heartBeat.baseParams)
                putAll(heartBeat.contextParams)
            }
        }

        LogInstrumentation.i("HeartBeat timer",contextText)

        heartBeat.io.trackEvent("HeartBeat", params = allParams )
    }

    fun addContextParams(params: HashMap<String, Any>) {
        synchronized(this) {
            this.contextParams.putAll(params)
        }
    }

    fun clearContextParams() {
        synchronized(this) {
            contextParams.clear()
        }
    }

    fun stop() {
        timerJob?.cancel()
    }

    fun setContextParams(params: HashMap<String, Any>) {
        synchronized(this) {
            // clearContextParams re-enters the monitor already held here, so it does not block.
            clearContextParams()
            contextParams.putAll(params)
        }

        LogInstrumentation.i("HeartBeat setContextParams", params.toString())
    }

    fun start() {
        // 10_000 is positive, so the heartbeat is sent at once and then every 10 seconds.
        timerJob = repeatCoroutineTimer(10_000) {
           sendHeartBeat(this)
        }
    }

}
