/*
 * Builds a signed JSON POST to the ad spot "/query" endpoint, sends it synchronously through the
 * shared OkHttp client inherited from ApiClient, and turns the reply into a Response model or an
 * exception. The base URL's "{account-key}" placeholder is filled from the VmaxManager singleton,
 * which must already exist with an account key. Headers come from the local config plus
 * ApiClient.defaultHeaders. The HTTP outcome is first wrapped in an ApiInfrastructureResponse
 * subtype, and a final switch on its responseType either returns the parsed data or throws
 * ClientException or ServerException.
 */
package com.dorvero.ng.kotlin.io.swagger.client.apis

import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ApiClient
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ApiInfrastructureResponse
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ClientError
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ClientException
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.Informational
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.Redirection
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.RequestConfig
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.RequestMethod
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ResponseType
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ServerError
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ServerException
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.Success
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.isClientError
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.isInformational
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestBody
import com.dorvero.ng.kotlin.io.swagger.client.models.Response
import com.dorvero.ng.utilities.Constant
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import java.net.SocketTimeoutException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request

/**
 * The basePath defaults to a constant URL, which adspotQueryPost expects may contain an
 * "{account-key}" placeholder.
 */
@Instrumented
class DefaultApi(basePath: kotlin.String = Constant.VmaxUrlConstant.ADSPOT_QUERY_URL) : ApiClient(basePath) {

    /**
     * Posts an ad spot query.
     *
     * @param body the query request
     * @return Response
     */
    fun adspotQueryPost(body: RequestBody) : Response {
        // The non-null assertion throws if no VmaxManager instance has been created yet.
        val vmaxManager = VmaxManager.getInstance()!!
        val localVariableHeaders = HashMap<kotlin.String, kotlin.String>()

        // Requests are signed with an HMAC of the account key when a secret key is configured
        if(vmaxManager.asSecretKey != null)
            // When a secret key is set, accountKey must be non-null, or the assertion throws
            // before any request is built.
            localVariableHeaders["X-AUTH"] = Utility.calculateHMAC(vmaxManager.accountKey!!.toString(), vmaxManager.asSecretKey!!)!!

        // Only method, path and headers are set, so any query parameters come from RequestConfig's
        // own default.
        val localVariableConfig = RequestConfig(
            method = RequestMethod.POST,
            path = "/query",
            headers = localVariableHeaders
        )
        // The replacement is written back into the baseUrl field, so it persists on this instance
        // for later calls.
        baseUrl = baseUrl.replace("{account-key}" , VmaxManager.getInstance()!!.accountKey!!.toString() ,true)
        // create the request
        val url = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is invalid.")
        // The leading slash is trimmed so "/query" is appended as the single segment "query" after
        // the base path's existing segments.
        val urlBuilder = url.newBuilder()
            .addPathSegments(localVariableConfig.path.trimStart('/'))
        // Each value under a key becomes its own parameter, so a key with two values yields two
        // repeated parameters.
        localVariableConfig.query.forEach { query ->
            query.value.forEach { queryValue ->
                urlBuilder.addQueryParameter(query.key, queryValue)
            }
        }
        val requestUrl = urlBuilder.build()
        VmaxLogger.showErrorLog("Request URL : " + requestUrl)

        // With Map.plus, the right-hand defaults replace local entries on duplicate keys, so a
        // default Content-Type wins over a local one.
        val headers = localVariableConfig.headers + ApiClient.defaultHeaders
        // A header that is missing or empty fails the same way, before any network call.
        if ((headers["Content-Type"] ?: "") == "") {
            throw IllegalStateException("Missing Content-Type header. This is required.")
        }
        if ((headers["Accept"] ?: "") == "") {
            throw IllegalStateException("Missing Accept header. This is required.")
        }
        // Media-type parameters are dropped, so "application/json; charset=utf-8" compares as
        // "application/json".
        val contentType = (headers["Content-Type"] as String).substringBefore(";").lowercase()
        val accept = (headers["Accept"] as String).substringBefore(";").lowercase()

        // Only JSON request bodies are supported
        fun jsonBody(): okhttp3.RequestBody {
            val requestBody = if (contentType == "application/json") {
                val json = Gson().toJson(body)
                VmaxLogger.showDebugLog("Request Body Json : " + json)
                okhttp3.RequestBody.create(contentType.toMediaTypeOrNull(), json)
            } else {
                null
            }
            return requestBody!!
        }

        // The config method is POST, so only the post branch runs here. The when covers every
        // RequestMethod and so needs no else branch.
        var requestBuilder = when (localVariableConfig.method) {
            RequestMethod.DELETE -> Request.Builder().url(requestUrl).delete()
            RequestMethod.GET -> Request.Builder().url(requestUrl)
            RequestMethod.HEAD -> Request.Builder().url(requestUrl).head()
            RequestMethod.PATCH -> Request.Builder().url(requestUrl).patch(jsonBody())
            RequestMethod.PUT -> Request.Builder().url(requestUrl).put(jsonBody())
            RequestMethod.POST -> Request.Builder().url(requestUrl).post(jsonBody())
            RequestMethod.OPTIONS -> Request.Builder().url(requestUrl).method("OPTIONS", null)
        }
        // addHeader appends rather than replaces, and each value is trimmed of surrounding
        // whitespace first.
        for ((key, value) in headers) {
            requestBuilder = requestBuilder.addHeader(key, value.trim())
        }
        val okHttpRequest = requestBuilder.build()

        val localVarResponse: ApiInfrastructureResponse<Response?> = try {
            // execute() blocks the calling thread until the response arrives or an exception is
            // thrown.
            val response = ApiClient.client.newCall(okHttpRequest).execute()
            // Branch order matters: redirects are checked before informational and 2xx success,
            // then 4xx client errors; anything left is treated as a server error.
            when {
                response.isRedirect -> Redirection(
                    statusCode = response.code,
                    headers = response.headers.toMultimap()
                )
                response.isInformational -> Informational(
                    statusText = response.message,
                    statusCode = response.code,
                    headers = response.headers.toMultimap()
                )
                response.isSuccessful -> {
                    val responseBody = response.body
                    Success(
                        data = when {
                            responseBody == null -> null
                            // string() consumes the body stream, so it is read exactly once here
                            // and parsed with Gson.
                            accept == "application/json" -> Gson().fromJson(responseBody.string(), Response::class.java)
                            else -> TODO()
                        },
                        statusCode = response.code,
                        headers = response.headers.toMultimap()
                    )
                }
                response.isClientError -> ClientError(
                    body = response.body?.string(),
                    statusCode = response.code,
                    headers = response.headers.toMultimap()
                )
                else -> {
                    // message stays null, so the final switch throws ServerException with the
                    // default "Server error" text and does not include the body.
                    ServerError(
                        message = null,
                        body = response.body?.string(),
                        statusCode = response.code,
                        headers = response.headers.toMultimap()
                    )
                }
            }
        } catch (e: SocketTimeoutException) {
            // A socket timeout becomes a synthetic 408 ServerError, so the caller sees
            // ServerException("Request timeout").
            ServerError(
                message = "Request timeout",
                statusCode = 408,
                body = "",
                headers = mapOf()
            )
        }catch (e : Exception) {
            e.printStackTrace()
            // Any other exception, including parse failures inside the try, becomes a synthetic
            // 400 ServerError with message "Request Exception".
            ServerError(
                message = "Request Exception",
                statusCode = 400,
                body = "",
                headers = mapOf()
            )
        }
        when (localVarResponse.responseType) {
            // The Success data is cast to Response for the caller.
            ResponseType.Success -> return (localVarResponse as Success<*>).data as Response
            ResponseType.Informational -> TODO()
            ResponseType.Redirection -> TODO()
            ResponseType.ClientError -> {
                val localVarError = localVarResponse as ClientError<*>
                // The raw 4xx body text becomes the exception message, with "Client error" used
                // only when the body is null.
                throw ClientException(localVarError.body as? String ?: "Client error")
            }
            ResponseType.ServerError -> {
                val localVarError = localVarResponse as ServerError<*>
                throw ServerException(localVarError.message ?: "Server error")
            }
        }
    }

}
