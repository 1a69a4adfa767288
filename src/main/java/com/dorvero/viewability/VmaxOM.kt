/*
 * Activates the OM SDK through initialize and exposes the resulting partner and activation flag,
 * which both session classes read before creating any ad session. initialize has to run before any
 * startSession call, because until then isOMSdkActivated is false and sessions only log. Any
 * exception thrown during activation is logged and swallowed, so the flag stays false.
 */
package com.dorvero.viewability

import android.content.Context
import com.iab.omid.library.vmax.Omid
import com.iab.omid.library.vmax.adsession.Partner
import com.dorvero.ng.enums.AdViewabilityType
import com.dorvero.ng.interfaces.viewability.VmaxAdViewability
import com.dorvero.ng.interfaces.viewability.VmaxViewability
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.viewability.internal.factory.VmaxViewabilityFactory

object VmaxOM : VmaxViewability {

    /**
     * Set only from Omid.isActive() after activation, and code outside this object cannot change
     * it.
     */
    var isOMSdkActivated: Boolean = false
    private set
    var partner: Partner? = null
        private set


    override fun getVersion(): String {
        return Omid.getVersion()
    }

    override fun initialize(context: Context) {
        try {
            partner = Partner.createPartner("vmax", "A-AN-4.0.66")

            Omid.activate(context)
            isOMSdkActivated = Omid.isActive()
            if (isOMSdkActivated) VmaxLogger.showDebugLog("Vmax_OM OM SDK is activated") else VmaxLogger.showDebugLog("Vmax_OM OM SDK is not activate")
        } catch (e: Exception) {
            e.printStackTrace()
            VmaxLogger.showErrorLog("Vmax_OM Error Message : ${e.message}")
        }

    }

    /**
     * Delegates entirely to VmaxViewabilityFactory and adds no checks of its own.
     */
    override fun getAdViewability(context: Context, viewabilityType: AdViewabilityType): VmaxAdViewability? =
            VmaxViewabilityFactory.getAdViewability(context, viewabilityType)
}
