/*
 * Collects the string keys for ad request attributes in the companion object of an interface, so
 * callers write VmaxRequestAttributeConstants.NAME instead of repeating literals. The keys cover
 * device, user, location, app, placement and display settings. Most are short lowercase names such
 * as "ua", "lat" or "osv", but spelling and case vary, as in "User_kwarray", "marketingName" and
 * "om-sdk", so each value must stay exactly as written. Because they are const vals, their values
 * are inlined into the code that uses them at compile time, so a change here takes effect only
 * once that code is rebuilt.
 */
package com.dorvero.ng.request

interface VmaxRequestAttributeConstants {
    companion object {
        const val IDENTIFIER_FOR_ADVERTISERS = "ifa"
        const val IS_ALL_OF = "isAllOf"
        const val NOT_OF_ANY = "notOfAny"
        const val AD_POSITION = "pos"
        const val LANGUAGE = "language"
        const val USER_AGENT = "ua"
        const val DEVICE_MAKE = "make"
        const val DEVICE_MODEL = "model"
        const val DEVICE_MARKETING_NAME = "marketingName"
        const val DEVICE_TYPE = "devicetype"
        const val CARRIER_NAME = "carrier"
        const val MCCMNC = "mccmnc"
        const val USER_KEYWORDS = "User_kwarray"
        const val APP_KEYWORDS = "App_kwarray"
        const val YEAR_OF_BIRTH = "yob"
        const val USER_ID = "id"
        const val GENDER = "gender"
        const val AGE = "age"
        const val CONNECTION_TYPE = "connectiontype"
        const val LOCATION_TYPE_DETERMINED = "type"
        const val LOCATION_DETERMINED_TIME_STAMP = "timestamp"
        const val LATITUDE = "lat"
        const val LONGITUDE = "lon"
        const val GEO_DEVICE_ACCURACY = "accuracy"
        const val LOCATION_AREA_CODE = "lac"
        const val ZIP_CODE = "zipCode"
        const val LAST_FIX = "lastFix"
        const val COUNTRY = "country"
        const val REGION = "region"
        const val CITY = "city"
        const val DEVICE_OS = "os"
        const val DEVICE_OS_VERSION = "osv"
        const val PAGE_CATEGORY = "pagecat"
        const val SECTION_CATEGORY = "sectioncat"
        const val LIMIT_AD_TRACKING = "lmt"
        const val UTC_OFFSET = "utcoffset"
        const val DEVICE_PLATFORM = "platform"
        const val INTERSTITIAL_EXPERIENCE = "instl"
        const val APP_VERSION = "ver"
        const val CUSTOM_DATA = "customData"
        const val APIS_SUPPORTED = "api"
        const val TAG_ID = "tagid"
        const val SECURE = "secure"
        const val CLICK_BROWSER = "clickbrowser"
        const val ORIENTATION = "orientation"
        const val DEVICE_BRAND = "brand"
        const val DISPLAY_MANAGER = "displayManager"
        const val DISPLAY_MANAGER_VERSION = "displaymanagerver"
        const val OM_SDK_ENABLED = "om-sdk"
    }
}
