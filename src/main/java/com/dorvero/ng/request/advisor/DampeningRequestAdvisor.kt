/*
 * Tracks no-fill failures per tag and attribute set, and blocks requests whose set has been
 * dampened. Failures are recorded in the shared DampeningStorage. When a matching set's
 * maxNoFillCount is zero after updateMaxNoFillCount, a DampeningRequest bound to that set is
 * halted, and its attemptAdRequest callback later marks the set allowed again. A received bid
 * removes the matching stored sets and drops their DampeningRequest objects. The storage is shared
 * by every advisor instance, while dampenRequest belongs to this instance.
 */
package com.dorvero.ng.request.advisor

import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.kotlin.io.swagger.client.models.ResponseBid
import com.dorvero.ng.model.VmaxAdvisorResponse
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute
import com.dorvero.ng.utilities.VmaxLogger

class DampeningRequestAdvisor : VmaxAdRequestAdvisor, DampeningRequestListener {
    /**
     * This map is seen by the advisors of every ad space, so sets stored under a tag are visible
     * to all of them.
     */
    private val dampeningStorage: DampeningStorage = DampeningStorage.getInstance()!!
    /**
     * Holds one back-off schedule per dampened set, found by equality with its stored
     * DampeningRequestAttribute. It is kept after a halt ends, so the next halt uses the longer
     * interval.
     */
    private var dampenRequest: MutableList<DampeningRequest> = mutableListOf()

    /**
     * Every requested key must exist in the stored set, or the sets do not match. Stored keys absent from
     * the request are ignored. An empty request matches any stored set.
     */
    private fun checkIfAttributesAreSame(
        storedDampeningRequestAttribute: DampeningRequestAttribute,
        requestedAttribute: List<VmaxRequestAttribute>
    ): Boolean {
        val dampeningAttributes = storedDampeningRequestAttribute.reqAttributes
        for (newAttribute in requestedAttribute) {
            val oldAttribute = dampeningAttributes.firstOrNull {
                it.key == newAttribute.key
            }
            // Equality covers the whole attribute, so two attributes with the same key that are
            // otherwise unequal fail. A missing key gives null, which also fails.
            if (oldAttribute != newAttribute) {
                return false
            }
        }
        return true
    }

    override fun isRequestAllowed(
        tagId: String,
        requestAttributes: List<VmaxRequestAttribute>,
    ): VmaxAdvisorResponse {
        // No entry for the tag means nothing has been stored under it, so the request passes.
        val storedAttributes = dampeningStorage.dampeningRequest[tagId]
        if (storedAttributes == null) {
            return VmaxAdvisorResponse(isRequestAllowed = true, vmaxCoreError = null)
        }

        for (storedAttribute in storedAttributes) {
            val isSameAttributes =
                checkIfAttributesAreSame(
                    requestedAttribute = requestAttributes,
                    storedDampeningRequestAttribute = storedAttribute
                )
            if (isSameAttributes) {
                // Blocking needs both conditions: the set is not allowed and its count is zero.
                // Any other matching set lets the loop go on, and an empty attribute list matches
                // every stored set.
                if (!storedAttribute.isRequestAllowed) {
                    if (storedAttribute.maxNoFillCount == 0) {
                        val errorString =
                            "The request can't be processed because it was Dampened due to multiple no fill."
                        VmaxLogger.showErrorLog(errorString)
                        return VmaxAdvisorResponse(
                            isRequestAllowed = false,
                            vmaxCoreError = VmaxCoreError(1027)
                        )
                    }
                }
            }
        }
        return VmaxAdvisorResponse(isRequestAllowed = true, vmaxCoreError = null)
    }

    override fun onRequestFailed(tagId: String, reqAttributes: List<VmaxRequestAttribute>) {
        VmaxLogger.showErrorLog("Adding request in Dampening Queue")
        val dampeningAttributes = DampeningRequestAttribute(reqAttributes)

        // A tag's first failure only records the set; no count update and no halt happen on that
        // call.
        val storedDampenAttributes = dampeningStorage.dampeningRequest[tagId]

        if (storedDampenAttributes == null) {
            VmaxLogger.showErrorLog("No tagId were found for given Dampening requestAttribute so we're adding them.")
            dampeningStorage.dampeningRequest[tagId] = mutableListOf(dampeningAttributes)
            return
        }

        for (storedAttribute in storedDampenAttributes) {
            val isSameAttributes =
                checkIfAttributesAreSame(
                    requestedAttribute = reqAttributes,
                    storedDampeningRequestAttribute = storedAttribute
                )
            // Only the first matching stored set is updated; the method returns without checking
            // the rest.
            if (isSameAttributes) {
                VmaxLogger.showErrorLog("Found the given Dampening requestAttribute in the map.")
                storedAttribute.updateMaxNoFillCount()
                if (storedAttribute.maxNoFillCount == 0) {
                    VmaxLogger.showErrorLog("Dampening requestAttribute maxNoFill count reach to zero so now we're dampening the request.")
                    val dampenRequestObject =
                        dampenRequest.firstOrNull { it.requestAttributes == storedAttribute }
                    if (dampenRequestObject == null) {
                        VmaxLogger.showErrorLog("Creating a new DampeningRequest object.")
                        // Uses the default limit of 13 minutes. The listener is set before
                        // dampenAdRequest so that the end of the halt reaches attemptAdRequest.
                        val dampeningRequestObj = DampeningRequest()
                        dampeningRequestObj.setDampeningRequestListener(this)
                        dampeningRequestObj.tagId = tagId
                        dampeningRequestObj.setRequestAttribute(storedAttribute)
                        dampeningRequestObj.dampenAdRequest()
                        dampenRequest.add(dampeningRequestObj)
                    } else {
                        VmaxLogger.showErrorLog("Using the existing DampeningRequest object.")
                        dampenRequestObject.dampenAdRequest()
                    }
                    return
                }
                VmaxLogger.showErrorLog("Dampening requestAttribute maxNoFill count has not reached to zero.")
                return
            }
        }

        // No stored set matched, so the new set gets its own entry under the same tag.
        VmaxLogger.showErrorLog("Given tagId already existed but the DampeningRequestAttribute is different so we're adding them.")
        storedDampenAttributes.add(dampeningAttributes)
    }

    /**
     * Consuming a response changes no dampening state.
     */
    override fun onResponseConsumed(tagId: String) {
    }

    /**
     * This method will remove the request if received the valid ad response for the Dampened request.
     */
    override fun onResponseReceived(
        tagId: String,
        reqAttributes: List<VmaxRequestAttribute>,
        response: ResponseBid,
    ) {
        val dampeningAttributes = dampeningStorage.dampeningRequest[tagId] ?: return

        // Iterates over a copy because matching sets are removed from the stored list inside the
        // loop. Each index is looked up again in the live list.
        for (dampeningAttribute in dampeningAttributes.toList()) {

            val isSameAttribute =
                checkIfAttributesAreSame(
                    requestedAttribute = reqAttributes,
                    storedDampeningRequestAttribute = dampeningAttribute
                )
            if (isSameAttribute.not()) continue

            val storedDampeningAttributes = dampeningStorage.dampeningRequest[tagId] ?: return
            val index = storedDampeningAttributes.indexOf(dampeningAttribute)

            if (index >= 0) {
                VmaxLogger.showErrorLog("Dampened request received response from server so we're removing it from the Queue.")
                dampeningStorage.dampeningRequest[tagId]?.removeAt(index)
                val dampenRequestObject =
                    dampenRequest.firstOrNull { it.requestAttributes == dampeningAttribute }

                if (dampenRequestObject != null) {
                    // Clearing the listener stops a pending halt from calling back into this
                    // advisor.
                    dampenRequestObject.releaseObject()
                    dampenRequest.removeAll { it == dampenRequestObject }
                } else {
                    // A matching set with no DampeningRequest, such as one stored on a tag's first
                    // failure, has already been removed above. This return ends the method, so
                    // later sets in the copy are not visited.
                    VmaxLogger.showErrorLog("Couldn't find the dampenRequest object in Array.")
                    return
                }
            } else {
                VmaxLogger.showErrorLog("Couldn't find the given index in dampeningRequests.")
                return
            }
        }
    }

    /**
     * Runs on the main looper when a halt ends. It lets the stored set through again. It does nothing
     * if that set is no longer stored under the tag.
     */
    override fun attemptAdRequest(dampeningRequest: DampeningRequest) {
        VmaxLogger.showErrorLog("Request Dampened successfully.")
        val dampeningAttributes =
            dampeningStorage.dampeningRequest[dampeningRequest.tagId]

        if (dampeningAttributes == null) {
            VmaxLogger.showErrorLog("Couldn't find the Dampening Request")
            return
        }
        val attributeObject = dampeningAttributes.firstOrNull {
            it == dampeningRequest.requestAttributes
        } ?: return
        // Only the flag changes. The DampeningRequest stays in dampenRequest with its advanced
        // interval, so the next halt for this set lasts longer.
        attributeObject.isRequestAllowed = true
    }
}
