/*
 * Keeps the latest user profile JSON response in memory and fetches a new one when none is cached
 * or its expiry has passed. updateUserProfileService checks the cached string and calls
 * fetchUserProfileInfo only when needed. The fetch builds a request from VmaxManager's user
 * fields, advertising ID and the previously cached Profile. It signs the request with an HMAC
 * X-AUTH header and POSTs it. The success callback stores the body only if it parses as a Profile,
 * and getUser later reads the user section from that same string.
 */
package com.dorvero.ng.internal.userprofile

import com.google.gson.Gson
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxCoreException
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.internal.userprofile.request.Demographics
import com.dorvero.ng.internal.userprofile.request.Identifiers
import com.dorvero.ng.internal.userprofile.request.UserProfileRequestData
import com.dorvero.ng.internal.userprofile.response.Geo
import com.dorvero.ng.internal.userprofile.response.Profile
import com.dorvero.ng.internal.userprofile.response.User
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.Constant
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger

class VmaxUserProfileService {

    /**
     * Raw JSON of the last accepted profile response, null until a fetch succeeds; every reader
     * reparses it with Gson.
     */
    private var userProfileResponseData: String? = null

    companion object {
        private const val USER_PROFILE_PREFS = "UserProfile_Prefs"

        private var singletonInstance: VmaxUserProfileService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxUserProfileService? {
            if (singletonInstance == null) {
                singletonInstance = VmaxUserProfileService()
            }
            return singletonInstance
        }
    }

    /**
     * Exceptions from parsing or from fetchUserProfileInfo, including its !! checks, are caught
     * and only logged, so callers never see them.
     */
    fun updateUserProfileService() {
        try {
            if (!userProfileResponseData.isNullOrEmpty()) {
                val userProfileDetailData =
                    Gson().fromJson(userProfileResponseData, Profile::class.java)
                        ?: return

                val expiry = userProfileDetailData.expiry
                val currentTime = System.currentTimeMillis()
                VmaxLogger.showDebugLog("expiry is $expiry and currentTime is $currentTime")
                // Compared as epoch milliseconds: expiry 1000 with current time 2000 is expired
                // and falls through to the fetch, while equal values count as not expired.
                if (expiry < currentTime) {
                    VmaxLogger.showDebugLog("UserProfile service : Data is expired")
                } else {
                    VmaxLogger.showDebugLog("UserProfile service : Data is not expired")
                    return
                }
            }

            // Reached when nothing is cached or the cached data has expired.
            fetchUserProfileInfo()
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error in User profile service")
        }
    }

    private fun fetchUserProfileInfo() {
        VmaxLogger.showDebugLog("UserProfile service : Fetching data")
        val vmaxManager = VmaxManager.getInstance()!!
        val adId = vmaxManager.advertisingId
        val vmaxUser = vmaxManager.vmaxUser
        val userId = vmaxUser.getId()
        val gender = vmaxUser.getGender()
        val age = vmaxUser.getAge()
        val country = vmaxUser.getCountry()
        val regionCode = vmaxUser.getRegion()
        val cityCode = vmaxUser.getCity()
        val zipCode = vmaxUser.getZipCode()

        val identifiers = Identifiers(userId, adId)
        // The first Geo field is left null; only the user's location fields are filled.
        val geo = Geo(null, country, regionCode, cityCode, zipCode)
        val demographics = Demographics(gender, age, geo)

        val vmaxAccountKey: String? = vmaxManager.accountKey
        val upsSecretKey = vmaxManager.upsSecretKey
        // Without the secret key no auth header can be built, so no request is sent.
        if (upsSecretKey == null) {
            VmaxLogger.showErrorLog("UserProfile service  : failed :: ups secret key not present")
            return
        }
        // Throws if the account key or the HMAC result is null; the throw is caught in
        // updateUserProfileService.
        val authToken: String? =
            Utility.calculateHMAC(vmaxAccountKey!!.toString(), upsSecretKey)
        val headers = HashMap<String, String>()
        headers["X-AUTH"] = authToken!!

        // The previously cached profile, if any, is sent back inside the request; it is null on
        // the first fetch.
        val userProfileDetailData =
            if (!userProfileResponseData.isNullOrEmpty()) Gson().fromJson(
                userProfileResponseData,
                Profile::class.java
            ) else null

        val requestData =
            UserProfileRequestData(vmaxAccountKey, identifiers, demographics, userProfileDetailData)

        val request: String = Gson().toJson(requestData)
        VmaxLogger.showDebugLog("UserProfile service request data string :: $request")

        // The account key replaces the {account-key} placeholder, matched case-insensitively.
        val url = Constant.VmaxUrlConstant.USER_PROFILE_URL.replace("{account-key}", vmaxAccountKey, ignoreCase = true)
        VmaxLogger.showDebugLog("UserProfile service : Url - $url")

        val userProfileINVController = VmaxHttpClientController(
            VmaxHttpClientModel(url, request, VmaxHttpMethod.POST, 10, headers),
            object : VmaxHttpClientStatusListener {
                override fun onSuccess(
                    successStr: String?,
                    requestProperties: HashMap<String, String>?
                ) {
                    VmaxLogger.showDebugLog("UserProfile service : response received $successStr")

                    // A body that cannot be parsed leaves the old cached data in place.
                    if (isValidJson(successStr!!)) {
                        storeUserProfileResponse(successStr)
                    } else {
                        VmaxLogger.showDebugLog("UserProfile service : invalid response received")
                    }
                }

                // Failure leaves the cache untouched, so a later update with expired data retries.
                override fun onFailure(error: VmaxError?) {
                    VmaxLogger.showDebugLog("UserProfile service : failed to fetch data")
                }
            })

        // Only VmaxCoreException is handled here; other exceptions reach the catch in
        // updateUserProfileService.
        try {
            userProfileINVController.request()
        } catch (e: VmaxCoreException) {
            VmaxLogger.showDebugLog("UserProfile service : network failed to fetch data")
        }
    }

    /**
     * True when Gson parses str to a non-null Profile without throwing.
     */
    private fun isValidJson(str: String): Boolean {
        var isValid = true
        try {
            if (Gson().fromJson(str, Profile::class.java) == null) isValid = false
        } catch (e: Exception) {
            isValid = false
        }

        return isValid
    }

    private fun storeUserProfileResponse(userProfileResponse: String?) {
        // A null body never replaces existing data.
        if (userProfileResponse == null) return
        VmaxLogger.showDebugLog("UserProfile service : storing data")
        userProfileResponseData = userProfileResponse
    }

    /**
     * Reparses the cache on each call and returns null when nothing is cached or the parse yields
     * null.
     */
    fun getUser(): User? {
        if (!userProfileResponseData.isNullOrEmpty()) {
            val profile = Gson().fromJson(userProfileResponseData, Profile::class.java);
            return profile?.user;
        }
        return null;
    }

    /**
     * Only logs; the cached response and the singleton are kept.
     */
    fun release() {
        VmaxLogger.showDebugLog("VmaxUserProfile :: release()")
    }
}
