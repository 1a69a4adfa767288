/*
 * Sends one asynchronous HTTP GET or POST described by a VmaxHttpClientModel through the shared
 * ApiClient OkHttp client, and reports the outcome to an optional status listener. request() picks
 * a private method by httpMethod. That method builds the headers and Request, enqueues the call
 * and returns at once. Later, on an OkHttp callback, a 2xx response passes its body text and a
 * header map to onSuccess. Transport errors, non-2xx statuses and exceptions during setup all pass
 * the same VmaxCoreError(1018) to onFailure.
 */
package com.dorvero.ng.network

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ApiClient
import com.dorvero.ng.utilities.VmaxLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@Instrumented
internal class VmaxHttpClientController(
    private val vmaxHttpClientModel: VmaxHttpClientModel,
    private val vmaxHttpClientStatusListener: VmaxHttpClientStatusListener?
) {

    private var retryCount: Int

    companion object {
        /**
         * Content type for POST bodies; toRequestBody encodes requestData using this type's UTF-8
         * charset.
         */
        val MEDIA_TYPE_MARKDOWN: MediaType =
            "text/x-markdown; charset=utf-8".toMediaType()
    }

    init {
        retryCount = vmaxHttpClientModel.retryCount
    }

    private fun doOkhttpGetRequest() {
        try {
            // A null header map becomes empty, so the request goes out without extra headers
            // instead of failing.
            val requestHeaders: Map<String, String> = vmaxHttpClientModel.requestHeaders ?: mapOf()
            val headers = requestHeaders.toHeaders()

            val request = OkHttp3Instrumentation.build(
                Request.Builder()
                    .url(vmaxHttpClientModel.endpointUrl)
                    .headers(headers)
            )

            val okHttpClient = ApiClient.client

            // enqueue returns immediately, and the listener is later invoked on OkHttp's
            // background thread, not the caller's.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Every failure path reports this same code, so the listener cannot tell
                    // transport, status and setup failures apart.
                    val error = VmaxCoreError(1018)
                    vmaxHttpClientStatusListener?.onFailure(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response when the block ends, including on the early return
                    // below.
                    response.use {
                        // isSuccessful covers codes 200 to 299; a 404, for example, goes to
                        // onFailure and its body is never read.
                        if (!response.isSuccessful) {
                            val error = VmaxCoreError(1018)
                            vmaxHttpClientStatusListener?.onFailure(error)
                            return
                        }

                        // Repeated header names collapse here: with two Set-Cookie headers, only
                        // the later value stays in the map.
                        val hashMapHeaders: HashMap<String, String> = HashMap()
                        for ((name, value) in response.headers) {
                            hashMapHeaders[name] = value
                        }

                        // string() reads the whole body into memory; a missing body yields an
                        // empty string that is still reported as success.
                        val responseString = response.body?.string() ?: ""

                        try {
                            response.body?.close()
                        } catch (e: Exception) {
                            VmaxLogger.showDebugLog("Couldn't release response body")
                        }

                        vmaxHttpClientStatusListener?.onSuccess(responseString, hashMapHeaders)
                    }
                }
            })
        } catch (ex: Exception) {
            val error = VmaxCoreError(1018)
            vmaxHttpClientStatusListener?.onFailure(error)
        }
    }

    private fun doOkhttpPostRequest() {
        try {
            val requestHeaders: Map<String, String> = vmaxHttpClientModel.requestHeaders ?: mapOf()
            val headers = requestHeaders.toHeaders()

            val request = if (vmaxHttpClientModel.requestData == null) {
                OkHttp3Instrumentation.build(
                    Request.Builder()
                        .url(vmaxHttpClientModel.endpointUrl)
                )
            } else {
                OkHttp3Instrumentation.build(
                    Request.Builder()
                        .url(vmaxHttpClientModel.endpointUrl)
                        .headers(headers)
                        .post(vmaxHttpClientModel.requestData.toRequestBody(MEDIA_TYPE_MARKDOWN)
                            ?: return)
                )
            }

            val okHttpClient = ApiClient.client

            // Same response handling as the GET path: non-2xx becomes a failure, otherwise the
            // body text and headers go to onSuccess.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val error = VmaxCoreError(1018)
                    vmaxHttpClientStatusListener?.onFailure(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        if (!response.isSuccessful) {
                            val error = VmaxCoreError(1018)
                            vmaxHttpClientStatusListener?.onFailure(error)
                            return
                        }

                        val hashMapHeaders: HashMap<String, String> = HashMap()
                        for ((name, value) in response.headers) {
                            hashMapHeaders[name] = value
                        }

                        val responseString = response.body?.string() ?: ""

                        try {
                            response.body?.close()
                        } catch (e: Exception) {
                            VmaxLogger.showDebugLog("Couldn't release response body")
                        }

                        vmaxHttpClientStatusListener?.onSuccess(responseString, hashMapHeaders)
                    }
                }
            })
        } catch (ex: Exception) {
            val error = VmaxCoreError(1018)
            vmaxHttpClientStatusListener?.onFailure(error)
        }
    }

    /**
     * Setup failures reach the listener synchronously, while network results arrive later from the
     * OkHttp callback.
     */
    fun request() {
        try {
            val vmaxHttpMethod = vmaxHttpClientModel.httpMethod
            // Any method other than POST or GET falls to the empty branch, so no request is sent
            // and no callback fires.
            when (vmaxHttpMethod) {
                VmaxHttpMethod.POST -> {
                    doOkhttpPostRequest()
                }
                VmaxHttpMethod.GET -> {
                    doOkhttpGetRequest()
                }
                else -> {}
            }
        } catch (ex: Exception) {
            val error = VmaxCoreError(1018)
            vmaxHttpClientStatusListener?.onFailure(error)
        }
    }

}
