/*
 * Keeps the raw JSON of a geo-detection response in memory and refreshes it on demand.
 * updateGeoService parses the stored string and calls fetchGeoInfo when nothing is stored or the
 * expiry has passed. fetchGeoInfo sends a GET, and the response is kept only if Gson can parse it
 * as GeoData; failures are just logged and earlier data stays. getGeo re-parses the stored string
 * on each call and returns its location, or null.
 */
package com.dorvero.ng.internal.geodetection

import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxCoreException
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.Constant
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger

@Instrumented
class VmaxGeoDetectionService private constructor() {
    private var geoResponseData: String? = null
    private fun fetchGeoInfo() {
        VmaxLogger.showDebugLog("GeoDetection service : Fetching data")
        val dgsHost: String? =
            Constant.VmaxUrlConstant.GEO_DETECTION_URL
                .replace("{account-key}", VmaxManager.getInstance()!!.accountKey!!, true)
        VmaxLogger.showDebugLog("GeoDetection service : Url - $dgsHost")
        val headers = HashMap<String,String>()
        // X-AUTH is sent only when a secret key exists, with a value computed by
        // Utility.calculateHMAC from the account key and that secret.
        if (VmaxManager.getInstance()!!.dgsSecretKey != null) headers["X-AUTH"] = Utility.calculateHMAC(
            VmaxManager.getInstance()!!.accountKey!!.toString(), VmaxManager.getInstance()!!
                .dgsSecretKey!!
        )!!
        val model = VmaxHttpClientModel(
            dgsHost!!, null, VmaxHttpMethod.GET, 0,
            headers
        )
        val controller = VmaxHttpClientController(model, object : VmaxHttpClientStatusListener {
            override fun onSuccess(formedClient: String?, headers: HashMap<String, String>?) {
                VmaxLogger.showDebugLog("GeoDetection service : response received $formedClient")
                if (isValidJson(formedClient!!)) storeGeoResponse(formedClient) else VmaxLogger.showDebugLog(
                    "GeoDetection service : invalid response received"
                )
            }

            override fun onFailure(error: VmaxError?) {
                VmaxLogger.showDebugLog("GeoDetection service : failed to fetch data")
            }
        })
        // A VmaxCoreException from request is logged and swallowed, so a failed geo fetch does not
        // reach the caller.
        try {
            controller.request()
        } catch (e: VmaxCoreException) {
            VmaxLogger.showDebugLog("GeoDetection service : network failed to fetch data")
        }
    }

    private fun isValidJson(jsonStr: String): Boolean{
        return try{
            val gson = Gson()
            // Gson returns null for empty input and throws on malformed JSON; both count as
            // invalid here.
            gson.fromJson(jsonStr, GeoData::class.java) != null
        }
        catch(e: Exception){
            false
        }
    }

    private fun storeGeoResponse(response: String?) {
        if (response != null) {
            VmaxLogger.showDebugLog("GeoDetection service : storing data")
            geoResponseData = response
        }
    }

    fun getGeo(): Geo? {
        return if (geoResponseData.isNullOrEmpty()) {
            null
        } else {
            val gson = Gson()
            val geoData = gson.fromJson(geoResponseData, GeoData::class.java)
            geoData?.geo
        }
    }

    fun release() {
        VmaxLogger.showDebugLog("VmaxGeoDetectionService :: release()")
    }

    fun updateGeoService() {
        try {
            // With no stored data the expiry check is skipped and a fetch starts straight away.
            if (!geoResponseData.isNullOrEmpty()) {
                VmaxLogger.showDebugLog("GeoData :: $geoResponseData")

                //  Parse the response data
                val gson = Gson()
                val geoData = gson.fromJson(geoResponseData, GeoData::class.java) ?: return
                val expiryTime = geoData.expiry
                val currentTime = System.currentTimeMillis()
                VmaxLogger.showDebugLog("expiry is $expiryTime and currentTime is $currentTime")
                // Example: expiry 1000 with current time 900 keeps the data, while current time
                // 1001 falls through to fetchGeoInfo. An expiry equal to the current time still
                // counts as valid.
                if (expiryTime >= currentTime) {
                    VmaxLogger.showDebugLog("GeoDetection service : Data is not expired!")
                    return
                }
                VmaxLogger.showDebugLog("GeoDetection service : Data is expired!")
            }
            fetchGeoInfo()
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error in Geo Detection service")
        }
    }

    companion object {
        private var singletonInstance: VmaxGeoDetectionService? = null
        private const val GEO_PREFS = "Geo_Prefs"
        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxGeoDetectionService? {
            if (singletonInstance == null) singletonInstance =
                VmaxGeoDetectionService()
            return singletonInstance
        }
    }
}
