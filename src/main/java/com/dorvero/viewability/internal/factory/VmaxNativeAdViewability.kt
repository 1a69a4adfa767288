/*
 * Runs one OM SDK measurement session for a native ad view. startSession builds a verification
 * resource from a VmaxNativeViewabilityMeta and combines it with the OMID JavaScript from OMUtil
 * into a native session context, then registers the ad view and starts the session. recordAdEvent
 * reports impressions, and endSession finishes the session and clears it. The adSession field
 * links these calls, so events sent outside a live session are dropped.
 */
package com.dorvero.viewability.internal.factory

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.iab.omid.library.vmax.adsession.AdEvents
import com.iab.omid.library.vmax.adsession.AdSession
import com.iab.omid.library.vmax.adsession.AdSessionConfiguration
import com.iab.omid.library.vmax.adsession.AdSessionContext
import com.iab.omid.library.vmax.adsession.CreativeType
import com.iab.omid.library.vmax.adsession.ImpressionType
import com.iab.omid.library.vmax.adsession.Owner
import com.iab.omid.library.vmax.adsession.VerificationScriptResource
import com.dorvero.ng.interfaces.viewability.VmaxAdViewability
import com.dorvero.ng.interfaces.viewability.VmaxViewabilityMeta
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.viewability.VmaxNativeViewabilityMeta
import com.dorvero.viewability.VmaxOM
import com.dorvero.viewability.util.OMUtil
import java.net.URL

class VmaxNativeAdViewability
internal constructor(val context: Context) : VmaxAdViewability {
    // Null until startSession succeeds and again after endSession.
    private var adSession: AdSession? = null

    // Finishes the session once and then clears the field, so a repeated call only resets a field
    // that is already null.
    override fun endSession() {
        if (adSession != null) {
            VmaxLogger.showDebugLog("Vmax_OM Terminating OM Native Ad session")
            adSession?.finish()
        }
        adSession = null
    }

    override fun recordAdEvent(adInteractionType: String?) {
        if (adInteractionType != null) {
            if (adInteractionType.equals("Impression", ignoreCase = true)) {
                // With no live session this returns quietly, so an impression recorded before
                // startSession or after endSession is lost.
                val session = adSession ?: return
                val adEvent = AdEvents.createAdEvents(session)
                VmaxLogger.showDebugLog("Vmax_OM Native Ad Impression registered")
                adEvent.impressionOccurred()
            }
        }
    }

    override fun startSession(vmaxViewabilityMetaInfo: VmaxViewabilityMeta?) {
        // Off the main thread, or before VmaxOM has activated the SDK, this only logs, and any
        // earlier session stays in adSession unchanged.
        if (VmaxOM.isOMSdkActivated && Looper.myLooper() == Looper.getMainLooper()) {
            VmaxLogger.showDebugLog("Vmax_OM startNativeAdSession")
            try {
                // A meta of another type, or null, makes this cast throw into the catch below, so
                // no session is created.
                val vmaxNativeViewabilityMeta: VmaxNativeViewabilityMeta = vmaxViewabilityMetaInfo as VmaxNativeViewabilityMeta
                val resources = ArrayList<VerificationScriptResource>()
                // Non-empty parameters select the vendor-keyed resource; otherwise a parameterless
                // resource is built from the URL alone. A null or malformed resourceUrl makes the
                // URL constructor throw, and the catch leaves no session.
                if (vmaxNativeViewabilityMeta.verificationParams != null && !TextUtils.isEmpty(vmaxNativeViewabilityMeta.verificationParams.toString())) {
                    val resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            vmaxNativeViewabilityMeta.vendorKey, URL(vmaxNativeViewabilityMeta.resourceUrl), vmaxNativeViewabilityMeta.verificationParams.toString())
                    resources.add(resource)
                } else {
                    val resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(vmaxNativeViewabilityMeta.resourceUrl))
                    resources.add(resource)
                }
                //CustomReferenceData
                val customReferenceData = ""

                //Content Url
                val contentUrl: String? = null

                //OMID Javascript
                val omid = OMUtil.readOmidJsContent(context)

                val adSessionContext = AdSessionContext.createNativeAdSessionContext(VmaxOM.partner, omid, resources, contentUrl,
                        customReferenceData)
                val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.NATIVE_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false)
                adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
                // The ad view is registered before start, so it is attached when measurement
                // begins.
                adSession?.registerAdView(vmaxNativeViewabilityMeta.adView)
                adSession?.start()
                VmaxLogger.showDebugLog("Vmax_OM Native Ad Session Started")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            VmaxLogger.showDebugLog("Vmax_OM OM SDK is not activated")
        }
    }
}
