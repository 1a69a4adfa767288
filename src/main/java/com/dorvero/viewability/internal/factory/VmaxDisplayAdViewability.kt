/*
 * Runs one OM SDK measurement session for an HTML display ad held in a WebView. startSession
 * builds the session from a VmaxDisplayViewabilityMeta, registers the WebView and any friendly
 * obstructions, and then starts it. After that, recordAdEvent reports impressions against the
 * session, and endSession finishes it and clears the reference. The adSession field is the only
 * shared state, so events sent before startSession or after endSession are dropped.
 */
package com.dorvero.viewability.internal.factory

import android.content.Context
import android.os.Looper
import com.iab.omid.library.vmax.adsession.AdEvents
import com.iab.omid.library.vmax.adsession.AdSession
import com.iab.omid.library.vmax.adsession.AdSessionConfiguration
import com.iab.omid.library.vmax.adsession.AdSessionContext
import com.iab.omid.library.vmax.adsession.CreativeType
import com.iab.omid.library.vmax.adsession.ImpressionType
import com.iab.omid.library.vmax.adsession.Owner
import com.dorvero.ng.interfaces.viewability.VmaxAdViewability
import com.dorvero.ng.interfaces.viewability.VmaxViewabilityMeta
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.viewability.VmaxDisplayViewabilityMeta
import com.dorvero.viewability.VmaxOM
import com.dorvero.viewability.util.OMUtil

class VmaxDisplayAdViewability internal constructor(val context: Context) : VmaxAdViewability {
    /**
     * Null until startSession creates a session, and null again after endSession; recordAdEvent
     * and endSession both check it.
     */
    private var adSession: AdSession? = null

    override fun startSession(vmaxViewabilityMetaInfo: VmaxViewabilityMeta?) {

        // A session is created only when VmaxOM has activated the SDK and the call runs on the
        // main thread; otherwise nothing is built and adSession keeps its previous value.
        if (VmaxOM.isOMSdkActivated && Looper.myLooper() == Looper.getMainLooper()) {
            try {
                VmaxLogger.showDebugLog("Vmax_OM Initializing OM Display Ad Session")
                // A meta of another type, or null, makes this cast throw, and the catch below
                // absorbs it without creating a session.
                val vmaxDisplayViewabilityMeta: VmaxDisplayViewabilityMeta = vmaxViewabilityMetaInfo as VmaxDisplayViewabilityMeta
                val adSessionContext = AdSessionContext.createHtmlAdSessionContext(VmaxOM.partner,
                        vmaxDisplayViewabilityMeta.webView, "", null)
                val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, null, false)
                adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)

                // The WebView is registered before start further down, so it is in place when
                // measurement begins.
                adSession?.registerAdView(vmaxDisplayViewabilityMeta.webView)

                // Registration is skipped when the list is null or empty; the !! cannot fail here
                // because the null case is ruled out first.
                if (vmaxDisplayViewabilityMeta.friendlyObstructions != null &&
                        !vmaxDisplayViewabilityMeta.friendlyObstructions?.isEmpty()!!) {
                    VmaxLogger.showDebugLog("Vmax_OM OM Display ads friendly obstruction registered")
                    val friendlyObstructions = vmaxDisplayViewabilityMeta.friendlyObstructions
                    for (friendlyObstructionModel in friendlyObstructions!!) {
                        if (friendlyObstructionModel != null) {
                            // Each obstruction is added on its own, and a RuntimeException from
                            // one is dropped so the remaining ones still register.
                            try {
                                adSession?.addFriendlyObstruction(
                                        friendlyObstructionModel.obstructingView,
                                        OMUtil.fetchPurpose(friendlyObstructionModel),
                                        null
                                )
                            } catch (e: RuntimeException) {
                            }

                        }
                    }
                }

                VmaxLogger.showDebugLog("Vmax_OM Ad Session ID :${adSession?.adSessionId} type : ${adSessionContext?.adSessionContextType}")

                adSession?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            VmaxLogger.showDebugLog("Vmax_OM OM SDK is not activated")
        }
    }

    override fun endSession() {
        // Finishes the session at most once; clearing the field afterwards turns a second call,
        // and any later recordAdEvent, into a no-op.
        if (adSession != null) {
            VmaxLogger.showDebugLog("Vmax_OM Terminating OM Display Ad session")
            adSession?.finish()
        }
        adSession = null
    }

    override fun recordAdEvent(adInteractionType: String?) {

        if (adSession != null) {
            // Only the type "Impression", in any letter case, is reported, and null or other types
            // are ignored. Each call creates a fresh AdEvents for the current session.
            if (adInteractionType != null && adInteractionType.equals("Impression", ignoreCase = true)) {
                val adEvent = AdEvents.createAdEvents(adSession)
                VmaxLogger.showDebugLog("Vmax_OM OM Display impression event")
                adEvent.impressionOccurred()
            }
        }
    }

}
