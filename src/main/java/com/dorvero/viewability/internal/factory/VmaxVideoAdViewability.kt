/*
 * Reports a native video ad's viewability and playback to the OM SDK. startSession must run first,
 * on the main thread with the SDK activated. It builds verification resources from the VAST meta,
 * then creates and starts an AdSession. After that it sends the loaded event, the impression and
 * the initial player state. recordAdEvent then maps player event names to MediaEvents calls on the
 * stored session. endSession finishes the session and clears both references, so later events are
 * ignored until startSession runs again.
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
import com.iab.omid.library.vmax.adsession.VerificationScriptResource
import com.iab.omid.library.vmax.adsession.media.InteractionType
import com.iab.omid.library.vmax.adsession.media.MediaEvents
import com.iab.omid.library.vmax.adsession.media.PlayerState
import com.iab.omid.library.vmax.adsession.media.Position
import com.iab.omid.library.vmax.adsession.media.VastProperties
import com.dorvero.ng.interfaces.viewability.VmaxAdViewability
import com.dorvero.ng.interfaces.viewability.VmaxViewabilityMeta
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog
import com.dorvero.ng.utilities.VmaxLogger.Companion.showErrorLog
import com.dorvero.viewability.VmaxOM
import com.dorvero.viewability.VmaxVastViewabilityMeta
import com.dorvero.viewability.util.OMUtil
import java.net.URL

class VmaxVideoAdViewability(val context: Context) : VmaxAdViewability {

    /**
     * Set only by startSession; while it is null, recordAdEvent does nothing.
     */
    private var adSession: AdSession? = null

    /**
     * Taken from the VAST meta in startSession and passed to MediaEvents.start when the start
     * event arrives.
     */
    private var duration: Long = 0

    /**
     * Sent as the player volume along with the start event.
     */
    private var volume = 0.0f

    /**
     * Created from adSession before the session starts; both it and adSession must be non-null for
     * any event to be forwarded.
     */
    private var mediaEvents: MediaEvents? = null

    override fun endSession() {
        if (adSession != null) {
            showDebugLog("Vmax_OM Terminating OM VAST Ad session")
            adSession!!.finish()
        }
        // Clearing both references turns later recordAdEvent calls into no-ops and lets
        // startSession build a fresh session.
        mediaEvents = null
        adSession = null
    }

    override fun recordAdEvent(event: String?) {
        try {
            // Events that arrive before startSession succeeds, or after endSession, are dropped
            // without a log.
            if (adSession != null && mediaEvents != null) {
                showDebugLog("Vmax_OM Registering OM Vast event= $event")
                // Names are matched exactly and case-sensitively, so a null or unknown name such
                // as "Start" only logs. Mute and unmute report volume 0 and 1 without changing the
                // stored volume field.
                when (event) {
                    "start" -> mediaEvents!!.start(duration.toFloat(), volume)
                    "firstQuartile" -> mediaEvents!!.firstQuartile()
                    "midpoint" -> mediaEvents!!.midpoint()
                    "thirdQuartile" -> mediaEvents!!.thirdQuartile()
                    "complete" -> mediaEvents!!.complete()

                    "pause" -> mediaEvents!!.pause()
                    "click" -> mediaEvents!!.adUserInteraction(InteractionType.CLICK)
                    "expand" -> mediaEvents!!
                        .playerStateChange(PlayerState.EXPANDED)
                    "collapse" -> mediaEvents!!
                        .playerStateChange(PlayerState.COLLAPSED)
                    "resume" -> mediaEvents!!.resume()
                    "skipped" -> mediaEvents!!.skipped()

                    "unmute" -> mediaEvents!!.volumeChange(1f)
                    "mute" -> mediaEvents!!.volumeChange(0f)
                    else -> showDebugLog("No such event available for OM")
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the OM calls are printed and are not rethrown to the caller.
            e.printStackTrace()
        }
    }

    override fun startSession(meta: VmaxViewabilityMeta?) {
        // Setup runs only when the SDK is active, the call is on the main thread and meta is
        // non-null; in every other case it only logs.
        if (VmaxOM.isOMSdkActivated && Looper.myLooper() == Looper.getMainLooper() && meta != null) {
            showDebugLog("Vmax_OM Initializing OM Vast Ad Session")
            try {
                // If meta is of another type, or its duration is null, this throws before any
                // session exists, and the outer catch logs it.
                val viewabilityMeta =
                    meta as VmaxVastViewabilityMeta?
                duration = viewabilityMeta!!.duration!!
                val trackingParamsList =
                    viewabilityMeta.trackingParamsList
                val resources: MutableList<VerificationScriptResource> =
                    ArrayList<VerificationScriptResource>()
                for (tpm in trackingParamsList) {
                    showDebugLog("resourceUrl : " + tpm.javaScripResourceUrl)
                    showDebugLog("vendorKey : " + tpm.vendorKey)
                    showDebugLog("verification_parameters : " + tpm.verificationParams)
                    var scriptResource: VerificationScriptResource
                    // Non-empty verification parameters select the vendor-keyed form; null or
                    // empty parameters register only the script URL. A malformed URL throws and
                    // aborts the whole setup.
                    scriptResource =
                        if (tpm.verificationParams != null && tpm.verificationParams!!.isNotEmpty()) {
                            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                tpm.vendorKey,
                                URL(tpm.javaScripResourceUrl),
                                tpm.verificationParams
                            )
                        } else {
                            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(tpm.javaScripResourceUrl))
                        }
                    resources.add(scriptResource)
                }
                // Null when the bundled OM script asset cannot be opened; that null is passed on
                // unchanged.
                val omsdkJS = OMUtil.readOmidJsContent(context)
                val adSessionContext =
                    AdSessionContext.createNativeAdSessionContext(
                        VmaxOM.partner, omsdkJS, resources, null, ""
                    )
                val omidAdSessionConfiguration =
                    AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.VIDEO,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NATIVE,
                        false
                    )
                // The player view is registered as the measured view before the session starts.
                adSession = AdSession.createAdSession(omidAdSessionConfiguration, adSessionContext)
                if (adSession != null) adSession!!.registerAdView(viewabilityMeta.playerView)
                showDebugLog("OM AdView Registered")

                val friendlyObstructionModels =
                    viewabilityMeta.friendlyObstructions
                if (friendlyObstructionModels != null && !friendlyObstructionModels.isEmpty()) {
                    showDebugLog("OM Vast ads friendly obstruction registered : " + friendlyObstructionModels.size)
                    for (obstructionModel in friendlyObstructionModels) {
                        // A failure on one obstruction is ignored, so the remaining obstructions
                        // are still registered.
                        try {
                            if (adSession != null) adSession!!.addFriendlyObstruction(
                                obstructionModel.obstructingView, OMUtil.fetchPurpose(obstructionModel),
                                null
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
                val omidAdEvents = AdEvents.createAdEvents(adSession)
                // MediaEvents is created before start, which the OM SDK requires for media events.
                mediaEvents = MediaEvents.createMediaEvents(adSession)
                showDebugLog("Vmax_OM  Starting vast session")
                adSession?.start()
                showDebugLog("Vmax_OM Vast Ad Session Started")
                var vastProperties: VastProperties? = null
                val delay = viewabilityMeta.delay
                // A positive delay makes the ad skippable at that offset: for example, a delay of
                // 5 gives a skip offset of 5f. Zero or a negative value gives a non-skippable ad.
                // Both forms declare autoplay and a standalone position. A null delay throws here,
                // after the session has already started.
                vastProperties = if (delay!! > 0) {
                    VastProperties.createVastPropertiesForSkippableMedia(delay.toFloat(), true, Position.STANDALONE)
                } else {
                    VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
                }
                // The loaded event is sent before impressionOccurred.
                omidAdEvents.loaded(vastProperties)
                showDebugLog("Vmax_OM Vast loaded event")
                showDebugLog("Vmax_OM Vast Ad Impression registered")

                omidAdEvents.impressionOccurred()
                if (mediaEvents == null) return
                // Sets the initial player state: FULLSCREEN for fullscreen ads and NORMAL
                // otherwise.
                if (viewabilityMeta.isFullscreenAd) mediaEvents!!.playerStateChange(
                    PlayerState.FULLSCREEN
                ) else mediaEvents!!.playerStateChange(PlayerState.NORMAL)
            } catch (e: Exception) {
                // Setup errors are logged, but fields assigned before the failure, such as
                // adSession, keep their values, so endSession still has work to do.
                e.printStackTrace()
                showErrorLog("Error Message : " + e.message)
            }
        } else {
            showDebugLog("OM SDK is not activated")
        }
    }
}
