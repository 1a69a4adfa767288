/*
 * Turns IMA SDK ad events into the player's VideoEvent objects and attaches analytics properties
 * read from the ad. toVideoEvent picks an event name from the AdEvent type, then calls
 * buildAdAnalyticsMap to collect ad fields. That map also merges values from the ad's trafficking
 * parameters, which parseTraffickingParameters splits into pairs; an actionData value is turned
 * into nested maps by JSONObject.toHashMap. The preroll checks then test finished events by name
 * and by the adBreakPosition that the map set. Exceptions are caught and logged through the
 * manager's logger instead of thrown, so callers can get a partial map or a null event.
 */
package com.alneren.video.ads.dai

import android.util.Log
import android.view.View
import androidx.media3.common.AdViewProvider
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.events.VideoEvent
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.impl.data.AdData
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * A null ad gives an empty map. If something throws partway, the keys already set are kept and the
 * rest are missing. Both duration fields and both remaining-time fields are all filled from
 * ad.duration.
 */
private fun buildAdAnalyticsMap(ad: Ad?): HashMap<String, Any?> {
    val properties = HashMap<String, Any?>()
    try {
        if (ad != null) {
            val adProperties = parseTraffickingParameters(ad.traffickingParameters)
            properties["adId"] = ad.adId
            properties["adDuration"] = ad.duration
            properties["adBreakDuration"] = ad.duration
            properties["adRemainingTime"] = ad.duration
            properties["adBreakRemainingTime"] = ad.duration
            properties["adIsSkippable"] = ad.isSkippable
            properties["adPodTimeOffset"] = ad.adPodInfo.timeOffset
            properties["adSkipTimeOffset"] = ad.skipTimeOffset
            properties["adBreakLinear"] = ad.isLinear
            properties["adType"] = ad.contentType
            properties["title"] = ad.title
            properties["height"] = ad.height
            properties["width"] = ad.width
            properties["streamUrl"] = ad.surveyUrl
            // A podIndex of 0 gives "preroll" and -1 gives "postroll". Any other value, for
            // example 2, gives "midroll".
            properties["adBreakPosition"] = if (ad.adPodInfo.podIndex == 0) "preroll" else if (ad.adPodInfo.podIndex == -1) "postroll" else "midroll"

            // Uses the last wrapper entry when the ad is wrapped
            val adSystem: String?
            val adId: String?
            val creativeId: String?
            if (ad.adWrapperIds.isNotEmpty()) {
                // The last index of adWrapperIds is also used to read adWrapperSystems and
                // adWrapperCreativeIds. If either list is shorter, the outer catch stops the map
                // at this point.
                val size = ad.adWrapperIds.size
                adSystem =  ad.adWrapperSystems[size - 1]
                adId =  ad.adWrapperIds[size - 1]
                creativeId =  ad.adWrapperCreativeIds[size - 1]
            } else {
                adSystem =  ad.adSystem
                adId = ad.adId
                creativeId = ad.creativeId
            }
            properties["firstAdSystem"] = adSystem
            properties["firstAdId"] = adId
            properties["firstCreativeId"] = creativeId
            properties["creativeId"] = ad.creativeId
            properties["title"] = ad.title
            properties["description"] = ad.description
            // A companion ad's resource value is used before the iconUrl trafficking parameter.
            // That parameter is used only when it decoded to a String.
            if (ad.companionAds.isNotEmpty()) {
                logMessage(Log.INFO, "adCompanionAds", ad.companionAds.javaClass.toString())
                properties["iconUrl"] = ad.companionAds.first().resourceValue
                logMessage(Log.INFO, "adCompanionAds", ad.companionAds.first().resourceValue.toString())
            } else if (adProperties["iconUrl"] is String) properties["iconUrl"] = (adProperties["iconUrl"] as String)
            logMessage(Log.INFO, "adClass", ad.javaClass.toString())
            if (ad is AdData) {
                logMessage(Log.INFO, "adClickThroughUrl", ad.clickThroughUrl().toString())
                properties["linkFallback"] = ad.clickThroughUrl()
                 // True only when the click-through URL contains "hideDAIOverlay". Ads that are
                 // not AdData always get false.
                 properties["nativeOverlayVisible"] = ad.clickThroughUrl()?.contains("hideDAIOverlay") == true
            } else
                properties["nativeOverlayVisible"] = false
            // A map when actionData parsed as JSON, else the decoded string.
            if (adProperties["actionData"] != null) properties["actionData"] = adProperties["actionData"]
        }
    } catch (e: Exception) {
        logMessage(Log.ERROR, "dai_sdk", "exception in creating analytics map " + e.message)
    }
    return properties
}

fun isPrerollAdStarted(videoEvent: VideoEvent): Boolean = "adStarted" == videoEvent.eventName &&
        "preroll" == videoEvent.properties["adBreakPosition"]

fun isPrerollAdEnded(videoEvent: VideoEvent): Boolean = "adEnded" == videoEvent.eventName &&
        "preroll" == videoEvent.properties["adBreakPosition"]

/**
 * Returns null for a null receiver and for any type not listed below. CONTENT_PAUSE_REQUESTED and
 * AD_BREAK_STARTED both produce adBreakStarted. CONTENT_RESUME_REQUESTED and AD_BREAK_ENDED both
 * produce adBreakEnded.
 */
fun AdEvent?.toVideoEvent(adViewProvider: AdViewProvider, isLCUI: Boolean): VideoEvent? {
    logMessage(Log.VERBOSE, "onAdEvent", "event $this")
    var event: VideoEvent? = null
    this?.apply {
        try {
            when (type) {
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                     ad?.isUiDisabled

                    event = VideoEvent("adBreakStarted")
                }
                AdEvent.AdEventType.AD_BREAK_STARTED -> event = VideoEvent("adBreakStarted")
                AdEvent.AdEventType.AD_BREAK_ENDED -> event = VideoEvent("adBreakEnded")
                AdEvent.AdEventType.STARTED -> {
                    event = VideoEvent("adStarted")
                     val properties = buildAdAnalyticsMap(ad)
                    // The ad view group is hidden whenever isLCUI is false. When isLCUI is true,
                    // it is hidden only if the click-through URL holds the overlay marker. For
                    // example, isLCUI true with no marker leaves the view as it is. Nothing here
                    // makes the view visible again.
                    if (!isLCUI || (properties.containsKey("nativeOverlayVisible") && properties["nativeOverlayVisible"] as Boolean)) adViewProvider.adViewGroup?.visibility = View.GONE
                }
                AdEvent.AdEventType.COMPLETED -> event = VideoEvent("adEnded")
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> event = VideoEvent("adBreakEnded")
                AdEvent.AdEventType.TAPPED -> event = VideoEvent("adTapped")
                AdEvent.AdEventType.SKIPPED -> event = VideoEvent("adSkipped")
                AdEvent.AdEventType.CLICKED -> {
                    event = VideoEvent("adClicked")
                }
                else -> {}
            }
        } catch (_: Exception) {
            logMessage(Log.ERROR, "onAdEvent", "exception in firing ads ")
            // If the type switch throws, the event assigned so far is returned without any
            // analytics properties.
            return event
        }

        try {
            // Every mapped event type gets the analytics map, including the break and click
            // events.
            event?.addProperties(buildAdAnalyticsMap(ad))
        } catch (_: Exception) {
            logMessage(Log.ERROR, "onAdEvent", "exception in firing ads ")
        }
    }
    return event
}

/**
 * A null string gives an empty map. Each comma-separated entry must split on "=" into exactly two
 * parts, so "flag" or "a=b=c" is dropped. Values are URL-decoded as UTF-8, so an encoded comma or
 * equals sign inside a value survives. When a key repeats, the later entry wins.
 */
private fun parseTraffickingParameters(paramString: String?): HashMap<String, Any?> {
    val params = paramString?.split(",")?.toTypedArray() ?: return HashMap()
    val properties = HashMap<String, Any?>()
    try {
        if (params.isNotEmpty()) {
            for (param in params) {
                val keyValue =
                    param.split("=").toTypedArray()
                if (keyValue.size == 2) {
                    val decodedValue = URLDecoder.decode(keyValue[1], "UTF-8")
                    var value: Any? = decodedValue
                    // If actionData is not a valid JSON object, the decoded string stays as its
                    // value.
                    if (keyValue[0] == "actionData") try {
                        val json = JSONObject(decodedValue)
                        value = json.toHashMap()
                    } catch (e: Exception) {
                        logMessage(Log.ERROR, "dai_sdk", "exception in parsing trafficking data action data JSON String " + e.message)
                    }
                    properties[keyValue[0]] = value
                }
            }
        }
    } catch (e: Exception) {
        logMessage(Log.ERROR, "dai_sdk", "exception in parsing trafficking data " + e.message)
    }
    return properties
}

/**
 * Converts nested JSONObjects to maps and nested arrays to lists, recursively. JSONObject.NULL
 * becomes a Kotlin null.
 */
private fun JSONObject.toHashMap(): HashMap<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    for (key in keys()) {
        val rawValue = get(key)
        val value = when (rawValue) {
            is JSONArray -> {
                // Arrays are converted through an index-keyed object and returned as a list of its values
                val array = JSONObject(
                    (0 until rawValue.length()).associate { index -> index.toString() to rawValue[index] }
                ).toHashMap()
                // For example, [x, y] becomes {"0": x, "1": y}. That object is converted the same
                // way, and then only its values are kept, so nested objects and arrays inside
                // elements are converted too.
                array.values.toList()
            }
            is JSONObject -> rawValue.toHashMap()
            JSONObject.NULL -> null
            else -> rawValue
        }
        map[key] = value
    }
    return map
}

/**
 * All messages use the single tag "GoogleDAIV3Manager", with the caller's tag placed at the start
 * of the message.
 */
private fun logMessage(level: Int, tag: String, message: String) {
    FCVideoPlayerManager.getInstance().getLogger().log(level, "GoogleDAIV3Manager", "$tag $message")
}
