/*
 * Connects an ExoPlayer-based view to the IMA SDK's server-side ad insertion for live streams. The
 * init block builds a stream display container around a VideoStreamPlayer adapter, registers
 * overlay views as friendly obstructions, attaches a metadata listener and creates the ads loader.
 * requestAndPlayAds then sends a live stream request, and IMA hands the stitched URL back through
 * loadUrl to the caller's PlaybackUrlCallback. Ad events and errors are broadcast through the
 * player view, while in-stream ID3 and emsg metadata and the player's pause, resume and volume
 * changes are passed to the callbacks IMA registered. release removes the listener and frees the
 * loader and stream manager.
 */
package com.alneren.video.players.alneren.dai

import android.content.Context
import android.util.Log
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.DAI
import com.alneren.video.base.VideoSource
import com.alneren.video.models.VideoType
import com.alneren.video.players.FCBaseExoPlayerView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer.VideoStreamPlayerCallback

/**
 * adUIEnabled is not used here directly; it is passed on to onAdEventUtil for each ad event.
 */
class GoogleSSAIV3Manager(
    val context: Context,
    private val adViewProvider: AdViewProvider,
    private val player: FCBaseExoPlayerView,
    private val adUIEnabled: Boolean = true,
) : AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    /**
     * Created at the end of init and set to null by release, after which request calls on it do
     * nothing.
     */
    private var ssaiAdsLoader: AdsLoader? = null
    /**
     * Becomes true only after a stream manager has arrived and been initialised, and goes back to
     * false in release.
     */
    private var sessionAvailable = false
    private var streamManager: StreamManager? = null
    private var ssaiDisplayContainer: StreamDisplayContainer? = null
    private val sdkFactory = ImaSdkFactory.getInstance()
    /**
     * Filled by IMA through addCallback, and read by the metadata listener and the onPause,
     * onResume, onVolumeChanged and onContentComplete forwarders.
     */
    private val playerCallbacks: MutableList<VideoStreamPlayerCallback> = mutableListOf()
    private var playbackUrlCallback: PlaybackUrlCallback? = null
    /**
     * Read once at construction; when null, pause, resume and seek do nothing and content progress
     * reports not ready.
     */
    private val videoPlayer: ExoPlayer? = player.player
    private var videoSource: VideoSource? = null
    private var metadataListener: Player.Listener? = null

    fun printLogs(logLevel: Int, methodName: String, extraString: String = "") {
        FCVideoPlayerManager.getInstance().logger.log(logLevel, className, "$methodName $extraString")
    }

    /**
     * The obstruction is registered before the request so it is already known when the stream
     * starts. Both loader listeners are added again on each call.
     */
    fun requestAndPlayAds(vSource: VideoSource, callback: PlaybackUrlCallback) {
        videoSource = vSource
        val hiddenView = vSource.obsView?.get()
        if (hiddenView != null) {
            val obsView = sdkFactory.createFriendlyObstruction(
                hiddenView,
                getFriendlyObstructionPurpose(AdOverlayInfo.PURPOSE_NOT_VISIBLE),
                "Hidden view",
            )
            ssaiDisplayContainer?.registerFriendlyObstruction(obsView)
        }
        this.playbackUrlCallback = callback
        ssaiAdsLoader?.addAdErrorListener(this)
        ssaiAdsLoader?.addAdsLoadedListener(this)
        // videoSource was assigned just above, so the non-null assertion holds here.
        val request = buildStreamRequest(videoSource!!)
        ssaiAdsLoader?.requestStream(request)
    }

    private fun buildStreamRequest(videoListItem: VideoSource): StreamRequest {
        // Throws if the source has no asset key; the null second argument sends the request
        // without an API key.
        val request: StreamRequest = sdkFactory.createLiveStreamRequest(videoListItem.assetKey!!, null)
        // The cast throws if ssai is not a DAI. Only cust_params is forwarded, and only when it is
        // a String; every other ad tag parameter is dropped.
        if ((videoListItem.ssai as DAI).adTagParams.containsKey("cust_params")) {
            val custParams = (videoListItem.ssai as DAI).adTagParams["cust_params"]
            if (custParams != null && custParams is String) {
                val map = mapOf<String, String>("cust_params" to custParams)
                request.adTagParameters = map
            }
        }
        // Any video type other than HLS is requested as DASH.
        val format: StreamRequest.StreamFormat = if (videoListItem.videoType == VideoType.HLS) {
            StreamRequest.StreamFormat.HLS
        } else {
            StreamRequest.StreamFormat.DASH
        }
        request.format = format
        return request
    }

    private fun createVideoStreamPlayer(): VideoStreamPlayer {
        return object : VideoStreamPlayer {
            /**
             * The subtitles list is ignored; only the stitched URL goes to the caller, which is
             * expected to load it into the player.
             */
            override fun loadUrl(url: String, subtitles: List<HashMap<String?, String?>?>?) {
                printLogs(Log.INFO, "loadUrl", "")
                playbackUrlCallback?.playUrl(url)
            }

            override fun pause() {
                videoPlayer?.pause()
            }

            override fun resume() {
                videoPlayer?.play()
            }

            override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayerCallback) {
                playerCallbacks.add(videoStreamPlayerCallback)
            }

            override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayerCallback) {
                playerCallbacks.remove(videoStreamPlayerCallback)
            }

            override fun onAdBreakStarted() {
                printLogs(Log.INFO, "onAdBreakStarted", "")
            }

            override fun onAdBreakEnded() {
                if (videoPlayer != null) {
                    printLogs(Log.INFO, "onAdBreakEnded", "")
                }
            }

            override fun onAdPeriodStarted() {
                printLogs(Log.INFO, "onAdPeriodStarted", "")
            }

            override fun onAdPeriodEnded() {
                printLogs(Log.INFO, "onAdPeriodEnded", "")
            }

            override fun seek(timeMs: Long) {
                printLogs(Log.INFO, "seek", "")
                videoPlayer?.seekTo((timeMs))
            }

            /**
             * The null check uses videoPlayer, but the position and duration come from the player
             * view.
             */
            override fun getContentProgress(): VideoProgressUpdate {
                return if (videoPlayer == null) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(player.getPosition(), player.getDuration())
                }
            }

            /**
             * Full volume is always reported, whatever the player's actual volume is.
             */
            override fun getVolume(): Int {
                return 100
            }
        }
    }

    /**
     * All three tracking entries can be null when the event carries no error. onAdFailed then lets
     * the caller carry on without ads.
     */
    override fun onAdError(adError: AdErrorEvent) {
        printLogs(Log.INFO, "onAdError", "$adError \\n ${adError.error?.message}\"")
        val adTrackingError: HashMap<String, Any?> = HashMap<String, Any?>()
        adTrackingError["errorCode"] = adError.error?.errorCode?.name
        adTrackingError["errorMessage"] = adError.error?.localizedMessage
        adTrackingError["stackTrace"] = adError.error?.stackTraceToString()
        player.broadcastEvent("liveStreamAdLoadError", adTrackingError as Map<String, Any>?)
        playbackUrlCallback?.onAdFailed()
    }

    fun onSeek(windowIndex: Int, positionMs: Long) {
    }

    /**
     * SSAILoaded is broadcast even when the event carries no stream manager, in which case the
     * session stays unavailable.
     */
    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
        player.broadcastEvent("SSAILoaded", HashMap())
        streamManager = event.streamManager
        if (streamManager != null) {
            streamManager?.addAdErrorListener(this)
            streamManager?.addAdEventListener(this)
            // Listeners are attached before init so that events raised during start-up are
            // received.
            streamManager?.init()
            sessionAvailable = true
        }
    }

    private val className = GoogleSSAIV3Manager::class.simpleName


    fun isSessionAvailable(): Boolean {
        return sessionAvailable
    }

    /**
     * Teardown runs in this order: the metadata listener is detached first so no more user text
     * reaches IMA, then the loader and stream manager are freed and their fields cleared.
     */
    fun release() {
        sessionAvailable = false
        metadataListener?.let { videoPlayer?.removeListener(it) }
        metadataListener = null
        ssaiAdsLoader?.release()
        ssaiAdsLoader = null
        streamManager?.destroy()
        streamManager = null
    }

    /**
     * The display container must exist before obstructions are registered and before the ads
     * loader is created from it. The non-null assertion on adViewGroup throws if the provider has
     * no ad view group.
     */
    init {
        val settings = sdkFactory.createImaSdkSettings()
        settings.playerType = "FCVideoPlayer"
        ssaiDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(adViewProvider.adViewGroup!!, createVideoStreamPlayer())
        // Each overlay declared by the provider is registered, and a missing reasonDetail becomes
        // "Unknown reason".
        adViewProvider.adOverlayInfos.forEach { uiElements ->
            with(uiElements) {
                ssaiDisplayContainer?.registerFriendlyObstruction(
                    sdkFactory.createFriendlyObstruction(
                        view,
                        getFriendlyObstructionPurpose(purpose),
                        reasonDetail ?: "Unknown reason",
                    ),
                )
            }
        }
        // The watermark view is registered with purpose OTHER so that IMA's viewability
        // measurement does not count it as blocking the ad.
        if (player.qmView != null) {
            ssaiDisplayContainer?.registerFriendlyObstruction(
                sdkFactory.createFriendlyObstruction(player.qmView!!, getFriendlyObstructionPurpose(AdOverlayInfo.PURPOSE_OTHER), "Watermarking overlay"),
            )
        }
        // This is how IMA receives the stream's timed ad metadata: each ID3 TXXX frame value or
        // emsg payload is handed to every registered callback as user text.
        metadataListener = object : Player.Listener {
            override fun onMetadata(metadata: Metadata) {
                for (i in 0 until metadata.length()) {
                    val entry = metadata.get(i)
                    printLogs(Log.INFO, "onMetadata", entry.toString())
                    if (entry is TextInformationFrame) {
                        // Other ID3 frame ids are only logged.
                        if ("TXXX" == entry.id) {
                            // user text is here
                            for (callback in playerCallbacks) {
                                callback.onUserTextReceived(entry.value)
                            }
                        }
                    } else if (entry is EventMessage) {
                        // decodeToString reads the payload as UTF-8, and malformed bytes are
                        // replaced rather than thrown.
                        val messageData = entry.messageData
                        // ByteArray to String
                        val userText: String = messageData.decodeToString()
                        for (callback in playerCallbacks) {
                            callback.onUserTextReceived(userText)
                        }
                    }
                }
            }
        }
        // The listener is attached at construction, so metadata is forwarded as soon as the player
        // plays anything.
        videoPlayer?.addListener(metadataListener!!)
        ssaiAdsLoader = sdkFactory.createAdsLoader(
            context,
            settings,
            ssaiDisplayContainer!!,
        )
    }

    /**
     * Maps Media3 overlay purposes to IMA's enum; any unrecognised value falls back to OTHER. For
     * example, PURPOSE_CLOSE_AD becomes CLOSE_AD.
     */
    fun getFriendlyObstructionPurpose(purpose: Int): FriendlyObstructionPurpose {
        return when (purpose) {
            AdOverlayInfo.PURPOSE_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            AdOverlayInfo.PURPOSE_CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            AdOverlayInfo.PURPOSE_OTHER -> FriendlyObstructionPurpose.OTHER
            AdOverlayInfo.PURPOSE_NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
            else -> FriendlyObstructionPurpose.OTHER
        }
    }

    override fun onAdEvent(adEvent: AdEvent) {
        printLogs(Log.INFO, "onAdEvent", "event $adEvent")
        // A null result from onAdEventUtil means the event is not broadcast.
        val videoEvent = onAdEventUtil(adEvent, adViewProvider, adUIEnabled)
        if (videoEvent != null) {
            player.broadcastEvent(videoEvent.eventName, videoEvent.properties)
        }
    }

    /**
     * The onContentComplete, onPause, onResume and onVolumeChanged forwarders are called by the
     * player side to tell IMA about playback changes; with no callbacks registered they do
     * nothing.
     */
    fun onContentComplete() {
        for (playerCallback in playerCallbacks) {
            playerCallback.onContentComplete()
        }
    }

    fun onPause() {
        for (playerCallback in playerCallbacks) {
            playerCallback.onPause()
        }
    }

    fun onResume() {
        for (playerCallback in playerCallbacks) {
            playerCallback.onResume()
        }
    }

    fun onVolumeChanged(volume: Int) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onVolumeChanged(volume)
        }
    }

    /**
     * Implemented by the caller: playUrl receives the stream URL with ads stitched in, and
     * onAdFailed is called after an ad error has been broadcast.
     */
    interface PlaybackUrlCallback {
        fun playUrl(daiUrl: String)
        fun onAdFailed()
    }
}
