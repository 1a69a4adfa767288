/*
 * Base Android view around an ExoPlayer that listens to both the player and audio focus, and turns
 * player callbacks into named events with map payloads. The callbacks covered are tracks,
 * metadata, errors and the first rendered frame. Every outgoing event passes through sendEvent,
 * which delivers it to a synchronized listener list. sendEvent also intercepts "onError": an
 * auto-retry re-prepares the player, and an auto-restart re-attaches the last loaded source, at
 * most once between "play" events. Track, analytics and media-session helpers are built in init
 * and released in clear, while host pause and resume stop and start the media session and
 * audio-focus registration.
 */
package com.alneren.video.players

import android.content.Context
import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.Id3Frame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import com.alneren.video.AudioFocusManager
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.events.ErrorUtils
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.players.alneren.ExoPlayerFactory
import com.alneren.video.players.alneren.FCExoAnalyticsListener
import com.alneren.video.players.alneren.MediaSessionHandler
import com.alneren.video.players.alneren.track.ExoTrackHandler
import com.alneren.video.players.alneren.track.FCTrackSelectionListener
import com.alneren.video.quickmarkview.QuickMarkView
import java.lang.ref.WeakReference

/**
 * The Base video player View for other player views to extend.
 * Right now this is the entry point for events added to the player
 */
@UnstableApi
abstract class FCBaseExoPlayerView(context: Context) : PlayerView(context), AudioFocusManager.AudioFocusChangedListener,Player.Listener {


    private val eventListeners: ArrayList<IVideoEventListener> = ArrayList()
    /**
     * One-shot guard. It is cleared when a retry or restart is taken and set again by every "play"
     * event passing through sendEvent.
     */
    private var retryAllowed = true
    /**
     * Target for AUTO_RESTART. It is nulled once used, so each loaded source can be restarted at
     * most once.
     */
    private var restartSource: VideoSource? = null

    protected val analyticsListener: FCExoAnalyticsListener
    private var trackSelectionListener: FCTrackSelectionListener
    protected val audioFocusManager = AudioFocusManager(context)
    /**
     * True only when a loss of focus paused active playback. Regaining focus therefore resumes
     * only playback this class itself paused.
     */
    private var pausedByFocus = false
    private var playbackRate = 1.0f
    var qmView: QuickMarkView? = null
    var exoTrackHandler: ExoTrackHandler
    var firstFrameRendered = false
    protected val mediaSessionHandler = MediaSessionHandler(context)



    /**
     * The track selection listener is created first because the track handler takes it. The
     * analytics listener and the selection listener get a WeakReference, so they do not keep this
     * view reachable.
     */
    init {
        trackSelectionListener =  ExoPlayerFactory.createTrackSelectionListener()
        exoTrackHandler =  ExoPlayerFactory.createTrackHandler(context, this.trackSelectionListener)
        analyticsListener = FCExoAnalyticsListener(
            WeakReference(this@FCBaseExoPlayerView),
            logger
        )
        printLogs(Log.VERBOSE, "init FCBaseExoPlayerView")
        trackSelectionListener.setViewRef(WeakReference(this@FCBaseExoPlayerView))
    }

    abstract override val player: ExoPlayer?

    private fun handleRetry(map: Map<String, Any?>): Boolean {
        // The value is set by onPlayerError from ErrorUtils.getRetryType.
        val retryType = map["retryType"]
        val isAutoRetry = retryType == "AUTO_RETRY"
        // Returning true makes sendEvent swallow the error, so listeners never see an error that
        // was retried.
        if (isAutoRetry && retryAllowed) {
            retryAllowed = false
            showControls()
            player?.prepare()
            return true;
        } else if (retryType == "AUTO_RESTART") {
            // Needs both a fresh retry allowance and a stored source. Otherwise it falls through
            // to false and the error is delivered. For example, if a second AUTO_RESTART error
            // arrives before any "play", listeners receive it.
            if (retryAllowed) {
                restartSource?.let { vdoSource ->
                    retryAllowed = false;
                    attachSource(vdoSource)
                    restartSource = null
                    return true
                }
            }
        }
        return false
    }

    override fun setMaxBitRate(bitRate: Int) {
        printLogs(Log.VERBOSE, "updateBitRate $bitRate")
        exoTrackHandler.setBitRate(bitRate)
    }

    override fun loadVideoSource(videoSource: VideoSource) {
        // Only records the source. Attaching is left to subclasses, and this value is used later
        // as the restart target.
        this.restartSource = videoSource
    }

    protected open fun onPrepare() {

    }

    fun reportTrackSelected(trackFormat: Format, trackGroup: TrackGroup) {
        // Nothing is reported while no player exists.
        player?.let {
            val params = HashMap<String, Any?>()
            params["actualBitrate"] = analyticsListener.getActualBitrate()
            params["maxBitrate"] = exoTrackHandler.getMaxBitrate()
            exoTrackHandler.addTrackEventData(trackGroup, trackFormat, params)
            sendEvent("onTrackSelected", params)
            printLogs(Log.INFO, "onTrackSelected  ", "$trackFormat")
        }
    }

    protected fun onVideoSet() {
        printLogs(Log.VERBOSE, "onVideoSet")
    }

    protected fun onVideoLoaded(videoSource: VideoSource) {
        // Resets the track list to empty before announcing the newly loaded source.
        exoTrackHandler.setTracks(ArrayList<Any>())
        val params = HashMap<String, Any?>()
        params["videoSource"] = videoSource
        sendEvent("video_loaded", params)
    }

    override fun onAudioFocusChanged(hasFocus:Boolean){
        printLogs(Log.VERBOSE, "audioFocusChanged");
        if(!hasFocus&&isPlaying()){
            pause()
            pausedByFocus=true
        }
        if(hasFocus&&pausedByFocus){
            pausedByFocus=false
            play()
        }
    }

    override fun addEventListener(eventListener: IVideoEventListener) {
        synchronized(eventListeners) {
            // A duplicate listener is ignored and only logged, so each listener gets each event
            // once.
            if (!eventListeners.contains(eventListener)) {
                eventListeners.add(eventListener)
            } else {
                printLogs(Log.INFO, "addEventListener", "id :" + eventListener);
            }
        }
    }

    override fun removeEventListener(eventListener: IVideoEventListener) {
        printLogs(Log.VERBOSE, "removeEventListener")
        synchronized(eventListeners) {
            this.eventListeners.remove(eventListener);
        }
    }

    override fun sendEvent(eventName: String, eventData: Map<String, Any?>) {
        // The retry decision runs inside the same lock as delivery, so retryAllowed changes cannot
        // interleave across threads.
        synchronized(eventListeners) {
            if (eventName == "play") {
                retryAllowed = true
            } else if (eventName == "onError") {
                if (handleRetry(eventData)) {
                    return
                }
            }
            // Iterates a copy, so a listener that adds or removes listeners from onEvent can
            // re-enter the lock on the same thread without breaking the loop. Each listener gets
            // its own VideoEvent.
            eventListeners.toList().forEach { it.onEvent(VideoEvent(eventName).addProperties(eventData)) }
        }
    }

    override fun clear() {
        printLogs(Log.VERBOSE, "clear");
        firstFrameRendered = false
        // Detaches the helpers from this view, but the event listeners themselves are left
        // registered.
        trackSelectionListener.clearView()
        analyticsListener.clearPlayerReference()
        mediaSessionHandler.release()
    }

    override fun isBuffering(): Boolean {
        return false;
    }

    override fun onHostPause() {
        printLogs(Log.VERBOSE, "onHostPause")
        mediaSessionHandler.stop()
        audioFocusManager.releaseFocus()
        audioFocusManager.unregister()
    }

    override fun onHostResume() {
        printLogs(Log.VERBOSE, "onHostResume")
        mediaSessionHandler.start()
        audioFocusManager.register(this@FCBaseExoPlayerView)
    }

    override fun setPlayBackRate(playbackRate: Float) {
        // A rate of zero is ignored, and pitch always stays at 1.0.
        if (playbackRate == 0.0f) return
        this.playbackRate = playbackRate
        player?.setPlaybackParameters(PlaybackParameters(playbackRate, 1.0F))
    }

    override fun setTextTracks(trackInfo: ArrayList<Map<String, Any?>>) {
        printLogs(Log.INFO, "onTrackSelected  ", "setTextTracks");
        exoTrackHandler.setTracks(trackInfo)
    }

    override fun onAudioBecomingNoisy() {
        printLogs(Log.VERBOSE, "onAudioBecomingNoisy")
        pause()
    }

    override fun onMetadata(metadata: Metadata) {
        val metadataList = mutableListOf<Map<String, Any?>>()
        val len = metadata.length()
        // Other metadata entry types are skipped. One "timedMetadata" event is still sent per
        // callback, even when the list ends up empty.
        for (i in 0..< len) {
            val meta = metadata.get(i)
            if (meta is Id3Frame) {
                var value = ""
                // Only text frames carry a value. Other ID3 frames are reported with just their
                // id.
                if (meta is TextInformationFrame) {
                    value = meta.value
                }
                val name = meta.id;
                val metaValue = HashMap<String, Any?>()
                metaValue["identifier"] = name;
                metaValue["value"] = value
                metadataList.add(metaValue)
            } else if (meta is EventMessage) {
                // For emsg entries, the scheme URI serves as the identifier.
                val value = meta.value
                val name = meta.schemeIdUri
                val metaValue = HashMap<String, Any?>()
                metaValue["identifier"] = name
                metaValue["value"] = value
                metadataList.add(metaValue)

                printLogs(Log.ERROR, "", "EventMessage $value")
            }
        }
        val params = HashMap<String, Any?>()
        params["timedMetadataList"] = metadataList
        sendEvent("timedMetadata", params);
    }

    override fun onPlayerError(error: PlaybackException) {
        val params = HashMap<String, Any?>()
        params["errorCode"] = error.errorCodeName
        params["errorMessage"] = error.localizedMessage
        params["stackTrace"] = error.stackTraceToString()
        params["failedUrls"] = analyticsListener.getLoadErrors()
        // This retry type decides whether sendEvent hands the error to handleRetry instead of the
        // listeners.
        params["retryType"] = ErrorUtils.getRetryType(error.errorCode)
        params["errorMetaData"] = ErrorUtils.getErrorMetaData(error)
        sendEvent("onError", params);
        // The log line is written even when a retry swallowed the event.
        printLogs(Log.ERROR, "ExoPlayer:onPlayerError", params.toString());
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        printLogs(Log.INFO, "onPositionDiscontinuity", "oldPosition:$oldPosition newPosition: $newPosition reason $reason")
    }

    override fun onRenderedFirstFrame() {
        printLogs(Log.INFO, "onRenderedFirstFrame")
        val params = HashMap<String, Any?>()
        // The flag is set before the event, so listeners reacting to it already see true.
        firstFrameRendered = true
        sendEvent("onFirstFrameRendered", params)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
        // Sends one "videoInfoKnown" event per track change, carrying the handler's track lists
        // and the current bitrates. Nothing is sent when no player exists.
        player?.let {
            val params = HashMap<String, Any?>()
            params["audioTrackInfo"] = exoTrackHandler.getAudioTracks()
            params["videoTrackInfo"] = exoTrackHandler.getVideoTracks()
            params["textTrackInfo"] = exoTrackHandler.getTextTracks()
            params["actualBitrate"] = analyticsListener.getActualBitrate()
            params["maxBitrate"] = exoTrackHandler.getMaxBitrate()
            sendEvent("videoInfoKnown", params)
            printLogs(Log.INFO, "onTracksChanged  ", "$tracks")
        }
    }


}
