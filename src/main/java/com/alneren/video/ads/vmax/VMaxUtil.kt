/*
 * Formats VMAX ad metadata for logs and builds the analytics map sent with ad events. printAdMeta
 * joins the fields into one log line. createAnalyticsMap copies ad fields into a map, then lets
 * later sources override earlier keys: companion or icon URLs, the CTA link, actionData from the
 * key-value map, the first companion's static resource or parsed JSON parameters, and finally the
 * break parameters. Both methods catch exceptions. A failure in createAnalyticsMap is logged, and
 * the method returns the entries filled before it.
 */
package com.alneren.video.ads.vmax

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.vasthelper.model.Companion

object VMaxUtil {
    /**
     * Lets Java callers use VMaxUtil.printAdMeta directly, without going through INSTANCE.
     */
    @JvmStatic
    fun printAdMeta(adInfo: VmaxAdInfo?) {
        // A null adInfo still logs a line, with "null" for every field.
        try {
            val adId: Int? = adInfo?.adId
            val campaignId: Int? = adInfo?.campaignId
            val adName: String? = adInfo?.adName
            val campaignName: String? = adInfo?.campaignName
            val orderId: String? = adInfo?.orderId
            val orderName: String? = adInfo?.orderName
            val marketerId: String? = adInfo?.marketerId
            val marketerName: String? = adInfo?.marketerName
            val adTitle: String? = adInfo?.adTitle
            val adSystem: String? = adInfo?.adSystem
            val adDescription: String? = adInfo?.adDescription
            val adDuration: Long? = adInfo?.adDuration
            val agency: String? = adInfo?.agency
            val brand: String? = adInfo?.brand
            val skipOffset: Long? = adInfo?.skipOffset
            val isCTAAvailable: Boolean? = adInfo?.isCTAAvailable
            val adClickUrl: String? = adInfo?.adClickUrl
            val companionResourceUrls = adInfo?.companionResourceUrls
            val builder = StringBuilder()
            builder.append("adId :: ").append(adId)
                .append(" campaignId :: ").append(campaignId)
                .append(" adName :: ").append(adName)
                .append(" campaignName :: ").append(campaignName)
                .append(" orderId :: ").append(orderId)
                .append(" orderName :: ").append(orderName)
                .append("marketerId :: ").append(marketerId)
                .append(" marketerName :: ").append(marketerName)
                .append(" adTitle :: ").append(adTitle)
                .append("adSystem :: ").append(adSystem)
                .append(" adDescription :: ").append(adDescription)
                .append(" adDuration :: ").append(adDuration)
                .append("agency :: ").append(agency)
                .append(" brand :: ").append(brand)
                .append(" Skipoffset :: ").append(skipOffset)
                .append(" isCTAAvailable :: ").append(isCTAAvailable)
                .append("adClickUrl :: ").append(adClickUrl)
                .append(" companionAdIconUrls :: ").append(companionResourceUrls)
            logEvent(Log.INFO, "printAdMeta", builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null vmaxAdInfo returns an empty map, and adBreakParams are added only when ad info is
     * present.
     */
    fun createAnalyticsMap(adBreakParams: Map<String, Any?>, vmaxAdInfo: VmaxAdInfo?): HashMap<String?, Any?> {
        val analyticsParams: HashMap<String?, Any?> = HashMap()

        try {
            vmaxAdInfo?.let {
                analyticsParams["adId"] = vmaxAdInfo.adId
                analyticsParams["adDuration"] = vmaxAdInfo.adDuration
                // Remaining time starts equal to the full ad duration when the map is built.
                analyticsParams["adRemainingTime"] = vmaxAdInfo.adDuration
                analyticsParams["buttonText"] = vmaxAdInfo.ctaText
                analyticsParams["adSkipTimeOffset"] = vmaxAdInfo.skipOffset
                analyticsParams["title"] = vmaxAdInfo.adTitle
                analyticsParams["height"] = vmaxAdInfo.height
                analyticsParams["width"] = vmaxAdInfo.width
                analyticsParams["firstAdSystem"] = vmaxAdInfo.adSystem
                analyticsParams["firstAdId"] = vmaxAdInfo.adId
                analyticsParams["description"] = vmaxAdInfo.adDescription
                val companionResourceUrls = vmaxAdInfo.companionResourceUrls
                // Companion resource URLs take precedence over ad icon URLs, and only the first
                // entry of either is used.
                if (!companionResourceUrls.isNullOrEmpty()) {
                    val firstResourceUrl = vmaxAdInfo.companionResourceUrls?.firstOrNull()
                    analyticsParams["iconUrl"] = firstResourceUrl
                }else{
                    val adIconUrls = vmaxAdInfo.adIconUrls
                    if (!adIconUrls.isNullOrEmpty()) {
                        val icon = vmaxAdInfo.adIconUrls?.firstOrNull()
                        analyticsParams["iconUrl"] = icon
                    }
                }

                // With a CTA, nativeOverlayVisible is true when the click URL contains
                // "hideDAIOverlay" and null when the URL is null. Without a CTA it is false and no
                // linkFallback is set here.
                if (vmaxAdInfo.isCTAAvailable) {
                    analyticsParams["linkFallback"] = vmaxAdInfo.adClickUrl
                    analyticsParams["nativeOverlayVisible"] = vmaxAdInfo.adClickUrl?.contains("hideDAIOverlay")
                } else {
                    analyticsParams["nativeOverlayVisible"] = false
                }

                if(vmaxAdInfo.keyValueMap!=null){
                    if(vmaxAdInfo.keyValueMap!!.get("actionData")!=null){
                        // If actionData is not a HashMap, the cast throws ClassCastException,
                        // which is caught below; companion data and break parameters are then not
                        // added.
                        analyticsParams["actionData"] = vmaxAdInfo.keyValueMap!!.get("actionData") as HashMap<String, Any?>
                    }
                }

                val companionsArray = vmaxAdInfo.companions
                if (companionsArray?.isNotEmpty() == true){
                    val companions = companionsArray[0]
                    // Only the first companion is read, and only when it is a Companion.
                    if (companions is Companion) {
                        val adParameters = companions.adParameters
                        // Without ad parameters, a non-blank static resource URL or click-through
                        // replaces the iconUrl or linkFallback set above.
                        if (adParameters.isNullOrEmpty()) {
                            if(!companions.staticResourceURL.isNullOrBlank()){
                                analyticsParams["iconUrl"] = companions.staticResourceURL
                            }
                            if(!companions.companionClickThrough.isNullOrBlank()){
                                analyticsParams["linkFallback"] = companions.companionClickThrough
                            }
                        }else{
                            val type = object : TypeToken<Map<String, Any?>>() {}.type
                            // The ad parameters are parsed as a JSON object, and its keys can
                            // overwrite any earlier key. Gson reads numbers as Double, so {"x":5}
                            // yields 5.0. Malformed JSON throws an exception that is caught below.
                            val parameters: Map<String, Any?> = Gson().fromJson(companions.adParameters, type)

                            analyticsParams.putAll(parameters)
                        }
                    }
                }


                // Break parameters are added last, so they win any key clash with ad fields.
                analyticsParams.putAll(adBreakParams)
            }
        } catch (e: Exception) {
            logEvent(Log.ERROR, "dai_sdk","exception in creating analytics map " + e.message)
        }
        return analyticsParams
    }

    /**
     * Every message from this object goes to the shared logger under the tag "VMaxAdManager".
     */
    fun logEvent(androidLogLevel: Int, methodName: String, detail: String) {
        FCVideoPlayerManager.getInstance().getLogger().log(androidLogLevel, "VMaxAdManager", "$methodName $detail")
    }
}
