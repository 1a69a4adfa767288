/*
 * Plain data classes nested into the ad request body. Apart from RequestAppMeta.id and
 * RequestAppExtMeta.orientation, every field here defaults to null, so a caller sets only the
 * parts it has. The nested enums hold the codes for Int or String fields, which store the enum's
 * value rather than the enum itself.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

import com.dorvero.ng.internal.userprofile.response.Data

// Request models the ad request body is built from (RequestBody and its parts).

data class RequestAppMeta(
    val id: String,
    val ver: String? = null,
    val cat: Array<String>? = null,
    val pagecat: Array<String>? = null,
    val kwarray: Array<String>? = null,
    val ext: RequestAppExtMeta? = null
)

/**
 * orientation holds Orientation.value, and the codes match the SDK's own Orientation enum: UNKNOWN
 * -1, PORTRAIT 1, LANDSCAPE 2, ADAPTIVE 3.
 */
data class RequestAppExtMeta(val orientation: Int, val appdata: HashMap<String, Any?>? = null) {
    /** _1 carries -1 (unknown), _1_1 portrait (1), _2 landscape, _3 adaptive. */
    enum class Orientation(val value: Int) { _1(-1), _1_1(1), _2(2), _3(3) }
}

/**
 * type holds Type.value, 1 or 2, rather than the enum.
 */
data class RequestdevicemetaGeo(
    val type: Int? = null,
    val ipservice: Int? = null,
    val country: String? = null,
    val region: String? = null,
    val city: String? = null,
    val zip: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val accuracy: Int? = null,
    val lastfix: Int? = null,
    val utcoffset: Int? = null,
    val ext: RequestGeoExtMeta? = null
) {
    /** _1 from the device's location, _2 from IP address detection. */
    enum class Type(val value: Int) { _1(1), _2(2) }
}

data class RequestdevicemetaExt(val platform: String? = null, val marketingName: String? = null)

data class RequestextmetaModules(val adsignatures: Adsignatures? = null)

data class Adsignatures(val absolute: Array<String>? = null, val regex: Array<String>? = null)

data class RequestimpextmetaModules(val remoteads: RequestimpextmetaModulesRemoteAds? = null)

/**
 * mode holds Mode.value, the lowercase string "max" or "count".
 */
data class RequestimpextmetaModulesRemoteAds(val mode: String? = null, val count: Int? = null) {
    enum class Mode(val value: String) { MAX("max"), COUNT("count") }
}

data class RequestimpextmetaFilters(val exclude: Map<String, List<String>>? = null)

data class RequestCustomKeys(val keys: Map<String, String>? = null)

/**
 * Has the same shape as the user-profile response's User, with RequestusermetaGeo carrying the
 * same five fields as Geo. data reuses the response's Data type, so segments pass through
 * unchanged.
 */
data class RequestUserMeta(
    val id: String? = null,
    val kwarray: Array<String>? = null,
    val geo: RequestusermetaGeo? = null,
    val data: Array<Data>? = null
)

data class RequestusermetaGeo(
    val type: Int? = null,
    val country: String? = null,
    val region: String? = null,
    val city: String? = null,
    val zip: String? = null
)
