/*
 * Builds the ad request body for one call from the application, device and user singletons, a list
 * of ad spaces, registered signatures and the remote ads and inventory configuration. The expected
 * flow is: set vmaxAdSpaceList (and optionally distinctAdName), call checkIfSignaturesRegistered
 * to fill the signature fields, call validateRequestParams, then call getRequestBody.
 * getRequestBody runs one private prepare method per request section. Each prepare method reads
 * attribute values by key, maps raw codes onto the generated model enums and unwraps several of
 * them with !!, so a missing mandatory value throws instead of producing a partial request.
 */
package com.dorvero.ng.request

import com.google.gson.JsonParser
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxApplication
import com.dorvero.ng.core.VmaxDevice
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.core.VmaxUser
import com.dorvero.ng.enums.Rewarded
import com.dorvero.ng.enums.VmaxRemoteConfigType
import com.dorvero.ng.internal.geodetection.VmaxGeoDetectionService
import com.dorvero.ng.internal.userprofile.VmaxUserProfileService
import com.dorvero.ng.internal.userprofile.response.Data
import com.dorvero.ng.internal.userprofile.response.Segment
import com.dorvero.ng.kotlin.io.swagger.client.models.Adsignatures
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestAppExtMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestAppMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestBody
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestDeviceMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestExtMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestGeoExtMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestImpExtMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestImpMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestSourceExtMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestSourceMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestUserMeta
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestdevicemetaExt
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestdevicemetaGeo
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestextmetaModules
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestimpextmetaModules
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestimpextmetaModulesRemoteAds
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestusermetaGeo
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger

import java.util.HashMap

import org.json.JSONObject

/**
 * Holds per-request state in mutable fields, so one instance should serve one request at a time.
 */
class VmaxRequestProcessor {
    /**
     * The singletons are captured once when the instance is built and may be null, which is why
     * later code mixes ?. and !!.
     */
    private val vmaxApplication = VmaxApplication.instance
    private val vmaxDevice = VmaxDevice.instance
    private val vmaxUser = VmaxUser.getInstance()

    /**
     * Each entry becomes one impression, in list order; it must be non-null before
     * validateRequestParams or getRequestBody is called.
     */
    var vmaxAdSpaceList: List<VmaxAdSpace>? = null
    /**
     * Written by checkIfSignaturesRegistered and sent in the ext modules of the request.
     */
    var absoluteSignatures: List<String>? = null
    var regexSignatures: Array<String>? = null
    /**
     * Matched case-insensitively against the keys of the distinct_ads inventory object.
     */
    internal var distinctAdName: String? = null


    /**
     * Reads the distinct-ads count for [distinctAdName] from the inventory source configuration,
     * falling back to the "default" entry.
     */
    private fun getDistinctAdIntValue(): Int? = try {
        // Stays null when the config has no distinct_ads key, so dac is then sent as null.
        var distinctAdCount: Int? = null
        // A missing manager, a config that is not a JSON object or a bad cast all throw, and the
        // catch below turns every such case into null.
        val inventoryConfig = VmaxManager.getInstance()?.getSourceConfiguration("inventory")
        val jsonElement = JsonParser.parseString(inventoryConfig)
        val jsonObject = jsonElement.asJsonObject
        if (jsonObject.has("distinct_ads")) {
            val distinctAdsObj = jsonObject.getAsJsonObject("distinct_ads")
            // Going through jsonObjectToHashMap lowercases every key, which makes the lookup below
            // case-insensitive.
            val mapData: HashMap<String, Any> = jsonObjectToHashMap(JSONObject(distinctAdsObj.toString()))
            val lowerCaseKey = distinctAdName?.lowercase()
            // Example: with distinctAdName "Banner" and distinct_ads {"BANNER": 3, "default":
            // "2"}, the key "banner" exists and 3 is returned. With a null, empty or unknown name
            // the "default" entry is used instead: "2" parses to 2, 2.9 truncates to 2, and a
            // non-numeric string gives null.
            distinctAdCount = if (lowerCaseKey != null && lowerCaseKey.isNotEmpty() && mapData.containsKey(lowerCaseKey)) {
                when (mapData.get(lowerCaseKey)) {
                    is Int -> mapData.get(lowerCaseKey) as Int
                    is Double -> (mapData.get(lowerCaseKey) as Double).toInt()
                    is String -> (mapData.get(lowerCaseKey) as String).toIntOrNull()
                    else -> null
                }
            } else {
                when (mapData.get("default")) {
                    is Int -> mapData.get("default") as Int
                    is Double -> (mapData.get("default") as Double).toInt()
                    is String -> (mapData.get("default") as String).toIntOrNull()
                    else -> null
                }
            }
        }
        distinctAdCount
    } catch (e: Exception) {
        // Failure only drops the dac value; the request is still built.
        VmaxLogger.showDebugLog("Couldn't send dac value in adRequest, Reason: $e")
        null
    }

    /**
     * Copies a JSONObject recursively into a map with lowercased keys, turning nested objects into
     * nested maps; arrays keep their JSON type. Keys that differ only in case collapse to one
     * entry, and the value kept depends on key iteration order.
     */
    private fun jsonObjectToHashMap(jsonObject: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val keys = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            var value = jsonObject.get(key)

            if (value is JSONObject) {
                value = jsonObjectToHashMap(value)
            }
            map[key.lowercase()] = value
        }

        return map
    }

    /**
     * appId and the application context are unwrapped with !! and ver is cast to a non-null
     * String, so any of them missing throws. The category and keyword arrays may be null. appdata
     * uses a safe cast, so a value of the wrong type is sent as null instead of failing. The
     * orientation code maps 0, 1 and 2 to their own enum values and every other code to _3.
     */
    @Suppress("UNCHECKED_CAST")
    private fun prepareRequestApp(): RequestAppMeta = RequestAppMeta(
        id = VmaxManager.getInstance()?.appId!!,
        ver = vmaxApplication?.getVmaxRequestAttributeValue("ver") as String,
        cat = vmaxApplication?.getVmaxRequestAttributeValue("sectioncat") as Array<String>?,
        pagecat = vmaxApplication?.getVmaxRequestAttributeValue("pagecat") as Array<String>?,
        kwarray = vmaxApplication?.getVmaxRequestAttributeValue("App_kwarray") as Array<String>?,
        ext = RequestAppExtMeta(
            // maps the value of Utility.fetchOrientation to the request orientation code
            orientation = when (Utility.fetchOrientation(VmaxManager.getInstance()!!.applicationContext!!)) {
                0 -> RequestAppExtMeta.Orientation._1
                1 -> RequestAppExtMeta.Orientation._1_1
                2 -> RequestAppExtMeta.Orientation._2
                else -> RequestAppExtMeta.Orientation._3
            }.value,
            appdata = vmaxApplication?.getVmaxRequestAttributeValue("customData") as? HashMap<String, Any?>
        )
    )

    /**
     * Assembles the device section: attribute codes are mapped to enums, and geo data comes from
     * the device location first, then from the geo detection service.
     */
    private fun prepareRequestDevice(): RequestDeviceMeta {
        // Only codes 1 to 7 are accepted; any other value or null gives null, and the !! in the
        // constructor call then throws.
        val devicetypeValue: Int? = (vmaxDevice?.getVmaxRequestAttributeValue("devicetype") as Int?)
        val deviceType = when (devicetypeValue) {
            1 -> RequestDeviceMeta.Devicetype._1
            2 -> RequestDeviceMeta.Devicetype._2
            3 -> RequestDeviceMeta.Devicetype._3
            4 -> RequestDeviceMeta.Devicetype._4
            5 -> RequestDeviceMeta.Devicetype._5
            6 -> RequestDeviceMeta.Devicetype._6
            7 -> RequestDeviceMeta.Devicetype._7
            else -> null
        }

        // A null code stays null and throws at the !! below, while any unknown non-null code falls
        // back to _2.
        val connectionTypeVal: Int? = vmaxDevice?.getVmaxRequestAttributeValue("connectiontype") as Int?
        val connectionType = when (connectionTypeVal) {
            null -> null
            0 -> RequestDeviceMeta.Connectiontype._0
            1 -> RequestDeviceMeta.Connectiontype._1
            2 -> RequestDeviceMeta.Connectiontype._2
            3 -> RequestDeviceMeta.Connectiontype._3
            4 -> RequestDeviceMeta.Connectiontype._4
            5 -> RequestDeviceMeta.Connectiontype._5
            6 -> RequestDeviceMeta.Connectiontype._6
            7 -> RequestDeviceMeta.Connectiontype._7
            else -> RequestDeviceMeta.Connectiontype._2
        }
        // lmt is 1 only for the exact string "true"; every other value, including null, gives 0.
        val lmtValue = vmaxDevice?.getVmaxRequestAttributeValue("lmt") as String?
        val lmt = if (lmtValue != null && lmtValue == "true") 1 else 0

        // An absent advertising id is sent as an empty string, not null.
        val ifaValue = vmaxDevice?.getVmaxRequestAttributeValue("ifa") as String? ?: ""

        // Service and geo result are both looked up first; a null service throws here, even when a
        // location is available.
        val geodetection = VmaxGeoDetectionService.getInstance()!!.getGeo()
        val location = vmaxDevice!!.location

        val latitude: Double?
        val longitude: Double?
        val lastFix: Int?
        val accuracy: Int?
        val geotype: RequestdevicemetaGeo.Type?
        val lastFixTime: Long?
        val utcoffset: Int?

        if (location != null) {
            geotype = RequestdevicemetaGeo.Type._1
            latitude = location.latitude
            longitude = location.longitude
            lastFixTime = location.time
            // Age of the fix in whole minutes, truncated: a fix taken 150000 ms ago gives 2.
            lastFix = ((System.currentTimeMillis() - location.time) / (60 * 1000)).toInt()
            accuracy = location.accuracy.toInt()
            utcoffset = Utility.getUtcOffset()
            VmaxLogger.showDebugLog("Fetching details from Location object as ")
        } else if (geodetection != null) {
            // Accuracy and fix times are unknown for detected geo, so only lat, lon and the UTC
            // offset are taken from it.
            geotype = RequestdevicemetaGeo.Type._2
            // When geo detection is used, its lat and lon are sent as they are and may be null.
            latitude = geodetection.lat
            longitude = geodetection.lon
            lastFix = null
            lastFixTime = null
            accuracy = null
            utcoffset = geodetection.utcoffset
        } else {
            // With neither source, every geo field except the detection-derived ones below is
            // null.
            geotype = null
            latitude = null
            longitude = null
            lastFix = null
            accuracy = null
            lastFixTime = null
            utcoffset = null
        }


        // Country, region, city, zip and ipservice always come from geo detection when it exists,
        // even when the coordinates came from the device location. lac uses the device attribute
        // when set, otherwise Utility.getLac().
        return RequestDeviceMeta(
            ua = Utility.getUserAgent(),
            lmt = lmt,
            devicetype = deviceType!!.value,
            make = vmaxDevice.getVmaxRequestAttributeValue("make") as String?,
            model = vmaxDevice.getVmaxRequestAttributeValue("model") as String?,
            os = vmaxDevice.getVmaxRequestAttributeValue("os") as String?,
            osv = vmaxDevice.getVmaxRequestAttributeValue("osv") as String?,
            language = vmaxDevice.getVmaxRequestAttributeValue("language") as String?,
            carrier = vmaxDevice.getVmaxRequestAttributeValue("carrier") as String?,
            mccmnc = vmaxDevice.getVmaxRequestAttributeValue("mccmnc") as String?,
            connectiontype = connectionType!!.value,
            ifa = ifaValue,
            geo = RequestdevicemetaGeo(
                type = geotype?.value,
                ipservice = geodetection?.ipService,
                country = geodetection?.country,
                region = geodetection?.region,
                city = geodetection?.city,
                zip = geodetection?.zip,
                lat = latitude,
                lon = longitude,
                accuracy = accuracy,
                lastfix = lastFix,
                utcoffset = utcoffset,
                ext = RequestGeoExtMeta(
                    timestamp = lastFixTime,
                    lac = ((vmaxDevice.getVmaxRequestAttributeValue("lac") as Int?) ?: Utility.getLac())
                )
            ),
            ext = RequestdevicemetaExt(
                vmaxDevice.getVmaxRequestAttributeValue("platform") as String?,
                vmaxDevice.getVmaxRequestAttributeValue("marketingName") as String?
            )
        )
    }


    /**
     * Null signature lists pass through as null; the absolute list is copied into an array.
     */
    private fun prepareRequestExt(): RequestExtMeta = RequestExtMeta(
        dac = getDistinctAdIntValue(),
        modules = RequestextmetaModules(
            adsignatures = Adsignatures(
                absoluteSignatures?.toTypedArray(),
                regexSignatures
            )
        )
    )

    /**
     * Builds one impression per ad space, keeping the list order. secure, clickbrowser, instl and
     * orientation are all unwrapped with !!, so each must be set to a mappable value on every ad
     * space or the whole build throws.
     */
    private fun prepareRequestImp(): Array<RequestImpMeta> = Array(vmaxAdSpaceList!!.size) { index ->
        val adSpace = vmaxAdSpaceList!![index]
        val secureVal: Boolean? = (adSpace.getVmaxRequestAttributeValue("secure") as Boolean?)
        val secure = when (secureVal) {
            null -> null
            true -> RequestImpMeta.Secure._1
            false -> RequestImpMeta.Secure._0
        }

        val instlVal: Boolean? = adSpace.getVmaxRequestAttributeValue("instl") as Boolean?
        val instl = when (instlVal) {
            null -> null
            true -> RequestImpMeta.Instl._1
            false -> RequestImpMeta.Instl._0
        }

        // Only 1 maps to _1; every other non-null code is sent as _0.
        val clickBrowserVal: Int? = adSpace.getVmaxRequestAttributeValue("clickbrowser") as Int?
        val clickBrowser = when (clickBrowserVal) {
            null -> null
            1 -> RequestImpMeta.Clickbrowser._1
            else -> RequestImpMeta.Clickbrowser._0
        }

        val orientationValue: Int? = (adSpace.getVmaxRequestAttributeValue("orientation") as Int?)
        // Accepted codes are -1, 1, 2 and 3; 0 or any other value gives null and throws at the !!
        // further down.
        val orientation = when (orientationValue) {
            -1 -> RequestImpExtMeta.Orientation._1
            1 -> RequestImpExtMeta.Orientation._1_1
            2 -> RequestImpExtMeta.Orientation._2
            3 -> RequestImpExtMeta.Orientation._3
            else -> null
        }

        // The remote ads config is global, so every impression in one request gets the same
        // module. MAX sends a count of 0, COUNT sends the configured options, and any other type
        // or no config leaves the module null.
        var module: RequestimpextmetaModules? = null
        val remoteAdsConfig = VmaxManager.getInstance()!!.remoteAdsConfig
        if (remoteAdsConfig != null) {
            if (remoteAdsConfig.type == VmaxRemoteConfigType.MAX) {
                val ads = RequestimpextmetaModulesRemoteAds(
                    mode = RequestimpextmetaModulesRemoteAds.Mode.MAX.value,
                    count = 0
                )
                module = RequestimpextmetaModules(ads)
            } else if (remoteAdsConfig.type == VmaxRemoteConfigType.COUNT) {
                val ads = RequestimpextmetaModulesRemoteAds(
                    mode = RequestimpextmetaModulesRemoteAds.Mode.COUNT.value,
                    count = remoteAdsConfig.options
                )
                module = RequestimpextmetaModules(ads)
            }
        }
        // Only the presence of a reward decides the flag; the reward's contents are not read.
        val reward = adSpace.reward
        val isRewarded =
            if (reward != null) Rewarded.INCENTIVIZED else Rewarded.NON_INCENTIVIZED

        // tagid and displaymanagerver are cast to non-null String, so they must be present.
        RequestImpMeta(
            tagid = adSpace.getVmaxRequestAttributeValue("tagid") as String,
            secure = secure!!.getValue(),
            clickbrowser = clickBrowser!!.getValue(),
            displaymanager = RequestImpMeta.Displaymanager.VMAX,
            displaymanagerver = adSpace.getVmaxRequestAttributeValue("displaymanagerver") as String,
            instl = instl!!.getValue(),
            rwdd = isRewarded.value,
            ext = RequestImpExtMeta(
                modules = module,
                orientation = orientation!!.getValue(),
                filters = null
            )
        )
    }

    /**
     * The OMID version is logged and then sent as-is, so it may be null.
     */
    private fun prepareRequestSource(): RequestSourceMeta {
        val omidPartnerVer = Utility.getOmidVersionIfPresent()
        VmaxLogger.showDebugLog("OMID Version : $omidPartnerVer")
        return RequestSourceMeta(ext = RequestSourceExtMeta(omidpv = omidPartnerVer))
    }

    /**
     * A stored user profile is used as a whole when present. Otherwise id and keywords come from
     * VmaxUser attributes, and gender and age become segments of a single Data entry. Example:
     * gender "M" with no age sends one Data holding one "gender" segment; with neither set, data
     * is null. Geo is sent only from the profile.
     */
    @Suppress("UNCHECKED_CAST")
    private fun prepareRequestUser(): RequestUserMeta {
        val userProfile = VmaxUserProfileService.getInstance()!!.getUser()
        VmaxLogger.showDebugLog("userProfileData $userProfile")
        val id: String?
        val kwarray: Array<String>?
        val geo: RequestusermetaGeo?
        val data: Array<Data>?
        if (userProfile != null) {

            id = userProfile.id
            kwarray = userProfile.kwarray
            // A geo object is built even when the profile has no geo, in which case all of its
            // fields are null.
            geo = RequestusermetaGeo(
                type = userProfile.geo?.type,
                country = userProfile.geo?.country,
                region = userProfile.geo?.region,
                city = userProfile.geo?.city,
                zip = userProfile.geo?.zip
            )
            data = userProfile.data
        } else {
            val gender: String?
            val age: String?
            id = vmaxUser?.getVmaxRequestAttributeValue("id") as String?
            kwarray =
                vmaxUser?.getVmaxRequestAttributeValue("User_kwarray") as Array<String>?
            gender =
                (vmaxUser?.getVmaxRequestAttributeValue("gender") as String?)
            age = (vmaxUser?.getVmaxRequestAttributeValue("age") as String?)
            val segmentList = mutableListOf<Segment>()
            gender?.let {
                segmentList.add(
                    Segment(
                        id = "gender",
                        value = gender
                    )
                )
            }

            age?.let {
                segmentList.add(
                    Segment(
                        id = "age",
                        value = age
                    )
                )
            }
            geo = null
            data = if (segmentList.isNotEmpty()) {
                val dataToSend = Data(segment = segmentList)
                arrayOf(dataToSend)
            } else {
                null
            }
        }

        return RequestUserMeta(id, kwarray, geo, data)
    }

    /**
     * Regex signatures are always reloaded from the registry. A null or empty input selects every
     * registered absolute signature; otherwise the input is filtered to the registered ones.
     * Example: input [a, x] with registered {a, b} keeps [a] and returns true. Input [x] with no
     * regex patterns leaves an empty list and returns false.
     */
    fun checkIfSignaturesRegistered(absoluteSignatures: List<String>?): Boolean {
        regexSignatures = VmaxRegistry.getInstance()!!.getAllPatternSignatures()
        val allSignatures = VmaxRegistry.getInstance()!!.getAllSignatures()
        if (absoluteSignatures == null || absoluteSignatures.isEmpty()) {
            this.absoluteSignatures = allSignatures.toList()
        } else {
            // Copied into a new mutable list so the removals below work and the caller's list is
            // left unchanged.
            this.absoluteSignatures = absoluteSignatures.toMutableList()
            val unregisteredSignatures = mutableListOf<String>()
            for (absoluteSignature in this.absoluteSignatures!!) {
                val isSignatureRegistered = allSignatures.contains(absoluteSignature)
                if (!isSignatureRegistered) {
                    unregisteredSignatures.add(absoluteSignature)
                }
            }
            if (unregisteredSignatures.isNotEmpty()) {
                for (signature in unregisteredSignatures) {
                    (this.absoluteSignatures as? MutableList)?.remove(signature)
                }
            }
        }
        // True when at least one absolute or regex signature remains.
        return !(this.absoluteSignatures.isNullOrEmpty() && (regexSignatures.isNullOrEmpty()))
    }

    /**
     * Concatenates application, user and device attributes in that order; a null singleton throws
     * here.
     */
    fun getCommonRequestAttributes(): List<VmaxRequestAttribute> {
        val commonRequestAttributeList = mutableListOf<VmaxRequestAttribute>()
        commonRequestAttributeList.addAll(vmaxApplication!!.vmaxRequestAttributes)
        commonRequestAttributeList.addAll(vmaxUser!!.vmaxRequestAttributes)
        commonRequestAttributeList.addAll(vmaxDevice!!.vmaxRequestAttributes)
        return commonRequestAttributeList
    }

    /**
     * Checks ad spaces first and stops at the first failing group, returning its message. Only the
     * user, application and device failures are logged, and a null singleton is skipped instead of
     * failing. Success returns an empty message.
     */
    fun validateRequestParams(): Pair<Boolean, String> {
        /**
         * Check for mandatory params for each slot
         */
        for (vmaxAdSpace in vmaxAdSpaceList!!) {
            if (!vmaxAdSpace.areMandatoryVmaxRequestAttributesValuesSet()) {
                // mandatory params for VmaxAdSpace is not set hence reject the call
                return Pair(false, "Mandatory params for VmaxAdSpace is not set")
            }
        }
        if (vmaxUser != null) {
            if (!vmaxUser.areMandatoryVmaxRequestAttributesValuesSet()) {
                // mandatory params for VmaxUser is not set hence reject the call
                VmaxLogger.showErrorLog("Mandatory params for VmaxUser is not set")
                return Pair(false, "Mandatory params for VmaxUser is not set")
            }
        }
        if (vmaxApplication != null) {
            if (!vmaxApplication.areMandatoryVmaxRequestAttributesValuesSet()) {
                // mandatory params for VmaxApplication is not set hence reject the call
                VmaxLogger.showErrorLog("Mandatory params for VmaxApplication is not set")
                return Pair(false, "Mandatory params for VmaxApplication is not set")
            }
        }
        if (vmaxDevice != null) {
            if (!vmaxDevice.areMandatoryVmaxRequestAttributesValuesSet()) {
                // mandatory params for VmaxDevice is not set hence reject the call
                VmaxLogger.showErrorLog("Mandatory params for VmaxDevice is not set")
                return Pair(false, "Mandatory params for VmaxDevice is not set")
            }
        }
        return Pair(true, "")
    }

    /**
     * Arguments are evaluated in order, so impressions are built first and a null ad space list
     * throws before any other section is read. Every call rebuilds all sections from current
     * state.
     */
    fun getRequestBody(): RequestBody {
        return RequestBody(
            imp = prepareRequestImp(),
            app = prepareRequestApp(),
            device = prepareRequestDevice(),
            user = prepareRequestUser(),
            source = prepareRequestSource(),
            ext = prepareRequestExt()
        )
    }
}
