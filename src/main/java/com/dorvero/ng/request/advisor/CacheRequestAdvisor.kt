/*
 * Keeps a queue per tag id of received responses, each with the request attributes that produced
 * it, and denies a new request with 1019 while the oldest cached entry still matches it.
 * onResponseReceived appends to a tag's queue, and onResponseConsumed removes its head, or removes
 * the whole tag once one entry is left. isRequestAllowed compares only against that head, so the
 * cache decides as long as any response for the tag is still waiting to be used. onRequestFailed
 * does nothing.
 */
package com.dorvero.ng.request.advisor

import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.kotlin.io.swagger.client.models.ResponseBid
import com.dorvero.ng.model.VmaxAdvisorResponse
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute
import com.dorvero.ng.utilities.VmaxLogger

class CacheRequestAdvisor : VmaxAdRequestAdvisor {
    /**
     * Tag id to a first-in, first-out queue; a tag's entry never holds an empty queue, because
     * consuming the last element removes the key.
     */
    private var cachedAdspaceMap: MutableMap<String, ArrayList<CachedRequestResponse>>? = HashMap()
    override fun isRequestAllowed(
        tagId: String,
        adRequestAttributes: List<VmaxRequestAttribute>,
    ): VmaxAdvisorResponse {
        try {
            if (cachedAdspaceMap != null) {
                if (cachedAdspaceMap!!.containsKey(tagId)) {
                    VmaxLogger.showDebugLog("Tag id $tagId is cached, checking attributes now")
                    // Only the oldest cached entry is compared.
                    val cachedRequestResponse = cachedAdspaceMap!![tagId]!![0]
                    for (cachedRequestAttribute in cachedRequestResponse.requestAttributes) {
                        // Only attributes whose shouldBeUnique is exactly false are skipped.
                        if (cachedRequestAttribute.shouldBeUnique() == false) continue
                        VmaxLogger.showDebugLog("Comparing attributes for " + cachedRequestAttribute.key)
                        // One differing value among the unique keys allows the request at once. A
                        // cached key that is missing from the new request counts as a match.
                        // Example: cached a=1, b=2 against new a=1, b=3 is allowed; against new
                        // a=1 alone it is denied.
                        for (adRequestAttribute in adRequestAttributes) {
                            if (adRequestAttribute.key.equals(
                                    cachedRequestAttribute.key
                                ) && adRequestAttribute.compare(cachedRequestAttribute) == false
                            ) {
                                VmaxLogger.showErrorLog("Request attribute value different for " + adRequestAttribute.key)
                                return VmaxAdvisorResponse(true, null)
                            }
                        }
                    }
                    VmaxLogger.showDebugLog("All attributes are matching. Hence removing adSpace from ad request")
                    return VmaxAdvisorResponse(false, VmaxCoreError(1019))
                } else {
                    return VmaxAdvisorResponse(true, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            VmaxLogger.showErrorLog("Error in while comparing request attributes for CacheRequestAdvisor")
        }
        return VmaxAdvisorResponse(true, null)
    }

    override fun onRequestFailed(tagId: String, reqAttributes: List<VmaxRequestAttribute>) {

    }

    override fun onResponseReceived(
        tagId: String,
        reqAttributes: List<VmaxRequestAttribute>,
        response: ResponseBid,
    ) {
        VmaxLogger.showDebugLog("CacheRequestAdvisor : response cached for tagId - " + tagId)
        // Appends to the tag's existing queue or starts a new one.
        val tempCachedReqResponseQueue: ArrayList<CachedRequestResponse> =
            if (cachedAdspaceMap!!.containsKey(tagId)) cachedAdspaceMap!![tagId]!!
            else ArrayList()
        tempCachedReqResponseQueue.add(CachedRequestResponse(response, reqAttributes))
        cachedAdspaceMap!![tagId] = tempCachedReqResponseQueue
    }

    override fun onResponseConsumed(tagId: String) {
        VmaxLogger.showDebugLog("CacheRequestAdvisor : response consumed for tagId - " + tagId)
        if (cachedAdspaceMap!!.containsKey(tagId)) {
            val tempCachedReqResponseQueue = cachedAdspaceMap!![tagId]

            when {
                // Example: a queue of 2 drops its head and keeps 1; a queue of 1 removes the tag,
                // so the next isRequestAllowed for it returns true.
                tempCachedReqResponseQueue?.size!! > 1 -> {
                    tempCachedReqResponseQueue.removeAt(0)
                }
                else -> {
                    cachedAdspaceMap!!.remove(tagId)
                }
            }
        }
    }

    /**
     * Pairs a cached response with the attributes it was requested with; isRequestAllowed reads
     * those attributes.
     */
    internal data class CachedRequestResponse(
        val response : ResponseBid,
        val requestAttributes : List<VmaxRequestAttribute>
    )
}
