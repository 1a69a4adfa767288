package com.dorvero.ng.kotlin.io.swagger.client.infrastructure

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Base of the generated API classes: the base URL and the one HTTP client the SDK shares. */
open class ApiClient(var baseUrl: String) {
    companion object {
        @JvmStatic
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        @JvmStatic
        val defaultHeaders: Map<String, String> =
            mapOf("Content-Type" to "application/json", "Accept" to "application/json")
    }
}
