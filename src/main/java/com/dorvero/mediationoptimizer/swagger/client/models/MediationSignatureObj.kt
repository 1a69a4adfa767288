/*
 * One channel entry: an optional config, its payload array, and a mutable allocatedCount starting
 * at 0.
 */
package com.dorvero.mediationoptimizer.swagger.client.models

data class MediationSignatureObj(
    val config: ExtConfig? = null,
    val payload: Array<MediationPayloadObj>,
    var allocatedCount: Int = 0
)
