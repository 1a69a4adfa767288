/*
 * Forwards Brightcove player events to React Native: the init block subscribes to the mobile video
 * view's emitter, and each send method builds an Arguments map and passes it to
 * RCTEventEmitter.receiveEvent under the current component id. The id and the current video host
 * are mutable and read at send time, so updateComponentId and setCurrentVideoHost change where
 * later events go and whether some are sent. Play, pause and completion from the player are
 * forwarded only while the host is MOBILE; the other subscribed events always go through. The
 * public send methods also cover events this emitter never triggers, such as attach, detach, seek,
 * live button, cast and watch time.
 */
package jp.briroria.BrightcovePlayer

import com.brightcove.player.event.Event
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import jp.briroria.util.ILogger

class VideoEventsManager(
    private val reactContext: ReactContext,
    private var id: Int,
    private val mobilePlayerView: BrightcoveExoPlayerVideoView,
    private val logger: ILogger
) {
    /**
     * Starts as MOBILE, so the play, pause and completed listeners forward events until
     * setCurrentVideoHost picks another host.
     */
    private var videoHostType = VideoHostType.MOBILE

    /**
     * Listeners are registered once, at construction; they read id and videoHostType when they
     * fire, so later changes to either apply without registering again.
     */
    init {
        val eventEmitter = mobilePlayerView.eventEmitter
        eventEmitter.on("readyToPlay"
        ) { sendReadyToPlayEvent() }
        eventEmitter.on("didPlay"
        ) {
            if (videoHostType == VideoHostType.MOBILE) {
                sendDidPlayEvent(
                    VideoHostType.MOBILE,
                    mobilePlayerView.videoDisplay.hasDvr(),
                    mobilePlayerView.videoDisplay.isLive
                )
            }
        }
        eventEmitter.on(
            "didPause"
        ) {
            if (videoHostType == VideoHostType.MOBILE) {
                sendPauseEvent(VideoHostType.MOBILE)
            }
        }
        eventEmitter.on("completed"
        ) {
            if (videoHostType == VideoHostType.MOBILE) {
                sendCompletedEvent(VideoHostType.MOBILE)
            }
        }
        // Both properties are cast to Int? and widened to Long; sendProgressEvent dereferences
        // them with !!, so a progress event lacking either one throws there.
        eventEmitter.on("progress"
        ) { event: Event ->
            val playhead = event.properties["playheadPosition"] as Int?
            val duration = event.properties["duration"] as Int?
            sendProgressEvent(
                playhead?.toLong(),
                duration?.toLong(),
                mobilePlayerView.videoDisplay.liveEdge,
                mobilePlayerView.videoDisplay.isInLiveEdge
            )
        }
        eventEmitter.on("enterFullScreen"
        ) { sendEnterFullScreen() }
        eventEmitter.on("exitFullScreen"
        ) { sendExitFullScreen() }
        // A missing percentComplete reaches sendBufferUpdate as null and throws at its !!.
        eventEmitter.on("bufferedUpdate"
        ) { event: Event ->
            val percentComplete =
                event.properties["percentComplete"] as Int?
            sendBufferUpdate(percentComplete)
        }
        eventEmitter.on("bufferingStarted"
        ) { sendBufferStarted() }
        eventEmitter.on("bufferingCompleted"
        ) { sendBufferCompleted() }
        eventEmitter.on("rewind"
        ) { sendRewindEvent() }
    }

    /**
     * Only MOBILE lets the play, pause and completed listeners forward; any other value silences
     * those three while progress, buffering, fullscreen, ready and rewind keep sending.
     */
    fun setCurrentVideoHost(videoHostType: VideoHostType) {
        this.videoHostType = videoHostType
    }

    /**
     * Every later send, including those from the listeners already registered, targets the new id.
     */
    fun updateComponentId(id: Int) {
        this.id = id
    }

    fun sendCompletedEvent(playerType: VideoHostType) {
        printLogs(4, "completed")
        val event = Arguments.createMap()
        event.putString("playerType", playerType.toString())
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "end", event)
    }

    /**
     * The DVR and live flags are read from the video display at the moment play fires, not cached.
     */
    fun sendDidPlayEvent(playerType: VideoHostType, hasDvr: Boolean, isLive: Boolean) {
        printLogs(4, "didPlay")
        val event = Arguments.createMap()
        event.putBoolean("isDvr", hasDvr)
        event.putBoolean("isLive", isLive)
        event.putString("playerType", playerType.toString())
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "play", event)
    }

    fun sendPauseEvent(playerType: VideoHostType) {
        printLogs(4, "pause", "" + playerType)
        val event = Arguments.createMap()
        event.putString("playerType", playerType.toString())
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "pause", event)
    }

    fun sendReadyToPlayEvent() {
        printLogs(4, "ready")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "ready", event)
    }

    /**
     * Each time value is divided by 1000 as a double, so a playhead of 90500 gives currentTime
     * 90.5 and a liveEdge of 120000 gives 120.0.
     */
    fun sendProgressEvent(playhead: Long?, duration: Long?, liveEdge: Int, isInLiveEdge: Boolean) {
        val event = Arguments.createMap()
        printLogs(
            2,
            "sendProgressEvent",
            "playhead" + playhead + " duration " + duration
        )
        event.putDouble("currentTime", playhead!!.toDouble() / 1000)
        event.putDouble("duration", duration!!.toDouble() / 1000)
        event.putDouble("liveEdge", liveEdge.toDouble() / 1000)
        event.putBoolean("isInLiveEdge", isInLiveEdge)
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "progress", event)
    }

    /**
     * One call always emits the before-enter event, with its own empty map, and then the enter
     * event, in that order; sendExitFullScreen mirrors this for exit.
     */
    fun sendEnterFullScreen() {
        printLogs(2, "EnterFullScreen")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "event_before_enter_fullscreen", Arguments.createMap())
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "event_enter_fullscreen", event)
    }

    fun sendExitFullScreen() {
        printLogs(2, "ExitFullScreen")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "event_before_exit_fullscreen", Arguments.createMap())
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "event_exit_fullscreen", event)
    }

    /**
     * Divides by 100, so percentComplete 75 becomes bufferProgress 0.75.
     */
    fun sendBufferUpdate(percentComplete: Int?) {
        printLogs(2, "sendBufferUpdate ", "" + percentComplete)
        val event = Arguments.createMap()
        event.putDouble("bufferProgress", percentComplete!!.toDouble() / 100)
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "update_buffer_progress", event)
    }

    fun sendBufferStarted() {
        printLogs(2, "BufferStarted")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "buffering_started", event
        )
    }

    fun sendBufferCompleted() {
        printLogs(2, "BufferCompleted")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "buffering_completed", event
        )
    }

    fun sendRewindEvent() {
        printLogs(2, "RewindEvent")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "event_rewind_button_clicked", event)
    }

    fun sendOnPlayerDetachedEvent() {
        printLogs(4, "PlayerDetached")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "playerDetached",
            event
        )
    }

    fun sendOnPlayerAttachedEvent() {
        printLogs(2, "PlayerAttached")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "playerAttached",
            event
        )
    }

    fun sendOnSeekCompletedEvent() {
        printLogs(2, "SeekCompleted")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "seek_completed",
            event
        )
    }

    fun sendLiveButtonClicked() {
        printLogs(2, "LiveButtonClicked")
        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "event_live_button_clicked", event
        )
    }

    /**
     * Unlike progress, the watch time is sent as the given Int, unscaled, under the key duration.
     */
    fun sendWatchTimeEvent(watchTime: Int) {
        printLogs(2, "WatchTime")
        val event = Arguments.createMap()
        event.putInt("duration", watchTime)
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "event_watched_time", event
        )
    }

    /**
     * castState carries the raw integer passed in; no mapping to names happens here.
     */
    fun sendCastChangeEvent(newState: Int) {
        printLogs(2, "sendCastChangeEvent", newState.toString())
        val event = Arguments.createMap()
        event.putInt("castState", newState)
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id,
            "castStateChanged",
            event
        )
    }

    /**
     * Joins the method name, the current id and the extra text with no separator between id and
     * extra, so sendCastChangeEvent with id 7 and newState 2 logs "sendCastChangeEvent Id 72".
     */
    private fun printLogs(
        logLevel: Int,
        methodNameString: String,
        extraString: String = ""
    ) {
        val tmp = "$methodNameString Id $id$extraString"
        logger.log(logLevel, VideoEventsManager.TAG, tmp)
    }

    companion object {
        private const val TAG = "VideoEventsManager"
    }
}
