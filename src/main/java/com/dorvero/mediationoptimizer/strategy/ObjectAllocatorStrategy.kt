/*
 * Contract for spreading objects across a mediation response's payloads by updating their
 * allocated counts in place.
 */
package com.dorvero.mediationoptimizer.strategy

import com.dorvero.mediationoptimizer.swagger.client.models.MediationResponseObj

interface ObjectAllocatorStrategy {
    fun allocatePayloadWiseObjects(mediationResponseObj: MediationResponseObj)
}
