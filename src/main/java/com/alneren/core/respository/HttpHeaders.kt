package com.alneren.core.respository

import android.util.Pair
import okhttp3.Request

/** The headers every core request carries: the API key, the device's details and the user's access token. */
class HttpHeaders(private val device: IDevice, private val apiKey: String) {

    /** ("accesstoken", token) for a logged-in user, (null, "") otherwise. */
    fun getTokenHeaderPair(): Pair<String?, String?> {
        val token = device.getDatabase().getSharedPrefTable().getString("access_token", "")
        return Pair(if (token.isEmpty()) null else "accesstoken", token)
    }

    fun applyHeaders(builder: Request.Builder): Request.Builder = builder
        .header("x-api-key", apiKey)
        .header("deviceid", device.deviceId)
        .header("devicemanufacturer", device.deviceManufacturer)
        .header("devicemodel", device.deviceModel)
        .header("deviceresolution", device.deviceResolution)
        .header("osversion", device.deviceVersion)
        .header("platform", "android")
}
