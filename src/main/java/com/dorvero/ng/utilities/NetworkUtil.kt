/*
 * Gives a connectivity check, plus a GET that sends a URL through the shared ApiClient OkHttp
 * client and calls back once the request has ended.
 */
package com.dorvero.ng.utilities

import android.content.Context
import android.net.ConnectivityManager
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ApiClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Connectivity check and fire-and-forget beacon hits. */
object NetworkUtil {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // False when the connectivity service or an active network is missing, since the safe
        // calls yield null and null is not true.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** GETs the URL in the background; onComplete runs once the hit ended, whether it succeeded or not. */
    @JvmStatic
    @JvmOverloads
    fun hitUrl(url: String, onComplete: (() -> Unit)? = null) {
        // OkHttp rejects a malformed or non-http URL with IllegalArgumentException. In that case
        // onComplete runs at once on the caller's thread instead of on an OkHttp thread.
        val request = try {
            Request.Builder().url(url.trim()).build()
        } catch (e: IllegalArgumentException) {
            VmaxLogger.showErrorLog("Invalid beacon url $url")
            onComplete?.invoke()
            return
        }
        ApiClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                VmaxLogger.showErrorLog("Beacon failed $url : ${e.message}")
                onComplete?.invoke()
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing releases the connection without reading the body. The status code is not
                // checked, so a 404 also ends in onComplete.
                response.close()
                onComplete?.invoke()
            }
        })
    }
}
