/*
 * Spreads cache slots over every channel's payloads by repeated weighted draws on each payload's
 * power. prepareAllocationMap loads the generator with each payload not yet flagged
 * hasReachedCacheLimit. allocatePayloadWiseObjects draws one payload and checks whether its
 * signature's or its own cache_size is already met. If neither is met, it bumps allocatedCount on
 * the payload, the signature and the response together. Otherwise it flags the payload and
 * rebuilds the map. Allocation ends once the response's allocatedCount equals total_cache_size or
 * no eligible payload is left, and then per-payload counts are logged.
 */
package com.dorvero.mediationoptimizer.strategy

import com.dorvero.mediationoptimizer.swagger.client.models.MediationResponseObj
import com.dorvero.ng.utilities.VmaxLogger

class PowerBasedObjectAllocatorStrategy : ObjectAllocatorStrategy{

    /**
     * Set at the start of each allocation run and read by prepareAllocationMap, which dereferences
     * it without a null check.
     */
    private var mediationResponseObj: MediationResponseObj? = null
    private val mediationRandomNumberGenerator = MediationRandomNumberGenerator<String>()

    /**
     * The map is rebuilt from scratch each time, so flags set since the last build take effect. A
     * channel "s" with payload powers 3, 0 and 1 yields keys "s_0" (weight 3) and "s_2" (weight
     * 1), because the generator ignores zero power and the original index is kept.
     */
    private fun prepareAllocationMap(){
        mediationRandomNumberGenerator.reset()
        for (entry in mediationResponseObj!!.channels){
            val signature = entry.key
            for (payloadWiseIndex in entry.value.payload.indices){
                val payloadWiseObj = entry.value.payload[payloadWiseIndex]
                if (!payloadWiseObj.hasReachedCacheLimit){
                    mediationRandomNumberGenerator.add(payloadWiseObj.power,
                        signature + "_" + payloadWiseIndex)
                }
            }
        }
        mediationRandomNumberGenerator.printMap()
    }

    override fun allocatePayloadWiseObjects(mediationResponseObj: MediationResponseObj) {
        this.mediationResponseObj = mediationResponseObj
        // Each pass of the outer loop starts from a fresh map. Each break below flags a payload
        // that was still in the map, so the number of rebuilds is bounded by the count of
        // payloads.
        while (true) {
            prepareAllocationMap()
            while (true) {
                // A null total_cache_size sets no overall cap; otherwise allocation stops as soon
                // as the response's count reaches it exactly.
                if (mediationResponseObj.config.total_cache_size == null || mediationResponseObj.config.total_cache_size != mediationResponseObj.allocatedCount) {
                    if (mediationRandomNumberGenerator.isNotEmpty()) {
                        val randomNumber = mediationRandomNumberGenerator.next()
                        // Keys have the form signature_index, so the two parts give back the
                        // channel and the payload's position in it.
                        val qualifiedSignature = randomNumber!!.split("_")[0]
                        val qualifiedPayloadIndex = randomNumber.split("_")[1].toInt()
                        VmaxLogger.showDebugLog(
                            "vmax_mcs_debug_logs",
                            "Qualified Signature for this round is :: $qualifiedSignature"
                        )
                        VmaxLogger.showDebugLog(
                            "vmax_mcs_debug_logs",
                            "Qualified payload index within signature is :: $qualifiedPayloadIndex"
                        )
                        val signatureObj =
                            mediationResponseObj.channels[qualifiedSignature]!!
                        val payloadObj = signatureObj.payload[qualifiedPayloadIndex]
                        var isAllocationAllowed = true
                        // A full signature flags only the drawn payload, so its sibling payloads
                        // are each drawn and flagged in turn over later rebuilds before the
                        // signature drops out of the map.
                        if (signatureObj.config != null && signatureObj.allocatedCount == signatureObj.config!!.cache_size) {
                            isAllocationAllowed = false
                            VmaxLogger.showDebugLog(
                                "vmax_mcs_debug_logs",
                                "Already allocated objects as per cache count :: ${signatureObj.config!!.cache_size} for signature :: $qualifiedSignature"
                            )
                        } else {
                            if (payloadObj.config != null && payloadObj.allocatedCount == payloadObj.config!!.cache_size) {
                                isAllocationAllowed = false
                                VmaxLogger.showDebugLog(
                                    "vmax_mcs_debug_logs",
                                    "Already allocated objects as per cache count :: ${payloadObj.config!!.cache_size} for payload with index $qualifiedPayloadIndex for signature :: $qualifiedSignature"
                                )
                            } else if (mediationResponseObj.config.total_cache_size == null && payloadObj.config?.cache_size == null && signatureObj.config?.cache_size == null) {
                                // No cap at any level can ever be met, so this payload is retired.
                                isAllocationAllowed = false
                            }
                        }
                        if (isAllocationAllowed) {
                            VmaxLogger.showDebugLog(
                                "vmax_mcs_debug_logs",
                                "Allocated an object to payload with index $qualifiedPayloadIndex for signature :: $qualifiedSignature"
                            )
                            // All three counters move together so that the caps at every level see
                            // the same allocation; continue then draws again from the unchanged
                            // map.
                            payloadObj.allocatedCount++
                            signatureObj.allocatedCount++
                            mediationResponseObj.allocatedCount++
                            continue
                        } else {
                            // The flag keeps this payload out of the next prepareAllocationMap,
                            // and break leaves the inner loop so the outer one rebuilds the map.
                            payloadObj.hasReachedCacheLimit = true
                            VmaxLogger.showDebugLog(
                                "vmax_mcs_debug_logs",
                                "Regenerating Allocation Map"
                            )
                            break
                        }
                    }
                    // Reached when every payload is flagged or has non-positive power; control
                    // then falls through to finish.
                    VmaxLogger.showDebugLog(
                        "vmax_mcs_debug_logs",
                        "Allocation map is empty now"
                    )
                }
                VmaxLogger.showDebugLog(
                    "vmax_mcs_debug_logs",
                    "Power based object allocation is completed"
                )
                for (entry in mediationResponseObj.channels) {
                    val signature = entry.key
                    val signatureObj = entry.value
                    VmaxLogger.showDebugLog(
                        "vmax_mcs_debug_logs",
                        "Printing object count for signature :: $signature below"
                    )
                    for ((index, payloadObj) in signatureObj.payload.withIndex()) {
                        VmaxLogger.showDebugLog(
                            "vmax_mcs_debug_logs",
                            "Count for index $index is ${payloadObj.allocatedCount}"
                        )
                    }
                }
                return
            }
        }
    }


}
