package com.dream.sports.pluggermodule.config

/**
 * attempts: how many times a failed request is tried again; responses with a code in
 * omittedCodes are not retried.
 */
class RetrialConfig(val attempts: Int, val delay: Delay, val omittedCodes: HashSet<Int>)

class Delay(val time: Long, val policy: RetryPolicy)

enum class RetryPolicy {
    LINEAR, INCREMENTAL, QUADRATIC
}

/**
 * callTimeout in milliseconds, applied to the whole call when enabled.
 */
class TimeoutConfig(val callTimeout: Long, val enabled: Boolean)
