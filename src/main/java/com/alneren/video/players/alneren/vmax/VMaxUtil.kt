/*
 * Builds logging and analytics output from a VmaxAdInfo: printAdMeta flattens selected ad fields
 * into one info log line, and createAnalyticsMap turns an ad plus caller-supplied break parameters
 * into a key-value map. Both send their output through printLogs, which forwards it to the player
 * manager's logger under one fixed tag. The object keeps no state, so its methods can be called in
 * any order.
 */
package com.alneren.video.players.alneren.vmax

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.vasthelper.model.Companion

object VMaxUtil {
    /**
     * Exposed to Java as a static method; a null ad still logs every label, each with the value
     * null, because every field is read through a safe call.
     */
    @JvmStatic
    fun printAdMeta(vmaxAdInfo: VmaxAdInfo?) {
        try {
            val adId = vmaxAdInfo?.adId
            val campaignId = vmaxAdInfo?.campaignId
            val adName = vmaxAdInfo?.adName
            val campaignName = vmaxAdInfo?.campaignName
            val orderId = vmaxAdInfo?.orderId
            val orderName = vmaxAdInfo?.orderName
            val marketerId = vmaxAdInfo?.marketerId
            val marketerName = vmaxAdInfo?.marketerName
            val adTitle = vmaxAdInfo?.adTitle
            val adSystem = vmaxAdInfo?.adSystem
            val adDescription = vmaxAdInfo?.adDescription
            val adDuration = vmaxAdInfo?.adDuration
            val agency = vmaxAdInfo?.agency
            val brand = vmaxAdInfo?.brand
            val skipOffset = vmaxAdInfo?.skipOffset
            val isCTAAvailable = vmaxAdInfo?.isCTAAvailable
            val adClickUrl = vmaxAdInfo?.adClickUrl
            val companionResourceUrls = vmaxAdInfo?.companionResourceUrls

            val str = "adId :: $adId " +
                    "campaignId :: $campaignId " +
                    "adName :: $adName " +
                    "campaignName :: $campaignName " +
                    "orderId :: $orderId " +
                    "orderName :: $orderName" +
                    "marketerId :: $marketerId " +
                    "marketerName :: $marketerName " +
                    "adTitle :: $adTitle" +
                    "adSystem :: $adSystem " +
                    "adDescription :: $adDescription " +
                    "adDuration :: $adDuration" +
                    "agency :: $agency " +
                    "brand :: $brand " +
                    "Skipoffset :: $skipOffset " +
                    "isCTAAvailable :: $isCTAAvailable" +
                    "adClickUrl :: $adClickUrl " +
                    "companionAdIconUrls :: $companionResourceUrls"

            printLogs(Log.INFO, "printAdMeta", str)

        } catch (e: Exception){
            // Any failure while reading fields or building the string is printed and swallowed, so
            // logging never throws to the caller.
            e.printStackTrace()
        }

    }

     /**
      * Returns an empty map for a null ad. Later writes override earlier ones: companion data can
      * replace iconUrl and linkFallback, and adBreakParams are added last. If an exception is
      * thrown, the map is returned with only the entries added before it.
      */
     fun createAnalyticsMap(adBreakParams: Map<String,Any?>, ad: VmaxAdInfo?): java.util.HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        if (ad == null) return map
        try {
            map["adId"] = ad.adId
            map["adDuration"] = ad.adDuration
            // The remaining time starts out equal to the full ad duration.
            map["adRemainingTime"] = ad.adDuration
            map["buttonText"] = ad.ctaText
            map["adSkipTimeOffset"] = ad.skipOffset
            map["title"] = ad.adTitle
            map["height"] = ad.height
            map["width"] = ad.width
            map["firstAdSystem"] = ad.adSystem
            map["firstAdId"] = ad.adId
            map["description"] = ad.adDescription
            // Only the first matching branch runs, so companion resource URLs win over ad icon
            // URLs; if both are empty or null, no iconUrl key is set.
            when {
                ad.companionResourceUrls?.isNotEmpty() == true -> {
                    map["iconUrl"] = ad.companionResourceUrls!!.first()
                }
                ad.adIconUrls?.isNotEmpty() == true -> {
                    map["iconUrl"] = ad.adIconUrls!!.first()
                }
            }
            if (ad.isCTAAvailable) {
                map["linkFallback"] = ad.adClickUrl
                // This is true only when the click URL contains the marker substring; a null click
                // URL stores null rather than false.
                map["nativeOverlayVisible"] = ad.adClickUrl?.contains("hideDAIOverlay")
            } else {
                map["nativeOverlayVisible"] = false
            }

            ad.keyValueMap?.let {
                if (it["actionData"] != null) {
                    // The cast requires a HashMap; any other type throws ClassCastException, which
                    // is caught below, so companion data and adBreakParams are then never added.
                    map["actionData"] = ad.keyValueMap!!["actionData"] as HashMap<String, Any?>
                }
            }

            ad.companions?.let {
                if (it.size > 0) {
                    // Only the first companion is used, and only when it is a Companion instance.
                    val companion = it[0]
                    if (companion is Companion) {
                        // adParameters carries a JSON object whose entries are merged into the map
                        if (!companion.adParameters.isNullOrEmpty()) {
                            // The anonymous TypeToken subclass keeps the generic type at runtime,
                            // so Gson parses into a Map; Gson reads untyped JSON numbers as
                            // Double.
                            val type = object : TypeToken<Map<String, Any?>>() {

                            }.type
                            val data: Map<String, Any?> = Gson().fromJson(companion.adParameters, type)
                            // Merged JSON keys can overwrite fields set above, such as adId or
                            // iconUrl.
                            map.putAll(data)
                        } else {
                            // These fallbacks apply only when adParameters is null or empty.
                            if (!companion.staticResourceURL.isNullOrBlank()) {
                                map["iconUrl"] = companion.staticResourceURL
                            }
                            if (!companion.companionClickThrough.isNullOrBlank()) {
                                map["linkFallback"] = companion.companionClickThrough
                            }
                        }
                    }
                }
            }

            // Caller parameters go in last, so they win on any key clash.
            map.putAll(adBreakParams)
        } catch (e : Exception) {
            printLogs(Log.ERROR, "dai_sdk", "exception in creating analytics map ${e.message}")
        }
        return map
    }

     /**
      * logLevel is an android.util.Log priority; the message is the method name, a space, then the
      * extra text, which leaves a trailing space when no extra text is given.
      */
     fun printLogs(logLevel: Int, methodName: String, extraString: String = "") {
        FCVideoPlayerManager.getInstance().getLogger().log(
            logLevel,
            "VMaxAdManager",
            "$methodName $extraString"
        )
    }
}
