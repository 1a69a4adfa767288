package com.dorvero.ng.kotlin.io.swagger.client.models

/**
 *
 *
 * @param ua
 * @param lmt
 * @param devicetype
 * @param make
 * @param model
 * @param os
 * @param osv
 * @param language
 * @param carrier
 * @param mccmnc
 * @param connectiontype
 * @param ifa
 * @param geo
 * @param ext
 */



data class RequestDeviceMeta (

    val ua: String? = null,

    val lmt: Int? = null,

    val devicetype: Int,

    val make: String? = null,

    val model: String? = null,

    val os: String? = null,

    val osv: String? = null,

    val language: String? = null,

    val carrier: String? = null,

    val mccmnc: String? = null,

    val connectiontype: Int,

    val ifa: String? = null,

    val geo: RequestdevicemetaGeo? = null,

    val ext: RequestdevicemetaExt? = null
) {

    /**
     *
     *
     * Values: _0,_1
     */

    enum class Dnt(val value: Int) {


        /**
         * Each constant keeps its Int in value; the name is that Int with a leading underscore.
         */
        _0(0),

        _1(1);
    }

    /**
     *
     *
     * Values: _1,_2,_3,_4,_5,_6,_7
     */

    enum class Devicetype(val value: Int) {


        /**
         * Starts at 1, unlike the other two enums; the devicetype property is a plain Int and is
         * never checked against these.
         */
        _1(1),

        _2(2),

        _3(3),

        _4(4),

        _5(5),

        _6(6),

        _7(7);
    }

    /**
     *
     *
     * Values: _0,_1,_2,_3,_4,_5,_6,_7
     */

    enum class Connectiontype(val value: Int) {


        /**
         * Covers 0 through 7; connectiontype is a plain Int, so no range check applies.
         */
        _0(0),

        _1(1),

        _2(2),

        _3(3),

        _4(4),

        _5(5),

        _6(6),

        _7(7);
    }

}
