/*
 * Optional tuning numbers for a channel or payload; any field may be null.
 */
package com.dorvero.mediationoptimizer.swagger.client.models

data class ExtConfig (

    val nofill_sleep_min: Int?,
    val nofill_sleep_max: Int?,
    val nofill_dampen_after: Int?,
    val nofill_dampen_sleep_max: Int?,
    val cache_size: Int?

)
