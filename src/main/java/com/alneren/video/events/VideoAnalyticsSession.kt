/*
 * Runs one analytics session per played VideoSource and forwards player events to Conviva video
 * and ad analytics, a DataHighwayAnalyticsSession and the manager's newRelicSession. The
 * constructor builds these backends and reports the playback request with metadata from
 * preparePropertiesMap. Only then does it subscribe to the player, so the companion's handleEvent
 * sees each later VideoEvent and routes it by name. preparePropertiesMap fills two parallel maps
 * from the source's contextParams, one keyed for Conviva and one keyed for DataHighway, and most
 * reporting methods build these maps again for each call. clearSession ends and releases the
 * backends and nulls them; after that, every null-safe call on them does nothing.
 */
package com.alneren.video.events

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.alneren.core.analytics.FCEventManager
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.CSAI
import com.alneren.video.base.DAI
import com.alneren.video.base.IMA
import com.alneren.video.base.PlayerView
import com.alneren.video.base.SSAI
import com.alneren.video.base.VideoSource
import com.alneren.video.remote.RemoteStatus

/**
 * The view is not stored as a property; it is used only here and captured by the eventListener
 * lambda.
 */
internal class VideoAnalyticsSession(
    private val context: Context,
    private val videoSource: VideoSource,
    videoPlayer: PlayerView
) {
    /**
     * These hold the last bitrates seen in onTrackSelected and are compared with each new video
     * track event, so sendBitrateUpdate fires only when one of the three changes. bandwidthReport
     * also sets actualBitrate, which is fed to ad metrics and stays 0 until one of those events
     * arrives.
     */
    private var maxBitrate: Int = 0
    private var actualBitrate: Int = 0
    private var selectedBitrate: Int = 0

    /**
     * These are nullable so clearSession can drop them; every later use goes through ?. and
     * becomes a no-op once cleared.
     */
    private var videoAnalytics: ConvivaVideoAnalytics? = null
    private var adAnalytics: ConvivaAdAnalytics? = null
    private var dataHighwaySession: DataHighwayAnalyticsSession? = null
    /**
     * Routes each event to the companion handleEvent with this session and the view; the listener
     * is registered with the view only at the end of init.
     */
    private val eventListener: IVideoEventListener = IVideoEventListener { event -> handleEvent(this, videoPlayer, event)}
    /**
     * Taken from the manager at construction; clearSession stops it and nulls only this reference.
     */
    private var newRelicSession: INewRelicVideoAnalyticsSession? = FCVideoPlayerManager.newRelicSession
    /**
     * True from an ad break start (an event, or detection in checkAdPlayback) until adSkipped,
     * adBreakEnded or an ad failure. onError reads it to decide whether to report an ad failure,
     * and clearSession reads it to end a pending ad.
     */
    private var inAdBreak: Boolean = false
    /**
     * Together with adPlaybackDetected, gates the ad check posted from handleEvent; once either is
     * true, no more checks are posted.
     */
    private var firstFrameRendered = false
    private var adPlaybackDetected = false

    companion object {

        // Context parameter keys mapped to the metadata keys reported to Conviva
        private val convivaKeyMap: HashMap<String, String> = hashMapOf()

        /**
         * Both maps built by preparePropertiesMap get an entry for each of these keys, set to "NA"
         * when the context lacks it.
         */
        init {
            convivaKeyMap["appName"] = "c3.cm.channel"
            convivaKeyMap["appVersion"] = "c3.app.version"
            convivaKeyMap["advertiserId"] = "clientId"
            convivaKeyMap["authorName"] = "c3.cm.name"
            convivaKeyMap["contentId"] = "c3.cm.id"
            convivaKeyMap["contentLabel"] = "c3.cm.categoryType"
            convivaKeyMap["contentName"] = "Conviva.assetName"
            convivaKeyMap["contentType"] = "c3.cm.contentType"
            convivaKeyMap["videoContentType"] = "c3.cm.genre"
            convivaKeyMap["favourite"] = "favourite"
            convivaKeyMap["tourId"] = "c3.cm.seasonNumber"
            convivaKeyMap["tourName"] = "c3.cm.seriesName"
            convivaKeyMap["matchName"] = "c3.cm.showTitle"
            convivaKeyMap["matchId"] = "c3.cm.episodeNumber"
            convivaKeyMap["videoTag"] = "videoTag"
            convivaKeyMap["utm_campaign"] = "utmCampaign"
            convivaKeyMap["utm_content"] = "utmContent"
            convivaKeyMap["utm_medium"] = "utmMedium"
            convivaKeyMap["utm_source"] = "utmSource"
            convivaKeyMap["utm_term"] = "utmTerm"
            convivaKeyMap["abTestUserId"] = "abtestUserId"
            convivaKeyMap["abvariant"] = "abvariant"
            convivaKeyMap["authorId"] = "authorId"
            convivaKeyMap["isCast"] = "isCast"
            convivaKeyMap["castDevice"] = "castDevice"
            convivaKeyMap["commentaryType"] = "commentaryType"
            convivaKeyMap["hashTag"] = "hashTag"
            // preparePropertiesMap later replaces the contentInfo value for this entry with "NA";
            // only the DataHighway map keeps the context value.
            convivaKeyMap["tags"] = "tags"
            convivaKeyMap["isAutoPlay"] = "isAutoPlay"
            convivaKeyMap["participated"] = "participated"
            convivaKeyMap["sectionTitle"] = "sectionTitle"
            convivaKeyMap["slotPosition"] = "slotPosition"
            convivaKeyMap["sectionPosition"] = "sectionPosition"
            convivaKeyMap["screenName"] = "screenName"
            convivaKeyMap["source"] = "source"
            convivaKeyMap["sportName"] = "sportName"
            convivaKeyMap["tourFormat"] = "tourFormat"
            // init writes fcVideoSessionId into contextParams from the DataHighway session before
            // the first preparePropertiesMap, so it is present from the first report on.
            convivaKeyMap["fcVideoSessionId"] = "fcVideoSessionId"
            convivaKeyMap["fcMediaSessionId"] = "fcMediaSessionId"
            convivaKeyMap["utm_url"] = "c3.cm.utmTrackingUrl"
            convivaKeyMap["adBreakId"] = "c3.ad.id"
            convivaKeyMap["isFreeTrial"] = "isFreeTrial"
            convivaKeyMap["isRTH"] = "isRTH"
        }

        private fun handleEvent(session: VideoAnalyticsSession, view: PlayerView, event: VideoEvent) {

            // Until the first frame or a detected ad, each incoming event posts one check to the
            // main looper. The check runs later, so several may be queued; the adPlaybackDetected
            // test inside checkAdPlayback keeps the ad break from starting twice.
            if(!session.firstFrameRendered && !session.adPlaybackDetected) {
                Handler(Looper.getMainLooper()).post {
                    checkAdPlayback(view, session, event)
                }
            }

            when (event.eventName) {
                "onFirstFrameRendered" -> {
                    session.firstFrameRendered = true
                }
                "didSetVideo" -> {
                    // The view's ExoPlayer exists from here on, also when it was built after the
                    // session started.
                    session.videoAnalytics?.setPlayer(view.player)
                }
                "play" -> {
                    // play, pause and buffering reach Conviva here only as ad metrics; this router
                    // reports no content playback state.
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING)
                }
                "pause" -> {
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PAUSED)
                }
                "buffering_started" -> {
                    // Buffering completion always maps to PLAYING, not to the state that came
                    // before buffering.
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.BUFFERING)
                }
                "buffering_completed" -> {
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING)
                }
                "bandwidthReport" -> {
                    // Only an Int value is taken; any other type leaves the stored bitrate
                    // unchanged and sends nothing.
                    val actualBitrate = event.properties["actualBitrate"]
                    if (actualBitrate is Int) {
                        session.actualBitrate = actualBitrate
                        session.reportAdMetric(
                            "Conviva.playback_bitrate",
                            session.actualBitrate
                        )
                    }
                }

                "CSAILoaded" -> {
                    // These DataHighway-only events pass their name and properties through
                    // unchanged.
                    session.dataHighwaySession?.sendEvent(event.eventName, event.properties)
                }
                "SSAILoaded" -> {
                    session.dataHighwaySession?.sendEvent(event.eventName, event.properties)
                }
                "adClicked" -> {
                    session.dataHighwaySession?.sendEvent(event.eventName, event.properties)
                }
                "adSkipped" -> {
                    // A skip also clears the break flag, so a later onError is not reported as an
                    // ad failure.
                    session.inAdBreak = false
                    session.adAnalytics?.reportAdSkipped()
                }
                "UrlPrepared" -> {
                    session.dataHighwaySession?.sendEvent(event.eventName, event.properties)
                }
                "UrlPrepareStart" -> {
                    session.dataHighwaySession?.sendEvent(event.eventName, event.properties)
                }
                "adStarted" -> {
                    // The ad gets its metadata, then a BUFFERING and a PLAYING state, then the
                    // last stored actualBitrate, which is 0 if no bitrate event has arrived yet.
                    session.reportAdStart(event.properties)
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.BUFFERING)
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING)
                    session.reportAdMetric("Conviva.playback_bitrate", session.actualBitrate)
                }
                "adEnded" -> {
                    // Ends only the single ad; the break stays open until adBreakEnded.
                    session.endAd()
                }
                "adBreakStarted" -> {
                    // The flag is set before the Conviva call, so an error raised during the break
                    // is routed to reportAdFailure.
                    session.inAdBreak = true
                    session.startAdBreak(event.properties)
                }
                "adBreakEnded" -> {
                    session.inAdBreak = false
                    session.endAdBreak()
                }
                "liveStreamAdLoadError" -> {
                    // DataHighway receives the error in every case; Conviva gets a WARNING-level
                    // playback error only when errorCode is a String.
                    session.dataHighwaySession?.sendLiveStreamAdLoadError(event.properties)
                    val errorCode = event.properties["errorCode"]
                    if (errorCode is String) {
                        session.videoAnalytics?.reportPlaybackError(
                            errorCode,
                            ConvivaSdkConstants.ErrorSeverity.WARNING
                        )
                    }
                }
                "httpLoadError" -> {
                    session.dataHighwaySession?.sendHttpLoadError(event.properties)
                    val errorCode = event.properties["errorCode"]
                    if (errorCode is String) {
                        session.videoAnalytics?.reportPlaybackError(
                            errorCode,
                            ConvivaSdkConstants.ErrorSeverity.WARNING
                        )
                    }
                }
                "onAdError" -> {
                    session.dataHighwaySession?.sendEvent(event.eventName, event.properties)
                }
                "onError" -> {
                    // reportAdFailure checks inAdBreak again and clears it; the content failure is
                    // reported afterwards in every case.
                    if (session.inAdBreak)
                        session.reportAdFailure(event.properties)
                    session.reportPlaybackFailure(event)
                }
                "onWMError" -> {
                    session.reportWmError(event)
                }
                "onTrackSelected" -> {
                    // A missing key or wrong type in the casts below throws; the exception is
                    // caught and printed, and the stored bitrates stay as they were. Example: with
                    // 0/0/0 stored, an event with actual 800000, max 2000000 and selected 1200000
                    // stores all three and sends one update; the same values again send nothing.
                    try {
                        val trackGroupType = event.properties["trackGroupType"]
                        // Track selections that are not video are ignored.
                        if (trackGroupType == C.TRACK_TYPE_VIDEO) {
                            val actualBitrate = event.properties["actualBitrate"] as Int
                            val maxBitrate = event.properties["maxBitrate"] as Int
                            val selectedVideoTrack = event.properties["selectedVideoTrack"] as MutableMap<*, *>
                            val selectedBitrate = selectedVideoTrack["bitrate"] as Int
                            if (session.actualBitrate != actualBitrate || session.maxBitrate != maxBitrate || session.selectedBitrate != selectedBitrate) {
                                session.actualBitrate = actualBitrate
                                session.maxBitrate = maxBitrate
                                session.selectedBitrate = selectedBitrate
                                // The DataHighway key is spelled selectedBitRate.
                                val bitrateMap = hashMapOf<String, Any?>(
                                    "maxBitrate" to session.maxBitrate,
                                    "actualBitrate" to actualBitrate,
                                    "selectedBitRate" to session.selectedBitrate
                                )
                                session.dataHighwaySession?.sendBitrateUpdate(bitrateMap)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "end" -> {
                    // STOPPED goes to the ad metrics before clearSession releases and nulls
                    // adAnalytics; in the reverse order, the ?. call would drop the metric.
                    session.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.STOPPED)
                    session.clearSession(session.videoSource)
                }
            }
        }

        // Detects a client-side ad already playing before the first content frame and opens an ad break for it
        private fun checkAdPlayback(view: PlayerView, session: VideoAnalyticsSession, event: VideoEvent) {
            // This reads player state when the posted runnable runs, not when the triggering event
            // arrived.
            val hasPlayer = view.player != null
            // isPlayingAd plus an ad index of 0 selects the first ad of the current group; a null
            // or non-ExoPlayer player gives false for both.
            val isPlayingAd = (view.player as? ExoPlayer)?.isPlayingAd == true
            val firstAdIndex = (view.player as? ExoPlayer)?.currentAdIndexInAdGroup == 0

            // The cast to IMA below is reached only when isCsaiTypeA returns true.
            if (!session.adPlaybackDetected && hasPlayer && (isPlayingAd && firstAdIndex) && session.videoSource.isCsaiTypeA()
            ) {
                val adUrl = (session.videoSource.csai as IMA).adTagUrl
                // An empty adTagUrl sets nothing, so a later posted check can still try.
                if (adUrl.count() > 0) {
                    session.adPlaybackDetected = true
                    session.inAdBreak = true
                    // Uses the properties of the triggering event, so the break is CLIENT_SIDE
                    // only if that event carried isPreRoll true.
                    session.startAdBreak(event.properties)
                }
            }
        }
    }

    init {
        // Order matters: the DataHighway session exists and its id is in contextParams before
        // preparePropertiesMap reads the context, and the ad analytics are built from the video
        // analytics instance.
        newRelicSession?.onSessionStart()
        dataHighwaySession = DataHighwayAnalyticsSession()
        videoSource.contextParams["fcVideoSessionId"] = dataHighwaySession!!.getSessionId()
        videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context)
        adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics)
        logMessage(Log.INFO, "setupAnalytics", videoSource.assetKey.toString())
        videoAnalytics?.setPlayer(videoPlayer.player)

        val contentInfo = hashMapOf<String, Any?>()
        val dhPropertiesMap = hashMapOf<String, Any?>()
        // This loggedIn is true for any non-null userId, including "0"; the isLoggedIn entry in
        // the maps comes from isLoggedInUser instead.
        val loggedIn: Boolean = hasUserId(videoSource.contextParams)
        // contentInfo goes to Conviva and dhPropertiesMap to DataHighway; the same dh map is also
        // handed to newRelicSession.
        preparePropertiesMap(videoSource, contentInfo, dhPropertiesMap)
        videoAnalytics?.reportPlaybackRequested(contentInfo)
        dataHighwaySession?.startSession(loggedIn, dhPropertiesMap, contentInfo)
        // The view: its ExoPlayer is built only when the source loads, after this.
        newRelicSession?.startTracking(videoPlayer, dhPropertiesMap)
        // Listening starts last, so no event reaches handleEvent before the sessions above exist.
        videoPlayer.addEventListener(eventListener)
    }

    /**
     * A key mapped to null counts as absent.
     */
    private fun hasUserId(videoSource: Map<String, Any?>): Boolean {
        return videoSource.containsKey("userId") && videoSource["userId"] != null
    }

    /**
     * Only String and Int ids are returned as text; any other type, or no id, gives "0".
     */
    private fun getUserIdString(videoSource: Map<String, Any?>): String {
        if (hasUserId(videoSource)) {
            val userId = videoSource["userId"]

            when (userId) {
                is String -> {
                    return userId
                }
                is Int -> {
                    return userId.toString()
                }
            }
        }
        return "0"
    }

    /**
     * Falls back to the manager's advertisingId when userId is missing, the String "0", or the Int 0.
     * For example, 42 gives "42".
     */
    private fun resolveViewerId(videoSource: Map<String, Any?>): String {
        // A Long userId of 7 passes these checks, yet getUserIdString returns "0" for it, since
        // only String and Int are handled.
        val noViewerId : Boolean = !hasUserId(videoSource)
                || "0" == videoSource["userId"] || (videoSource["userId"] as? Int) == 0
        if (noViewerId) {
            return FCVideoPlayerManager.getInstance().advertisingId
        }
        return getUserIdString(videoSource = videoSource)
    }

    /**
     * Only the String "0" counts as logged out; an Int 0 still returns true.
     */
    private fun isLoggedInUser(videoSource: Map<String, Any?>): Boolean {
        return hasUserId(videoSource) && "0" != videoSource["userId"]
    }

    /**
     * Later writes override earlier ones. The stream URL from preparePropertiesMap is replaced by
     * getUrlString, and then by properties["streamUrl"] when that is non-null. The MIDROLL default
     * from buildAdMetadata is replaced by the position derived below.
     */
    private fun prepareAdInfoMap(properties: Map<String, Any?>): MutableMap<String, Any?> {
        val adProperties: MutableMap<String, Any?> = hashMapOf()
        try {
            val dhPropertiesMap = hashMapOf<String, Any?>()
            val contentInfo = hashMapOf<String, Any?>()
            // The local named dhPropertiesMap is passed in the contentInfo slot, so it receives
            // the Conviva-keyed entries that are merged into the ad metadata.
            preparePropertiesMap(videoSource, dhPropertiesMap, contentInfo)
            adProperties.putAll(buildAdMetadata())
            adProperties.putAll(dhPropertiesMap)
            adProperties["Conviva.streamUrl"] = videoSource.getUrlString()


            // An adBreakPosition of "preroll" or "postroll" picks that position; any other value,
            // or no key, gives MIDROLL.
            if (properties.containsKey("adBreakPosition")) {
                var position = ConvivaSdkConstants.AdPosition.MIDROLL
                if (properties["adBreakPosition"] == "preroll") {
                    position = ConvivaSdkConstants.AdPosition.PREROLL
                } else if (properties["adBreakPosition"] == "postroll") {
                    position = ConvivaSdkConstants.AdPosition.POSTROLL
                }
                adProperties["c3.ad.position"] = position
            } else {
                adProperties["c3.ad.position"] = ConvivaSdkConstants.AdPosition.MIDROLL
            }

            // Only key presence is tested, so these copy the value even when it is null.
            if (properties.containsKey("adDuration")) {
                adProperties["Conviva.duration"] = properties["adDuration"]
            }
            if (properties.containsKey("adId")) {
                adProperties["c3.ad.id"] = properties["adId"]
            }
            if (properties.containsKey("title")) {
                adProperties["Conviva.assetName"] = properties["title"]
            }
            if (properties.containsKey("adBreakDuration")) {
                adProperties["adBreakDuration"] = properties["adBreakDuration"]
            }
            if (properties.containsKey("adBreakId")) {
                adProperties["adBreakId"] = properties["adBreakId"]
            }
            if (properties.containsKey("streamUrl") && properties["streamUrl"] != null) {
                adProperties["Conviva.streamUrl"] = properties["streamUrl"]
            }
            // Missing or null ids become "NA".
            adProperties["c3.ad.firstAdId"] = properties["firstAdId"] ?: "NA"
            adProperties["c3.ad.firstAdSystem"] = properties["firstAdSystem"] ?: "NA"
            adProperties["c3.ad.creativeId"] = properties["creativeId"] ?: "NA"
            adProperties["c3.ad.firstCreativeId"] = properties["firstCreativeId"] ?: "NA"
            adProperties["c3.ad.isSlate"] ="NA"
        } catch (e: Exception) {
            logMessage(Log.ERROR, "exception prepareAdInfoMap", e.stackTraceToString())
        }

        return adProperties
    }

    private fun buildAdMetadata(): MutableMap<String, Any?> {
        val metadataMap = HashMap<String, Any?>()
        // Example: a vmax CSAI provider gives "VMAX" and "ClientSide". Otherwise the technology is
        // ServerSide, and the stitcher is "Google DAI" for the default SSAI provider or the SSAI
        // provider name for any other.
        val tech = if (videoSource.csai.provider == CSAI.vmaxProvider) "ClientSide" else "ServerSide"
        metadataMap["c3.ad.adStitcher"] = when {
            videoSource.csai.provider == CSAI.vmaxProvider -> "VMAX"
            videoSource.ssai.provider == SSAI.defaultProvider -> "Google DAI"
            else -> videoSource.ssai.provider
        }
        metadataMap["c3.ad.technology"] = tech

        // The ad system follows CSAI whenever CSAI is enabled, even if its provider is not vmax.
        metadataMap["c3.ad.system"] = if (videoSource.csai.enabled) videoSource.csai.provider else videoSource.ssai.provider
        metadataMap["c3.ad.position"] = ConvivaSdkConstants.AdPosition.MIDROLL
        metadataMap["c3.ad.mediaFileApiFramework"] = "NA"
        metadataMap["Conviva.framework"] = "ExoPlayerMedia3"
        metadataMap["Conviva.frameworkVersion"] = "1.1.1"
        return metadataMap
    }

    /**
     * Fills the caller's two maps in place and returns nothing: contentInfo uses Conviva key names
     * and dhPropertiesMap uses the context key names. An exception stops the filling at that
     * point, keeps every entry written so far, and is only logged.
     */
    private fun preparePropertiesMap(
        videoSource: VideoSource,
        contentInfo: MutableMap<String, Any?>,
        dhPropertiesMap: MutableMap<String, Any?>
    ) {
        try {
            // Overwrites advertiserId in the shared context params on every call, so the clientId
            // sent to Conviva is always the manager's advertisingId.
            videoSource.contextParams["advertiserId"] = FCVideoPlayerManager.getInstance().advertisingId
            // Every key in convivaKeyMap lands in both maps, as "NA" when absent from the context;
            // a key present with a null value is copied as null.
            for (key in convivaKeyMap.keys) {
                if (videoSource.contextParams.containsKey(key)) {
                    contentInfo[convivaKeyMap.getValue(key)] = videoSource.contextParams[key]
                    dhPropertiesMap[key] = videoSource.contextParams[key]
                } else{
                    contentInfo[convivaKeyMap.getValue(key)] = "NA"
                    dhPropertiesMap[key] = "NA"
                }
            }
            val remoteStatus: RemoteStatus = FCVideoPlayerManager.getInstance().remoteMediaManager.status
            // Only remote state 3 marks the session as cast and reads the device name. Otherwise
            // isCast is false, and castDevice keeps its value from the context, or "NA".
            if (remoteStatus.state == 3) {
                dhPropertiesMap["isCast"] = true
                contentInfo["isCast"] = true
                dhPropertiesMap["castDevice"] = remoteStatus.device.name
                contentInfo["castDevice"] = remoteStatus.device.name
            } else {
                dhPropertiesMap["isCast"] = false
                contentInfo["isCast"] = false
            }
            if (videoSource.csai.enabled) {
                dhPropertiesMap["csaiProvider"] = videoSource.csai.provider
                contentInfo["csaiProvider"] = videoSource.csai.provider
            } else {
                dhPropertiesMap["csaiProvider"] = "NA"
                contentInfo["csaiProvider"] = "NA"
            }
            if (videoSource.ssai.isEnabled) {
                dhPropertiesMap["ssaiAssetKey"] = videoSource.assetKey
                dhPropertiesMap["ssaiProvider"] = videoSource.ssai.provider
                contentInfo["ssaiAssetKey"] = videoSource.assetKey
                contentInfo["ssaiProvider"] = videoSource.ssai.provider
            }else {
                dhPropertiesMap["ssaiAssetKey"] = "NA"
                dhPropertiesMap["ssaiProvider"] = "NA"
                contentInfo["ssaiAssetKey"] = "NA"
                contentInfo["ssaiProvider"] = "NA"
            }
            if (videoSource.drmDetails != null) {
                dhPropertiesMap["drmLicenseUrl"] = videoSource.drmDetails!!.licenceUrl
                contentInfo["drmLicenseUrl"] = videoSource.drmDetails!!.licenceUrl
            } else {
                dhPropertiesMap["drmLicenseUrl"] = "NA"
                contentInfo["drmLicenseUrl"] = "NA"
            }
            dhPropertiesMap["streamUrl"] = videoSource.getPathUrl()
            contentInfo["Conviva.streamUrl"] = videoSource.getPathUrl()
            dhPropertiesMap["streamCompleteUrl"] = videoSource.getUrlString()
            contentInfo["streamCompleteUrl"] = videoSource.getUrlString()
            // Both maps take newRelicSession's playbackPosition under the tracker id key, or null
            // when there is no session.
            dhPropertiesMap["newRelicTrackerId"] = newRelicSession?.playbackPosition
            contentInfo["newRelicTrackerId"] = newRelicSession?.playbackPosition
            if (videoSource.sessionDetails != null) {
                dhPropertiesMap["cslSessionId"] = videoSource.sessionDetails?.sessionId
                contentInfo["cslSessionId"] = videoSource.sessionDetails?.sessionId
            } else {
                dhPropertiesMap["cslSessionId"] = "NA"
                contentInfo["cslSessionId"] = "NA"
            }
            val viewerId : String = resolveViewerId(videoSource.contextParams)
            dhPropertiesMap["viewerId"] = viewerId
            contentInfo["Conviva.viewerId"] = viewerId
            // Set only for DAI sources; otherwise the key is absent from both maps.
            if (this.videoSource.isSsaiTypeA) {
                dhPropertiesMap["daiSdkType"] =
                    (this.videoSource.ssai as DAI).daiSdkType.name
                contentInfo["daiSdkType"] =
                    (this.videoSource.ssai as DAI).daiSdkType.name
            }
            // A networkProtocol of exactly "HTTP3" names Cronet; anything else, null included,
            // names OkHttp3.
            val networkLibraryName = if ("HTTP3" == this.videoSource.networkProtocol) "Cronet" else "OkHttp3"
            dhPropertiesMap["networkLibrary"] = networkLibraryName
            contentInfo["networkLibrary"] = networkLibraryName
            val playerName = videoSource.playerType.name + " Android"
            dhPropertiesMap["playerName"] = playerName
            contentInfo["Conviva.playerName"] = playerName
            contentInfo["app_session_id"] = FCEventManager.getInstance().sessionId
            dhPropertiesMap["isLoggedIn"] = isLoggedInUser(videoSource.contextParams)
            // The two maps spell this key differently: isLoggedIn and isloggedIn.
            contentInfo["isloggedIn"] = isLoggedInUser(videoSource.contextParams)
            // Example: a contentType of "Live" sets Conviva.isLive to true; a non-String value
            // throws and ends the filling here.
            if (videoSource.contextParams.containsKey("contentType")) {
                val contentType: String = videoSource.contextParams["contentType"] as String
                contentInfo["Conviva.isLive"] = contentType.equals("LIVE", ignoreCase = true)
            }
            if (videoSource.contextParams.containsKey("isVideoPreferenceSelected")) {
                contentInfo["isVideoPreferenceSelected"] = videoSource.contextParams["isVideoPreferenceSelected"]
                dhPropertiesMap["isVideoPreferenceSelected"] = videoSource.contextParams["isVideoPreferenceSelected"]
            }
            if (videoSource.contextParams.containsKey("videoQualityPreference")) {
                contentInfo["videoQualityPreference"] =
                    videoSource.contextParams["videoQualityPreference"]
                dhPropertiesMap["videoQualityPreference"] =
                    videoSource.contextParams["videoQualityPreference"]
            }
            if (videoSource.contextParams.containsKey("countryName")) {
                // A key present with a null value falls back to "NA"; an absent key adds nothing.
                contentInfo["countryName"] =
                    videoSource.contextParams["countryName"] ?: "NA"
                dhPropertiesMap["countryName"] =
                    videoSource.contextParams["countryName"] ?: "NA"
            }
            if (videoSource.contextParams.containsKey("countryId")) {
                contentInfo["countryId"] =
                    videoSource.contextParams["countryId"] ?: "NA"
                dhPropertiesMap["countryId"] =
                    videoSource.contextParams["countryId"] ?: "NA"
            }
            if (videoSource.contextParams.containsKey("countryCode")) {
                contentInfo["countryCode"] =
                    videoSource.contextParams["countryCode"] ?: "NA"
                dhPropertiesMap["countryCode"] =
                    videoSource.contextParams["countryCode"] ?: "NA"
            }
            if (videoSource.contextParams.containsKey("timeZone")) {
                contentInfo["timeZone"] =
                    videoSource.contextParams["timeZone"] ?: "NA"
                dhPropertiesMap["timeZone"] =
                    videoSource.contextParams["timeZone"] ?: "NA"
            }
            dhPropertiesMap["exoPlayerConfigId"] =
                FCVideoPlayerManager.getInstance().playerConfig.configId
            // These Conviva fields are set to "NA", and tags overwrites the value mapped in the
            // loop above.
            contentInfo["c3.cm.brand"] = "NA"
            contentInfo["c3.cm.affiliate"] = "NA"
            contentInfo["c3.cm.genreList"] = "NA"
            contentInfo["tags"] = "NA"
            contentInfo["exoPlayerConfigId"] =
                FCVideoPlayerManager.getInstance().playerConfig.configId
            // Copies every remaining context key into the DataHighway map only, without replacing
            // entries already set above.
            for (key in videoSource.contextParams.keys) {
                if (!dhPropertiesMap.containsKey(key)) {
                    dhPropertiesMap[key] = videoSource.contextParams[key]
                }
            }
            // This runs last, so a userId whose text is not an integer, or lies outside the Int
            // range, throws here and loses only this entry. No userId gives 0.
            dhPropertiesMap["userId"] =
                getUserIdString(videoSource.contextParams).toInt()
        } catch (e: Exception) {
            logMessage(Log.ERROR, "exception preparePropertiesMap", e.stackTraceToString())
        }
    }


    private fun logMessage(logType: Int, identifier: String, message: String) {
        FCVideoPlayerManager.getInstance().logger.log(
            logType,
            "VideoSessionManager",
            "$identifier $message"
        )
    }

    private fun endAdBreak() {
        videoAnalytics?.reportAdBreakEnded()
    }

    private fun startAdBreak(properties: Map<String, Any?>) {
        // Only a Boolean true counts; a "true" String or a missing key gives SERVER_SIDE.
        val adType = if (properties["isPreRoll"] == true) {
            ConvivaSdkConstants.AdType.CLIENT_SIDE
        } else {
            ConvivaSdkConstants.AdType.SERVER_SIDE
        }
        videoAnalytics?.reportAdBreakStarted(
            ConvivaSdkConstants.AdPlayer.CONTENT,
            adType,
            prepareAdInfoMap(properties)
        )
    }

    private fun endAd() {
        adAnalytics?.reportAdEnded()
    }

    private fun reportAdFailure(properties: Map<String, Any?>) {
        // Does nothing outside a break; a non-String errorMessage is sent as an empty string.
        if (inAdBreak) {
            val message = properties["errorMessage"]
            adAnalytics?.reportAdFailed(if (message is String) message else "")
            inAdBreak = false
        }
    }

    private fun reportAdMetric(metric: String, value: Any) {
        adAnalytics?.reportAdMetric(metric, value)
    }

    private fun reportAdStart(properties: Map<String, Any?>) {
        adAnalytics?.reportAdStarted(prepareAdInfoMap(properties))
    }

    /**
     * The event's properties are merged over the prepared content info, so their keys win;
     * DataHighway and newRelicSession get the raw properties.
     */
    private fun reportPlaybackFailure(videoEvent: VideoEvent) {
        val contentInfo = hashMapOf<String, Any?>()
        val dhPropertiesMap = hashMapOf<String, Any?>()
        preparePropertiesMap(videoSource, contentInfo, dhPropertiesMap)
        contentInfo.putAll(videoEvent.properties)
        dataHighwaySession?.reportSessionError(videoEvent.properties)
        videoAnalytics?.reportPlaybackFailed(
            videoEvent.properties["errorCode"] as String,
            contentInfo
        )
        newRelicSession?.reportError(videoEvent.properties)

    }

    /**
     * Ends any open ad before playback ends, then releases and nulls the Conviva pair. Each
     * backend is guarded, so a second call sends nothing more. stopSession receives the dh map
     * prepared above.
     */
    fun clearSession(videoSource: VideoSource) {
        val clearSessionContentInfo = hashMapOf<String, Any?>()
        val clearSessionDhPropertiesMap = hashMapOf<String, Any?>()
        preparePropertiesMap(videoSource, clearSessionContentInfo, clearSessionDhPropertiesMap)
        FCVideoPlayerManager.getInstance().logger.log(Log.INFO, "VideoAnalyticsManager", "clearAnalyticsSession")
        if (videoAnalytics != null) {
            if (inAdBreak) adAnalytics?.reportAdEnded()
            videoAnalytics?.reportPlaybackEnded()
            videoAnalytics?.release()
            adAnalytics?.release()
            adAnalytics = null
            videoAnalytics = null
        }
        if (dataHighwaySession != null) {
            dataHighwaySession?.stopSession(clearSessionDhPropertiesMap)
            dataHighwaySession = null
        }
        if (newRelicSession != null) {
            newRelicSession?.onSessionStop()
            newRelicSession = null
        }
    }

    /**
     * Pauses DataHighway monitoring with freshly prepared properties while Conviva gets
     * USER_WAIT_STARTED; onUserWaitEnded is the counterpart that resumes monitoring.
     */
    fun onUserWaitStarted(videoSource: VideoSource) {
        val onUserWaitStartedContentInfo = hashMapOf<String, Any?>()
        val onUserWaitStartedDhPropertiesMap = hashMapOf<String, Any?>()
        preparePropertiesMap(
            videoSource,
            onUserWaitStartedContentInfo,
            onUserWaitStartedDhPropertiesMap
        )
        videoAnalytics?.reportPlaybackEvent(ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString())
        dataHighwaySession?.unmonitorSession(onUserWaitStartedDhPropertiesMap)
    }

    /**
     * Sends only the raw event properties to DataHighway as a session failure; Conviva is not
     * told.
     */
    fun reportWmError(videoEvent: VideoEvent) {
        val onWmErrorOnlyDHContentInfo = hashMapOf<String, Any?>()
        val onWmErrorDhPropertiesMap = hashMapOf<String, Any?>()
        preparePropertiesMap(videoSource, onWmErrorOnlyDHContentInfo, onWmErrorDhPropertiesMap)
        dataHighwaySession?.reportSessionFailure(videoEvent.properties)
    }

    /**
     * Also refreshes Conviva's content info, so changes made to contextParams since the start are
     * reported.
     */
    fun onUserWaitEnded(videoSource: VideoSource) {
        val onUserWaitEndedContentInfo = hashMapOf<String, Any?>()
        val onUserWaitEndedDhPropertiesMap = hashMapOf<String, Any?>()
        preparePropertiesMap(videoSource, onUserWaitEndedContentInfo, onUserWaitEndedDhPropertiesMap)
        videoAnalytics?.reportPlaybackEvent(ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString())
        videoAnalytics?.setContentInfo(onUserWaitEndedContentInfo)
        dataHighwaySession?.monitorSession(onUserWaitEndedDhPropertiesMap)
    }

    /**
     * Pushes the current context metadata mid-session to both Conviva and DataHighway.
     */
    fun updateContentInfo(videoSource: VideoSource) {
        val updateContentInfo = hashMapOf<String, Any?>()
        val updateContentDhPropertiesMap = hashMapOf<String, Any?>()
        val loggedIn: Boolean = hasUserId(videoSource.contextParams)
        preparePropertiesMap(videoSource, updateContentInfo, updateContentDhPropertiesMap)
        videoAnalytics?.setContentInfo(updateContentInfo)
        dataHighwaySession?.updateSession(
            loggedIn,
            updateContentDhPropertiesMap
        )
    }
}
