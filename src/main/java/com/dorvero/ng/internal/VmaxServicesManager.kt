/*
 * Loads the "services" section of the SDK source configuration into a Services model, provided it
 * has an as_ entry. It then writes the service domains into URL constants and the API keys onto
 * VmaxManager. The parsed model is kept in services. instance returns one shared object, created
 * on first access under a lock.
 */
package com.dorvero.ng.internal

import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.internal.sourceconfig.VmaxSourceConfiguration
import com.dorvero.ng.internal.sourceconfig.models.Services
import com.dorvero.ng.utilities.Constant
import com.dorvero.ng.utilities.VmaxLogger

@Instrumented
class VmaxServicesManager private constructor() {

    private var services: Services? = null

    private fun isValidJson(json: String): Boolean {
        return try {
            val services = GsonInstrumentation.fromJson(Gson(), json, Services::class.java)
            // Only the as_ entry is required, and ups and dgs may be absent. Malformed JSON makes
            // Gson throw, which yields false.
            return services?.as_ != null
        } catch (ex: Exception) {
            return false
        }
    }

    fun initialize(): Boolean {
        var success = false
        val json = VmaxSourceConfiguration.getInstance()!!.getSdkConfig("services")
        // A null config string throws here instead of returning false.
        if (isValidJson(json!!)) {
            VmaxLogger.showDebugLog("Service Manager :: setting data")
            services = GsonInstrumentation.fromJson(Gson(), json, Services::class.java)
            // Each constant's {base-url} placeholder is replaced in place, so a later initialize
            // finds no placeholder and leaves that URL unchanged. A missing ups or dgs domain
            // becomes the text "null".
            Constant.VmaxUrlConstant.USER_PROFILE_URL = Constant.VmaxUrlConstant.USER_PROFILE_URL.replace("{base-url}", services?.ups?.domain.toString())
            Constant.VmaxUrlConstant.GEO_DETECTION_URL = Constant.VmaxUrlConstant.GEO_DETECTION_URL.replace("{base-url}", services?.dgs?.domain.toString())
            Constant.VmaxUrlConstant.ADSPOT_QUERY_URL = Constant.VmaxUrlConstant.ADSPOT_QUERY_URL.replace("{base-url}", services!!.as_!!.domain)
            VmaxManager.getInstance()!!.asSecretKey = services!!.as_!!.apikey
            VmaxManager.getInstance()!!.upsSecretKey = services!!.ups?.apikey
            VmaxManager.getInstance()!!.dgsSecretKey = services!!.dgs?.apikey
            success = true
        }
        return success
    }

    companion object {

        private var singletonInstance: VmaxServicesManager? = null

        @JvmStatic
        val instance: VmaxServicesManager?
            @Synchronized get() {
                if(singletonInstance == null) {
                    singletonInstance = VmaxServicesManager()
                }
                return singletonInstance
            }
    }
}
