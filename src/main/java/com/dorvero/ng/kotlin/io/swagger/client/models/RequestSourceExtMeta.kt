/*
 * Source extension metadata carrying an optional omidpv string, null by default.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

data class RequestSourceExtMeta(
    val omidpv:String? = null
)
