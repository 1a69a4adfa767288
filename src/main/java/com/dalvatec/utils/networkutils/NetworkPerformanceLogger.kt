/*
 * Interceptor that times only requests carrying a metricUrl header. It creates a Firebase HTTP
 * metric named after that header plus "/native" and the request method, and calls g before the
 * request proceeds and h after.
 */
package com.dalvatec.utils.networkutils

import com.google.firebase.perf.FirebasePerformance
import okhttp3.Interceptor
import okhttp3.Response

class NetworkPerformanceLogger() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val metricUrl = request.header("metricUrl")
        return if (metricUrl == null) {
            chain.proceed(request)
        } else {
            val metric = FirebasePerformance.getInstance().newHttpMetric(
                metricUrl + "/native",
                request.method
            )
            metric.g()
            val response = chain.proceed(request)
            metric.h()
            return response
        }
    }
}
