package com.alneren.video.ads.dai

import android.content.Context
import android.view.View
import android.util.Log
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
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
import com.google.ads.interactivemedia.v3.api.StreamRequest.StreamFormat
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import kotlin.text.Charsets

/**
 * Connects a Media3 ExoPlayer to IMA dynamic ad insertion. The constructor builds the display
 * container, registers overlays and the metadata listener, and creates the ads loader. loadStream
 * then requests a stream, onAdsManagerLoaded keeps the StreamManager, and the stitched URL comes
 * back through loadUrl to the PlaybackUrlCallback. release tears this down.
 */
@UnstableApi
class GoogleSSAIV3Manager(
    private val context: Context,
    private val adViewProvider: AdViewProvider,
    private val playerView: FCBaseExoPlayerView,
    private val isLiveStream: Boolean,
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {
    private val imaSdkFactory: ImaSdkFactory = ImaSdkFactory.getInstance()
    /**
     * Read once at construction, so a player attached to playerView later is never seen here. If
     * this is null, the pause, resume and seek proxies do nothing, getContentProgress reports not
     * ready, and no metadata listener is added.
     */
    private val exoPlayer: ExoPlayer? = playerView.player
    private var streamManager: StreamManager? = null
    private var adsLoader: AdsLoader? = null
    /**
     * Has no initializer because it is assigned in the init block. Kotlin runs that block after
     * every property above it, so the other fields are already set when the container is built.
     */
    private var displayContainer: StreamDisplayContainer?
    private var playbackUrlCallback: PlaybackUrlCallback? = null
    /**
     * Set only in onAdsManagerLoaded and cleared in release, so it is false until a StreamManager
     * has actually been received.
     */
    private var adsReady = false
    private var videoSource: VideoSource? = null
    /**
     * Holds the callbacks that IMA registers through addCallback on the proxy player. notifyPause,
     * notifyResume and the metadata listener all send their events to every entry here.
     */
    private val callbacks: MutableList<VideoStreamPlayer.VideoStreamPlayerCallback> = java.util.ArrayList()
    private var metadataListener: Player.Listener? = null
    /**
     * Builds the request with createLiveStreamRequest whatever isLiveStream is. It throws if
     * assetKey is null or if source.ssai is not a DAI.
     */
    private fun createStreamRequest(source: VideoSource): StreamRequest {
        val request = imaSdkFactory.createLiveStreamRequest(source.assetKey!!, null)

        // Only the cust_params entry is forwarded, and only when its value is a String, so any
        // other ad tag parameters are dropped.
        if ((source.ssai as DAI).adTagParams.containsKey("cust_params")) {
            val custParams = (source.ssai as DAI).adTagParams["cust_params"]
            if (custParams is String) {
                request.setAdTagParameters(
                    mapOf("cust_params" to custParams.toString()))
            }
        }
        var video_type: VideoType = source.videoType
        // Any video type other than HLS, not just DASH, is requested as DASH.
        val streamFormat =
            if (video_type == VideoType.HLS) StreamFormat.HLS else StreamFormat.DASH
        request.setFormat(streamFormat)

        return request
    }

    private fun createVideoStreamPlayer(): VideoStreamPlayer {
        // Acts as the player facing IMA, passing its commands on to exoPlayer and its queries on
        // to playerView.
        return object : VideoStreamPlayer {
            override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                callbacks.add(videoStreamPlayerCallback)
            }

            /**
             * For example, a position of 5000 and a duration of 60000 from playerView are reported
             * to IMA exactly as those two numbers, with no conversion.
             */
            override fun getContentProgress(): VideoProgressUpdate {
                val contentProgress: VideoProgressUpdate
                if (exoPlayer == null) {
                    contentProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    contentProgress =
                        VideoProgressUpdate(playerView.position, playerView.duration)
                }
                return contentProgress
            }

            /**
             * IMA calls this with the stitched stream URL once the request succeeds, and the URL
             * is handed to whatever callback the latest loadStream set.
             */
            override fun loadUrl(url: String, subtitles: List<HashMap<String, String>>) {
                logEvent(Log.INFO, "loadUrl", "")
                playbackUrlCallback?.onUrlReady(url)
            }

            override fun onAdBreakEnded() {
                if (exoPlayer != null) {
                    logEvent(Log.INFO, "onAdBreakEnded", "")
                }
            }

            override fun onAdBreakStarted() {
                logEvent(Log.INFO, "onAdBreakStarted", "")
            }

            override fun onAdPeriodEnded() {
                logEvent(Log.INFO, "onAdPeriodEnded", "")
            }

            override fun onAdPeriodStarted() {
                logEvent(Log.INFO, "onAdPeriodStarted", "")
            }

            override fun pause() {
                exoPlayer?.pause()
            }

            override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                callbacks.remove(videoStreamPlayerCallback)
            }

            override fun resume() {
                exoPlayer?.play()
            }

            override fun seek(position: Long) {
                logEvent(Log.INFO, "seek", "")
                exoPlayer?.seekTo(position)
            }

            /**
             * Always reports full volume, whatever the player's real volume is.
             */
            override fun getVolume(): Int {
                return 100
            }
        }
    }

    /**
     * Maps Media3 overlay purposes to IMA obstruction purposes. Any value not listed falls back to
     * OTHER.
     */
    fun toFriendlyObstructionPurpose(level: Int): FriendlyObstructionPurpose {
        return when (level) {
            AdOverlayInfo.PURPOSE_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            AdOverlayInfo.PURPOSE_CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            AdOverlayInfo.PURPOSE_OTHER -> FriendlyObstructionPurpose.OTHER
            AdOverlayInfo.PURPOSE_NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
            else -> FriendlyObstructionPurpose.OTHER
        }
    }

    val isAdsReady: Boolean
        get() = adsReady

    /**
     * The host calls this when playback pauses so IMA's registered callbacks learn of it.
     * notifyResume does the same for resume.
     */
    fun notifyPause() {
        for (callback in callbacks) {
            callback.onPause()
        }
    }

    fun notifyResume() {
        for (callback in callbacks) {
            callback.onResume()
        }
    }

    fun logEvent(level: Int, methodName: String, message: String) {
        FCVideoPlayerManager.getInstance()
            .logger.log(level, TAG, "$methodName $message")
    }

    /**
     * The metadata listener is removed first so no more timed metadata reaches IMA. Each reference
     * is set to null after release or destroy, so a second call does nothing. The callbacks list
     * and the display container are not cleared.
     */
    fun release() {
        adsReady = false
        metadataListener?.let { exoPlayer?.removeListener(it) }
        metadataListener = null
        if (adsLoader != null) {
            adsLoader!!.release()
            adsLoader = null
        }

        if (streamManager != null) {
            streamManager!!.destroy()
            streamManager = null
        }
    }

    /**
     * The stream is loaded asynchronously: requestStream leads to either onAdsManagerLoaded or
     * onAdError, and the URL arrives later through loadUrl. The listeners are added again on every
     * call.
     */
    fun loadStream(vSource: VideoSource, callback: PlaybackUrlCallback) {
        videoSource = vSource
        val hiddenSSAIView = vSource.obsView?.get()
        // The optional obsView is registered as a not-visible obstruction so IMA does not count it
        // as covering the ad.
        if (hiddenSSAIView != null) {
            val hiddenSSAIViewFriendlyObstruction = imaSdkFactory.createFriendlyObstruction(
                hiddenSSAIView as View, toFriendlyObstructionPurpose(AdOverlayInfo.PURPOSE_NOT_VISIBLE), "Hidden view"
            )
            displayContainer?.registerFriendlyObstruction(hiddenSSAIViewFriendlyObstruction!!)
        }

        playbackUrlCallback = callback
        adsLoader?.addAdErrorListener(this)
        adsLoader?.addAdsLoadedListener(this)
        adsLoader?.requestStream(createStreamRequest(vSource))
    }

    /**
     * Passes the SDK error on to the player as a liveStreamAdLoadError event with its code,
     * message and stack trace, then tells the URL callback that the stream failed.
     */
    override fun onAdError(adError: AdErrorEvent) {
        logEvent(Log.INFO, "onAdError", adError.toString() + " \\n " + adError.error.message + "\"")
        val map = HashMap<String, String?>()
        map["errorCode"] = adError.error.errorCode.name
        map["errorMessage"] = adError.error.localizedMessage
        map["stackTrace"] = adError.error.stackTraceToString()
        playerView.sendEvent("liveStreamAdLoadError", map)
        playbackUrlCallback?.onStreamError()
    }

    override fun onAdEvent(event: AdEvent) {
        logEvent(Log.INFO, "onAdEvent", "event $event")
        // Ad events that toVideoEvent turns into null are logged but not forwarded.
        val videoEvent = event.toVideoEvent(adViewProvider, isLiveStream)
        if (videoEvent != null) {
            playerView.sendEvent(videoEvent.eventName, videoEvent.properties)
        }
    }

    /**
     * Listeners are added before init() so that any events or errors raised while it starts are
     * caught.
     */
    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
        playerView.sendEvent("SSAILoaded", HashMap())
        streamManager = event.streamManager
        streamManager?.addAdErrorListener(this)
        streamManager?.addAdEventListener(this)
        streamManager?.init()
        adsReady = streamManager != null
    }

    interface PlaybackUrlCallback {
        fun onUrlReady(url: String)
        fun onStreamError()
    }

    companion object {
        private const val TAG = "GoogleSSAIV3Manager"
    }

    /**
     * The order matters: the container needs the proxy player, every obstruction must be
     * registered on the container, and only then is the ads loader created with it. The ad view
     * group must not be null, or this throws.
     */
    init {
        val settings = imaSdkFactory.createImaSdkSettings()
        settings.setPlayerType("FCVideoPlayer")
        val videoStreamPlayer = createVideoStreamPlayer()
        displayContainer = ImaSdkFactory.createStreamDisplayContainer(
            adViewProvider.getAdViewGroup()!!, videoStreamPlayer
        )
        val adContainers = adViewProvider.getAdOverlayInfos()
        // Each overlay declared by the adViewProvider is registered as a friendly obstruction. An
        // overlay with no reasonDetail gets a placeholder text.
        for (i in 0 until adContainers.size) {
            val companionContainer = adContainers[i]
            displayContainer?.registerFriendlyObstruction(
                imaSdkFactory.createFriendlyObstruction(
                    companionContainer.view,
                    toFriendlyObstructionPurpose(companionContainer.purpose),
                    companionContainer.reasonDetail ?: "Unknown reason"
                )
            )
        }
        // The watermark view, if there is one, is registered as an OTHER obstruction so it does
        // not count against ad viewability.
        if (playerView.qmView != null) {
            displayContainer?.registerFriendlyObstruction(
                imaSdkFactory.createFriendlyObstruction(
                    playerView.qmView!!, FriendlyObstructionPurpose.OTHER, "Watermarking overlay"
                )
            )
        }

        // Forwards timed metadata (ID3 TXXX frames and emsg boxes) to the IMA stream callbacks
        metadataListener = object : Player.Listener {
            override fun onMetadata(metadata: Metadata) {
                for (i in 0 until metadata.length()) {
                    val metadataEntry = metadata.get(i)
                    logEvent(Log.INFO, "onMetadata", metadataEntry.toString())
                    if (metadataEntry is TextInformationFrame) {
                        // Only user-defined TXXX text frames are passed on, and every other ID3
                        // text frame is ignored.
                        if ("TXXX" == metadataEntry.id) {
                            for (callback in callbacks) {
                                callback.onUserTextReceived(metadataEntry.value)
                            }
                        }
                    } else if (metadataEntry is EventMessage) {
                        // The raw emsg payload is decoded as UTF-8 and handed to IMA as user text,
                        // the same way TXXX values are.
                        val msg = String((metadataEntry.messageData), Charsets.UTF_8)
                        for (callback in callbacks) {
                            callback.onUserTextReceived(msg)
                        }
                    }
                }
            }
        }
        // The listener is added only when a player existed at construction, which is also the only
        // case where release can remove it.
        exoPlayer?.addListener(metadataListener!!)

        // Created last so that it uses a display container that already has all its obstructions.
        // loadStream depends on this being non-null.
        adsLoader =
            imaSdkFactory.createAdsLoader(context, settings, displayContainer!!)
    }
}
