/*
 * Turns Google IMA DAI ad events into the app's VideoEvent objects with ad analytics properties,
 * and hides the ad view group when an ad starts under certain conditions. onAdEventUtil maps each
 * event type to an event name, then attaches the map from createAnalyticsMap. createAnalyticsMap
 * reads fields of the Ad and merges values from parseTraffickingData, which decodes
 * comma-separated key=value pairs and uses toMap to turn actionData JSON into maps. isPreRollStart
 * and isPreRollEnd rely on the adBreakPosition property set in that map. Failures are logged
 * through printLogs instead of being thrown, so callers get null events or partly filled maps.
 */
package com.alneren.video.players.alneren.dai

import android.util.Log
import android.view.View

import androidx.media3.common.AdViewProvider

import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.events.VideoEvent
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.impl.data.zzc

import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns null for a null event or any unmapped type. CONTENT_PAUSE_REQUESTED and AD_BREAK_STARTED
 * both yield adBreakStarted, and CONTENT_RESUME_REQUESTED and AD_BREAK_ENDED both yield
 * adBreakEnded, so a listener may see each name twice per break.
 */
fun onAdEventUtil(adEvent: AdEvent?, adViewProvider: AdViewProvider, adUIEnabled: Boolean): VideoEvent? {
    printLogs(Log.VERBOSE, "onAdEvent", "event $adEvent")
    adEvent ?: return null
    var videoEvent: VideoEvent? = null
    try {
        when (adEvent.type) {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                adEvent.ad?.isUiDisabled
                videoEvent = VideoEvent("adBreakStarted")
            }
            AdEvent.AdEventType.AD_BREAK_STARTED -> {
                videoEvent = VideoEvent("adBreakStarted")
            }
            AdEvent.AdEventType.AD_BREAK_ENDED -> {
                videoEvent = VideoEvent("adBreakEnded")
            }
            AdEvent.AdEventType.STARTED -> {
                videoEvent = VideoEvent("adStarted")
                // This map only drives the visibility decision below; the map attached to the
                // event is built again after the when block.
                val analyticsMap = createAnalyticsMap(adEvent.ad)
                // With the ad UI enabled, the ad view is hidden only when the native overlay is flagged visible
                if (!adUIEnabled || (analyticsMap.containsKey("nativeOverlayVisible") &&
                            analyticsMap["nativeOverlayVisible"] as Boolean)
                )
                    // Example: with adUIEnabled true and a clickThruUrl containing hideDAIOverlay,
                    // the flag is true and the group becomes GONE; with adUIEnabled false the
                    // group is hidden whatever the flag.
                    adViewProvider.adViewGroup?.visibility = View.GONE
            }
            AdEvent.AdEventType.COMPLETED -> {
                videoEvent = VideoEvent("adEnded")
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                videoEvent = VideoEvent("adBreakEnded")
            }
            AdEvent.AdEventType.TAPPED -> {
                videoEvent = VideoEvent("adTapped")
            }
            AdEvent.AdEventType.SKIPPED -> {
                videoEvent = VideoEvent("adSkipped")
            }
            AdEvent.AdEventType.CLICKED -> {
                videoEvent = VideoEvent("adClicked")
            }
            else -> {
            }
        }
        // With a null ad the added map is empty. An exception inside the try is only logged, and
        // any event assigned before it is still returned without properties.
        videoEvent?.addProperties(createAnalyticsMap(adEvent.ad))
    } catch (exception: Exception) {
        printLogs(Log.ERROR, "onAdEvent", "exception in firing ads ")
    }

    return videoEvent
}

/**
 * True only for events built from STARTED whose ad had podIndex 0; a null ad sets no
 * adBreakPosition, so the result is false.
 */
fun isPreRollStart(videoEvent: VideoEvent): Boolean {
    return "adStarted" == videoEvent.eventName
            && "preroll" == videoEvent.properties["adBreakPosition"]
}

/**
 * Same test as isPreRollStart, but for events built from COMPLETED.
 */
fun isPreRollEnd(videoEvent: VideoEvent): Boolean {
    return "adEnded" == videoEvent.eventName
            && "preroll" == videoEvent.properties["adBreakPosition"]
}

/**
 * Returns an empty map for a null ad; after an exception it returns whatever entries were written
 * before the failure.
 */
@Suppress("UNCHECKED_CAST")
private fun createAnalyticsMap(ad: Ad?): HashMap<String, Any?> {
    val hashMap = hashMapOf<String, Any?>()
    ad?.let {
        try {
            val adTrafficking: HashMap<String, Any?> = parseTraffickingData(it.traffickingParameters)
            hashMap["adId"] = it.adId
            hashMap["adDuration"] = it.duration
            hashMap["adBreakDuration"] = it.duration
            hashMap["adRemainingTime"] = it.duration
            hashMap["adBreakRemainingTime"] = it.duration
            hashMap["adIsSkippable"] = it.isSkippable
            hashMap["adPodTimeOffset"] = it.adPodInfo.timeOffset
            hashMap["adSkipTimeOffset"] = it.skipTimeOffset
            hashMap["adBreakLinear"] = it.isLinear
            hashMap["adType"] = it.contentType
            hashMap["title"] = it.title
            hashMap["height"] = it.height
            hashMap["width"] = it.width
            hashMap["streamUrl"] = it.surveyUrl
            // podIndex 0 gives preroll, -1 gives postroll, and any other value, such as 2, gives
            // midroll.
            hashMap["adBreakPosition"] = when (it.adPodInfo.podIndex) {
                0 -> {
                    "preroll"
                }
                -1 -> {
                    "postroll"
                }
                else -> {
                    "midroll"
                }
            }
            // The last wrapper entry, if any, describes the first ad in the chain
            var adSystem: String
            var adWrapperId: String
            var adWrapperCreativeID: String
            // Example: wrapper ids [w1, w2] give index 1, so w2 is used. The system and creative
            // arrays are read at that same index; if either is shorter, the throw is caught below
            // and the first* keys stay unset.
            if (it.adWrapperIds.isNotEmpty()) {
                adSystem = it.adWrapperSystems[it.adWrapperIds.size - 1]
                adWrapperId = it.adWrapperIds[it.adWrapperIds.size - 1]
                adWrapperCreativeID = it.adWrapperCreativeIds[it.adWrapperIds.size - 1]
            } else {
                adSystem = it.adSystem
                adWrapperId = it.adId
                adWrapperCreativeID = it.creativeId
            }
            hashMap["firstAdSystem"] = adSystem
            hashMap["firstAdId"] = adWrapperId
            hashMap["firstCreativeId"] = adWrapperCreativeID
            hashMap["creativeId"] = it.creativeId
            hashMap["title"] = it.title
            hashMap["description"] = it.description

            // A companion ad's resource value takes precedence; the trafficking iconUrl is used
            // only when it decoded to a String.
            if (it.companionAds.isNotEmpty()) {
                printLogs(Log.INFO, "adCompanionAds", it.companionAds.javaClass.toString())
                hashMap["iconUrl"] = it.companionAds.first().resourceValue
                printLogs(Log.INFO, "adCompanionAds", it.companionAds.first().resourceValue)
            } else if (adTrafficking["iconUrl"] is String) {
                hashMap["iconUrl"] = (adTrafficking["iconUrl"]) as String
            }

            printLogs(Log.INFO, "adClass", it.javaClass.toString())

            // nativeOverlayVisible is written on both branches, so it is present whenever this
            // point is reached, which the visibility check in onAdEventUtil relies on.
            if (it is zzc) {
                printLogs(Log.INFO, "adClickThroughUrl", it.clickThruUrl)
                hashMap["linkFallback"] = it.clickThruUrl
                hashMap["nativeOverlayVisible"] = it.clickThruUrl.contains("hideDAIOverlay")
            } else
                hashMap["nativeOverlayVisible"] = false


            // Holds a Map when the actionData JSON parsed, otherwise the raw decoded string.
            adTrafficking["actionData"]?.let { actionData ->
                hashMap["actionData"] = actionData
            }
        } catch (exception: Exception) {
            printLogs(Log.ERROR, "dai_sdk", "exception in creating analytics map ${exception.message}")
        }
    }
    return hashMap
}

/**
 * Example: "a=1,actionData=%7B%22k%22%3A1%7D" gives a mapped to "1" and actionData mapped to a map
 * with k mapped to 1. A null input gives an empty map.
 */
private fun parseTraffickingData(traffickingData: String?): HashMap<String, Any?> {
    val adTrafficking = hashMapOf<String, Any?>()

    traffickingData?.let {
        try {
            val traffickingDataArray = it.split(",").toTypedArray()

            if (traffickingDataArray.isNotEmpty()) {
                traffickingDataArray.forEach { group ->
                    val groupData = group.split("=").toTypedArray()
                    // A pair without exactly one raw '=', such as "x" or "x=a=b", is skipped. An
                    // encoded %3D survives because decoding happens after the split. A later
                    // duplicate key overwrites an earlier one.
                    if (groupData.size == 2) {
                        // A malformed escape throws here and ends the whole loop through the outer
                        // catch, keeping the pairs parsed before it.
                        val decodedText: String = URLDecoder.decode(groupData[1], "UTF-8")
                        adTrafficking[groupData[0]] = if (groupData[0] == "actionData") {
                            try {
                                val actionDataJSON = JSONObject(decodedText)
                                actionDataJSON.toMap()
                            } catch (exception: Exception) {
                                printLogs(Log.ERROR, "dai_sdk", "exception in parsing trafficking data action data JSON String ${exception.message}")
                                decodedText
                            }
                        } else {
                            decodedText
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            printLogs(Log.ERROR, "dai_sdk", "exception in parsing trafficking data ${exception.message}")
        }
    }
    return adTrafficking
}

/**
 * Each key keeps its value, with nested objects becoming maps and arrays becoming lists.
 */
private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
    when (val value = get(it)) {
        is JSONArray -> {
            // Arrays are converted via an index-keyed object so nested values are converted too
            val map = (0 until value.length()).associate { index ->
                Pair(index.toString(), value.get(index))
            }
            // Example: [1,{"a":2}] becomes an object with keys "0" and "1", and its converted
            // values form the list; the list follows the key iteration order of that rebuilt
            // object.
            JSONObject(map).toMap().values.toList()
        }
        is JSONObject -> value.toMap()
        // Maps the JSONObject.NULL sentinel to a Kotlin null.
        JSONObject.NULL -> null
        else -> value
    }
}

/**
 * Every message goes to the shared manager's logger under one fixed tag, with the method name
 * placed before the text.
 */
private fun printLogs(logLevel: Int, methodName: String, extraString: String = "") {
    FCVideoPlayerManager.getInstance().logger.log(logLevel, "GoogleDAIV3Manager", "$methodName $extraString")
}
