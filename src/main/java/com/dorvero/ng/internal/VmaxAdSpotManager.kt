/*
 * Process-wide holder of the ad inventory read from the SDK config key "inventory". initialize
 * parses it with Gson and keeps it only when its adspots map is present and non-empty.
 * getAdSpotStatus then classifies a tag id, and before a successful initialize every tag is
 * NOT_AVAILABLE.
 */
package com.dorvero.ng.internal

import com.google.gson.Gson
import com.dorvero.ng.enums.AdSpotStatus
import com.dorvero.ng.internal.sourceconfig.VmaxSourceConfiguration
import com.dorvero.ng.internal.sourceconfig.models.AdSpot
import com.dorvero.ng.internal.sourceconfig.models.Inventory

import kotlin.jvm.JvmStatic

internal class VmaxAdSpotManager private constructor() {
    private var inventory: Inventory? = null

    companion object {
        private var singletonInstance: VmaxAdSpotManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxAdSpotManager? {
            // The method is synchronized, so concurrent first calls still create a single
            // instance.
            if (singletonInstance == null) {
                singletonInstance = VmaxAdSpotManager()
            }
            return singletonInstance
        }
    }

    private fun isValidJson(inventoryJson: String?): Boolean {
        try {
            val inventory: Inventory? = Gson().fromJson(inventoryJson, Inventory::class.java)
            // Malformed JSON is caught and yields false, and so does valid JSON with missing or
            // empty adspots.
            return inventory != null && inventory.adspots != null && inventory.adspots
                ?.isNotEmpty() == true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getAdSpotStatus(tagId: String): AdSpotStatus {
        var adSpotStatus = AdSpotStatus.NOT_AVAILABLE
        inventory?.adspots?.let {
            // If the tag is present with status 1 it is ACTIVE; if it is present with any other
            // status or a null entry it is INACTIVE; if it is absent it is NOT_AVAILABLE.
            if (it.containsKey(tagId)) {
                val adSpot: AdSpot? = it[tagId]
                if (adSpot != null && adSpot.status == 1) {
                    adSpotStatus = AdSpotStatus.ACTIVE
                } else {
                    adSpotStatus = AdSpotStatus.INACTIVE
                }
            }
        }
        return adSpotStatus
    }

    fun initialize(): Boolean {
        val inventoryJson = VmaxSourceConfiguration.getInstance()!!.getSdkConfig("inventory")
        // A failed initialize leaves any previously stored inventory untouched.
        if (isValidJson(inventoryJson)) {
            inventory = Gson().fromJson(inventoryJson, Inventory::class.java)
            return true
        }
        return false
    }
}
