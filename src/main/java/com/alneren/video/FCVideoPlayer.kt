/*
 * Binds a VideoSource to a VideoSession from VideoSessionManager and shows that session's
 * PlayerView inside this layout, moving the session through load, start, play, suspend and resume
 * according to its state and the host lifecycle. A source given to startVideoSession or playSource
 * is only stored until the view is mounted; afterVideoSourceReceived then fetches the session
 * entry, swaps in its player view, registers listeners and calls processNextSessionState. Session
 * state changes come back through onSessionChanged, and player view events come through
 * eventListener, which turns event names into VideoEvents from eventsBuilder and fans them out to
 * the registered listeners. Host callbacks (attach, detach, pause, resume, destroy) update
 * hostState, which decides whether a session may be resumed or must be suspended. A network
 * listener pauses playback when the connection drops and resumes it on reconnect if the network
 * caused the pause and the host did not.
 */
package com.alneren.video

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import androidx.media3.common.C
import androidx.media3.ui.AspectRatioFrameLayout
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.events.IVideoEventListener
import com.alneren.video.events.VideoEvent
import com.alneren.video.events.VideoEventsBuilder
import com.alneren.video.logs.ILogger
import com.alneren.video.models.HostState
import com.alneren.video.models.PlayerType
import com.alneren.video.models.VideoHostType
import com.alneren.video.network.NetworkUtil
import com.alneren.video.session.IVideoSessionListener
import com.alneren.video.session.IVideoSessionStateListener
import com.alneren.video.session.VideoSession
import com.alneren.video.session.VideoSessionEntry
import com.alneren.video.session.VideoSessionManager
import com.alneren.video.session.VideoSessionState

/**
 * Android player view that plays a [VideoSource] through a [VideoSession]
 * */
open class FCVideoPlayer : RelativeLayout, IVideoSessionStateListener {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Shared no-op callback passed to every session call here, so this view reacts to session
     * outcomes only through onSessionChanged and player view events, not through these callbacks.
     */
    private val sessionListener: IVideoSessionListener = object : IVideoSessionListener {
        override fun onError() {}
        override fun onSuccess() {}
    }
    /**
     * Set in onHostPause and cleared at the end of onHostResume; while true, a network reconnect
     * does not restart playback.
     */
    private var pausedByHost = false
    /**
     * Records whether playback was active when the network dropped, so a reconnect resumes only
     * playback that the outage interrupted.
     */
    private var networkPaused = false
    /**
     * Guarded by lock; stops the player view and network listeners from being added twice.
     */
    private var eventsRegistered = false
    /**
     * Cached so applyPlayerSettings can apply it again to a newly set player view.
     */
    private var videoEnhanceEnabled = false
    private var gpuPlayerEnabled = false
    /**
     * Until true, startVideoSession only stores the source, and onMounted does the deferred setup.
     */
    private var mounted = false
    protected var playerView: PlayerView? = null
    private var videoToken: String? = null
    private var autoPlay = true

    /**
     * Declared lateinit, so readers here check isInitialized first; setContextMap does not, and
     * calling it before any source is set throws UninitializedPropertyAccessException.
     */
    private lateinit var videoSource: VideoSource

    /**
     * Returns null instead of throwing when no source has been set yet.
     */
    fun getVideoSource(): VideoSource? = if (::videoSource.isInitialized) videoSource else null

    /**
     * Cached value is pushed to the current player view and applied again when
     * afterVideoSourceReceived takes a new player view.
     */
    var volume = 1f
        set(value) {
            field = value
            playerView?.volume = field
        }

    /**
     * Zero means no bitrate cap, and applyPlayerSize then uses width and height instead.
     */
    private var bitRate = 0
    private var width = 0
    private var height = 0
    /**
     * Set true once a session is attached in afterVideoSourceReceived and false in
     * onSessionStopped.
     */
    private var sessionStarted = false
    /**
     * The session binding for the current source; it is reset and set to null when the session
     * reports FINISHED.
     */
    private var sessionEntry: VideoSessionEntry? = null
    val logger: ILogger = FCVideoPlayerManager.getInstance().logger
    private val eventsBuilder = VideoEventsBuilder()
    private val eventListeners = ArrayList<IVideoEventListener>()
    /**
     * updateHostState compares host states with compareTo, so the declaration order of HostState
     * decides which transitions it accepts.
     */
    private var hostState = HostState.CREATED
    /**
     * Cleared by the first "play" event and not set back anywhere here, so the live-edge seek in
     * that handler happens at most once per view.
     */
    private var autoPlayPending = true
    /**
     * True while a newly given source still needs setup; afterVideoSourceReceived does its work
     * once per pending source, and startVideoSession or a FINISHED session sets it again.
     */
    private var sourcePending = true
    /**
     * Monitor for eventsRegistered and the listener add and remove calls.
     */
    private val lock = Any()

    /**
     * Log text is the prefix, then "Id" with this view's id, then the message.
     */
    private fun printLogs(level: Int, prefix: String, message: String = "") {
        logger.log(level, "FCVideoPlayer", "$prefix Id $id $message")
    }

    /**
     * Moves a session one step toward playback based on its current state. Nothing happens unless
     * an entry exists, the entry's session is not PLAYING, and the host is resumed or the session
     * is remotely connected. Example: a CREATED session gets loadSession; when it later reports
     * LOADED, onSessionChanged calls this again and startWhenReady starts it.
     */
    private fun processNextSessionState(session: VideoSession?) {
        val state = session?.state
        printLogs(Log.INFO, "FCVideoPlayer", "processNextVideoSessionState $state $hostState")
        // A freshly created or attached host counts as resumed here, so the first pass after
        // attach can drive the session.
        if (hostState == HostState.ATTACHED || hostState == HostState.CREATED) {
            hostState = HostState.RESUMED
        }
        // The PLAYING check reads the entry's session, while the switch below reads the session
        // passed in.
        if (sessionEntry != null && sessionEntry!!.session.state != VideoSessionState.PLAYING) {
            // A remotely connected session is advanced even when the host is paused or detached.
            if (session != null && (hostState == HostState.RESUMED || session.isRemoteConnected())) {
                when (session.state) {
                    VideoSessionState.PAUSED -> {
                        // Seeks to the live point before playing a paused session.
                        seekToLive()
                        session.play(sessionListener)
                    }
                    VideoSessionState.CREATED -> {
                        session.loadSession()
                    }
                    VideoSessionState.LOADED -> {
                        startWhenReady(session)
                    }
                    // A suspended session is handed to resumeWhenReady instead of being played
                    // directly, so the manager cleans up the current session first.
                    VideoSessionState.SUSPENDED -> {
                        resumeWhenReady(session)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Logs before taking the lock. If there is no player view yet the flag stays false, so a later
     * call can still register.
     */
    private fun registerForEvents() {
        printLogs(Log.INFO,"FCVideoPlayer", "registerForEvents $eventsRegistered  playerVideoView ${playerView!= null}")
        synchronized(lock) {
            if (eventsRegistered) return
            if (playerView != null) {
                eventsRegistered = true
                playerView?.addEventListener(eventListener)
                NetworkUtil.getInstance().addListener(networkListener)
            }
        }
    }

    fun hideControls() {
        playerView?.hideControls()
    }

    /**
     * Makes the entry's session the manager's current session and the target of this view's state
     * listener, sends the player view's duration out again, then plays.
     */
    private fun resumeNewVideoSession() {
        printLogs(Log.INFO, "FCVideoPlayer", "resumeNewVideoSession")
        registerForEvents()
        VideoSessionManager.setCurrentSession(sessionEntry?.session)
        VideoSessionManager.getCurrentSession()!!.setStateListener(this)
        val event = eventsBuilder.buildChangeDuration(playerView?.duration)
        dispatchVideoEvent(event)
        sessionEntry?.session?.play(sessionListener)
    }

    /**
     * hostState is assigned before the check so isSessionResumable sees the new state.
     */
    private fun resumeVideoSession(state: HostState) {
        hostState = state
        if (isSessionResumable()) {
            printLogs(Log.INFO,"FCVideoPlayer", "resumeVideoSession")
            processNextSessionState(sessionEntry?.session)
        }
    }

    /**
     * Resumable only while the entry's session is alive and the host is RESUMED or ATTACHED.
     */
    private fun isSessionResumable(): Boolean {
        return (sessionEntry != null && sessionEntry!!.isSessionAlive() && (hostState == HostState.RESUMED || hostState == HostState.ATTACHED))
    }

    /**
     * Returns true when there is no entry or no stored source, when the source is not equal to the
     * stored one, or when the session is FINISHED or ERROR. Example: the same source while PAUSED
     * returns false, so playSource reuses the existing session.
     */
    private fun shouldStartNewSession(source: VideoSource): Boolean {
        if (sessionEntry == null || !::videoSource.isInitialized) return true
        return if (source != videoSource) true else sessionEntry?.session?.state == VideoSessionState.FINISHED || sessionEntry?.session?.state == VideoSessionState.ERROR
    }

    /**
     * Detachable only while the session plays and the host is RESUMED, ATTACHED or DEATTACHED; in
     * that case updateHostState suspends the session.
     */
    private fun isSessionDetachable(): Boolean {
        return (sessionEntry != null && sessionEntry!!.isPlaying() && (hostState == HostState.RESUMED || hostState == HostState.ATTACHED || hostState == HostState.DEATTACHED))
    }

    /**
     * Registers events, makes the session current and sets this view as its state listener before
     * startSession, so the state changes the start triggers reach onSessionChanged.
     */
    private fun startNewVideoSession(session: VideoSession) {
        printLogs(Log.INFO,"FCVideoPlayer","startNewVideoSession")
        registerForEvents()
        VideoSessionManager.setCurrentSession(session)
        VideoSessionManager.getCurrentSession()!!.setStateListener(this)
        session.startSession(sessionListener)
    }

    private fun resumeWhenReady(session: VideoSession) {
        // The session starts only in the callback given to cleanUpCurrentSession, not on return from this
        // call.
        VideoSessionManager.cleanUpCurrentSession(session) {
            resumeNewVideoSession()
        }
    }

    /**
     * As with resumeWhenReady, the start happens only in the callback passed to
     * cleanUpCurrentSession.
     */
    private fun startWhenReady(session: VideoSession) {
        VideoSessionManager.cleanUpCurrentSession(session) {
            startNewVideoSession(session)
        }
    }

    /**
     * A nonzero bitrate takes the place of the size. Example: bitRate 0 with 640x360 calls
     * setSize(640, 360); bitRate 800000 calls only setMaxBitRate.
     */
    private fun applyPlayerSize() {
        if (bitRate == 0) {
            playerView?.setSize(width, height)
        } else {
            playerView?.setMaxBitRate(bitRate)
        }
    }

    /**
     * Clears the flag and removes both listeners even if they were never added.
     */
    private fun unregisterForEvents() {
        printLogs(Log.INFO,"FCVideoPlayer","unregisterForEvents")
        synchronized(lock) {
            eventsRegistered = false
            NetworkUtil.getInstance().removeListener(networkListener)
            playerView?.removeEventListener(eventListener)
        }
    }

    /**
     * @return content buffered position of the player view, Long.MIN_VALUE if there is no player view
     * */
    val contentBufferedPosition: Long
        get() = playerView?.contentBufferedPosition ?: Long.MIN_VALUE

    /**
     * Returns the content buffered position of the player view, Long.MIN_VALUE if there is no player view.
     */
    val bufferedPosition: Long
        get() = playerView?.contentBufferedPosition ?: Long.MIN_VALUE

    /**
     * Sets bitrate for the video
     * @param bitRate
     */
    @Deprecated("")
    fun setBitRate(bitRate: Int) {
        // Stored so that applyPlayerSize uses it on a player view set later.
        this.bitRate = bitRate
        playerView?.setMaxBitRate(bitRate)
    }

    /**
     * Runs on the "didSetVideo" event: applies the size or bitrate, fit resize and scaling, sends
     * metadata, calls the onPlayerConfigured hook, and then applies the cached GPU and enhance
     * flags again.
     */
    private fun applyPlayerSettings() {
        if (playerView != null) {
            applyPlayerSize()
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            setScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            dispatchVideoEvent(
                eventsBuilder.buildMetadataLoaded(playerView!!.properties)
            )
            onPlayerConfigured()
            setEnableGPUPlayer(gpuPlayerEnabled)
            setVideoEnhanceEnabled(videoEnhanceEnabled)
        }
    }

    /**
     * Does nothing until a source is stored, has a playable source and is still pending. Clearing
     * sourcePending comes before the LOADING early return, so a loading session is left to the
     * state listener and this method does not run again for the same source.
     */
    private fun afterVideoSourceReceived() {
        printLogs(Log.INFO, "FCVideoPlayer", "afterVideoSourceReceived")

        if (!::videoSource.isInitialized || !videoSource.hasPlayableSource || !sourcePending) return

        printLogs(Log.INFO, "FCVideoPlayer", "afterVideoSourceReceived  success")

        sourcePending = false
        // The background turns black only once a playable source has been accepted.
        setBackgroundColor(Color.BLACK)

        // Uses an identity check, so an equal but distinct source object makes the manager be
        // asked for an entry again.
        val createSession = sessionEntry?.session == null
                || sessionEntry?.videoSource !== videoSource

        if (createSession) {
            sessionEntry = VideoSessionManager.getVideoSession(videoSource, this)
        }

        // If session is already loading don't do anything, the state listener will process it
        if (sessionEntry?.session?.state == VideoSessionState.LOADING) return

        // The player view is replaced below. Unregistering first detaches the previous view and
        // clears the flag, so registerForEvents attaches listeners to the new view instead of
        // returning early because the previous view was registered.
        unregisterForEvents()
        // Takes the session's own player view and gives it the cached volume.
        playerView = sessionEntry!!.session.playerView
        playerView?.volume = volume
        registerForEvents()
        // The state listener is set before processNextSessionState so the transitions it causes
        // come back to onSessionChanged.
        sessionEntry!!.session.setStateListener(this)
        processNextSessionState(sessionEntry?.session)
        sessionStarted = true
        onSessionReady()
        dispatchVideoEvent(eventsBuilder.buildPlayerAttached())
    }

    /**
     * Calls listeners in order of addition, on the caller's thread. A listener must not add
     * listeners during dispatch, because the ArrayList iterator would throw
     * ConcurrentModificationException.
     */
    open fun dispatchVideoEvent(videoEvent: VideoEvent) {
        for (listener in eventListeners) {
            listener.onEvent(videoEvent)
        }
    }

    /**
     * Turns player view event names into builder events and ignores unknown names. "didSetVideo",
     * "video_loaded", "play", "end" and "videoInfoKnown" also change state here.
     */
    private val eventListener = IVideoEventListener { videoEvent ->
        when (videoEvent.eventName) {
            "event_exit_fullscreen" ->  dispatchVideoEvent(eventsBuilder.buildExitFullScreen())
            "adAnalyticsUpdate" -> dispatchVideoEvent(eventsBuilder.buildAdAnalyticUpdate())
            "event_rewind_button_clicked" -> dispatchVideoEvent(eventsBuilder.buildRewind())
            "ad_timer_start" -> dispatchVideoEvent(eventsBuilder.buildAdTimerStart())
            "pause" -> {
                // Pause is forwarded only for sessions whose host type is MOBILE.
                if (sessionEntry != null && sessionEntry!!.session != null && sessionEntry!!.session.hostType == VideoHostType.MOBILE) {
                    dispatchVideoEvent(
                        eventsBuilder.buildPause(VideoHostType.MOBILE)
                    )
                }
            }
            "adTapped" -> dispatchVideoEvent(eventsBuilder.buildAdTapped())
            "didSetVideo" -> applyPlayerSettings()
            "play" -> {
                if (sessionEntry != null && sessionEntry!!.session != null) {
                    if (sessionEntry!!.session.hostType == VideoHostType.MOBILE) {
                        // Reports current playing state, liveness and volume; the player view is
                        // assumed present because the event came from it.
                        dispatchVideoEvent(eventsBuilder.buildPlay(VideoHostType.MOBILE, isPlayerPlaying, isLive, playerView!!.volume))
                    }
                    // The first play of live content seeks to the live edge once.
                    if (autoPlayPending) {
                        autoPlayPending = false
                        if (isLive) sessionEntry!!.session.seekToLive()
                    }
                }
            }
            "adSkipped" -> dispatchVideoEvent(eventsBuilder.buildAdSkipped())
            "adStarted" -> dispatchVideoEvent(
                eventsBuilder.buildAdStart(
                    videoEvent.properties
                )
            )
            "adEnded" -> dispatchVideoEvent(eventsBuilder.buildAdEnd())
            "progress" -> dispatchVideoEvent(
                eventsBuilder.buildProgress(
                    (videoEvent.getProperty("playheadPosition") as Int?)?.toLong(),
                    (videoEvent.getProperty("duration") as Int?)?.toLong(),
                    liveEdge,
                    bufferedPosition,
                    isAtLiveEdge,
                    playerView!!.playerType
                )
            )
            "adBreakEnded" -> dispatchVideoEvent(eventsBuilder.buildAdBreakEnd())
            "onTrackSelected" -> dispatchVideoEvent(eventsBuilder.buildTrackSelected(videoEvent.properties))
            "adTrackingEvent" -> dispatchVideoEvent(eventsBuilder.buildAdTrackingEvent())
            "video_loaded" -> videoSource = videoEvent.getProperty("videoSource") as VideoSource
            "adBreakStarted" -> dispatchVideoEvent(eventsBuilder.buildAdBreakStart(videoEvent.properties))
            "buffering_completed" -> dispatchVideoEvent(eventsBuilder.buildBufferCompleted())
            "end" -> if (sessionEntry != null && sessionEntry!!.session != null && sessionEntry!!.session.hostType == VideoHostType.MOBILE) {
                // End is sent before the session is stopped, so listeners see it while the session
                // still exists.
                dispatchVideoEvent(
                    eventsBuilder.buildEnd(VideoHostType.MOBILE)
                )
                // Stops whichever session the manager maps to the current videoSource field.
                stopSessionForSourceOf(videoSource)
            }
            "update_buffer_progress" -> dispatchVideoEvent(
                eventsBuilder.buildBufferUpdate(
                    videoEvent.getProperty("percentComplete") as Int?
                )
            )
            "buffering_started" -> dispatchVideoEvent(eventsBuilder.buildBufferStarted())
            "onFirstFrameRendered" -> dispatchVideoEvent(eventsBuilder.buildFirstFrameRendered())
            "videoInfoKnown" -> {
                dispatchVideoEvent(eventsBuilder.buildVideoInfoKnown(videoEvent.properties))
                // Applies the size or bitrate cap again once the player reports video info.
                applyPlayerSize()
            }
            "preroll_loading_start" -> dispatchVideoEvent(eventsBuilder.buildPreRollLoadingStart())
            "event_enter_fullscreen" -> {
                // The before-enter event is always sent ahead of the enter event.
                dispatchVideoEvent(eventsBuilder.buildBeforeEnterFullScreen())
                dispatchVideoEvent(eventsBuilder.buildEnterFullScreen())
            }
            "onCuePointsChanged" -> dispatchVideoEvent(eventsBuilder.buildCuePointsChanged(videoEvent.properties))
            "preroll_loading_end" -> dispatchVideoEvent(eventsBuilder.buildPreRollLoadingEnd())
            "ready" -> dispatchVideoEvent(eventsBuilder.buildReady())
            "change_duration" -> dispatchVideoEvent(eventsBuilder.buildChangeDuration((videoEvent.getProperty("duration") as Int?)?.toLong()))
        }
    }

    val isPlayerPlaying: Boolean
        get() = playerView?.isPlaying() ?: false

    /**
     *
     * @return current position of playerInMilli
     * else returns Long.MIN_VALUE
     */
    val position: Long
        get() = sessionEntry?.session?.playheadPosition ?: Long.MIN_VALUE

    /**
     * Adds the video analytics event listener
     *
     * @param listener to be added to get fan code video events
     */
    fun addEventListener(listener: IVideoEventListener) {
        // No duplicate check; a listener added twice receives every event twice.
        eventListeners.add(listener)
    }

    /**
     * Plays or pauses the playback of the video source that is passed in
     *
     * @param play
     * @param newSource
     */
    fun playSource(
        play: Boolean,
        newSource: VideoSource
    ) {
        // With play true, either starts a session for the source or resumes the existing one; with
        // play false, only asks the current session to pause, whatever source is passed. Example:
        // same source, session not current in the manager, so it is resumed through
        // resumeWhenReady and the method returns.
        printLogs(Log.INFO,"FCVideoPlayer", "setPlay $play")
        if (play) {
            if (shouldStartNewSession(newSource)) {
                startVideoSession(newSource)
            } else {
                // Another session is current, so the manager cleans it up before this one resumes.
                if (sessionEntry?.session != null && (VideoSessionManager.getCurrentSession() != sessionEntry!!.session)) {
                    resumeWhenReady(sessionEntry!!.session)
                    return
                }

                if (sessionEntry?.session != null) {
                    sessionEntry?.session?.play(sessionListener)
                }
            }
        } else {
            sessionEntry?.session?.requestPause()
        }
    }


    /**
     * Set bool for playback
     */
    fun setPlay(play: Boolean) {
        // Does nothing before any source has been stored.
        if (::videoSource.isInitialized) {
            playSource(play, videoSource)
        }
    }

    /**
     * Sets the resize mode for video in FCPlayer
     *
     * @param aspectRatio
     */
    fun setResizeMode(aspectRatio: Int) {
        playerView?.setResizeMode(aspectRatio)
    }

    /**
     * Sets the scaling mode for video in FCPlayer
     *
     * @param scaleMode
     */
    fun setScalingMode(scaleMode: Int) {
        playerView?.setScalingMode(scaleMode)
    }

    /**
     * Checks if the content is live
     *
     * @return
     */
    val isLive: Boolean
        get() {
            // The source's live flag takes precedence; the player view is asked only when no
            // source is stored.
            return  if (::videoSource.isInitialized)  videoSource.isLiveContent
            else playerView?.isLive() ?: false
        }

    val isAtLiveEdge: Boolean
        get() = playerView?.isAtLiveEdge() ?: false

    /**
     * Sets the video source and starts its session once the player is mounted
     */
    fun startVideoSession(source: VideoSource) {
        // Stores the source and marks it pending. If the view is not mounted yet, onMounted will
        // do the setup later.
        videoSource  = source
        sourcePending = true
        printLogs(Log.INFO,"FCVideoPlayer", "startVideoSession $mounted ")
        if (mounted) {
            afterVideoSourceReceived()
        }
    }

    /**
     * Stops the current video session
     */
    fun stopSession() {
        sessionEntry?.session?.stopSession(sessionListener)
    }

    /**
     * Stops the session of the mentioned video source
     *
     * @param videoSource
     */
    fun stopSessionForSourceOf(videoSource: VideoSource) {
        // Looks the session up by source through the manager, so it can stop a session other than
        // this view's entry.
        VideoSessionManager.getSessionFor(videoSource)?.stopSession(sessionListener)
    }

    /**
     * Sets the content properties from the map passed to the method
     *
     * @param contextMap content properties passed as map
     */
    fun setContextMap(contextMap: Map<String, Any>) {
        // putAll overwrites existing keys. When the manager has an entry for the source, its
        // source's params are updated too and the tracker is told about the entry.
        videoSource.contextParams.putAll(contextMap)
        val firstEntry = VideoSessionManager.getSessionEntry(videoSource)
        if (firstEntry != null) {
            firstEntry.videoSource.contextParams.putAll(contextMap)
            FCVideoPlayerManager.getInstance().getSessionTracker().updateEntry(firstEntry)
        }
    }

    /**
     * CREATED and LOADED advance the session; FINISHED detaches and forgets it; SUSPENDED and
     * RESUMED remove or add the listeners; other states are ignored.
     */
    override fun onSessionChanged(session: VideoSession) {
        printLogs(Log.INFO,"FCVideoPlayer", "IVideoSessionStateListener ${session.state}")
        if (session.state == VideoSessionState.CREATED
            || session.state == VideoSessionState.LOADED
        ) {
            processNextSessionState(session)
        } else if (session.state == VideoSessionState.FINISHED) {
            unregisterForEvents()
            // The entry is reset before the reference is dropped.
            sessionEntry?.reset()
            sessionEntry = null
            // Marking the source pending with no entry lets the next afterVideoSourceReceived
            // create a fresh session.
            sourcePending = true
        } else if (session.state == VideoSessionState.SUSPENDED) {
            unregisterForEvents()
        } else if (session.state == VideoSessionState.RESUMED) {
            registerForEvents()
        }
    }

    /**
     * Gets the player type [PlayerType]
     */
    val playerType: PlayerType
        get() = if (::videoSource.isInitialized) videoSource.playerType else PlayerType.ALNEREN

    private val networkListener = NetworkUtil.NetworkListener { state ->
        printLogs(Log.INFO, "networklistener $state")
        // The work is posted to the main looper, so the pause, play and dispatch below run on the
        // main thread.
        Handler(Looper.getMainLooper()).post {
            // 0 means no network is available
            if (state == 0) {
                // Example: playing when the network drops makes this true, and the next nonzero
                // state with pausedByHost false calls setPlay(true).
                networkPaused = isPlayerPlaying || sessionEntry?.session?.state == VideoSessionState.PLAYING
                setPlay(false)
                // The error event carries an empty extra map.
                val errorMap: MutableMap<String, String> = HashMap()
                val error =
                    eventsBuilder.buildError("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", "Network is not available", "NO_INTERNET", errorMap)
                dispatchVideoEvent(error)
            } else if (networkPaused && !pausedByHost) {
                networkPaused = false
                setPlay(true)
            }
        }
    }

    /**
     * Seeks the video to the timestamp passed in milliseconds
     *
     * @param positionInMilli
     */
    fun seekTo(positionInMilli: Int) {
        sessionEntry?.session?.seekTo(positionInMilli)
    }

    open fun onSessionReady() {}

    fun onMounted() {
        // Sets the flag first so that later startVideoSession calls set up immediately, then
        // handles any source already waiting.
        mounted = true
        afterVideoSourceReceived()
    }

    protected fun setMounted(mounted: Boolean) {
        // Changes only the flag and does not process a pending source.
        this.mounted = mounted
    }

    fun onSessionStopped() {
        sessionStarted = false;
        // Sends a detached event to listeners after clearing sessionStarted.
        dispatchVideoEvent(eventsBuilder.buildPlayerDetached());
    }

    open fun onPlayerConfigured() {}

    /**
     * seek to livePoint
     * */
    fun seekToLive() {
        sessionEntry?.session?.seekToLive()
    }

    /**
     * Sets the video token
     *
     * @param videoToken
     */
    fun setVideoToken(videoToken: String) {
        this.videoToken = videoToken
    }

    fun setPlaybackRate(playbackRate: Float) {
        playerView?.setPlayBackRate(playbackRate)
    }

    /**
     * Sets the width and height used for the player size
     * */
    fun setPlayerSize(width: Int, height: Int) {
        // Stored for applyPlayerSize but applied to the view directly, even when a bitrate cap is
        // set.
        this.height = height
        this.width = width

        playerView?.setSize(width, height)
    }

    /**
     * Enables or disables video enhancement on the player view
     */
    fun setVideoEnhanceEnabled(enabled: Boolean){
        videoEnhanceEnabled = enabled
        playerView?.setVideoEnhanceEnabled(videoEnhanceEnabled)
    }

    //Don't update HostState if it's compareTo(hostState) > 0
    private fun updateHostState(newHostState: HostState) {
        // A playing session in an active or detached host is suspended and the new state is always
        // taken; otherwise a state that comes earlier in enum order never replaces a later one.
        if (isSessionDetachable()) {
            hostState = newHostState
            sessionEntry!!.session.suspendSession(sessionListener)
        } else {
            if (hostState.compareTo(newHostState) < 0) {
                hostState = newHostState
            }
        }
    }

    fun onHostDestroy() {
        // Exceptions during teardown are printed and not rethrown.
        try {
            logger.log(Log.INFO, "FCVideoPlayer", "onHostDestroy")
            // Sets DESTROYED directly, stops the session and removes all child views, including
            // the player view.
            hostState = HostState.DESTROYED
            sessionEntry?.session?.stopSession(sessionListener)
            removeAllViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onHostPause() {
        printLogs(Log.INFO,"FCVideoPlayer", "onHostPause")
        // Updates the host state first, which may suspend a playing session, then pauses the
        // player view.
        updateHostState(HostState.PAUSED)
        sessionEntry?.session?.pausePlayerView()
        if (!FCVideoPlayerManager.getInstance().isHostLifecycleIgnored()) {
            FCVideoPlayerManager.getInstance().getSessionTracker().pauseTracking()
        }
        // Set last, so the network listener does not resume playback while the host is paused.
        pausedByHost = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerForEvents()
        printLogs(Log.INFO, "FCVideoPlayer", "onAttachedToWindow")

        // Sets ATTACHED directly, bypassing the ordering in updateHostState; a later
        // processNextSessionState promotes it to RESUMED.
        hostState = HostState.ATTACHED
        // Sets this view as the listener again, so an entry that outlived a detach reports to this
        // view once more.
        sessionEntry?.session?.setStateListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        printLogs(Log.INFO, "FCVideoPlayer", "onDetachedFromWindow")
        // Goes through updateHostState, so detaching while playing suspends the session.
        updateHostState(HostState.DEATTACHED)
    }

    fun onHostResume(resumeSession: Boolean) {
        logger.log(Log.INFO, "FCVideoPlayer", "onHostResume")
        // The player view is always resumed; the session is resumed only when resumeSession is
        // true.
        sessionEntry?.session?.resumePlayerView()
        if (resumeSession) {
            resumeVideoSession(HostState.RESUMED)
        }

        // Tracking resumes only if onHostPause paused it, and only when the manager does not
        // ignore the host lifecycle.
        if (!FCVideoPlayerManager.getInstance().isHostLifecycleIgnored() && pausedByHost) {
            FCVideoPlayerManager.getInstance().getSessionTracker().resumeTracking()
        }
        pausedByHost = false
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setEnableGPUPlayer(gpuPlayerEnabled: Boolean) {
        this.gpuPlayerEnabled = gpuPlayerEnabled
        // Cached so applyPlayerSettings can apply it to a later player view.
        playerView?.setEnableGPUPlayer(gpuPlayerEnabled)
    }

    /**
     * @return duration of the current session, Long.MIN_VALUE if there is no session
     * */
    val duration: Long
        get() {
            // Read from the session, not from the player view.
            val session = sessionEntry?.session
            return session?.duration ?: Long.MIN_VALUE
        }

    /**
     * @return whether the player view is buffering
     * */
    val isPlayerBuffering: Boolean
        get() = playerView?.isBuffering() ?: false

    /**
     * @return live edge of the player view, Long.MIN_VALUE if there is no player view
     * */
    val liveEdge: Long
        get() = playerView?.liveEdge ?: Long.MIN_VALUE

    /**
     * @param videoSource config as passed from the back end.
     * @see VideoSource
     * To remove single video source
     *
     */
    fun removeSource(videoSource: VideoSource) {
        // Delegates to the manager by source and leaves this view's entry and player view as they
        // are.
        VideoSessionManager.removeSession(videoSource)
    }

    companion object
}
