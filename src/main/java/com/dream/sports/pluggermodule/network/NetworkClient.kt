package com.dream.sports.pluggermodule.network

import com.dream.sports.pluggermodule.network.retry.NetworkRetrialPolicy
import com.dream.sports.pluggermodule.network.retry.RetryOperation
import kotlinx.coroutines.delay
import kotlin.math.pow

const val SUCCESS_EMPTY = "Success"

internal fun calculateDelay(attempt: Int, delayMillis: Long, retryPolicy: NetworkRetrialPolicy) =
    when (retryPolicy) {
        NetworkRetrialPolicy.LINEAR -> delayMillis
        // Whole seconds raised to the attempt number, converted back to milliseconds
        NetworkRetrialPolicy.QUADRATIC -> 1000 * (delayMillis / 1000).toDouble().pow(attempt).toLong()
        // Grows linearly with the attempt number, e.g. attempt 3 with 1000 ms waits 3000 ms.
        NetworkRetrialPolicy.INCREMENTAL -> attempt * delayMillis
    }

internal suspend fun retryOperation(
    attempts: Int = 100,
    delayMillis: Long = 0L,
    intervalMillis: Long = 1000L,
    policy: NetworkRetrialPolicy = NetworkRetrialPolicy.INCREMENTAL,
    action: suspend RetryOperation.() -> Unit
) {
    // Initial wait before the first attempt; the default 0 starts immediately.
    delay(delayMillis)
    action(RetryOperation(attempts, intervalMillis, policy, action))
}
