/*
 * Builds a server-side ad insertion playback URL for a video source by opening a DVR-live ad
 * session, then relays that session's ad callbacks to the player as named broadcast events. The
 * session callback keeps the session and, once it reports INITIALISED, hooks up the player
 * adapter, registers this object as the analytic observer and installs an AdPlaybackPolicy. The
 * field currentAdvert is set when an advert starts and cleared when an advert or break ends, so
 * reportAdClick only acts during an advert. The sessionAvailable flag controls whether
 * releaseAdManager shuts the session down.
 */
package com.alneren.video.players.alneren.ads

import android.util.Log
import com.alneren.video.base.VideoSource
import com.alneren.video.players.FCBaseExoPlayerView
import com.velnodex.admanagement.AdBreak
import com.velnodex.admanagement.Advert
import com.velnodex.admanagement.AnalyticEventObserver
import com.velnodex.admanagement.CompanionCreative
import com.velnodex.admanagement.Resource
import com.velnodex.admanagement.Session
import com.velnodex.admanagement.SessionDVRLive
import com.velnodex.admanagement.SessionFactory

class VelnoDexManager(private val player: FCBaseExoPlayerView): AnalyticEventObserver {

    private var mSession: SessionDVRLive? = null
    private var sessionAvailable = false
    private var currentAdvert: Advert? = null

    /**
     * The same videoSource object is returned in every case, but it carries the new SSAI URL only
     * if no exception is thrown before setSSAIUrl runs; an exception is printed and not passed on.
     */
    fun createAdIntegratedVideoSource(videoSource: VideoSource, adapter: VelnoDexPlayerAdapter): VideoSource {
        try {
            printLogs(Log.INFO, "VelnoDexUrl input", videoSource.url)
            val velnoDexUrl = createVelnoDexPlaybackUrl(videoSource.url, adapter)
            printLogs(Log.INFO, "VelnoDexUrl output", velnoDexUrl)
            videoSource.ssai.setSSAIUrl(velnoDexUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return videoSource
    }

    private fun createVelnoDexPlaybackUrl(url: String, adapter: VelnoDexPlayerAdapter): String {
        val sessionProperties = Session.SessionProperties()
        sessionProperties.userAgent = "VelnodexSamplePlayer/3.0"
        // The flag is raised before any session result arrives; only a FAILED or NOT_INITIALISED
        // result clears it again, so NO_ANALYTICS and other results leave it true.
        sessionAvailable = true
        Session.SessionProperties.addDebugFlags(Int.MAX_VALUE)
        // The returned URL becomes the player's SSAI URL, while the lambda stores the session from
        // each event payload and branches on that session's result.
        val playbackUrl = SessionFactory.create(url, Session.PlaybackMode.DVRLIVE, sessionProperties) { event ->
            mSession = event.payload as SessionDVRLive
            when (mSession?.getSessionResult()) {
                Session.SessionResult.INITIALISED -> {
                    printLogs(Log.INFO, "createVelnoDexPlaybackUrl", "Velnodex analytics session initialised")
                    // The adapter is given the session first, then this manager is added as
                    // analytic observer and a fresh playback policy is installed on the same
                    // session.
                    adapter.setPlaybackEventListener(mSession!!)

                    mSession?.addAnalyticObserver(this)
                    mSession?.setPlaybackPolicyHandler(AdPlaybackPolicy())
                }
                Session.SessionResult.FAILED, Session.SessionResult.NOT_INITIALISED -> {
                    sessionAvailable = false;
                    printLogs(Log.ERROR,
                        "createVelnoDexPlaybackUrl",
                        "Failed to initialise analytics session, result code: ${mSession?.getResultCode()}"
                    )
                }
                Session.SessionResult.NO_ANALYTICS -> {
                    printLogs(Log.INFO, "createVelnoDexPlaybackUrl", "No analytics session created, result code:  ${mSession?.getResultCode()}")
                } else -> {
                }
            }
        }
        return playbackUrl
    }

    fun releaseAdManager() {
        printLogs(Log.INFO, "releaseAdManager")
        // The guard makes repeated calls harmless: after the first release the flag is false, so
        // later calls only log.
        if (sessionAvailable) {
            mSession?.shutdown();
            mSession = null;
            sessionAvailable = false;
        }
    }

    fun isSessionAvailable(): Boolean {
        return sessionAvailable;
    }

    override fun onAdvertBreakStart(adBreak: AdBreak?) {
        printLogs(Log.INFO, "onAdvertBreakStart")
        player.broadcastEvent("adBreakStarted", getAdBreakProperties(adBreak))
    }

    override fun onAdvertBreakEnd() {
        printLogs(Log.INFO, "onAdvertBreakEnd")
        currentAdvert = null
        val adBreakProperties: HashMap<String, Any> = HashMap()
        player.broadcastEvent("adBreakEnded", adBreakProperties)
    }

    override fun onAdvertStart(advert: Advert) {
        printLogs(Log.INFO, "onAdvertStart")
        currentAdvert = advert
        val adBreakProperties: HashMap<String, Any?> = HashMap()
        adBreakProperties["adId"] = advert.identifier
        // Durations are divided by 1000 before broadcasting, so a value of 15000 is sent as 15;
        // adBreakStart is sent undivided.
        adBreakProperties["adDuration"] = advert.duration / 1000
        adBreakProperties["adBreakActive"] = advert.isActive
        adBreakProperties["adBreakStart"] = advert.start
        adBreakProperties["adBreakLinear"] = !advert.isNonLinear
        adBreakProperties["adIsFiller"] = advert.isFiller
        adBreakProperties["adType"] = advert.adType
        adBreakProperties["adClickUrl"] = advert.linearCreative.clickThroughUrl


        // Every property name becomes a key, and each property's attribute map is merged in
        // afterwards, so a name or attribute equal to an earlier key such as adId overwrites that
        // earlier value.
        for (prop in advert.properties) {
            adBreakProperties[prop.name] = prop.value
            if("AdTitle" == prop.name) {
                adBreakProperties["adTitle"] = prop.value
            } else if ("Description" == prop.name) {
                adBreakProperties["adDescription"] = prop.value
            }
            val advertProps = prop.attributes as Map<String, Any>
            adBreakProperties.putAll(advertProps)
        }
        // Remaining time is measured from the player's current position, so it depends on when
        // this callback runs.
        adBreakProperties["adRemainingTime"] = advert.getRemainingTime(player.getPosition()) / 1000
        var companionAds: List<CompanionCreative> = advert.getCompanionAds(Resource.ResourceType.STATIC)
        // Only the first static companion is used; adIconUrl is null when that companion has no
        // static resource.
        if(companionAds.isNotEmpty()) {
            val companionCreative: CompanionCreative = companionAds.first()
            val resource: Resource? = companionCreative.getResource(Resource.ResourceType.STATIC)
            adBreakProperties["adIconUrl"] = resource?.getStringData()
        }
        player.broadcastEvent("adStarted", adBreakProperties)
    }

    override fun onAdvertEnd() {
        printLogs(Log.INFO, "onAdvertEnd")
        currentAdvert = null
        val adBreakProperties: HashMap<String, Any> = HashMap()
        player.broadcastEvent("adEnded", adBreakProperties)
    }

    override fun onTrackingEvent(event: String) {
    }

    /**
     * Unlike onAdvertBreakEnd, this sends the break's properties with adBreakEnded and leaves
     * currentAdvert unchanged.
     */
    override fun onEarlyReturn(advertBreak: AdBreak) {
        player.broadcastEvent("adBreakEnded", getAdBreakProperties(advertBreak))
    }

    override fun onSessionTimeout() {
    }

    override fun onAnalyticUpdate() {
    }

    /**
     * A null break yields an empty map, so the event is still broadcast but without properties.
     */
    private fun getAdBreakProperties(adBreak: AdBreak?): HashMap<String, Any> {
        val adBreakProperties: HashMap<String, Any> = HashMap()
        if(null != adBreak) {
            adBreakProperties["adBreakType"] = adBreak.adBreakType
            adBreakProperties["adBreakId"] = adBreak.identifier
            adBreakProperties["adCount"] = adBreak.adverts.size
            adBreakProperties["adBreakDuration"] = adBreak.duration / 1000
            adBreakProperties["adBreakActive"] = adBreak.isActive
            adBreakProperties["adBreakStart"] = adBreak.start
            adBreakProperties["adBreakLinear"] = !adBreak.isNonLinear
            adBreakProperties["adBreakPosition"] = adBreak.position
            adBreakProperties["adBreakRemainingTime"] = adBreak.getRemainingTime(player.getPosition()) / 1000
        }
        return adBreakProperties;
    }

    fun reportAdClick() {
        // Does nothing unless an advert has started and no advert end or break end has been
        // received since.
        currentAdvert?.onImpressionEvent()
    }

    fun printLogs(logLevel: Int, methodName: String, extraString: String = "") {
        // Every message is logged with the tag VelnoDexManager, and the extra text is empty when
        // the caller leaves it out.
        player.logger.log(logLevel, "VelnoDexManager", "$methodName Id $extraString")
    }
}
