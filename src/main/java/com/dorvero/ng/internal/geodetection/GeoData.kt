/*
 * Parsed geo response: an expiry time in epoch milliseconds plus an optional location.
 */
package com.dorvero.ng.internal.geodetection

data class GeoData(
    val expiry: Long,
    val geo: Geo? = null,
)
