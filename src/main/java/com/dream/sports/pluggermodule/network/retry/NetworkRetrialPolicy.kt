/*
 * Delay growth choices that RetryOperation passes to calculateDelay between tries.
 */
package com.dream.sports.pluggermodule.network.retry

enum class NetworkRetrialPolicy {
    LINEAR, QUADRATIC, INCREMENTAL
}
