/*
 * Collects analytics events through one tracker held in the companion object, created by init or
 * initWithUrl. trackEvent hands events to BatchingHelper, which calls sendBatch to post them as a
 * JSON array; trackEventLive posts a single event at once. The tracker installs itself as the
 * default uncaught exception handler and watches activity lifecycles, so it saves the queue on a
 * crash and flushes or saves it when the last activity stops.
 */
package com.garmeza.analytics

import android.app.Application

import com.garmeza.analytics.network.EventBatch
import com.garmeza.analytics.network.EventBatchInternal
import com.garmeza.analytics.network.EventBody
import com.garmeza.analytics.network.HttpClient
import com.garmeza.analytics.utils.*

import com.newrelic.agent.android.instrumentation.LogInstrumentation

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventTracker(
    applicationContext: Application,
    crashReportImpl: CrashReporter,
    baseUrl: String = "https://collector.example/"
) : Thread.UncaughtExceptionHandler {

    private val application: Application = applicationContext
    private var baseUrl: String = baseUrl
    private var httpClient: HttpClient = HttpClient(application, baseUrl)
    private val batchingHelper = BatchingHelper(application, crashReportImpl) { sendBatch(it) }
    /**
     * Property initialisers run before the init block installs this tracker, so this holds the
     * previous handler; read afterwards, it would make uncaughtException call itself.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Started activities; the tracker is created before the first one starts.
     */
    var activityCount = 0
    /**
     * When true, sendBatch logs each batch's outcome, and setLiveMode uses it to pick the
     * endpoint.
     */
    var live = false
    private val commonParams: HashMap<String, String>

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
        batchingHelper.restorePending()
        application.registerActivityLifecycleCallbacks(object : ApplicationCallback() {
            override var startedCount: Int
                get() = activityCount
                set(value) {
                    activityCount = value
                }

            // With no network the queue is saved instead of sent; restorePending reloads it when
            // an activity next starts first.
            override fun onLastActivityStopped() {
                if (isNetworkConnected(application))
                    batchingHelper.flush()
                else batchingHelper.saveQueue()
            }

            override fun onFirstActivityStarted() {
                batchingHelper.restorePending()
            }
        })
        commonParams = hashMapOf(
                "app_name" to getAppName(application),
                "app_version" to getAppVersion(application),
                "os" to getOs(),
                "mobile" to getMobile(),
                "model" to getModel(),
                "os_version" to getOsVersion(),
                "screen_resolution" to getScreenResolution(application),
                "network_provider" to getNetworkProvider(application),
                "device_name" to getModel()
        )
        // The _sn key is added only when sessionNumber is non-empty.
        if (sessionNumber.isNotEmpty()) {
            commonParams["_sn"] = sessionNumber
        }
    }

    /**
     * The finally block passes the crash to the previous handler even if saving throws; with no
     * previous handler, nothing more happens.
     */
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        try {
            batchingHelper.saveQueue()
        } finally {
            defaultHandler?.uncaughtException(t, e)
        }
    }


    companion object {
        private var instance: EventTracker? = null
        private var sessionNumber:String = ""

        /**
         * Only the first call to either init method creates the tracker; later calls are ignored,
         * including any with a different URL.
         */
        fun init(applicationContext: Application, crashReportImpl: CrashReporter) {
            if (instance === null)
                instance = EventTracker(applicationContext, crashReportImpl)
        }

        fun initWithUrl(applicationContext: Application, crashReportImpl: CrashReporter, baseUrl: String) {
            if (instance === null)
                instance = EventTracker(applicationContext, crashReportImpl, baseUrl)
        }

        /**
         * Throws if there is no tracker. A string that does not parse as a JSON object makes
         * JSONObject throw before anything is sent. The send is asynchronous.
         */
        fun sendBatch(params: Collection<String>) {
            checkInitialised()
            instance?.let {
                val api = it.httpClient.api
                val jsonArray = JSONArray(params.map { JSONObject(it) })
                api.sendInternalBatch(EventBatchInternal(jsonArray)).enqueue(object :
                    Callback<Void?> {
                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        if (it.live)
                            LogInstrumentation.d("InHouseEventTracker", "event batch of size ${params.size} send failed")
                    }
                    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                        if (it.live)
                            LogInstrumentation.d("InHouseEventTracker", "event batch of size ${params.size} send success")
                    }
                })
            }
        }

        @Synchronized
        fun setLiveMode(live: Boolean) {
            instance?.let { tracker ->
                tracker.live = live
                // Example: going live on the default collector URL switches to the staging URL;
                // any other URL is kept, and going back to non-live does not restore it.
                // HttpClient is rebuilt on every call.
                tracker.baseUrl = if (live && tracker.baseUrl == "https://collector.example/")
                    "https://collector-staging.example/"
                else
                    tracker.baseUrl
                tracker.httpClient = HttpClient(tracker.application, tracker.baseUrl)
            }
        }

        fun trackEvent(name: String, params: Map<String, Any?>) {
            instance?.let {
                // On key clashes the later map wins: caller params override common params, and
                // eventTime overrides both. With no tracker the event is dropped without an error.
                it.batchingHelper.trackEvent(name, it.commonParams + params + ("eventTime" to System.currentTimeMillis().toString()))
            }
        }

        /**
         * Bypasses the batching queue and adds no eventTime; outcomes are logged whatever the live
         * flag.
         */
        fun trackEventLive(name: String, params: Map<String, Any?>) {
            checkInitialised()
            instance?.let { tracker ->
                tracker.httpClient.api.sendBatch(EventBatch(arrayOf(EventBody(name, tracker.commonParams + params)))).enqueue(object :
                    Callback<Void?> {
                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        LogInstrumentation.d("InHouseEventTracker", "$name event send failed")
                    }
                    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                        LogInstrumentation.d("InHouseEventTracker", "$name event send success")
                    }
                })
            }
        }

        private fun checkInitialised() = if (instance == null) throw Exception("Tracker not initialised") else Unit

    }
}
