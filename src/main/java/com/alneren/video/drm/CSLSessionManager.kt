/*
 * Keeps one server-side playback session alive for a user and video source. On construction it
 * asks the server to delete any session id left in preferences by an earlier manager, stores the
 * current id and starts a coroutine that repeatedly sends PUT requests to extend the session.
 * After enough 460 replies it sends an INVALID_SESSION error to the player on the main thread and
 * deletes the session. Every request goes through executeHttpCall, which returns only the status
 * code. ttlPollingJob is the shared state: starting a poll or deleting a session cancels any
 * running job first.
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
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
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

class CSLSessionManager(
    val userId: String,
    val videoSource: VideoSource,
    val playerView: PlayerView
) {
    enum class REQ_TYPE {
        POST,
        PUT,
        DELETE
    }

    private data class SessionApiResponse(
        val resJson: JSONObject,
        val responseCode: Int
    )

    private val SESSION_PREF_KEY = "USER_SESSION_PREF"
    private val SESSION_ID_KEY = "SESSION_ID_KEY"

    private val logger = FCVideoPlayerManager.getInstance().logger
    private val TAG = this.javaClass.simpleName
    private val client = OkHttpClient()
    private val context = playerView.context.applicationContext
    /**
     * Holds the id of the last started session under SESSION_ID_KEY, so a later manager can find
     * and delete it.
     */
    val sessionPreferences: SharedPreferences = context.getSharedPreferences(SESSION_PREF_KEY, Context.MODE_PRIVATE)

    /**
     * At most one extension loop per manager: initTtlPolling replaces this job and deleteSession
     * cancels and clears it.
     */
    var ttlPollingJob: Job? = null

    init {
        val existingSessionId = sessionPreferences.getString(SESSION_ID_KEY, null)
        existingSessionId?.let { existingSessionId ->
            sessionPreferences.edit().remove(SESSION_ID_KEY).commit()
            val newSessionId = videoSource.sessionDetails?.sessionId
            // A matching id means the stored session is the one being played now, so it is kept;
            // false is passed because the key was already removed.
            if (existingSessionId != newSessionId) {
                // Runs before initTtlPolling, so the cancel inside deleteSession finds no job and
                // cannot stop the new session's polling.
                deleteSession(existingSessionId, false)
            }
        }

        videoSource.sessionDetails?.apply {
            initTtlPolling(ttl, sessionId)
            GlobalScope.launch(Dispatchers.IO) {
                sessionPreferences.edit().putString(SESSION_ID_KEY, this@apply.sessionId).apply()
            }
        }
    }

    // Extends the session every third of its TTL; gives up after three 460 responses without a success in between.
    private fun initTtlPolling(ttl: Int, sessionId: String) {
        ttlPollingJob?.apply {
            cancel()
            ttlPollingJob = null
        }

        ttlPollingJob = GlobalScope.launch(Dispatchers.IO) {
            var retryCount = 3
            try {
                // The interval is in seconds: ttl 90 waits 30 s between calls, while ttl 2 gives 2
                // / 3 = 0, so the full 2 s is used.
                var time = if (ttl / 3 > 0) ttl / 3 else ttl
                delay(time * 1000L)
                while (true) {
                    val reqJson = JSONObject()
                    reqJson.put("userId", userId)
                    reqJson.put("sessionId", sessionId)
                    // Codes other than 200 and 460 neither reset nor use up retries; the loop just
                    // waits and calls again.
                    when (executeHttpCall(reqJson, REQ_TYPE.PUT)) {
                        200 -> {
                            logger.i(TAG, "session extended for session id $sessionId")
                            retryCount = 3
                        }

                        460 -> {
                            retryCount--
                            if (retryCount <= 0) {
                                onSessionError()
                                // Passing true also removes the stored id; the deletion runs in
                                // its own coroutine, so it still completes after this job is
                                // cancelled and returns.
                                deleteSession(sessionId, true)
                                return@launch
                            }
                        }
                    }
                    delay(time * 1000L)
                }
            } catch (e: Exception) {
                // Cancellation thrown from delay is an Exception too, so a cancelled poll is also
                // logged here.
                logger.e(TAG, "exception ttl polling", e)
            }
        }
    }

    /**
     * The stored key is removed for any status code, but only when deleteSessionKey is true and
     * the request did not throw.
     */
    private fun deleteSession(sId: String, deleteSessionKey: Boolean) {
        ttlPollingJob?.apply {
            cancel()
            ttlPollingJob = null
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val reqJson = JSONObject()
                reqJson.put("userId", userId)
                reqJson.put("sessionId", sId)
                val responseCode = executeHttpCall(reqJson, REQ_TYPE.DELETE)
                logger.i(TAG, "reponse from delete session id $responseCode")
                if (deleteSessionKey) {
                    sessionPreferences.edit().remove(SESSION_ID_KEY).apply()
                }
            } catch (e: Exception) {
                logger.e(TAG, "exception deleting exception", e)
            }
        }
    }

    private fun onSessionError() {
        val playerError = mutableMapOf<String, String>()
        playerError["errorCode"] = INVALID_SESSION
        playerError["retryType"] = "CSL_DEFAULT_RETRY_ERROR"
        playerError["errorMessage"] = context.getString(R.string.invalid_session)
        // This is called from an IO coroutine, so the event is posted to the main looper before it
        // reaches the player view.
        Handler(Looper.getMainLooper()).post {
            playerView.broadcastEvent("onError", playerError)
        }
    }

    /**
     * Does nothing when the source has no session details.
     */
    fun deleteSession() {
        videoSource.sessionDetails?.apply {
            deleteSession(sessionId, true)
        }
    }

    private fun executeHttpCall(reqJson: JSONObject, reqType: REQ_TYPE): Int {
        logger.i(TAG, "inter trust req$reqJson")
        val reqBody = reqJson.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val httpReq = Request.Builder()
                .url(videoSource.sessionDetails?.baseUrl + "/sessionmanagement/sessions/")
        when (reqType) {
            REQ_TYPE.DELETE -> httpReq.delete(reqBody)
            REQ_TYPE.PUT -> httpReq.put(reqBody)
            REQ_TYPE.POST -> httpReq.post(reqBody)
        }
        val request = httpReq.build()
        // A blocking call, so it must run off the main thread; all callers run on Dispatchers.IO
        // and catch the exceptions it throws.
        val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
        val status = response.code
        // Only the status code is read, then the response is closed to free its connection.
        response.close()
        logger.i(TAG, "response inter trust $status")

        return status

    }
}
