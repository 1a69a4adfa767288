package com.dream.sports.pluggermodule.config

import com.dream.sports.pluggermodule.base.IHttpConfigProvider

/**
 * Where and how a plugin's requests go: every request is sent to apiBaseUrl (or to the URL the
 * request names) with these headers, retried per retrialConfig when shouldRetry is set.
 */
class HttpConfig(
    val headers: HashMap<String, String>,
    val apiBaseUrl: String,
    val shouldRetry: Boolean,
    val successCode: Long,
    val timeOutConfig: TimeoutConfig,
    val retrialConfig: RetrialConfig
) : IHttpConfigProvider {

    override val headerMap: HashMap<String, String>
        get() = headers

    override fun updateHeaderMap(key: String, value: String) {
        headers[key] = value
    }
}
