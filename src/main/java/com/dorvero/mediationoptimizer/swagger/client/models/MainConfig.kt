/*
 * Top-level tuning numbers, like ExtConfig but carrying total_cache_size instead of cache_size;
 * all nullable.
 */
package com.dorvero.mediationoptimizer.swagger.client.models

data class MainConfig (
    val nofill_sleep_min: Int?,
    val nofill_sleep_max: Int?,
    val nofill_dampen_after: Int?,
    val nofill_dampen_sleep_max: Int?,
    val total_cache_size: Int?
)
