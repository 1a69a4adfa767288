/*
 * Site extension metadata holding optional custom keys, null by default.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

data class RequestSiteExtMeta(
    val customkeys:RequestCustomKeys? = null
)
