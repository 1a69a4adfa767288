/*
 * Builds the Retrofit client that exposes IApi for posting analytics batches. Fields initialize in
 * declaration order: timeoutSeconds, then retrofit, which builds the OkHttp client with timeouts,
 * a header interceptor and TLS setup, and then init creates api from retrofit. Request bodies go
 * through a Gson instance that knows JSONObject and JSONArray. TLS setup failures are only
 * printed, so OkHttp keeps its default socket factory.
 */
package com.garmeza.analytics.network

import android.content.Context
import com.garmeza.analytics.JSONArrayAdapter
import com.garmeza.analytics.JSONObjectAdapter
import com.garmeza.analytics.utils.getAppName
import com.google.gson.GsonBuilder
import java.io.IOException
import java.lang.reflect.Type
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager
import javax.net.ssl.TrustManagerFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HttpClient(private val context: Context, private var baseUrl: String) {

    /**
     * Must stay declared above retrofit, because createClientBuilder reads it during retrofit's
     * initializer; declared below, it would still read 0, which OkHttp treats as no timeout.
     */
    private val timeoutSeconds = 60

    val api: IApi

    /**
     * The interceptor calls this for every request, so getAppName runs on each call, not once.
     */
    private fun defaultHeaders(): Map<String, String> {
        return mapOf("Content-Type" to "application/json", "app_name" to getAppName(context))
    }

    private val retrofit = Retrofit.Builder().apply {
            baseUrl(baseUrl)
            // Retrofit consults converter factories in the order they are added.
            // serializeSpecialFloatingPointValues lets NaN and Infinity be written instead of
            // rejected.
            addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter.instance)
                        .registerTypeAdapter(JSONArray::class.java, JSONArrayAdapter.instance)
                        .serializeSpecialFloatingPointValues()
                        .create()
                )
            )
            // Yields null instead of parsing when the response body is empty
            addConverterFactory(object : Converter.Factory() {
                // Returns the factory itself, since `this` inside the converter object below would
                // mean the converter.
                fun converterFactory() = this

                override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit) =
                    object : Converter<ResponseBody, Any> {
                        // Asks for the next converter after this factory, so the lookup skips this
                        // wrapper and does not return it again.
                        private val delegate =
                            retrofit.nextResponseBodyConverter<Any>(converterFactory(), type, annotations)

                        @Throws(IOException::class)
                        override fun convert(value: ResponseBody): Any? {
                            // contentLength is -1 when the length is unknown, so only a declared
                            // length of zero skips the delegate.
                            return if (value.contentLength() != 0L) delegate.convert(value) else null
                        }
                    }
            })
            // The client is built once here, and its interceptor and timeouts apply to every call
            // made through api.
            client(createClientBuilder().build())
        }.build()

    /**
     * Runs after retrofit's initializer because it is declared later; placed above retrofit, it
     * would read an uninitialized field.
     */
    init {
        api = retrofit.create(IApi::class.java)
    }

    private fun createTrustManager(): X509TrustManager? {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Throws IllegalStateException unless there is exactly one trust manager and it is an
            // X509TrustManager; the catch below turns this into a null result.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
                "Unexpected default trust managers:" + Arrays.toString(
                   trustManagers
                )
            }
            return trustManagers[0] as X509TrustManager
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null
    }

    private fun createClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val requestBuilder = chain.request().newBuilder()
                // addHeader appends, so a header the request already has stays alongside the
                // default one.
                for ((key, value) in defaultHeaders()) {
                    requestBuilder.addHeader(key, value)
                }
                chain.proceed(requestBuilder.build())
            }
            .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        try {
            val trustManager = createTrustManager()
            // A null trust manager makes the !! throw before sslSocketFactory is set. That
            // exception, or any failure in TLSSocketFactory, is only printed, and the builder
            // keeps its default SSL setup.
            builder.sslSocketFactory(TLSSocketFactory(), trustManager!!)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return builder
    }
}
