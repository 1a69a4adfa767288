/*
 * One payload with its power and optional config; allocatedCount and hasReachedCacheLimit are
 * mutable, starting at 0 and false.
 */
package com.dorvero.mediationoptimizer.swagger.client.models

data class MediationPayloadObj(
    val adm : String,
    val power: Int,
    val config: ExtConfig?,
    var allocatedCount: Int = 0,
    var hasReachedCacheLimit: Boolean = false
    )
