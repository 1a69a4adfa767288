/*
 * Wraps one OkHttpClient configured from HttpConfig.
 */
package com.dream.sports.pluggermodule.network

import com.dream.sports.pluggermodule.config.HttpConfig
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClient(httpConfig: HttpConfig) {
    val okHttpClient: OkHttpClient = OkHttpClient.Builder().apply {
        val timeout = httpConfig.timeOutConfig
        // When disabled, no call timeout is set, so OkHttp's default of none applies. A value of
        // 15000 with the flag enabled caps each whole call at 15 seconds.
        if (timeout.enabled) callTimeout(timeout.callTimeout, TimeUnit.MILLISECONDS)
    }.build()
}
