/*
 * Parcelable dynamic ad insertion model built on SSAI. prepareDai acts only when the model is
 * enabled. It parses the URL and keeps both the full Uri and a path URL made of protocol, host and
 * path, without the query string. A malformed URL clears both values. hasValidDaiUri and
 * getValidDaiUri apply the same check: the Uri must be non-null and its text non-empty. The first
 * returns a boolean and the second throws instead.
 */
package com.alneren.video.base

import android.net.Uri
import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.utils.FCUtil
import java.net.MalformedURLException
import java.net.URL
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * DAI(Dynamic Ad Insertion) data model
 * @param daiPathUrl DAI video URL without query parameters
 */
@Parcelize
data class DAI(
    private var enabled: Boolean = false,
    override var provider: String = SSAI.defaultProvider,
    private var adUIEnabled: Boolean = true,
    var queryParams: String = "",
    val daiUrl: String = "",
    var daiUri: Uri? = null,
    var daiPathUrl: String? = null,
    var daiSdkType: DAISDKType = DAISDKType.NO_SDK,
    var adTagParams: MutableMap<String, @RawValue Any?> =
        hashMapOf(),
) : SSAI(enabled = enabled, provider = provider) {
    fun getIsEnabled(): Boolean = isEnabled

    fun setIsEnabled(value: Boolean) {
        setEnabled(value)
    }

    fun getAdProvider(): String = provider

    fun setAdProvider(value: String) {
        provider = value
    }

    fun getCustomUIEnabled(): Boolean = adUIEnabled

    fun getValidDaiUri(): Uri {
        // Throws a plain Exception, so callers should check hasValidDaiUri first.
        if (daiUri == null || FCUtil.isEmpty(daiUri.toString())) throw Exception()
        return daiUri!!
    }

    fun hasValidDaiUri(): Boolean {
        return daiUri != null && !FCUtil.isEmpty(daiUri.toString())
    }

    fun prepareDai(urlString: String) {
        log(Log.INFO, "prepareDAIWithUrl", "$daiSdkType")
        // When disabled, daiUri and daiPathUrl keep their previous values.
        if (getIsEnabled()) {
            try {
                val url = URL(urlString)
                daiUri = Uri.parse(urlString)
                // For a URL with a query string, only protocol, host and path remain; the query is
                // dropped.
                daiPathUrl = "${url.protocol}://${url.host}${url.path}"
            } catch (exception: MalformedURLException) {
                log(Log.ERROR, "prepareDAIWithUrl", "${exception.message}")
                // The URL could not be parsed, so neither a DAI URI nor a path URL is set.
                daiUri = null
                daiPathUrl = null
            }
        }
    }

    fun log(level: Int, methodName: String, extraString: String) {
        // Every message goes to the shared manager's logger under the "SSAI" tag, formatted as
        // method name, slash, extra text.
        FCVideoPlayerManager.getInstance().getLogger().log(level, "SSAI", "$methodName / $extraString")
    }
}
