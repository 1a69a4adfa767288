package com.alneren.core.utils

import android.util.Log
import com.apollographql.apollo3.api.http.HttpHeader
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun log(message: String) {
    Log.d("AlneRenCore", message)
}

/** Headers sent with each GraphQL call on top of the ones the client's interceptors add. */
fun getRequestHeaders(): List<HttpHeader> = listOf(HttpHeader("Accept", "application/json"))

/** The servers' timestamp form, ISO 8601 in UTC (e.g. 2024-05-01T10:15:30.000Z). */
fun dateFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
