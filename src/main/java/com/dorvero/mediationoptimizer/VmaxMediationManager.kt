/*
 * Manages ad mediation optimization as a single shared instance that is switched on and off by
 * remote config. initialize registers it with VmaxManager under "mediation", but only when the
 * memory check passes. onConfigReceived first parses the JSON into a MediationResponseObj with
 * Moshi and runs the power-based allocator strategy. It then, on the main thread, swaps the
 * registered ad classes for VmaxAdMediationOptimizer and builds one VmaxMediationSignatureManager
 * per known signature. getVmaxAd reads ads from those managers, and a low-memory event undoes the
 * swap and destroys the managers.
 */
package com.dorvero.mediationoptimizer

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dorvero.mediationoptimizer.strategy.ObjectAllocatorStrategy
import com.dorvero.mediationoptimizer.strategy.PowerBasedObjectAllocatorStrategy
import com.dorvero.mediationoptimizer.swagger.client.models.MediationResponseObj
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.enums.VmaxRemoteConfigType
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAppConfigHandler
import com.dorvero.ng.interfaces.VmaxLowMemoryListener
import com.dorvero.ng.internal.VmaxRemoteAdsConfig
import com.dorvero.ng.internal.memory.VmaxMemoryMonitor
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class VmaxMediationManager private constructor() : VmaxLowMemoryListener, VmaxAppConfigHandler {

    companion object {
        private val executorService: ExecutorService = Executors.newFixedThreadPool(10)

        private var singletonInstance: VmaxMediationManager? = null

        /**
         * Synchronized so that concurrent first callers still create only one instance, lazily.
         */
        @Synchronized
        fun getInstance(): VmaxMediationManager =
            singletonInstance ?: VmaxMediationManager().also { singletonInstance = it }
    }

    private var applicationContext: Context? = null
    private var mediationSignatureManagerMap: HashMap<String, VmaxMediationSignatureManager> = HashMap()
    private var mediationResponseObj: MediationResponseObj? = null
    /**
     * Maps each signature name from the config to the ad class the registry returned for it; it is
     * the basis for both swapping classes out and restoring them.
     */
    private val signatureNameMap: HashMap<String, Class<*>> = HashMap()

    /**
     * Optimization is disabled before destroy, so the registry holds the original ad classes again
     * by the time the managers are torn down; any exception is only logged.
     */
    private fun abort() {
        try {
            VmaxLogger.showErrorLog("vmax_mcs_debug_logs", "Aborting VMaxMediation")
            disableOptimization()
            destroy()
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("vmax_mcs_debug_logs", "abort exception: $e")
        }
    }

    private fun cleanUp() {
        try {
            if (!mediationSignatureManagerMap.isEmpty()) {
                val i = mediationSignatureManagerMap.entries.iterator()
                while (i.hasNext()) {
                    val (signatureName, value) = i.next()
                    value.destroy()
                }
                // After clearing, getVmaxAd returns null for every signature until new managers
                // are prepared.
                mediationSignatureManagerMap.clear()
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Reverses enableOptimization: it clears the remote ads config, removes the optimizer class
     * and re-adds each class listed in signatureNameMap.
     */
    private fun disableOptimization() {
        VmaxLogger.showDebugLog("vmax_mcs_debug_logs", "Disabling Ad Optimization")
        VmaxManager.getInstance()!!.remoteAdsConfig = null
        val registryManager = VmaxRegistry.getInstance()!!
        registryManager.removeVmaxAd(VmaxAdMediationOptimizer::class.java)
        signatureNameMap.forEach { (_, value) ->
            registryManager.addVmaxAd(value)
        }
    }

    /**
     * Each resolved class gives way to the single optimizer class. For example, {A->ClassA,
     * B->ClassB} removes ClassA and ClassB, adds VmaxAdMediationOptimizer and sets the signatures
     * [A, B].
     */
    private fun enableOptimization() {

        VmaxManager.getInstance()!!.remoteAdsConfig = VmaxRemoteAdsConfig(VmaxRemoteConfigType.MAX)
        val signaturesArray: MutableList<String> = mutableListOf()
        val registryManager = VmaxRegistry.getInstance()!!
        // HashMap iteration order decides the order of the signature array, not the order in the
        // config.
        signatureNameMap.forEach { (key, value) ->
            registryManager.removeVmaxAd(value)
            signaturesArray.add(key)
        }
        registryManager.addVmaxAd(VmaxAdMediationOptimizer::class.java)
        VmaxAdMediationOptimizer.setSignatures(signaturesArray.toTypedArray())
        VmaxLogger.showDebugLog(
            "vmax_mcs_debug_logs",
            "Enabling Ad Optimization for :: $signaturesArray"
        )
    }

    /**
     * Channels whose signature has no resolved class get no manager; each manager that is built
     * receives the shared config before prepare is called.
     */
    private fun prepareMediationSignatures() {
        mediationResponseObj!!.channels.forEach { channel ->
            val signatureName = channel.key
            val signatureObj = channel.value
            val signatureClassName: Class<*>? = signatureNameMap[signatureName]
            if (signatureClassName != null) {
                val mediationSignatureManager = VmaxMediationSignatureManager(
                    signatureName, signatureObj,
                    signatureClassName
                )
                mediationSignatureManagerMap[signatureName] = mediationSignatureManager
                mediationSignatureManager.setMainConfig(mediationResponseObj!!.config)
                mediationSignatureManager.prepare()
            }
        }
    }

    //Here we will receive a list of signatures from backend. then we need to find Classnames for those Signatures
    private fun prepareReceivedSignatureWithClassnameList() {

        // Signatures the registry cannot map to a class are dropped here, so the later steps
        // ignore them.
        val signatureMOCollection = mediationResponseObj!!.channels
        val registryManager = VmaxRegistry.getInstance()
        signatureMOCollection.forEach { signatureMO ->
            val className = registryManager!!.getClassNameForSignature(signatureMO.key)
            if (className != null)
                signatureNameMap[signatureMO.key] = className
        }
    }

    fun destroy() {
        VmaxLogger.showErrorLog("vmax_mcs_debug_logs", "Destroying VMaxMediation Manager")
        VmaxMemoryMonitor.getInstance()!!.unregisterLowMemoryEvent(this)
        cleanUp()
    }

    /**
     * Returns null when no manager exists for the signature; otherwise the manager decides from
     * vmoId whether an ad is ready.
     */
    fun getVmaxAd(signature: String, vmoId: String): VmaxAd? {
        if (mediationSignatureManagerMap.containsKey(signature)) {
            val manager = mediationSignatureManagerMap[signature]
            return manager!!.getVmaxAdIfReady(vmoId)
        }
        return null
    }

    fun initialize(applicationContext: Context) {
        this.applicationContext = applicationContext
        // When the memory check fails, the manager is not registered for config here, so none of
        // the optimization steps run.
        if (Utility.isMemoryAvailable(85.0)) {
            VmaxManager.getInstance()!!.register("mediation", this)
        } else {
            VmaxLogger.showErrorLog(
                "vmax_mcs_debug_logs",
                "Memory not available to initiate Mediation optimization"
            )
        }
    }

    override fun onConfigReceived(appConfig: JSONObject) {
        VmaxLogger.showDebugLog("vmax_mcs_debug_logs", "Mediation Config Received: $appConfig")
        // Existing managers are destroyed before parsing, even if the new config then fails to
        // parse.
        cleanUp()
        try {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory())
                .build()
            val jsonAdapter: JsonAdapter<MediationResponseObj> = moshi.adapter(MediationResponseObj::class.java)
            mediationResponseObj = jsonAdapter.fromJson(appConfig.toString())
        } catch (e: Exception) {
            VmaxLogger.showErrorLog(
                "vmax_mcs_debug_logs",
                "Error parsing mediation config json : " + e.message
            )
            // The first config must parse; a later one that fails leaves the last parsed config.
            if (mediationResponseObj == null) return
        }

        VmaxMemoryMonitor.getInstance()!!.registerForLowMemoryEvent(this)
        val allocatorStrategy: ObjectAllocatorStrategy = PowerBasedObjectAllocatorStrategy()
        // If a later config failed to parse, the previously parsed object is still used here.
        allocatorStrategy.allocatePayloadWiseObjects(mediationResponseObj!!)
        // The registry swap and manager setup run as one posted task on the main looper, so these
        // steps keep their order relative to each other.
        Handler(Looper.getMainLooper()).post {
            // On the first config the map is empty, so there is nothing to restore; on later
            // configs this puts the original classes back before they are resolved and swapped
            // again.
            if (signatureNameMap.size > 0)
                disableOptimization()
            prepareReceivedSignatureWithClassnameList()
            enableOptimization()
            prepareMediationSignatures()
        }

    }

    /**
     * Every low-memory level is handled the same way, because the level argument is ignored.
     */
    override fun onLowMemory(level: Int?) {
        abort()
    }

}
