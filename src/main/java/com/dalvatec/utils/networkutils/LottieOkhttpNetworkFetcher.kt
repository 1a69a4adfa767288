/*
 * Supplies Lottie's network loading through a shared OkHttpClient, with request building and
 * execution going through New Relic's OkHttp instrumentation. Constructing an instance registers
 * it globally with Lottie. After that, fetchSync performs each download synchronously and wraps
 * the OkHttp response in LottieOkhttpFetchResult, which the caller must close to release the
 * response.
 */
package com.dalvatec.utils.networkutils

import com.airbnb.lottie.Lottie
import com.airbnb.lottie.LottieConfig
import com.airbnb.lottie.network.LottieFetchResult
import com.airbnb.lottie.network.LottieNetworkFetcher
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Instrumented
class LottieOkhttpNetworkFetcher(
    private val okHttpClient: OkHttpClient,
) : LottieNetworkFetcher {

    /**
     * Constructing the fetcher replaces Lottie's global configuration, so each new instance
     * re-initializes Lottie with itself as the fetcher.
     */
    init {
        val lottieConfiguration = LottieConfig.Builder()
            .setNetworkFetcher(this)
            .setEnableSystraceMarkers(false)
            .build()
        Lottie.initialize(lottieConfiguration)
    }

    class LottieOkhttpFetchResult(
        private val response: Response,
    ) : LottieFetchResult {
        override fun error(): String? {
            // This is the HTTP status message, returned even for successful responses.
            return response.message
        }

        override fun bodyByteStream(): InputStream {
            // Fall back to an empty stream when the response has no body
            return response.body?.byteStream() ?: object : InputStream() {
                override fun read(): Int {
                    return -1
                }
            }
        }

        override fun close() {
            response.close()
        }

        override fun contentType(): String? {
            return response.body?.contentType()?.toString()
        }

        override fun isSuccessful(): Boolean {
            return response.isSuccessful
        }
    }

    override fun fetchSync(url: String): LottieFetchResult {
        val request = OkHttp3Instrumentation.build(
            Request.Builder()
                .url(url)
                .get()
        )
        // execute blocks the calling thread and throws on network failure, while HTTP error
        // statuses still return a result whose isSuccessful is false.
        val response = OkHttp3Instrumentation.newCall(okHttpClient, request).execute()
        return LottieOkhttpFetchResult(response)
    }
}
