/*
 * Keeps a server-side playback session alive for one video source. The constructor deletes any
 * session id left in shared preferences by an earlier handler, stores the current source's session
 * id, and starts a coroutine that sends a PUT every third of the TTL to extend the session. All
 * requests go through sendSessionRequest, which sends JSON with the user, the session and optional
 * context values to baseUrl plus "/sessionmanagement/sessions/". The polling job is kept in the
 * companion object, so any new handler or delete cancels the previous handler's polling. Repeated
 * 460 replies send an error event to the player view and delete the session; endSession deletes it
 * directly.
 */
package com.alneren.video.drm

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.R
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.logs.ILogger
import com.newrelic.agent.android.instrumentation.Instrumented
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@Instrumented
class CSLSessionHandler(
    val userId: String,
    val videoSource: VideoSource,
    private val playerView: PlayerView
) {

    private val sessionPrefName = "USER_SESSION_PREF"
    private val sessionIdKey = "SESSION_ID_KEY"
    private val logger: ILogger = FCVideoPlayerManager.getInstance().logger
    private val tag = CSLSessionHandler::class.java.simpleName
    private val httpClient= OkHttpClient()

    private enum class REQ_TYPE {
        POST, PUT, DELETE
    }

    private val context = playerView.context.applicationContext

    companion object {
        /**
         * This is shared by all handler instances, not per instance, so at most one polling job is
         * tracked at a time, whichever handler started it.
         */
        private var pollingJob: Job? = null
    }

    val prefs: SharedPreferences = context.getSharedPreferences(sessionPrefName, Context.MODE_PRIVATE)

    init {
        //delete any active sessions, if any
        prefs.getString(sessionIdKey, null)?.let {
            //Need to remove here, if we remove in deleteSession co-routine it's possible that
            // after the deleteSession function removes the sessionId, the next session is created, and when deleteSession removes
            // the sessionId key, it may remove the current active and ongoing session id
            prefs.edit().remove(sessionIdKey).commit()
            // An empty id is not deleted. An id equal to the current source's session is also
            // kept, because that session is about to be polled and reused.
            if(it.isNotEmpty() && it != videoSource.sessionDetails?.sessionId) {
                deleteSession(it, false)
            }
        }

        //start polling and remember the session id
        videoSource.sessionDetails?.let {
            // This must come after the stale-session delete above, because deleteSession cancels
            // pollingJob synchronously. Reversing the order would cancel the polling that has just
            // started for the current session.
            startTtlPolling((it.ttl), (it.sessionId))
            GlobalScope.launch(Dispatchers.IO) {
                prefs.edit().putString(sessionIdKey, it.sessionId).apply()
            }
        }

    }

    private fun deleteSession(sessionId: String, removeSessionId:Boolean) {
        // This cancels whatever job is stored, even if it belongs to a different session than the
        // one being deleted.
        pollingJob?.cancel()
        pollingJob = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JSONObject().apply {
                    put("userId", userId)
                    put("sessionId", sessionId)
                }
                // A failure response is only logged and never retried. A network exception skips
                // the preference removal and is logged in the catch below.
                val responseCode = sendSessionRequest(jsonObject, REQ_TYPE.DELETE)
                logger.i(tag, "reponse from delete session id " + responseCode)
                if(removeSessionId) {
                    prefs.edit().remove(sessionIdKey).apply()
                }
            } catch (ex:Exception) {
                logger.e(tag, "exception deleting exception", ex)
            }
        }

    }

    /**
     * Blocks on call.execute, so it is only called from IO coroutines here. It adds the context
     * params to the JSON passed in, builds a POST, PUT or DELETE to the same endpoint, and returns
     * the HTTP status code. Exceptions from execute reach the caller's catch.
     */
    private fun sendSessionRequest(json:JSONObject, type:REQ_TYPE): Int {

        // Each key is added only when contextParams contains it. Absent keys are left out of the
        // body rather than sent as null.
        videoSource.contextParams["siteType"]?.let { json.put("siteType", it) }
        videoSource.contextParams["appName"]?.let { json.put("appName", it) }
        logger.i(tag, "inter trust req" + json)

        val reqBody = json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )

        val request = Request.Builder().apply {
            url(videoSource.sessionDetails?.baseUrl + "/sessionmanagement/sessions/")
            when(type) {
                REQ_TYPE.POST -> post(reqBody)
                REQ_TYPE.PUT -> put(reqBody)
                REQ_TYPE.DELETE -> delete(reqBody)
            }
        }.build()
        val call = httpClient.newCall(request)
        val response = call.execute()
        val responseCode = response.code
        // Only the status code is used, and the body is never read. Closing the response releases
        // the connection.
        response.close()
        logger.i(tag, "response inter trust " + responseCode)

        return responseCode

    }

    // start repetitive PUT calls based on TTL
    private fun startTtlPolling(ttl: Int, sessionId: String) {

        //cancel already running job if any
        pollingJob?.let {
            it.cancel()
            pollingJob = null
        }

        pollingJob = GlobalScope.launch (Dispatchers.IO) {
            // Extends at a third of the TTL, for example ttl 90 gives 30 seconds. A TTL under 3
            // makes ttl / 3 equal 0, so the TTL itself is used, for example ttl 2 gives 2 seconds.
            val extendIntervalSec = if (ttl / 3 > 0) ttl / 3 else ttl
            var retryCount = 3
            var continueExtending = true

            try {
                // initial delay before the first extension
                delay(extendIntervalSec * 1000L)
                while (continueExtending) {

                    val jsonObject = JSONObject().apply {
                        put("userId", userId)
                        put("sessionId", sessionId)
                    }

                    // A 200 resets the retry budget. Each 460 costs one retry, so three 460
                    // replies with no 200 between them end the session. Any other code neither
                    // resets nor decrements the count, and polling continues.
                    when (sendSessionRequest(jsonObject, REQ_TYPE.PUT)) {

                        200 -> {
                            logger.i(tag, "session extended for session id $sessionId")
                            retryCount = 3
                        }

                        460 -> {
                            retryCount--
                            if (retryCount <= 0) {
                                reportInvalidSession()
                                // deleteSession cancels this very job, but the loop then exits
                                // without reaching another suspension point, so the job simply
                                // completes.
                                deleteSession(sessionId, true)
                                continueExtending = false
                            }
                        }
                    }

                    if (continueExtending) {
                        delay(extendIntervalSec * 1000L)
                    }
                }
            } catch (ex:Exception) {
                logger.e(tag, "exception ttl polling", ex)
            }
        }
    }

    private fun reportInvalidSession() {
        val errData = mapOf("errorCode" to "INVALID_SESSION",
            "retryType" to "CSL_DEFAULT_RETRY_ERROR",
            "errorMessage" to context.getString(R.string.invalid_session_error)
        )
        // Polling runs on an IO thread, so the event is posted to the main looper before it
        // reaches the view.
        Handler(Looper.getMainLooper()).post {
            playerView.sendEvent("onError", errData)
        }
    }

    // deletes the current session and forgets its id
    fun endSession() {

        // Does nothing when the source has no session details. Otherwise it stops polling and
        // removes the stored id after the DELETE request.
        videoSource.sessionDetails?.let { deleteSession(it.sessionId, true) }

    }

    private data class SessionApiResponse(var resJson: JSONObject, var responseCode: Int)
}
