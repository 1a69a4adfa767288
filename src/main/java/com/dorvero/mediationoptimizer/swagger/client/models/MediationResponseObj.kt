/*
 * Whole response: a MainConfig plus channels keyed by string, with a mutable allocatedCount
 * starting at 0.
 */
package com.dorvero.mediationoptimizer.swagger.client.models

data class MediationResponseObj(
    val config: MainConfig,
    val channels: Map<String, MediationSignatureObj>,
    var allocatedCount: Int = 0
)
