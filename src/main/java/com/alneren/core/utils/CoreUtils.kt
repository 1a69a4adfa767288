package com.alneren.core.utils

import android.util.Log
import com.apollographql.apollo3.api.http.HttpHeader
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun log(message: String) {
    Log.d("FCAndroidSDK", message)
}

/**
 * Headers sent with the SDK's own GraphQL calls, besides those the client's interceptors add.
 */
fun getRequestHeaders(): List<HttpHeader> = listOf(HttpHeader("Accept", "application/json"))

/**
 * Parses the server's ISO-8601 UTC date-times (any fraction and zone suffix after the seconds is ignored).
 */
fun dateFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
