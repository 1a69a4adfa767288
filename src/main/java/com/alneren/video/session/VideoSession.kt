/*
 * Keeps one video's playback in step between a local player view and an optional remote media
 * device, tracking a state, a playhead, a duration and which host is playing. Three listeners feed
 * it: playerEventListener takes local player events, castStateListener takes remote connection
 * changes, and mediaEventListener takes remote media events on a Handler. All three update the
 * same fields: state, playheadPosition, duration, hostType, remoteMediaControl, seekState and
 * liveEdgeDelta. Callers run loadSession first, which attaches the player listener and sets the
 * source, then drive the session with startSession, play, requestPause, seekTo, suspendSession or
 * stopSession. Results reach the owning player through sendEventToPlayer, state changes reach the
 * state listener, and registration and cleanup are reported to VideoSessionManager.
 */
package com.alneren.video.session

import android.os.Handler
import android.util.Log
import com.alneren.video.FCVideoPlayer
import com.alneren.video.base.DAI
import com.alneren.video.base.DAISDKType
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.events.VideoEventsBuilder
import com.alneren.video.logs.ILogger
import com.alneren.video.models.VideoHostType
import com.alneren.video.remote.IRemoteMediaControl
import com.alneren.video.remote.IRemoteMediaEventListener
import com.alneren.video.remote.IRemoteMediaLifeCycleListener
import com.alneren.video.remote.IRemoteMediaManager
import com.alneren.video.remote.IRemoteStateListener
import com.alneren.video.remote.IResponseListener
import com.alneren.video.remote.SeekRemoteLiveState
import com.alneren.video.remote.ServiceCommandError

class VideoSession(
    videoSource: VideoSource,
    mobilePlayerView: PlayerView,
    private val remoteMediaManager: IRemoteMediaManager,
    videoPlayer: FCVideoPlayer?,
    private val logger: ILogger
) {
    var videoSource: VideoSource = videoSource
        private set
    var playerView: PlayerView = mobilePlayerView
        private set
    private var videoPlayer: FCVideoPlayer? = videoPlayer
    /**
     * Reset value for the playhead, also restored by resetSession and used when a progress event
     * carries no position.
     */
    var playheadPosition: Long = 100L
        private set

    /**
     * Falls back to 100 when the source has no duration; resetSession recomputes it the same way.
     */
    var duration: Long = videoSource.duration?.let { return@let it.toLong() } ?: 100L
        private set
    /**
     * Subtracted from the playhead on each resume, so playback picks up one second earlier.
     */
    private val skipInterval: Int = 1000
    /**
     * Added to the live edge in seekToLive, 5000 for live content and 0 otherwise.
     */
    private val liveOffset: Int = if (videoSource.isLiveContent) 5000 else 0
    var state: VideoSessionState = VideoSessionState.CREATED
        private set
    var hostType: VideoHostType = VideoHostType.MOBILE
        private set
    /**
     * Moves from START to COMPLETED when a remote seek returns, and back to IDLE once
     * mediaEventListener has measured liveEdgeDelta.
     */
    private var seekState: SeekRemoteLiveState = SeekRemoteLiveState.IDLE

    private var remoteMediaControl: IRemoteMediaControl? = null
    private val eventsBuilder: VideoEventsBuilder = VideoEventsBuilder()
    private var castListenerRegistered = false
    /**
     * How far the remote playhead trails the local live edge; added to remote positions while live
     * and subtracted from seek targets sent to the remote device.
     */
    private var liveEdgeDelta: Long = 0
    private var stateListener: IVideoSessionStateListener? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the session, so remote
     * media events are handled on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Counts automatic restarts since the last "play" event, capped by maxRetries.
     */
    private var retryCount: Int = 0
    private val maxRetries: Int = 3


    /**
     * Dispatches on the event name; events with names it does not list are ignored.
     */
    private val playerEventListener = IVideoEventListener { event : VideoEvent ->
        when (event.eventName) {
            "play" -> {
                // A successful play clears the restart budget, so later errors get the full three
                // retries again.
                retryCount = 0
                updateProgressFromEvent(event)
                markPlaying()
            }
            "progress" -> updateProgressFromEvent(event)
            "pause" -> markPaused()
            "end" -> playheadPosition = 100
            "video_loaded" -> {
                // Adopts the source the player reports as loaded, which replaces the one passed to
                // the constructor.
                this.videoSource = event.getProperty("videoSource") as VideoSource
                playerView.applyVolume()
                setSessionState(VideoSessionState.LOADED)
            }
            "liveStreamAdLoadError" -> {
                // When live-stream ads fail to load, ad insertion is disabled and the same source
                // is reloaded without an ad SDK.
                this.videoSource.ssai.setEnabled(false)
                (this.videoSource.ssai as? DAI)?.daiSdkType = DAISDKType.NO_SDK
                playerView.loadVideoSource(this.videoSource)
            }
            "onError" -> {
                val retryType = event.properties["retryType"]
                // restart the source a limited number of times before giving up
                if (retryType == "AUTO_RESTART" && retryCount < maxRetries) {
                    retryCount++
                    playerView.attachSource(videoSource)
                    return@IVideoEventListener
                }

                // Reached once retries are exhausted or for other retry types; for example with
                // maxRetries 3, the fourth AUTO_RESTART error arrives here, and both automatic
                // types are reported as SOURCE_ERROR.
                if (retryType == "AUTO_RESTART" || retryType == "AUTO_RETRY") {
                    event.properties["retryType"] = "SOURCE_ERROR"
                }
                // Pauses, reports the error, marks ERROR, releases the handler and then resets,
                // and resetSession leaves the state at FINISHED.
                requestPause()
                sendEventToPlayer(eventsBuilder.buildErrorFromProperties(event.properties))
                setSessionState(VideoSessionState.ERROR)
                VideoSessionManager.releaseSessionHandlerFor(videoSource)
                resetSession()
            }
            "didSetVideo" -> registerActiveSource()
        }
    }

    private fun addPlayerListener() {
        playerView.addEventListener(playerEventListener)
    }

    // 3 is a connected remote device, 0 and 1 are treated as a lost connection
    private val castStateListener = IRemoteStateListener { status ->
        when (status.state) {
            3 -> {
                onRemoteMediaConnected()
            }
            1, 0 -> {
                onRemoteMediaDisconnected()
            }
        }
    }

    /**
     * Remote events can arrive off the session thread, so the work is posted to the handler before
     * any field is touched.
     */
    private val mediaEventListener = IRemoteMediaEventListener { event ->
        handler.post {
            event?.let {
                // Raw position reported by the remote device, stored without the live delta.
                playheadPosition =
                        event.getLongProperty("playheadPosition")

                duration = playerView.duration

                // Local copy that becomes the absolute position for live streams, while
                // playheadPosition keeps the remote value.
                var playHeadPosition = playheadPosition

                // after a live seek on the remote device, remember how far it trails the live edge
                if (seekState == SeekRemoteLiveState.COMPLETED && playerView.liveEdge > playHeadPosition) {
                    // For example, live edge 120000 and remote playhead 115000 give a delta of
                    // 5000, and returning seekState to IDLE means the delta is measured only once
                    // per live seek.
                    liveEdgeDelta = (playerView.liveEdge - playHeadPosition)
                    seekState = SeekRemoteLiveState.IDLE
                    log(Log.INFO, "setDelta",
                            "LiveEdge " + playerView.liveEdge + " playHeadPosition " + playHeadPosition +
                                    " delta " + liveEdgeDelta
                    )
                }

                if (playerView.isLive()) {
                    playHeadPosition += liveEdgeDelta
                }
                if (event.eventType == "PROGRESS") {
                    log(Log.VERBOSE, "mediaEventListener",
                            "progress playHeadPosition " + playheadPosition + " absolutePlayHeadPosition " + playHeadPosition + " delta " + liveEdgeDelta
                    )
                } else {
                    log(Log.INFO, "mediaEventListener",
                            event.eventType + " playHeadPosition " + playheadPosition + " absolutePlayHeadPosition " + playHeadPosition + " delta " + liveEdgeDelta
                    )
                }
                when (event.eventType) {
                    "DID_PLAY" -> {
                        onDidPlay()

                    }
                    "PAUSED" -> {
                        markPaused()
                        sendEventToPlayer(eventsBuilder.buildPause(hostType))
                    }
                    "PROGRESS" -> sendEventToPlayer(
                            eventsBuilder.buildProgress(
                                    playHeadPosition,
                                    duration,
                                    playerView.liveEdge,
                                    playerView.contentBufferedPosition,
                                    playerView.isAtLiveEdge(),
                                    playerView.playerType
                            )
                    )
                    "FINISHED" -> if (state != VideoSessionState.SUSPENDED) {
                        sendEventToPlayer(eventsBuilder.buildEnd(hostType))
                        resetSession()
                    }
                }
            }
        }
    }

    private fun markPlaying() {
        setSessionState(VideoSessionState.PLAYING)
    }

    /**
     * Pauses the local view while the remote device plays, then sends a play event built from
     * hostType and the local view's playing, live and volume values.
     */
    private fun onDidPlay() {
        setSessionState(VideoSessionState.PLAYING)
        pauseSession()
        sendEventToPlayer(eventsBuilder.buildPlay(hostType, playerView.isPlaying(), playerView.isLive(), playerView.volume))
    }

    private fun onRemoteMediaConnected() {
        log(Log.INFO, "onRemoteMediaConnected", "")
        // Only a session that is resuming or playing moves to the newly connected device, and the
        // connection result is not acted on.
        if (state === VideoSessionState.RESUMED || state === VideoSessionState.PLAYING) {
            connectRemoteMedia(object : IVideoSessionListener {
                override fun onSuccess() {
                }

                override fun onError() {
                }
            })
        }
    }

    private fun onRemoteMediaDisconnected() {
        log(Log.INFO, "onRemoteMediaDisconnected", "")
        // Only acts while a remote control is attached and the session is active or paused.
        if ((state == VideoSessionState.RESUMED ||
                        state == VideoSessionState.PLAYING ||
                        state == VideoSessionState.PAUSED) && remoteMediaControl != null) {
            remoteMediaControl?.removeEventListener(mediaEventListener)
            remoteMediaControl = null
            setVideoHostType(VideoHostType.MOBILE)
            // Moves local playback to where the remote device was, converted back by the live
            // delta; for example remote 115000 plus delta 5000 seeks to 120000.
            playerView.seekTo(playheadPosition + liveEdgeDelta)
            resumeIfPaused()
        }
    }

    /**
     * Runs even when no remote control exists; the host type is always set back to MOBILE.
     */
    private fun clearRemoteSession() {
        log(Log.INFO, "clearRemoteSession  ", "")
        setVideoHostType(VideoHostType.MOBILE)
        remoteMediaControl?.let {
            it.removeEventListener(mediaEventListener)
            remoteMediaControl = null
        }
    }

    private fun setVideoHostType(hostType: VideoHostType) {
        this.hostType = hostType
        log(Log.INFO, "setVideoHostType", "")
    }

    /**
     * The log is written on every call, but the state listener is notified only when the value
     * actually changes, so repeating a state is silent.
     */
    private fun setSessionState(sessionState: VideoSessionState) {
        log(Log.INFO, "SessionState ", sessionState.toString())
        val existingState = state
        state = sessionState
        if (existingState != sessionState) {
            stateListener?.let { it.onSessionChanged(this) }
        }
    }

    /**
     * Differs from resumeIfPaused only in not accepting PAUSED, which lets play() promote PAUSED
     * to RESUMED before calling it.
     */
    private fun resumeIfPlaying() {
        val currentState = state
        if (currentState == VideoSessionState.RESUMED || currentState == VideoSessionState.PLAYING) {
            registerActiveSource()
            playerView.play()
            setSessionState(VideoSessionState.PLAYING)
        }
    }

    private fun resumeIfPaused() {
        val currentState = state
        if (currentState == VideoSessionState.RESUMED || currentState == VideoSessionState.PLAYING || currentState == VideoSessionState.PAUSED) {
            registerActiveSource()
            playerView.play()
            setSessionState(VideoSessionState.PLAYING)
        }
    }

    private fun pauseSession() {
        playerView.pause()
        markPaused()
    }

    /**
     * An existing remote session is stopped first, and attaching goes ahead whether the stop
     * succeeds or fails.
     */
    fun startSession(listener: IVideoSessionListener) {
        log(Log.INFO, "start Session", "")
        if (remoteMediaControl != null) {
            remoteMediaControl?.stop(object : IResponseListener<Any?> {
                override fun onSuccess(response: Any?) {
                    clearRemoteSession()
                    attachSession(listener)
                }

                override fun onError(e: ServiceCommandError?) {
                    clearRemoteSession()
                    attachSession(listener)
                }
            })
        } else {
            attachSession(listener)
        }
    }

    /**
     * Binds the view to this session before STARTED is set, so listeners notified of STARTED see
     * the binding in place.
     */
    private fun attachSession(listener: IVideoSessionListener) {
        playerView.videoSession = this
        setSessionState(VideoSessionState.STARTED)
        resumeSession(listener)
    }

    /**
     * The cast listener is registered here because markSuspended removes it, and
     * registerCastListener's flag prevents a double registration.
     */
    private fun resumeSession(listener: IVideoSessionListener) {
        log(Log.INFO, "resume session", "")
        registerCastListener()
        // For example, a playhead of 30000 becomes 29000 before the seek below.
        playheadPosition -= skipInterval
        if (isRemoteConnected()) {
            pauseSession()
            remoteMediaControl?.let {
                // When the remote device already holds this source, it jumps to live and returns
                // without reconnecting or notifying the listener.
                if (it.videoSource == videoSource) {
                    seekToLive()
                    return
                }
            }

            connectRemoteMedia(object : IVideoSessionListener {
                override fun onSuccess() {
                    setSessionState(VideoSessionState.RESUMED)
                    onDidPlay()
                    listener.onSuccess()
                }

                override fun onError() {
                    listener.onError()
                }
            })
        } else {
            setSessionState(VideoSessionState.RESUMED)
            playerView.seekTo(playheadPosition)
            resumeIfPlaying()
            listener.onSuccess()
        }
        // Runs on both connected and local paths, and it overwrites playheadPosition with the live
        // edge plus liveOffset.
        seekToLive()
    }

    /**
     * The local view always seeks; a remote seek target is reduced by the live delta, for example
     * 60000 minus 5000 gives 55000.
     */
    fun seekTo(position: Int) {
        log(Log.INFO, "seekTo", "")
        playheadPosition = position.toLong()
        playerView.seekTo(position.toLong())
        if (remoteMediaControl != null) {
            seekRemoteMedia(position - liveEdgeDelta)
        } else {
            sendEventToPlayer(eventsBuilder.buildSeekCompleted())
        }
    }

    /**
     * Without a remote control, a seek-completed event is sent at once.
     */
    fun seekToLive() {
        playerView.updateLiveEdge()
        // For live content, a live edge of 120000 gives 125000; for other content the offset is 0.
        val seekPosition = playerView.liveEdge + liveOffset
        remoteMediaControl?.let {
            // Setting START lets the seek callback mark COMPLETED, which the next remote media
            // event uses to measure liveEdgeDelta.
            seekState = SeekRemoteLiveState.START
            it.seek(seekPosition, object : IResponseListener<Any?> {
                override fun onSuccess(response: Any?) {
                    if (seekState == SeekRemoteLiveState.START) {
                        seekState = SeekRemoteLiveState.COMPLETED
                    }
                    log(Log.INFO, "seekOnRemoteMedia success " + response, "")
                    sendEventToPlayer(eventsBuilder.buildSeekCompleted())
                }

                override fun onError(e: ServiceCommandError?) {
                    if (seekState == SeekRemoteLiveState.START) {
                        seekState = SeekRemoteLiveState.COMPLETED
                    }
                    log(Log.INFO, "seekOnRemoteMedia error ", e?.message)
                    sendEventToPlayer(eventsBuilder.buildSeekCompleted())
                }
            })
        } ?: sendEventToPlayer(eventsBuilder.buildSeekCompleted())

        playheadPosition = seekPosition
        log(Log.INFO, "seekToLive ", " seekPosition $seekPosition")
    }

    /**
     * Suspended and finished sessions ignore the request; with a remote device the pause goes
     * there, with no response listener.
     */
    fun requestPause() {
        log(Log.INFO, "pause", "")
        if (state !== VideoSessionState.SUSPENDED && state !== VideoSessionState.FINISHED) {
            val mediaControl = remoteMediaControl
            if (mediaControl != null) {
                mediaControl.pause(null)
            } else {
                pauseSession()
            }
        }
    }

    /**
     * Selects an action by state: FINISHED restarts, SUSPENDED resumes, a connected remote device
     * restarts remote playback at the playhead, and otherwise local playback resumes.
     */
    fun play(listener: IVideoSessionListener) {
        log(Log.INFO, "play " + videoSource.assetKey, "")
        if (state == VideoSessionState.PLAYING) {
            return
        }
        if (state === VideoSessionState.FINISHED) {
            startSession(listener)
        } else if (state === VideoSessionState.SUSPENDED) {
            resumeSession(listener)
        } else if (isRemoteConnected() && state !== VideoSessionState.PLAYING) {
            startRemotePlayback(playheadPosition)
        } else {
            val currentState = state
            if (currentState === VideoSessionState.ERROR) {
                // Assigned directly, without setSessionState, so the listener is not told about
                // this step before the source is reattached.
                state = VideoSessionState.RESUMED
                playerView.attachSource(videoSource)
            } else if (currentState !== VideoSessionState.PLAYING) {
                if (currentState === VideoSessionState.PAUSED) {
                    // Promotes PAUSED so that resumeIfPlaying, which only accepts RESUMED or
                    // PLAYING, will play.
                    state = VideoSessionState.RESUMED
                }
                resumeIfPlaying()
            }
        }
    }

    /**
     * The local view pauses first in every case.
     */
    fun suspendSession(listener: IVideoSessionListener) {
        log(Log.INFO, "suspendSession " + videoSource.assetKey, "")
        playerView.pause()
        remoteMediaControl?.stop(object : IResponseListener<Any?> {
            override fun onSuccess(response: Any?) {
                resetSession()
                listener.onSuccess()
            }

            override fun onError(e: ServiceCommandError?) {
                resetSession()
                listener.onError()
            }
        })
                ?: run {
                    markSuspended()
                    listener.onSuccess()
                }
    }

    /**
     * Stops receiving cast state changes until resumeSession registers again.
     */
    private fun markSuspended() {
        setSessionState(VideoSessionState.SUSPENDED)
        VideoSessionManager.reportUserWaitStarted(videoSource)
        unregisterCastListener()
    }

    /**
     * SUSPENDED, FINISHED and ERROR are never overwritten by a pause.
     */
    private fun markPaused() {
        val currentState = state
        if (currentState != VideoSessionState.SUSPENDED && currentState != VideoSessionState.FINISHED && currentState != VideoSessionState.ERROR) {
            setSessionState(VideoSessionState.PAUSED)
        }
    }

    /**
     * Captures the playhead before connecting; when media starts, the remote device is seeked to
     * it, or to the live edge for live content.
     */
    private fun connectRemoteMedia(listener: IVideoSessionListener) {
        var playHeadPositionOnRemote = playheadPosition
        setSessionState(VideoSessionState.PAUSED)
        pauseSession()
        remoteMediaManager.connect(videoSource, object : IRemoteMediaLifeCycleListener {
            override fun onMediaStarted(mediaControl: IRemoteMediaControl) {
                remoteMediaControl = mediaControl
                setSessionState(VideoSessionState.PLAYING)
                setVideoHostType(VideoHostType.create(remoteMediaControl?.device?.model))
                remoteMediaControl?.addEventListener(mediaEventListener)
                // The local content is paused once the remote device takes over, alongside
                // pauseSession above.
                playerView.pauseContent()
                if (playerView.isLive()) {
                    playerView.updateLiveEdge()
                    // For live content the stored playhead is replaced by the live edge, and START
                    // marks the seek that later measures liveEdgeDelta.
                    playHeadPositionOnRemote = playerView.liveEdge
                    seekState = SeekRemoteLiveState.START
                }
                onDidPlay()
                // On FireTV the seek is delayed by 500 ms; other hosts seek at once.
                if(hostType == VideoHostType.FireTV){
                    val handleDelayedSeekOnRemote = Handler()
                    handleDelayedSeekOnRemote.postDelayed({
                        seekRemoteMedia(playHeadPositionOnRemote)
                    }, 500)
                }
                else{
                    seekRemoteMedia(playHeadPositionOnRemote)
                }
                listener.onSuccess()
            }

            // Clears the control so isRemoteConnected paths no longer find one attached.
            override fun onMediaError() {
                remoteMediaControl = null
                listener.onError()
            }
        })
    }

    /**
     * The flag keeps repeated calls from adding the same listener twice.
     */
    private fun registerCastListener() {
        if (!castListenerRegistered) {
            log(Log.INFO, "registerCastListener ", "")
            castListenerRegistered = true
            remoteMediaManager.addStateListener(castStateListener)
        }
    }

    private fun unregisterCastListener() {
        log(Log.INFO, "unregisterCastListener ", "")
        castListenerRegistered = false
        remoteMediaManager.removeStateListener(castStateListener)
    }

    /**
     * Only reports to analytics while resuming or playing.
     */
    private fun registerActiveSource() {
        val currentState = state
        if (currentState == VideoSessionState.RESUMED || currentState == VideoSessionState.PLAYING) {
            VideoSessionManager.reportSessionToAnalytics(videoSource)
        }
    }

    fun setStateListener(listener: IVideoSessionStateListener?) {
        stateListener = listener
    }

    fun setVideoPlayer(videoPlayer: FCVideoPlayer?) {
        this.videoPlayer = videoPlayer
    }

    /**
     * On success the state becomes PLAYING and the device is seeked to the given position; on
     * failure only a log line is written.
     */
    private fun startRemotePlayback(position: Long) {
        remoteMediaControl?.play(object : IResponseListener<Any?> {
            override fun onSuccess(response: Any?) {
                log(Log.INFO, "startPlayingRemoteMedia success ", position.toString())
                setSessionState(VideoSessionState.PLAYING)
                seekRemoteMedia(position)
            }

            override fun onError(e: ServiceCommandError?) {
                log(Log.INFO, "startPlayingRemoteMedia error ", e?.message)
            }
        })
    }

    /**
     * The same code 3 that castStateListener treats as connected.
     */
    fun isRemoteConnected(): Boolean = remoteMediaManager.status.state == 3

    /**
     * Both outcomes mark a started seek as completed and send a seek-completed event, so the
     * player is not left waiting on a failed seek.
     */
    private fun seekRemoteMedia(position: Long) {
        remoteMediaControl?.seek(
            position,
            object : IResponseListener<Any?> {
                override fun onSuccess(response: Any?) {
                    if (seekState == SeekRemoteLiveState.START) {
                        seekState = SeekRemoteLiveState.COMPLETED
                    }
                    log(Log.INFO, "seekOnRemoteMedia success $response", "")
                    sendEventToPlayer(eventsBuilder.buildSeekCompleted())
                }

                override fun onError(e: ServiceCommandError?) {
                    if (seekState == SeekRemoteLiveState.START) {
                        seekState = SeekRemoteLiveState.COMPLETED
                    }
                    log(Log.INFO, "seekOnRemoteMedia error ", e?.message)
                    sendEventToPlayer(eventsBuilder.buildSeekCompleted())
                }
            })
    }

    /**
     * Must run before playback, since the player listener attached here delivers "video_loaded"
     * and "didSetVideo".
     */
    fun loadSession() {
        log(Log.INFO, "Load Session", "")
        setSessionState(VideoSessionState.LOADING)
        addPlayerListener()
        registerCastListener()
        playerView.setVideoSource(videoSource)
    }

    /**
     * Restores the default playhead and duration, clears the view and remote control, stops cast
     * updates, marks FINISHED and removes the session from the manager, in that order.
     */
    fun resetSession() {
        log(Log.INFO, "resetSession ", " VideoSession")
        setVideoHostType(VideoHostType.MOBILE)
        duration = videoSource.duration?.let { return@let it.toLong() } ?: 100L
        playheadPosition = 100L
        playerView.clear()
        clearRemoteSession()
        unregisterCastListener()
        setSessionState(VideoSessionState.FINISHED)
        VideoSessionManager.removeSession(videoSource)
    }

    /**
     * A missing playhead falls back to 100, while a missing duration keeps the previous value.
     */
    private fun updateProgressFromEvent(event: VideoEvent) {
        playheadPosition = (event.getProperty("playheadPosition") as Int?)?.toLong() ?: 100L
        duration = (event.getProperty("duration") as Int?)?.toLong() ?: duration
    }

    /**
     * The handler is released in every case, but the view is cleared, the session reset and the
     * listener told only when no remote control is attached.
     */
    fun stopSession(listener: IVideoSessionListener) {
        log(Log.INFO, "stopSession", "")
        VideoSessionManager.releaseSessionHandlerFor(videoSource)
        if (remoteMediaControl == null) {
            playerView.clear()
            resetSession()
            listener.onSuccess()
        }
    }

    fun pausePlayerView() {
        playerView.onHostPause()
    }

    fun resumePlayerView() {
        playerView.onHostResume()
    }

    /**
     * Two sessions are equal when their video sources are equal, whatever their state.
     */
    override fun equals(other: Any?): Boolean {
        return if ((other == null) || other !is VideoSession) {
            false
        } else videoSource == other.videoSource
    }

    /**
     * Events are dropped while no player is set.
     */
    private fun sendEventToPlayer(event: VideoEvent) {
        videoPlayer?.dispatchVideoEvent(event)
    }

    /**
     * Every line carries asset key, host type, player type and state, with the metadata appended
     * directly after the state.
     */
    private fun log(level: Int, message: String, metadata: String?) {
        logger.log(level, TAG,
                "$message videoId ${videoSource.assetKey} videoHostType: $hostType playerType: ${playerView.playerType} " +
                        " videoSessionState $state$metadata")
    }

    companion object {
        private const val TAG : String = "VideoSession"
    }
}
