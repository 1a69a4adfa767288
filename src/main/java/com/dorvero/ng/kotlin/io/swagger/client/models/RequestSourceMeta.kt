/*
 * Source metadata whose only field is an optional extension, null by default.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

data class RequestSourceMeta(
    val ext:RequestSourceExtMeta? = null
)
