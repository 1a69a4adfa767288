/*
 * Coordinates playback of one Brightcove Video between the local BrightcoveExoPlayerVideoView and
 * a remote cast device reached through ConnectSDKManager, so that only one of them plays at a
 * time. startSession clears both sides, loads the video into the local view, wires emitter
 * listeners and the heartbeat, and then resumeSession picks the remote player when the cast state
 * reads connected, or the local view otherwise. Local emitter callbacks, remote media events and
 * cast state changes all write the same fields (playHeadPosition, duration, playing,
 * videoSessionState, videoHostType, remoteMediaControl), and host switches read them. Outgoing
 * events such as progress, pause, completion, seek done and watch time go through
 * videoEventsManager. stopSession returns everything to defaults in state FINISHED, while
 * suspendSession parks the session as SUSPENDED for a later resumeSession.
 */
package jp.briroria.BrightcovePlayer

import android.os.Handler
import android.util.Log

import com.brightcove.player.controller.ExoPlayerSourceSelector
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Source
import com.brightcove.player.model.Video
import com.brightcove.player.util.StringUtil
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.connectsdk.CastMediaInfo
import com.connectsdk.CastStatus
import com.connectsdk.ConnectSDKManager
import com.connectsdk.ICastStateListener
import com.connectsdk.IMediaLifeCycleListener
import com.connectsdk.IRemoteMediaEventListener
import com.connectsdk.MediaEventType
import com.connectsdk.RemoteMediaControl
import com.connectsdk.RemoteMediaEvent
import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import com.facebook.react.bridge.Arguments

import jp.briroria.player_manger.PlayerInstances
import jp.briroria.util.ILogger
import jp.briroria.util.PlayTimer

/**
 * VideoSession manage the relation beetween Mobile Player View and Remote Cast Connection View.
 * The players are never play at same time
 */

class VideoSession constructor(val mobilePlayerView: BrightcoveExoPlayerVideoView, val remoteMediaManager: ConnectSDKManager, var videoEventsManager: VideoEventsManager, private val logger: ILogger) {

    companion object {
        private const val TAG = "VideoSession"
    }

    /**
     * Set only by internalStartSession. It is lateinit, so members that read it directly need a
     * session to have been started; internalLogs and isSameVideoPLaying check isInitialized first.
     */
    private lateinit var video: Video
    /**
     * Last known position, written by local PROGRESS events and remote media events and reset to
     * 100 by resetSession and COMPLETED. It is the point that resume, play and host switches seek
     * to.
     */
    private var playHeadPosition : Long = 100
    private var duration : Long = 100
    /**
     * Created lazily on the first local DID_PLAY and reused afterwards; the heartbeat reads and
     * restarts it.
     */
    private lateinit var playTimer: PlayTimer

    /**
     * Delay in milliseconds passed to postDelayed between two watch-time heartbeats.
     */
    val heartBeatInterval: Long = 30000
    /**
     * A Handler built without a Looper binds to the thread that constructs this session; heartbeat
     * runs and remote PROGRESS reports execute on that thread.
     */
    val playerThreadHandler: Handler = Handler()
    private lateinit var heartBeatRunnable: Runnable
    /**
     * Keeps the heartbeat from being posted twice; stopHeartBeat clears it so the next DID_PLAY
     * posts again.
     */
    private var heartBeatPosted = false
    /**
     * Event type mapped to the token returned by eventEmitter.on, one entry per type, so that
     * initialiseEmitters can remove old listeners before it adds new ones.
     */
    private val emitterTokens = mutableMapOf<String, Int>()

    /**
     * Added to the local live edge in seekToLive; for example, a live edge of 60000 gives a remote
     * target of 65000.
     */
    private val seekDelayInLive: Int = 5000
    /**
     * Subtracted from playHeadPosition on resume; 10000 becomes 8000, and 1500 becomes 0 because
     * of coerceAtLeast.
     */
    private var seekDelayOnInstanceReuse: Int = 2000

    /**
     * Moves through STARTED, RESUMED, SUSPENDED, FINISHING and FINISHED via setVideoSessionState;
     * play, the cast state handlers and the remote FINISHED event branch on it.
     */
    private var videoSessionState: VideoSessionState = VideoSessionState.CREATED                // Session State machine
    /**
     * Changed only through setVideoHostType, so videoEventsManager always knows the current host.
     */
    private var videoHostType: VideoHostType = VideoHostType.MOBILE             // Current video host used to show the video
    /**
     * Non-null from onMediaReady until clearRemoteSession, onMediaError or a disconnect. pause,
     * seekTo, stopSession and suspendSession use it to choose the remote path over the local one.
     */
    private var remoteMediaControl: RemoteMediaControl? = null
    /**
     * START is set before a live seek on the remote device, COMPLETED when that seek is answered,
     * and IDLE once the delta has been measured.
     */
    private var seekLiveState = SeekRemoteLiveState.IDLE
    /**
     * Offset between the local live edge and the remote playhead. It is added when positions are
     * reported or playback returns to the local view, and subtracted when seeking on the remote
     * device.
     */
    private var deltaBetweenRemoteAndLocal: Long = 0
    /**
     * Set by local and remote did-play handling and cleared by pause events; play() returns early
     * while it is true.
     */
    private var playing = false
    /**
     * False while the view is detached; a remote disconnect then resets the session instead of
     * resuming locally.
     */
    private var isMobilePlayerAvailable = true

    fun getVideoHostType(): VideoHostType {
        return videoHostType
    }

    /**
     * Replaces the target of every later event, heartbeat watch time included.
     */
    fun setVideoEventManager(eventsManager: VideoEventsManager) {
        videoEventsManager = eventsManager
    }

    fun onAttachedToWindow()  {
        internalLogs(Log.INFO, "onAttachedToWindow")
        isMobilePlayerAvailable = true
    }

    fun onDetachedFromWindow() {
        internalLogs(Log.INFO,"onDetachedFromWindow")
        isMobilePlayerAvailable = false
    }

    fun getLogger(): ILogger {
        return logger
    }

    /**
     * Start new session
     * Any previous mobile session and remote session are stopped and cleared first.
     * Then in resumeSession, if the Remote location is available then the content is loaded in CastDevice,
     * otherwise in Mobile Player.
     */
    fun startSession(video: Video, listener: IVideoSessionListener) {
        // Marks the view usable again, so a later disconnect falls back to local playback.
        isMobilePlayerAvailable = true
        internalLogs(Log.INFO,"start Session")
        // Registered first so that connection changes during the session reach
        // onRemoteMediaConnected; onSessionSupended and resetSession unregister it.
        registerCastListener()
        // Local playback is stopped and the view cleared so that internalStartSession adds the new
        // video to an empty view.
        mobilePlayerView.stopPlayback()
        clearMobileSession()
        // This is a local snapshot, so the null check and the stop call use the same control.
        // The remote session is cleared whatever the stop answers, then internalStartSession runs.
        val remoteMediaControl = remoteMediaControl
        remoteMediaControl?.stop(object : ResponseListener<Any> {
            override fun onError(error: ServiceCommandError?) {
                clearRemoteSession()
                internalStartSession(video, listener)
            }

            override fun onSuccess(p0: Any?) {
                clearRemoteSession()
                internalStartSession(video, listener)
            }

        }) ?: internalStartSession(video, listener)
    }

    /**
     * Resume a video in the selected player
     */
    fun resumeSession(listener: IVideoSessionListener) {
        isMobilePlayerAvailable = true
        internalLogs(Log.INFO,"resume session")
        // Rewinds the stored position before either host seeks to it; see seekDelayOnInstanceReuse
        // for the numbers.
        playHeadPosition = (playHeadPosition - seekDelayOnInstanceReuse).coerceAtLeast(0L) //Resume with 2 seconds before
        // The host is chosen from the cast manager's state, not from whether remoteMediaControl is
        // set.
        if (isRemoteMediaConnected()) {
            // Uses the same selector as playVideoOnRemotePlayer, so the two URLs being compared
            // come from the same rule.
            val source: Source = ExoPlayerSourceSelector().selectSource(video)
            // nothing to resume when the remote player already plays this source
            if (remoteMediaControl != null) {
                val mediaInfo: MediaInfo = remoteMediaControl!!.mediaInfo
                // Returns early when the URLs match: the state is left unchanged and neither
                // listener callback runs.
                if (mediaInfo.url.equals(source.url)) return
            }
            playVideoOnRemotePlayer(object : IVideoSessionListener {
                override fun onSuccess() {
                    setVideoSessionState(VideoSessionState.RESUMED)
                    onRemoteDidPlay()
                    listener.onSuccess()
                }

                override fun onError() {
                    listener.onError()
                }
            })
        } else {
            // Local path: seeks to the rewound position, starts playback and sets RESUMED
            // synchronously before reporting success.
            mobilePlayerView.seekTo(playHeadPosition.toInt())
            mobilePlayerView.start()
            setVideoSessionState(VideoSessionState.RESUMED)
            listener.onSuccess()
        }
    }

    /**
     * Stop the  video session in the current player, clear all the reference
     */
    fun stopSession(listener: IVideoSessionListener) {
        internalLogs(Log.INFO,"stopSession")
        // FINISHING covers the wait for the remote stop answer; resetSession then ends in
        // FINISHED.
        setVideoSessionState(VideoSessionState.FINISHING)
        mobilePlayerView.stopPlayback()
        // With a remote control, the reset waits for the stop answer. An error still resets but is
        // reported as onError.
        remoteMediaControl?.let {
            it.stop(object : ResponseListener<Any> {
                override fun onError(p0: ServiceCommandError?) {
                    resetSession()
                    listener.onError()
                }

                override fun onSuccess(p0: Any?) {
                    resetSession()
                    listener.onSuccess()
                }

            })
        } ?: run  {
            // No remote control, so the reset and success report happen at once.
            resetSession()
            listener.onSuccess()
        }
    }

    /**
     * Suspend  in order to resume the video after
     */
    fun suspendSession(listener: IVideoSessionListener) {
        internalLogs(Log.INFO,"suspendSession")
        // The local view is paused rather than stopped, so resumeSession can seek it and start it
        // again.
        mobilePlayerView.pause()
        val remoteMediaControl = remoteMediaControl
        remoteMediaControl?.let {
            remoteMediaControl.stop(object : ResponseListener<Any> {
                override fun onError(p0: ServiceCommandError?) {
                    // Both answers do the same cleanup: a live video's cached instance is
                    // invalidated, the remote is cleared, then the state becomes SUSPENDED; only
                    // the reported outcome differs.
                    invalidatePlayerView()
                    clearRemoteSession()
                    onSessionSupended()
                    listener.onError()
                }

                override fun onSuccess(p0: Any?) {
                    invalidatePlayerView()
                    clearRemoteSession()
                    onSessionSupended()
                    listener.onSuccess()
                }
            })
        } ?: run {
            // Nothing remote to stop, so the session is suspended at once.
            onSessionSupended()
            listener.onSuccess()
        }
    }

    /**
     * Play the video again
     */
    fun play() {
        internalLogs(Log.INFO,"play")
        // Ignored while either host is already playing.
        if(playing) return
        // A finished session is restarted with the same video, which needs a session to have been
        // started at least once.
        if (videoSessionState == VideoSessionState.FINISHED && this::video.isInitialized) {
            startSession(video, object : IVideoSessionListener {
                override fun onSuccess() {
                }

                override fun onError() {
                }
            })
        } else if (videoSessionState == VideoSessionState.SUSPENDED) {
            resumeSession(object : IVideoSessionListener {
                override fun onSuccess() {
                }

                override fun onError() {
                }
            })
        } else if (isRemoteMediaConnected()) {
                // Remote path: play is sent, then, once it succeeds, a seek to the stored
                // position.
                internalStartPlayingRemoteMedia(playHeadPosition)
        } else {
            mobilePlayerView.start()
            playing = true
        }
    }

    /**
     * Pause the video in current player
     */
    fun pause() {
        internalLogs(Log.INFO,"pause")
        // Only one host is paused: the remote one if a control exists, otherwise the local view.
        // playing is not changed here; DID_PAUSE or a remote PAUSED event clears it.
        remoteMediaControl?.let {
            it.pause(null)
        } ?:mobilePlayerView.pause()
    }

    /**
     * Seek a video
     */
    fun seekTo(time: Int) {
        internalLogs(Log.INFO,"seekTo")
        // The local view is always seeked, even while the remote device hosts, so it is in step if
        // playback returns to it.
        playHeadPosition = time.toLong()
        val seekPosition = playHeadPosition
        mobilePlayerView.seekTo(time)
        remoteMediaControl?.let {
            // The remote target removes the live offset; seeking to 120000 with a delta of 4000
            // sends 116000.
            seekOnRemoteMedia(seekPosition - deltaBetweenRemoteAndLocal)
        } ?: run {
            // Without a remote seek to wait for, completion is reported right away.
            videoEventsManager.sendOnSeekCompletedEvent()
        }
    }

    /**
     * Seek to live
     * Adds a fixed delay to the live edge for the seek position
     */
    fun seekToLive() {
        mobilePlayerView.seekToLive()
        // Live edge plus seekDelayInLive; for example, 300000 plus 5000 gives 305000.
        val seekPosition = mobilePlayerView.videoDisplay.liveEdge.toLong() + seekDelayInLive
        remoteMediaControl?.let {
            // START makes the seek answer move the state to COMPLETED, and the next remote event
            // then measures the delta.
            seekLiveState = SeekRemoteLiveState.START
            seekOnRemoteMedia(seekPosition)
        } ?: run {
            videoEventsManager.sendOnSeekCompletedEvent()
        }
        // Stored after the seek is sent, delay included, whichever host is active.
        playHeadPosition = seekPosition
        internalLogs(Log.INFO,"seekToLive ", " seekPosition $seekPosition")
    }

    /**
     * Play the video in the CastDevice
     */
    private fun playVideoOnRemotePlayer(listener: IVideoSessionListener) {

        // An empty string is sent when the video has no poster or its text is empty.
        val iconUrl = if (video.posterImage != null && !StringUtil.isEmpty(video.posterImage.toString())) video.posterImage.toString()  else ""
        val source: Source = ExoPlayerSourceSelector().selectSource(video)
        val mediaInfo = CastMediaInfo()
        mediaInfo.title = video.name
        mediaInfo.description = video.description
        mediaInfo.mediaURL = source.url
        // The delivery type's string form is sent as the mime type.
        mediaInfo.mimeType = source.deliveryType.toString()
        mediaInfo.iconURL = iconUrl

        // A var, because onMediaReady replaces it with the live edge for live videos.
        var seekPosition : Long = playHeadPosition
        remoteMediaManager.playMedia(mediaInfo, object : IMediaLifeCycleListener {
            override fun onMediaReady(mediaControl: RemoteMediaControl) {
                // Stored first because seekOnRemoteMedia does nothing until a control is set.
                remoteMediaControl = mediaControl
                // The host type is derived from the device type, so events report the actual
                // receiver.
                val currentVideoHost = VideoHostType.create(remoteMediaControl?.device?.type)
                setVideoHostType(currentVideoHost)
                // From here on, remote events update playHeadPosition and drive progress, pause
                // and completion reports.
                remoteMediaControl?.addRemoteMediaEventListener(mediaEventListener)

                // For live video the remote device starts at the local live edge without
                // seekDelayInLive, and START arms the delta measurement.
                if (mobilePlayerView.videoDisplay.isLive) {
                    mobilePlayerView.seekToLive()
                    seekPosition = mobilePlayerView.videoDisplay.liveEdge.toLong()
                    seekLiveState = SeekRemoteLiveState.START
                }

                onRemoteDidPlay()

                // Handler() binds to the calling thread's looper; listener.onSuccess runs before
                // the delayed seek is sent.
                if (videoHostType == VideoHostType.FireTV) {
                    //on FireTV the seek is sent after a short delay
                    Handler().postDelayed( {
                        seekOnRemoteMedia(seekPosition)
                    }, 500)
                } else {
                    seekOnRemoteMedia(seekPosition)
                }
                listener.onSuccess()
            }
            override fun onMediaError() {
                // The control is dropped, but the host type is left as it was.
                remoteMediaControl = null
                listener.onError()
            }
        })
    }

    /**
     * Start the session in the mobile player
     */
    private fun internalStartSession(video: Video, listener: IVideoSessionListener) {
        // Stored before anything else because the emitters, logging and remote playback read it.
        this.video = video
        mobilePlayerView.add(video)
        mobilePlayerView.setTag(this)
        // Replaces the previous emitter listeners instead of stacking new ones on each start.
        initialiseEmitters()
        // Cancels any pending heartbeat and builds a fresh runnable; it is posted only on the
        // first DID_PLAY.
        heartBeatInitializer()
        // STARTED lasts until resumeSession sets RESUMED, either at once locally or once the
        // remote device is ready.
        setVideoSessionState(VideoSessionState.STARTED)
        resumeSession(listener)
    }

    private fun onSessionSupended() {
        setVideoSessionState(VideoSessionState.SUSPENDED)
        // Cast changes stop arriving while suspended; startSession registers the listener again.
        unregisterCastListener()
    }

    /**
     * Reset the the session in the current player, clear all the reference
     */
    private fun resetSession() {
        // Host, position, duration, delta and live seek state go back to their initial values
        // before the cleanup.
        setVideoHostType(VideoHostType.MOBILE)
        duration = 100
        playHeadPosition = 100
        deltaBetweenRemoteAndLocal = 0
        seekLiveState = SeekRemoteLiveState.IDLE
        stopHeartBeat()
        clearMobileSession()
        clearRemoteSession()
        unregisterCastListener()
        // FINISHED is set last, so a later play() restarts the same video through startSession.
        setVideoSessionState(VideoSessionState.FINISHED)
    }

    /**
     * Start the all emitters to receive player callbacks
     */
    private fun initialiseEmitters() {
        val eventEmitter = mobilePlayerView.eventEmitter
        // Removes listeners left by an earlier session using the stored tokens.
        emitterTokens.forEach { (type, token) -> eventEmitter.off(type, token) }
        emitterTokens.clear()
        emitterTokens[EventType.DID_PLAY] = eventEmitter.on(EventType.DID_PLAY, object : EventListener {
            override fun processEvent(event: Event) {
                onMobileDidPlay()
            }
        })
        emitterTokens[EventType.DID_PAUSE] = eventEmitter.on(EventType.DID_PAUSE, object : EventListener {
            override fun processEvent(event: Event) {
                // DID_PAUSE can arrive before any DID_PLAY has created the timer.
                if (this@VideoSession::playTimer.isInitialized) {
                    playTimer.pause()
                }
                playing = false

            }
        })
        emitterTokens[EventType.PROGRESS] = eventEmitter.on(EventType.PROGRESS, object : EventListener {
            override fun processEvent(event: Event) {
                val map = Arguments.createMap()
                // Either property may be missing; a missing position resets playHeadPosition to
                // 100, while a missing duration keeps the previous value.
                val position = event.properties["playheadPosition"] as Int?
                val event_duration = event.properties["duration"] as Int?
                event_duration?.let {
                    duration = it.toLong()
                }
                position?.let {
                   playHeadPosition = it.toLong()
                } ?: run {
                    playHeadPosition = 100
                }
            }
        })
        emitterTokens[EventType.COMPLETED] = eventEmitter.on(EventType.COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                // After completion the stored position goes back to 100, so a later resume does
                // not seek to the end.
                playHeadPosition = 100
            }
        })
    }

    /**
     * When a Remote location is connected, pause the Mobile Player View and start the CastDevice player
     */
    private fun onRemoteMediaConnected() {
        internalLogs(Log.INFO, "onRemoteMediaConnected")
        // Only a RESUMED session moves to the cast device. In other states nothing happens here,
        // and resumeSession later picks the remote host through its cast state check.
        if (videoSessionState == VideoSessionState.RESUMED) {
            mobilePlayerView.pause()
            playVideoOnRemotePlayer(object : IVideoSessionListener {
                override fun onSuccess() {
                }
                override fun onError() {
                }
            })
        }
    }

    /**
     * When a Remote location is disconnected in order to continue to watching the video
     * comes back in Mobile Player
     */
    private fun onRemoteMediaDisconnected() {
        internalLogs(Log.INFO,"onRemoteMediaDisconnected", "")
        // Acts only on a RESUMED session that has a remote control, so repeated disconnect
        // notifications are handled once.
        if(videoSessionState == VideoSessionState.RESUMED && remoteMediaControl != null) {
            remoteMediaControl?.removeRemoteMediaEventListener(mediaEventListener)
            remoteMediaControl = null
            if (isMobilePlayerAvailable) {
                setVideoHostType(VideoHostType.MOBILE)
                // The live offset is added back; a remote position of 594000 with a delta of 6000
                // resumes locally at 600000.
                mobilePlayerView.seekTo(playHeadPosition.toInt() + deltaBetweenRemoteAndLocal.toInt())
                mobilePlayerView.start()
            } else {
                // The view is detached, so instead of resuming locally the whole session is reset.
                resetSession()
            }
        }
    }

    /**
     * On playing the Mobile Player start also the PlayTimer (internal class to send heartbeat)
     */
    private fun onMobileDidPlay() {
        if (!this::playTimer.isInitialized)  {
            playTimer = PlayTimer()
        }
        // The heartbeat is posted only on the first DID_PLAY after the session starts. From
        // then on the runnable reposts itself every heartBeatInterval through
        // playerThreadHandler until the session is reset.
        if (!heartBeatPosted) {
            heartBeatPosted = true
            playerThreadHandler.postDelayed(heartBeatRunnable, heartBeatInterval)
        }
        // Starts or restarts counting watch time; DID_PAUSE pauses it.
        playTimer.start()
        playing = true
    }

    /**
     * Heartbeat implementation
     * periodically sends the elapsed watch time through the VideoEventsManager
     */
    private fun heartBeatInitializer() {
        // Removes any pending run of the old runnable before it is replaced.
        stopHeartBeat()
        heartBeatRunnable = object : Runnable {
            override fun run() {
                var elapsedTime: Int
                // While playing, the elapsed time is read and the timer restarted, so each
                // heartbeat covers one interval. When not playing, the timer is stopped so idle
                // time is not counted.
                if (mobilePlayerView.isPlaying) {
                    playTimer.pause()
                    elapsedTime = playTimer.elapsedTime
                    playTimer.stop()
                    playTimer.start()
                } else {
                    elapsedTime = playTimer.elapsedTime
                    playTimer.stop()
                }
                videoEventsManager.sendWatchTimeEvent(elapsedTime)
                // Reposts itself; only stopHeartBeat breaks the cycle.
                playerThreadHandler.postDelayed(this, heartBeatInterval)
            }
        }
    }

    private fun stopHeartBeat() {
        if (this::heartBeatRunnable.isInitialized) {
            playerThreadHandler.removeCallbacks(heartBeatRunnable)
        }
        // Cleared even if no runnable exists, so the next DID_PLAY posts it again.
        heartBeatPosted = false
    }

    private fun clearMobileSession() {
        mobilePlayerView.destroyDrawingCache()
        mobilePlayerView.clear()
    }

    private fun clearRemoteSession() {
        // The host returns to MOBILE even when there is no control to detach.
        setVideoHostType(VideoHostType.MOBILE)
        remoteMediaControl?.let {
            it.removeRemoteMediaEventListener(mediaEventListener)
            remoteMediaControl = null
        }
    }

    private fun internalStartPlayingRemoteMedia(seekPosition: Long) {

        remoteMediaControl?.let {
            // Does nothing without a control. After play succeeds, the given position is sent
            // as-is with no delta applied; an error is only logged and leaves playing unchanged.
            remoteMediaControl!!.play(object : ResponseListener<Any> {
                override fun onSuccess(p0: Any?) {
                    internalLogs(Log.INFO,"startPlayingRemoteMedia success ", "$seekPosition")
                    playing = true
                    seekOnRemoteMedia(seekPosition)
                }

                override fun onError(p0: ServiceCommandError?) {
                    internalLogs(Log.INFO, "startPlayingRemoteMedia error ", p0?.message)
                }
            })
        }
    }

    private fun registerCastListener() {
        remoteMediaManager.addCastStateListener(remoteMediaStateListener)
    }

    private fun unregisterCastListener() {
        remoteMediaManager.removeCastStateListener(remoteMediaStateListener)
    }

    private fun setVideoSessionState(state: VideoSessionState) {
        internalLogs(Log.INFO,"SessionState ", "$state")
        videoSessionState = state
    }

    private fun isRemoteMediaConnected(): Boolean {
        // Compares against the same value, 3, that remoteMediaStateListener treats as connected.
        return remoteMediaManager.currentCastInfo.castState == 3
    }

    internal fun setVideoHostType(hostType: VideoHostType) {
        videoHostType = hostType
        // Keeps videoEventsManager's host in step with videoHostType on every change.
        videoEventsManager.setCurrentVideoHost(videoHostType)
        internalLogs(Log.INFO,"setVideoHostType")
    }

    /**
     * Create the MediaEventListener when a video is added in CastDevice
     */
    private val mediaEventListener = object : IRemoteMediaEventListener {

        override fun onEvent(mediaEvent: RemoteMediaEvent?) {
            mediaEvent?.let {
                // The remote playhead overwrites the shared position, and duration is taken from
                // the local view.
                playHeadPosition = mediaEvent.getLong("playheadPosition")
                duration = mobilePlayerView.duration.toLong()
                var absolutePlayHeadPosition = playHeadPosition
                // Measured once after a live seek: when the local live edge is ahead, for example
                // 600000 against 594000, the delta becomes 6000 and the state returns to IDLE.
                // Otherwise it stays COMPLETED and is tried again on the next event.
                if (seekLiveState == SeekRemoteLiveState.COMPLETED) {
                    if (mobilePlayerView.videoDisplay.liveEdge > playHeadPosition) {
                        deltaBetweenRemoteAndLocal =  mobilePlayerView.videoDisplay.liveEdge - playHeadPosition
                        seekLiveState = SeekRemoteLiveState.IDLE
                        internalLogs(Log.INFO, "setDelta", "LiveEdge ${mobilePlayerView.videoDisplay.liveEdge} playHeadPosition ${playHeadPosition} delta $deltaBetweenRemoteAndLocal")
                    }
                }
                if (mobilePlayerView.videoDisplay.isLive) {
                    // For live video, the reported position is moved by the delta onto the local
                    // timeline.
                    absolutePlayHeadPosition = playHeadPosition + deltaBetweenRemoteAndLocal
                }
                if (mediaEvent.eventType == MediaEventType.PROGRESS) {
                    internalLogs(Log.VERBOSE, "mediaEventListener", "progress playHeadPosition $playHeadPosition absolutePlayHeadPosition ${absolutePlayHeadPosition} delta ${deltaBetweenRemoteAndLocal}")
                } else {
                    internalLogs(Log.INFO, "mediaEventListener", "${mediaEvent.eventType} playHeadPosition $playHeadPosition absolutePlayHeadPosition ${absolutePlayHeadPosition} delta ${deltaBetweenRemoteAndLocal}")
                }

                // Events are ignored while the local view hosts.
                if (videoHostType != VideoHostType.MOBILE) {
                    when(mediaEvent.eventType) {
                        MediaEventType.PROGRESS -> playerThreadHandler.post {
                            mobilePlayerView.videoDisplay.isInLiveEdge
                            // Counted as being at the live edge when the position is within 10 of
                            // it.
                            val isInLiveEdge = Math.abs(mobilePlayerView.videoDisplay.liveEdge - absolutePlayHeadPosition) < 10
                            videoEventsManager.sendProgressEvent(absolutePlayHeadPosition, duration, mobilePlayerView.videoDisplay.liveEdge, isInLiveEdge)
                        }
                        // Ignored while SUSPENDED; otherwise completion is reported and the
                        // session is reset to FINISHED.
                        MediaEventType.FINISHED -> if (videoSessionState != VideoSessionState.SUSPENDED) {
                            playing = false
                            videoEventsManager.sendCompletedEvent(videoHostType)
                            resetSession()
                        }
                        MediaEventType.PAUSED -> {
                            playing = false
                            videoEventsManager.sendPauseEvent(videoHostType)
                        }
                        MediaEventType.DID_PLAY ->  {
                            onRemoteDidPlay()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Create the CastStateListener used to listen the CastDevice states
     */
    private val remoteMediaStateListener = object : ICastStateListener {
        override fun onCastStateChanged(castStatusChanged: CastStatus?) {
            // Value 3 is handled as a connection, and 1 or 0 as a disconnection; any other value
            // is ignored.
            if (castStatusChanged!!.castState == 3) {
                onRemoteMediaConnected()
            } else if (castStatusChanged!!.castState == 1 || castStatusChanged!!.castState == 0) {
                onRemoteMediaDisconnected()
            }
        }
    }

    /**
     * Send a seek command in the CastDevice connected
     */
    internal fun seekOnRemoteMedia(seekPosition: Long) {
        remoteMediaControl?.let {
            remoteMediaControl!!.seek(seekPosition, object : ResponseListener<Any> {
                override fun onError(error: ServiceCommandError?) {
                    // Both answers move START to COMPLETED and report the seek as done, so a
                    // failed seek does not leave callers waiting.
                    if (seekLiveState == SeekRemoteLiveState.START) {
                        seekLiveState = SeekRemoteLiveState.COMPLETED
                    }
                    internalLogs(Log.INFO, "seekOnRemoteMedia error ", error?.message)
                    videoEventsManager.sendOnSeekCompletedEvent()
                }

                override fun onSuccess(paramObject: Any?) {
                    if (seekLiveState == SeekRemoteLiveState.START) {
                        seekLiveState = SeekRemoteLiveState.COMPLETED
                    }
                    internalLogs(Log.INFO,"seekOnRemoteMedia success $paramObject")
                    videoEventsManager.sendOnSeekCompletedEvent()
                }
            })
        }
    }

    private fun invalidatePlayerView() {
        // Only live videos have their cached instance invalidated.
        if (mobilePlayerView.videoDisplay.isLive) {
            //a Live video gets its player instance invalidated
                PlayerInstances.invalidateEntry(mobilePlayerView.currentVideo.id)
        }
    }

    internal fun onRemoteDidPlay() {
        playing = true
        // Reports the current host together with the local view's DVR and live flags.
        videoEventsManager.sendDidPlayEvent(videoHostType, mobilePlayerView.videoDisplay.hasDvr(), mobilePlayerView.videoDisplay.isLive)
    }

    internal fun internalLogs(logLevel: Int, methodName: String, extraString: String? = "") {
        // Reports "0" before any session has started.
        val videoId: String = if (this::video.isInitialized) {
            video.id
        } else {
            "0"
        }
        logger.log(logLevel, TAG, "$methodName videoId $videoId videoHostType: $videoHostType " +
                " videoSessionState $videoSessionState$extraString isMobileHostAvailable $isMobilePlayerAvailable")
    }

    /**
     * False before any session has started or when other is null; otherwise the videos are
     * compared by id.
     */
    fun isSameVideoPLaying(other: Video?): Boolean =
        this::video.isInitialized && other != null && this.video.id == other.id

    override fun hashCode(): Int {
        // Requires a started session, since video is lateinit.
        return video.id.hashCode()
    }
}
