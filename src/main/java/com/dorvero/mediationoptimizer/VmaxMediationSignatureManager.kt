/*
 * Builds and owns one payload manager per vmo id for a single mediation signature. prepare takes
 * the signature's config and parses each allocated payload's adm JSON with Moshi to read its
 * vmo_id. It then creates, registers, configures and prepares a VmaxMediationPayloadManager for
 * that payload. The main config reaches payload managers only at prepare time, so setMainConfig
 * has to be called first or they receive null. getVmaxAdIfReady looks a manager up by vmo id, and
 * destroy tears every manager down and empties the map.
 */
package com.dorvero.mediationoptimizer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dorvero.mediationoptimizer.admparser.model.VmaxAdNetwork
import com.dorvero.mediationoptimizer.swagger.client.models.ExtConfig
import com.dorvero.mediationoptimizer.swagger.client.models.MainConfig
import com.dorvero.mediationoptimizer.swagger.client.models.MediationSignatureObj
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.utilities.VmaxLogger

class VmaxMediationSignatureManager(
    private val signature: String,
    private val mediationSignatureObj: MediationSignatureObj,
    private val className: Class<*>
) {

    private val mediationPayloadManagerMap = HashMap<String, VmaxMediationPayloadManager>()
    private var mainConfig: MainConfig? = null
    private var signatureConfigObj: ExtConfig? = null

    fun destroy() {
        if(!mediationPayloadManagerMap.isNullOrEmpty()){
            for (mediationPayload in mediationPayloadManagerMap.iterator()){
                mediationPayload.value.destroy()
            }
            mediationPayloadManagerMap.clear()
        }
    }

    fun getVmaxAdIfReady(vmoId: String): VmaxAd? {
        return if (mediationPayloadManagerMap.containsKey(vmoId)){
            mediationPayloadManagerMap[vmoId]!!.getVmaxAd()
        }else{
            null
        }
    }

    fun prepare() {
        VmaxLogger.showDebugLog("vmax_mcs_debug_logs", "prepare called for Signature :: $signature")
        signatureConfigObj = mediationSignatureObj.config
        for (obj in mediationSignatureObj.payload) {
            // Payloads with no allocated objects get no manager.
            if (obj.allocatedCount > 0) {
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                val jsonAdapter: JsonAdapter<VmaxAdNetwork?> = moshi.adapter(VmaxAdNetwork::class.java)

                val vmaxAdNetwork = jsonAdapter.fromJson(obj.adm)
                // Throws if the adm parses to null or lacks adnetwork_params or vmo_id.
                val vmo_id = vmaxAdNetwork!!.adnetwork_params!!.vmo_id!!
                val payloadManager =
                    VmaxMediationPayloadManager(signature, vmo_id, obj, className)
                // For a duplicate vmo_id, put returns the manager this one replaced, and that
                // manager is destroyed before it is dropped.
                mediationPayloadManagerMap.put(vmo_id, payloadManager)?.destroy()
                payloadManager.setParentConfigs(mainConfig, signatureConfigObj)
                payloadManager.prepare()
            }
        }
    }


    fun setMainConfig(mainConfig: MainConfig) {
        this.mainConfig = mainConfig
    }

}
