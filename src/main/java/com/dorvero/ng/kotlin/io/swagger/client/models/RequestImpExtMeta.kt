/*
 * Impression extension metadata: optional modules and filters, plus a required integer
 * orientation.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

data class RequestImpExtMeta(
    val modules : RequestimpextmetaModules?=null,
    val orientation : Int,
    val filters:RequestimpextmetaFilters? = null
)

{
    enum class Orientation(private val value: Int) {
        /**
         * _1 carries -1, not 1; _1_1 carries 1.
         */
        _1(-1),
        _1_1(1),
        _2(2),
        _3(3)
        ;

        fun getValue(): Int {
            return value;
        }
    }
}
