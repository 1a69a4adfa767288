/*
 * Fans out VAST video playback callbacks to three sinks: beacon pings through VmaxEventTracker,
 * the host's VmaxMediaAdEventListener, and an Open Measurement style viewability session. At
 * construction it asks the registry for a viewability provider and, if one exists, obtains a
 * video-type VmaxAdViewability. The click URLs, OM tracker params, player view, delay and duration
 * must be set before onStart, because onStart builds the session metadata from them and opens the
 * session. Later playback events record named events into that session, and onClose ends it after
 * a delay. The disableViewability flag gates every viewability call, while beacons and listener
 * callbacks still fire.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.enums.AdViewabilityType
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdEventBeaconListener
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxVastAdEventInterface
import com.dorvero.ng.interfaces.viewability.VmaxAdViewability
import com.dorvero.ng.interfaces.viewability.VmaxViewability
import com.dorvero.ng.internal.VmaxCtaHandler
import com.dorvero.ng.internal.VmaxEventTracker
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.model.OmTrackerParams
import com.dorvero.viewability.TrackingParamsModel
import com.dorvero.viewability.VmaxVastViewabilityMeta
import com.dorvero.viewability.model.FriendlyObstructionModel

class VmaxVmaxVastAdEventTracker : VmaxVastAdEventInterface {
    private var deepLinkUrl: String? = null
    private var clickThroughUrl: String? = null
    private var omTrackerParams: List<OmTrackerParams>? = null
    private var vmaxVastViewabilityMeta: VmaxVastViewabilityMeta? = null
    private var vastPlayerView: View? = null
    /**
     * Both stay -1 until setViewabilityAdDetails runs, and prepareVastViewabilityParams copies
     * whatever value they hold into the metadata.
     */
    private var delay: Long? = -1
    private var duration: Long? = -1
    private var vmaxEventTracker: VmaxEventTracker? = null
    private var mediaAdEventListener: VmaxMediaAdEventListener? = null
    private var vmaxAdViewability: VmaxAdViewability? = null

    /**
     * Grows with each addFriendlyObstructions call and is never cleared, so the same model passed
     * twice is stored twice.
     */
    private var friendlyObstructions: MutableList<FriendlyObstructionModel>? = null
    /**
     * Every gate compares this flag with false, so only an explicit false lets viewability calls
     * through.
     */
    private var disableViewability: Boolean? = false

    init {
        // Runs during construction, so VmaxRegistry and VmaxManager with its application context
        // must already exist, or the !! operators throw.
        initializeAdViewability()
    }

    private fun initializeAdViewability() {
        val vmaxViewability: VmaxViewability? = VmaxRegistry.getInstance()!!.getVmaxViewabilityInstance()
        // With no registered provider, vmaxAdViewability stays null and every later viewability
        // call is skipped by the safe calls.
        if (vmaxViewability != null) {
            vmaxViewability.initialize(VmaxManager.getInstance()!!.applicationContext!!)
            vmaxAdViewability = vmaxViewability.getAdViewability(
                VmaxManager.getInstance()!!.applicationContext!!,
                AdViewabilityType.VIDEO
            )
        }
    }

    /**
     * Requires a non-null context and url, because the !! operators throw otherwise. It returns
     * true only when VmaxCtaHandler reports that it handled the URL. Only then are the click
     * beacon and the "click" viewability event sent.
     */
    private fun performAdClick(url: String?, context: Context?): Boolean {
        if (VmaxCtaHandler.performClick(context!!, url!!)) {
            if (vmaxEventTracker != null) {
                vmaxEventTracker!!.onClick()
            }
            if (disableViewability == false) {
                vmaxAdViewability?.recordAdEvent("click")
            }
            return true
        }
        return false
    }

    private fun prepareVastViewabilityParams() {
        // If either check fails, the method leaves vmaxVastViewabilityMeta unchanged, and onStart
        // passes that value to startSession.
        if (vmaxAdViewability == null) {
            VmaxLogger.showErrorLog("OM Viewability dependency missing")
            return
        }
        if (omTrackerParams == null || omTrackerParams!!.isEmpty()) {
            VmaxLogger.showDebugLog("OM parameters missing")
            return
        }

        // A new metadata object on each call means a repeated onStart rebuilds the tracking list
        // instead of appending to the previous one.
        vmaxVastViewabilityMeta = VmaxVastViewabilityMeta()
        vmaxVastViewabilityMeta?.playerView = vastPlayerView
        vmaxVastViewabilityMeta?.duration = duration
        vmaxVastViewabilityMeta?.delay = delay

        // Each OmTrackerParams maps to one TrackingParamsModel, so two vendor entries give two
        // list items. The safe call skips the add if the metadata has no list.
        for (omTrackerParam in omTrackerParams!!) {
            val trackingParamsModel = TrackingParamsModel()
            trackingParamsModel.vendorKey = omTrackerParam?.vendorKey
            trackingParamsModel.javaScripResourceUrl = omTrackerParam?.javaScripResourceUrl
            trackingParamsModel.verificationParams = omTrackerParam?.verificationParams
            vmaxVastViewabilityMeta?.trackingParamsList?.add(trackingParamsModel)
        }
        // This assigns the same list object, so obstructions added after onStart are still seen
        // through the metadata.
        vmaxVastViewabilityMeta?.friendlyObstructions = friendlyObstructions
    }

    @Suppress("UNCHECKED_CAST")
    override fun addFriendlyObstructions(friendlyObstructionList: List<Any>?) {
        try {
            if (vmaxAdViewability != null && friendlyObstructionList != null) {
                if (friendlyObstructions == null)
                    friendlyObstructions = ArrayList()
                friendlyObstructions!!.addAll(friendlyObstructionList as List<FriendlyObstructionModel>)
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("ERROR :: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * If this is called after onStart, later events stop being recorded and onClose also skips
     * endSession for the session that is already open.
     */
    fun disableViewability() {
        disableViewability = true
    }

    fun getOmTrackerParams(): List<OmTrackerParams>? {
        return omTrackerParams
    }

    override fun getTracker(): VmaxEventTracker? {
        return this.vmaxEventTracker
    }

    override fun onAdSkipped(duration: Long) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onAdSkipped()")
        mediaAdEventListener?.onAdSkipped(duration)
        vmaxEventTracker?.onSkip("skip")
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("skipped")
    }

    override fun onClick(context: Context?) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onClick()")
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker  deepLinkUrl :: " + deepLinkUrl)
        // The deep link is tried first. The click-through URL is used when the deep link is null
        // or empty, or when the handler rejects it. For example, a deep link of "" goes straight
        // to the click-through URL.
        if (TextUtils.isEmpty(deepLinkUrl) || performAdClick(deepLinkUrl, context) == false) {
            performAdClick(clickThroughUrl, context)
        }
    }

    override fun onClose() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onClose()")
        vmaxEventTracker?.onClose("close")
        mediaAdEventListener?.onClose()
        if (disableViewability == false) {
            // The beacon and the listener are notified at once, while endSession is posted to the
            // main looper to run 1000 ms later.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    vmaxAdViewability?.endSession()
                }, 1000
            )
        }
    }

    override fun onComplete() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onComplete()")
        vmaxEventTracker?.onComplete()
        if (disableViewability == false) {
            vmaxAdViewability?.recordAdEvent("complete")
        }
        mediaAdEventListener?.onComplete()
    }

    override fun onError(errorObj: VmaxError) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onError() : " + errorObj.errorCode)
        // The "{errorcode}" macro is paired with the numeric code, so error code 405 is passed as
        // "405". The listener and the viewability session are not told about errors.
        vmaxEventTracker?.onError(
            "error",
            "{errorcode}",
            errorObj.errorCode.toString()
        )
    }

    override fun onExitFullscreen() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onExitFullscreen()")
        vmaxEventTracker?.onExitFullscreen("exitFullscreen")
        mediaAdEventListener?.onExitFullscreen()
        // Exiting fullscreen is recorded for viewability as "collapse", and entering fullscreen is
        // recorded as "expand".
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("collapse")
    }

    override fun onFirstQuartile() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onFirstQuartile()")
        vmaxEventTracker?.onFirstQuartile("firstQuartile")
        mediaAdEventListener?.onFirstQuartile()
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("firstQuartile")
    }

    override fun onFullscreen() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onFullscreen()")
        vmaxEventTracker?.onFullscreen("fullscreen")
        mediaAdEventListener?.onFullscreen()
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("expand")
    }

    override fun onMidPoint() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onMidPoint()")
        vmaxEventTracker?.onMidpoint("midpoint")
        mediaAdEventListener?.onMidPoint()
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("midpoint")
    }

    override fun onMute(videoVolume: Float) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onMute()")
        vmaxEventTracker?.onMute("mute")
        mediaAdEventListener?.onMute(videoVolume)
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("mute")
    }

    override fun onPause() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onPause()")
        vmaxEventTracker?.onPause("pause")
        mediaAdEventListener?.onPause()
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("pause")
    }

    override fun onRender(vmaxAdEventBeaconListener: VmaxAdEventBeaconListener?) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onImpression()")
        // The impression beacon's outcome decides which callback of the caller's listener runs.
        // The media listener gets onImpression in both cases.
        vmaxEventTracker?.onImpression(object : VmaxAdEventBeaconListener {
            override fun onSuccess() {
                // Posting to the main looper makes the listener callbacks run on the main thread,
                // whatever thread delivers the beacon result.
                Handler(Looper.getMainLooper()).post {
                    mediaAdEventListener?.onImpression()
                    vmaxAdEventBeaconListener?.onSuccess()
                }

            }

            override fun onFailure(error: VmaxError?) {
                Handler(Looper.getMainLooper()).post {
                    mediaAdEventListener?.onImpression()
                    vmaxAdEventBeaconListener?.onFailure(error)
                }
            }

        })
    }

    override fun onResume() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onResume()")
        vmaxEventTracker?.onResume("resume")
        mediaAdEventListener?.onResume()
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("resume")
    }

    override fun onSkippableStateChange() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onSkippableStateChange()")
        // A change to the skippable state is sent through the pause beacon path with its own event
        // name, and no viewability event is recorded.
        vmaxEventTracker?.onPause("skippableStateChange")
        mediaAdEventListener?.onSkippableStateChange()
    }

    override fun onStart() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onStart()")
        vmaxEventTracker?.onStart("start")
        mediaAdEventListener?.onStart()
        if (disableViewability == false) {
            // The order matters: the metadata must be built before startSession receives it, and
            // the "start" event is recorded only after the session has opened.
            prepareVastViewabilityParams()
            vmaxAdViewability?.startSession(vmaxVastViewabilityMeta)
            vmaxAdViewability?.recordAdEvent("start")
        }
    }

    override fun onThirdQuartile() {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onThirdQuartile()")
        vmaxEventTracker?.onThirdQuartile("thirdQuartile")
        mediaAdEventListener?.onThirdQuartile()
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("thirdQuartile")
    }

    override fun onUnmute(videoVolume: Float) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: onUnmute()")
        vmaxEventTracker?.onUnmute("unmute")
        mediaAdEventListener?.onUnmute(videoVolume)
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("unmute")
    }

    override fun onVolumeChange(volumeLevel: Float) {
        VmaxLogger.showDebugLog("VmaxVastAdEventTracker :: VolumeLevel()")
        // Volume changes reach only the viewability session, with no beacon and no listener
        // callback.
        if (disableViewability == false) vmaxAdViewability?.recordAdEvent("volumeChange")
    }

    fun setClickUrl(deepLinkUrl: String?, clickThroughUrl: String?) {
        this.deepLinkUrl = deepLinkUrl
        this.clickThroughUrl = clickThroughUrl
    }

    override fun setMediaAdEventListener(mediaAdEventListener: VmaxMediaAdEventListener?) {
        this.mediaAdEventListener = mediaAdEventListener
    }

    /**
     * This must be called before onStart, because the params are read only when the session is
     * prepared.
     */
    fun setOmTrackerParams(omTrackerParams: List<OmTrackerParams>) {
        this.omTrackerParams = omTrackerParams
    }

    override fun setTracker(vmaxEventTracker: VmaxEventTracker?) {
        this.vmaxEventTracker = vmaxEventTracker
    }

    /**
     * These values are read when onStart builds the metadata, so setting them after onStart does
     * not affect the open session.
     */
    override fun setViewabilityAdDetails(playerView: View, delay: Long, duration: Long) {
        this.vastPlayerView = playerView
        this.delay = delay
        this.duration = duration
    }
}
