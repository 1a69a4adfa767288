/*
 * Sends a batch of ad spaces to the ad server in one request and reports the outcome to a listener
 * on the main thread. processAdRequest checks the registered signatures and joins each ad space's
 * own attributes with the common ones into adspaceAllAttributeMap, keyed by tag id. It then lets
 * every advisor veto spaces, validates what is left, refreshes the geo and user profile services,
 * builds the body and hands it to makeAdRequest. makeAdRequest runs the call on a shared pool and
 * gives the response, map and ad space list to VmaxAdspotFactory, which reports back through
 * onAdSpotsReceived or onFailure; both post to the main looper.
 */
package com.dorvero.ng.request

import android.os.Handler
import android.os.Looper
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.internal.VmaxAdSpot
import com.dorvero.ng.internal.VmaxAdspotFactory
import com.dorvero.ng.internal.geodetection.VmaxGeoDetectionService
import com.dorvero.ng.internal.userprofile.VmaxUserProfileService
import com.dorvero.ng.kotlin.io.swagger.client.apis.DefaultApi
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ClientException
import com.dorvero.ng.kotlin.io.swagger.client.infrastructure.ServerException
import com.dorvero.ng.kotlin.io.swagger.client.models.RequestBody
import com.dorvero.ng.model.VmaxAdvisorResponse
import com.dorvero.ng.request.advisor.VmaxRequestAdvisorManager
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute
import com.dorvero.ng.utilities.VmaxLogger
import java.util.concurrent.Executors

class VmaxSwaggerClient : VmaxRequestClient,VmaxAdSpot.VmaxAdspotListener {
    /**
     * Replaced on every processAdRequest call; the posted callbacks read whatever value is current
     * when they run.
     */
    private var vmaxRequestListener: VmaxRequestListener? = null
    private var commonRequestAttributes: List<VmaxRequestAttribute>? = null
    /**
     * Tag id to the joined attribute list, with the space's own attributes first and then the
     * common ones; passed to the factory and to the listener on success.
     */
    private var adspaceAllAttributeMap: MutableMap<String, MutableList<VmaxRequestAttribute>>? = HashMap()
    /**
     * processAdRequest appends to this list and removes only the spaces an advisor denied.
     */
    private var requestAdSpaceList: MutableList<VmaxAdSpace> = ArrayList()
    /**
     * Copied onto the request processor just before the body is built.
     */
    internal var distinctAdName: String? = null

    companion object{
        /**
         * Shared by every instance, so at most ten requests run at once and further ones wait in
         * the queue.
         */
        private val executorService = Executors.newFixedThreadPool(10)
    }

    private fun makeAdRequest(body: RequestBody) {
        // Any exception from the request is turned into a listener failure (code 1005).
        // Those are posted to the main looper, like success.
        executorService.execute{
            try {
                val apiInstance = DefaultApi()
                VmaxLogger.showDebugLog("Making ad request : alneren")
                val response = apiInstance.adspotQueryPost(body)
                VmaxLogger.showDebugLog("Response : $response")
                // The factory is given this client as its listener, so its results come back
                // through onAdSpotsReceived or onFailure.
                VmaxAdspotFactory(this).apply {
                    set(adspaceAllAttributeMap, requestAdSpaceList)
                    getAdspots(response)// Handle response using SDK
                }
            } catch (e: ClientException) {
                Handler(Looper.getMainLooper()).post {
                    VmaxLogger.showErrorLog("Vmax Client Exception")
                    vmaxRequestListener?.onProcessFailure(
                        VmaxCoreError(
                            1005,
                            e.message ?: "Vmax Request Client exception"
                        )
                    )
                }
            } catch (e: ServerException) {
                Handler(Looper.getMainLooper()).post {
                    VmaxLogger.showErrorLog("Vmax Server Exception ${e.message}")
                    vmaxRequestListener?.onProcessFailure(
                        VmaxCoreError(
                            1005,
                            e.message ?: "Vmax Request Server exception"
                        )
                    )
                }
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post {
                    VmaxLogger.showErrorLog("Vmax Request Exception ${e.message}")
                    vmaxRequestListener?.onProcessFailure(
                        VmaxCoreError(
                            1005,
                            e.message ?: "Vmax Request exception"
                        )
                    )
                }
            }
        }
    }

    override fun onAdSpotsReceived(vmaxAdSpots: List<VmaxAdSpot>) {
        Handler(Looper.getMainLooper()).post {
            // Posting runs the listener on the main thread whatever thread the factory calls this
            // from.
            vmaxRequestListener!!.onProcessSuccess(vmaxAdSpots, adspaceAllAttributeMap)
        }
    }

    override fun onFailure(errorObj: VmaxError) {
        Handler(Looper.getMainLooper()).post {
            vmaxRequestListener?.onProcessFailure(errorObj)
        }
    }

    override fun processAdRequest(
        vmaxAdSpaceList: MutableList<VmaxAdSpace>,
        vmaxRequestListener: VmaxRequestListener?,
        registeredSignatures: List<String>?,
    ) {
        // Spaces join the shared list before the signature check, so they stay in it even when
        // that check fails.
        requestAdSpaceList.addAll(vmaxAdSpaceList)
        this.vmaxRequestListener = vmaxRequestListener
        val vmaxRequestProcessor = VmaxRequestProcessor()
        // A missing signature is reported as 1020 directly on the caller's thread, not posted, and
        // no request is made.
        if (!vmaxRequestProcessor.checkIfSignaturesRegistered(registeredSignatures)) {
            VmaxLogger.showDebugLog("VmaxAd Signature is not registered")
            vmaxRequestListener?.onProcessFailure(VmaxCoreError(1020))
            return
        }

        commonRequestAttributes = vmaxRequestProcessor.getCommonRequestAttributes()
        val advisorDeniedAdspace = mutableListOf<VmaxAdSpace>()
        val advisorDeniedAdspaceTagid = mutableListOf<String>()
        requestAdSpaceList.forEach { vmaxAdSpace ->
            vmaxAdSpace.vmaxAdSpaceState = VmaxAdSpace.VmaxAdSpaceState.AD_REQUESTED
            // Example: a space with 2 own attributes and 3 common ones gets a list of 5, own
            // first; a second space with the same tag id overwrites the map entry.
            val filteredRequestAttributes = mutableListOf<VmaxRequestAttribute>()
            filteredRequestAttributes.addAll(vmaxAdSpace.vmaxRequestAttributes)
            filteredRequestAttributes.addAll(commonRequestAttributes as ArrayList<VmaxRequestAttribute>)
            adspaceAllAttributeMap!![vmaxAdSpace.tagId] = filteredRequestAttributes

            // Every advisor may veto the ad space; a vetoed ad space is failed here and dropped from the request
            val advisorList = VmaxRequestAdvisorManager.getInstance()!!.getAdvisorList(vmaxAdSpace)
            // Every advisor is asked, even after one denies. Only the first denial adds the space
            // and calls onLoadFailure.
            var isDenied = false
            advisorList?.forEach {
                val advisorResponse: VmaxAdvisorResponse =
                    it.isRequestAllowed(vmaxAdSpace.tagId, filteredRequestAttributes)
                if (!isDenied && !advisorResponse.isRequestAllowed) {
                    isDenied = true
                    advisorDeniedAdspace.add(vmaxAdSpace)
                    advisorDeniedAdspaceTagid.add(vmaxAdSpace.tagId)
                    // A denied space is failed directly with the advisor's error, not through the
                    // request listener.
                    vmaxAdSpace.onLoadFailure(vmaxAdSpace.vmaxAd, advisorResponse.vmaxCoreError)
                }
            }
        }

        //removing adspace from requestAdSpaceList
        requestAdSpaceList.removeAll(advisorDeniedAdspace)
        // The caller's list also loses the denied spaces, so afterwards it holds only the spaces
        // that went on to the request.
        vmaxAdSpaceList.removeAll(advisorDeniedAdspace)
        // Denied tag ids leave the map so the factory and listener never see their attributes.
        advisorDeniedAdspaceTagid.forEach {
            adspaceAllAttributeMap!!.remove(it)
        }

        // When every space was denied, only a log is written and the listener is not called; each
        // denied space has already received its own failure.
        if (requestAdSpaceList.isNotEmpty()) {
            vmaxRequestProcessor.vmaxAdSpaceList = requestAdSpaceList
            // The pair holds the allowed flag first and the error text second; the text becomes
            // the description of error 1008.
            val requestValidityPair = vmaxRequestProcessor.validateRequestParams()
            val isRequestAllowed = requestValidityPair.first
            val errorDescription = requestValidityPair.second
            VmaxLogger.showDebugLog("isRequestAllowed :: $isRequestAllowed")
            if (isRequestAllowed) {
                // Both services are refreshed before getRequestBody is called.
                VmaxGeoDetectionService.getInstance()!!.updateGeoService()
                VmaxUserProfileService.getInstance()!!.updateUserProfileService()
                vmaxRequestProcessor.distinctAdName = distinctAdName
                val requestBody: RequestBody = vmaxRequestProcessor.getRequestBody()
                makeAdRequest(requestBody)
            } else {
                vmaxRequestListener?.onProcessFailure(
                    VmaxCoreError(
                        1008,
                        errorDescription
                    )
                )
            }
        } else {
            VmaxLogger.showErrorLog("No AdSpace left to make ad request")
        }
    }



}
