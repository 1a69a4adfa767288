package com.dream.sports.pluggermodule.network.retry

import com.dream.sports.pluggermodule.network.calculateDelay
import kotlinx.coroutines.delay

/**
 * The receiver of a retried action: the action calls operationFailed() when its try failed, which
 * waits as the policy says and runs the action again while attempts remain.
 */
class RetryOperation internal constructor(
    private val attempts: Int,
    private val intervalMillis: Long,
    private val policy: NetworkRetrialPolicy,
    private val action: suspend RetryOperation.() -> Unit
) {
    var tryNumber = 0
        private set

    suspend fun operationFailed() {
        tryNumber++
        if (tryNumber < attempts) {
            delay(calculateDelay(tryNumber, intervalMillis, policy))
            action(this)
        }
    }
}
