/*
 * Runs a GET or POST through the lazily obtained API, wraps the outcome as a NetworkState, and
 * repeats the call under retryOperation when it fails. getNetworkData feeds retryOperation the
 * config's attempts, interval and policy. Its action calls call(), keeps the result and flags
 * failure, while calculateDelay maps an attempt and interval to a wait for each policy.
 */
package com.dream.sports.pluggermodule.network

import com.dream.sports.pluggermodule.config.HttpConfig
import com.dream.sports.pluggermodule.network.retry.NetworkRetrialPolicy
import com.dream.sports.pluggermodule.network.retry.RetryOperation
import com.google.gson.Gson
import dagger.Lazy
import kotlinx.coroutines.delay
import kotlin.math.pow

const val SUCCESS_EMPTY = "Success"

/**
 * Interval 2000 ms, attempt 3: LINEAR gives 2000, INCREMENTAL 6000, QUADRATIC 8000; 1500 truncates
 * to 1 s, so QUADRATIC stays 1000.
 */
internal fun calculateDelay(attempt: Int, delayMillis: Long, retryPolicy: NetworkRetrialPolicy) =
    when (retryPolicy) {
        NetworkRetrialPolicy.LINEAR -> delayMillis
        // Whole seconds raised to the attempt number, converted back to milliseconds
        NetworkRetrialPolicy.QUADRATIC -> 1000 * (delayMillis / 1000).toDouble().pow(attempt).toLong()
        NetworkRetrialPolicy.INCREMENTAL -> attempt * delayMillis
    }

internal suspend fun retryOperation(
    attempts: Int = 100,
    delayMillis: Long = 0L,
    intervalMillis: Long = 1000L,
    policy: NetworkRetrialPolicy = NetworkRetrialPolicy.INCREMENTAL,
    action: suspend RetryOperation.() -> Unit
) {
    // Initial wait before the first attempt; getNetworkData leaves it at 0.
    delay(delayMillis)
    action(RetryOperation(attempts, intervalMillis, policy, action))
}

/**
 * Makes a request's call through the Retrofit service, trying again as the config's retrial
 * settings say while the call fails (an exception, or a code not in omittedCodes).
 */
class NetworkClient(private val api: Lazy<IApi>, private val httpConfig: HttpConfig, private val gson: Gson) {

    suspend fun getNetworkData(request: Request): NetworkState<Any>? {
        // Holds the latest attempt's result, returned once retrying ends.
        var state: NetworkState<Any>? = null
        val retrial = httpConfig.retrialConfig
        retryOperation(
            attempts = if (httpConfig.shouldRetry) retrial.attempts else 1,
            intervalMillis = retrial.delay.time,
            policy = NetworkRetrialPolicy.valueOf(retrial.delay.policy.name)
        ) {
            val result = call(request)
            state = result
            // && binds first: exceptions fail, and HTTP errors fail unless their code is in
            // omittedCodes.
            if (result is NetworkState.APIException || result is NetworkState.Error && result.code !in retrial.omittedCodes) {
                operationFailed()
            }
        }
        return state
    }

    private suspend fun call(request: Request): NetworkState<Any> = try {
        // Copied so request.headerMap stays untouched; networkHeaders overwrite duplicate keys.
        val headers = HashMap(request.headerMap)
        request.networkHeaders?.let { headers.putAll(it) }
        val url = request.url ?: ""
        val response = if (request.type.isPost) {
            api.get().post(url, headers, request.postBodyEvent ?: emptyMap<String, Any>())
        } else {
            api.get().get(url, headers)
        }
        if (response.isSuccessful) {
            val body = response.body()?.string().orEmpty()
            // A blank body yields SUCCESS_EMPTY instead of being parsed.
            NetworkState.Success(if (body.isBlank()) SUCCESS_EMPTY else gson.fromJson(body, Any::class.java))
        } else {
            NetworkState.Error(response.code(), response.errorBody()?.string() ?: response.message())
        }
    } catch (e: Exception) {
        // Any exception, including a Gson parse failure, becomes APIException.
        NetworkState.APIException(e)
    }
}
