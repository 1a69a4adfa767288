/*
 * OkHttp interceptor that adds the authenticator's header, sends the request and, on 401 or any
 * response the authenticator treats as an auth failure, refreshes the token and retries once. The
 * body is read into a string so it can be inspected and then re-attached to the returned response.
 * Refreshes run under synchronized(this). A request compares the token it started with to the
 * current one, so failures that arrive after another call has refreshed just retry. Server errors
 * and the RefreshToken operation pass straight through.
 */
package com.alneren.core.respository

import android.util.Pair
import com.alneren.core.utils.log
import com.newrelic.agent.android.instrumentation.Instrumented
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

@Instrumented
class AccessTokenInterceptor(callback: IAuthenticator) : Interceptor {
    private val authenticator = callback
    /**
     * Remembers the token whose refresh returned nothing, so later failures carrying that same
     * token get 403 at once without another refresh attempt.
     */
    private var rejectedToken: String = ""

    private fun addAuthHeader(request: Request): Request {
        val authHeader = authenticator.getAuthHeader()

        val newRequest = request.newBuilder()

        // The header is set only when both name and value are non-null; otherwise the request is
        // rebuilt unchanged.
        if (authHeader.second != null && authHeader.first != null) {
            newRequest.header(
                authHeader.first!!,
                authHeader.second!!
            )
        }
        return newRequest.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Captured before sending, so that under the lock a different value shows that another
        // call already replaced the token.
        val accessTokenWhenRequested: String = authenticator.getAccessToken() ?: ""
        val request = chain.request().let(::addAuthHeader)
        val response = chain.proceed(request)

        authenticator.recordResponse(response)

        // string() consumes the body, so every returned response is rebuilt from this string and
        // media type.
        val responseBodyString = response.body?.string()
        val responseBodyMediaType = response.body?.contentType()

        fun newResponse() = response.newBuilder()
            .body(responseBodyString?.toResponseBody(responseBodyMediaType)).build()

        // Server errors (above 499) are passed through without a token refresh
        if (response.code > 499) {
            return newResponse()
        }

        val operationName = request.headers.get("X-APOLLO-OPERATION-NAME")

        // Letting the refresh mutation's own failure through keeps a refresh from triggering
        // another refresh inside itself.
        if ("RefreshToken" == operationName) {
            return newResponse()
        }

        if (response.code != 401 && !authenticator.isAuthFailure(response.code, responseBodyString, request.url.toString())) {
            return newResponse()
        }

        return synchronized(this) {
            val newToken = authenticator.getAccessToken() ?: ""
            // Equal tokens mean no other call has refreshed since this request was sent, so this
            // call must decide on a refresh.
            if (accessTokenWhenRequested == newToken) {
                if (rejectedToken == newToken) {
                    // Returns straight out of intercept from inside the lock.
                    return response.newBuilder()
                        .code(403)
                        .body(responseBodyString?.toResponseBody(responseBodyMediaType)).build()
                }
                val shouldRefresh = authenticator.shouldRefreshToken(response.code, responseBodyString, request.url.toString())
                val updatedToken = authenticator.refreshAccessToken(shouldRefresh)
                log("updated Access token $updatedToken")
                if (updatedToken.isNullOrBlank()) {
                    rejectedToken = newToken
                    authenticator.onRefreshFailed(shouldRefresh)
                    response.newBuilder()
                        .code(403)
                        .body(responseBodyString?.toResponseBody(responseBodyMediaType)).build()
                } else {
                    authenticator.saveAccessToken(updatedToken)
                    // addAuthHeader reads the header again, so the retry carries the saved token,
                    // and its response is returned without further checks.
                    chain.proceed(addAuthHeader(request))
                }
            } else {
                // Another call already changed the token, so the request is simply resent with the
                // current header.
                chain.proceed(addAuthHeader(request))
            }
        }
    }

    /**
     * Supplies the header, the token store, the failure tests and the refresh call that the
     * interceptor drives.
     */
    interface IAuthenticator {
        fun shouldRefreshToken(responseCode: Int, responseString: String?, url: String?): Boolean
        fun isAuthFailure(responseCode: Int, responseString: String?, url: String?): Boolean
        fun getAuthHeader(): Pair<String?, String?>
        fun recordResponse(response: Response)
        fun getAccessToken(): String?
        fun refreshAccessToken(shouldRefresh: Boolean): String?
        fun onRefreshFailed(shouldRefresh: Boolean)
        fun saveAccessToken(token: String?)
    }
}
