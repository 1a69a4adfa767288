/*
 * Describes one impression: a required tag id, the required Int fields secure, clickbrowser, instl
 * and rwdd, and an optional display manager name, version and extension. The fields hold raw
 * values, while the nested enums pair constant names with those values, and getValue returns the
 * value to store.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class RequestImpMeta (
    val tagid : String,
    val secure : Int,
    val clickbrowser : Int,
    val displaymanager : Displaymanager? = null,
    val displaymanagerver : String? = null,
    val instl : Int,
    val rwdd : Int,
    val ext : RequestImpExtMeta? = null
){

    /**
     * _0 stands for 0 and _1 for 1; Clickbrowser and Instl follow the same pattern.
     */
    enum class Secure(private val value: Int) {
        _0(0),
        _1(1)
        ;

        fun getValue(): Int {
            return value;
        }
    }

    enum class Clickbrowser(private val value: Int) {
        _0(0),
        _1(1)
        ;

        fun getValue(): Int {
            return value;
        }
    }

    /**
     * getValue gives the lowercase string, which differs from the constant name; the serializers
     * write and read that string too.
     */
    enum class Displaymanager(private val value: String) {
        /**
         * Gson reads SerializedName and Moshi reads Json, so both libraries map each constant to
         * the same string.
         */
        @SerializedName("vmax") @Json(name = "vmax") VMAX("vmax"),
        @SerializedName("hotstar") @Json(name = "hotstar") HOTSTAR("hotstar"),
        @SerializedName("airtel") @Json(name = "airtel") AIRTEL("airtel"),
        @SerializedName("zee5") @Json(name = "zee5") ZEE5("zee5")
        ;

        fun getValue(): String {
            return value;
        }
    }

    enum class Instl(private val value: Int) {
        _0(0),
        _1(1)
        ;

        fun getValue(): Int {
            return value;
        }
    }
}
