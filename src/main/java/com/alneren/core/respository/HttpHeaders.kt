package com.alneren.core.respository

import android.util.Pair
import okhttp3.Request

/**
 * The headers the SDK sends: the API key and the device's details on every request, and the stored access token.
 */
class HttpHeaders(private val device: IDevice, private val apiKey: String) {

    /**
     * ("Authorization", access token); with no token stored the name is null, so no header is set, and the token
     * is "".
     */
    fun getTokenHeaderPair(): Pair<String?, String?> {
        val token = device.getDatabase().getSharedPrefTable().getString("access_token", "") ?: ""
        return Pair(if (token.isEmpty()) null else "Authorization", token)
    }

    fun applyHeaders(builder: Request.Builder): Request.Builder {
        return builder
            .addHeader("apikey", apiKey)
            .addHeader("platform", "android")
            .addHeader("deviceid", device.getDeviceId() ?: "")
            .addHeader("devicemodel", device.getDeviceModel())
            .addHeader("devicemanufacturer", device.getDeviceManufacturer())
            .addHeader("deviceresolution", device.getDeviceResolution())
            .addHeader("osversion", device.getDeviceVersion())
    }
}
