package com.dorvero.ng.kotlin.io.swagger.client.models

/**
 *
 *
 * @param lac
 * @param timestamp
 */



data class RequestGeoExtMeta (

    val lac: Int? = null,

    val timestamp: Long? = null
)
