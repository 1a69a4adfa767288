/*
 * Turns SCTE-35 ad-break signals in a live ExoPlayer stream into cue-out and cue-in callbacks on a
 * VmaxSCTE35Listener. addSCTE35Listener registers a Player.Listener whose onTimelineChanged
 * handles the two manifest types. For DASH it picks one event through getDashAdEvent. For HLS it
 * scans the playlist tags newest-first, chooses a single tag and hands it to processTag, which
 * handles CUE-OUT, CUE-OUT-CONT, CUE-IN, DATERANGE and base64 OATCLS splice commands. Delays are
 * measured from the current playback position and run as TimerTasks on one Timer, tracked in
 * timerTaskStart and timerTaskEnd, and most listener calls are posted to the main looper. The
 * lastTag, lastTagId, lastOatclsTag and lastDateTag fields remember the running break, so that
 * repeated playlist refreshes do not fire duplicate callbacks; goLive, pause, removeSCTE35Listener
 * and end-of-window discontinuities clear them.
 */
package com.dorvero.adsinsertionhelper

import android.os.Handler
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.SimpleMetadataDecoder
import androidx.media3.extractor.metadata.scte35.SpliceInfoDecoder
import androidx.media3.extractor.metadata.scte35.SpliceInsertCommand
import androidx.media3.extractor.metadata.scte35.SpliceScheduleCommand
import androidx.media3.extractor.metadata.scte35.SpliceScheduleCommand.Event
import androidx.media3.extractor.metadata.scte35.TimeSignalCommand
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.dorvero.adsinsertionhelper.models.DashAdEvent
import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex
import java.nio.ByteBuffer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToLong

/*
Timeline structure
[CUE-OUT] [CUE-OUT-CONT] [CUE-IN] [CUE-OUT] [CUE-OUT-CONT] [CUE-IN] [CUE-OUT] [CUE-OUT-CONT] [CUE-IN] Content
* */
@Instrumented
class VmaxLibrary(private val exoPlayer: ExoPlayer) {
    /**
     * Set to true when the current manifest is DASH and to false when it is HLS. It is read only
     * in onPositionDiscontinuity, which leaves pending timers running when this is true.
     */
    private var isDash = false
    /**
     * The DASH event currently being signalled. While it is non-null, onTimelineChanged starts no
     * new DASH break. The DASH cue-in task clears it on the main thread, and removeSCTE35Listener
     * also clears it.
     */
    internal var lastDashAdEvent: DashAdEvent? = null
    // Timer
    private var timer: Timer? = null
    /**
     * Pending cue-in task. Each scheduler cancels the previous task before storing a new one. A
     * task clears this field only while it still points at itself, so a newer task stored here is
     * never dropped by an older one finishing.
     */
    internal var timerTaskEnd: TimerTask? = null
    /**
     * Pending cue-out task. It is replaced and cancelled in the same way as timerTaskEnd, and
     * cancelled tasks never deliver their onCueOut.
     */
    internal var timerTaskStart: TimerTask? = null

    // Tag tracking state
    private var lastTimerTagId: String? = null
    /**
     * Holds "CUE-OUT" once a DATERANGE start is accepted and "CUE-IN" once its end is scheduled;
     * it returns to null at cue-in. A DATERANGE end is handled only while this is "CUE-OUT".
     */
    private var lastDateTag: String? = null
    /**
     * Becomes TAG_CUE_OUT when an OATCLS cue-out fires and TAG_CUE_IN after a cue-in. A splice
     * cancel only reports cue-in in the TAG_CUE_OUT state, and a non-immediate SpliceInsert is not
     * scheduled in that state.
     */
    private var lastOatclsTag: String? = null
    /**
     * Splice event id last accepted from an OATCLS command. A command carrying the same id again,
     * as happens on every playlist refresh, is ignored.
     */
    private var lastOatclsTagId: String? = null

    /**
     * Tag names are compared without the playlist line's first character, because processTag and
     * the HLS scan take substring(1, colonIndex). For example, "#EXT-X-CUE-IN" becomes
     * "EXT-X-CUE-IN". TAG_ERROR is not a playlist tag. It is written into lastTag after an error
     * is reported, so the same error is not repeated until another tag replaces it.
     */
    companion object {
        const val TAG_CUE_OUT = "EXT-X-CUE-OUT"
        const val TAG_CUE_OUT_CONT = "EXT-X-CUE-OUT-CONT"
        const val TAG_CUE_IN = "EXT-X-CUE-IN"
        const val TAG_OATCLS = "EXT-OATCLS-SCTE35"
        const val TAG_DATE_RANGE = "EXT-X-DATERANGE"
        const val TAG_ERROR = "ERROR"

        const val SCTE35_LIBRARY_DEBUG = false
    }

    /**
     * While true, onTimelineChanged returns at once. pause sets it and resume clears it.
     */
    private var isPaused = false

    /**
     * Name of the last tag acted on, or TAG_CUE_IN or TAG_ERROR. Both the tag choice in
     * onTimelineChanged and the branch gates in processTag depend on it, so changing what is
     * stored here changes which tags are processed.
     */
    private var lastTag: String? = null
    /**
     * Identifier of the running break: a DATERANGE ID or SCTE35 value, or a splice event id. When
     * it is non-null, the HLS scan prefers the DATERANGE end tag over a new start.
     */
    private var lastTagId: String? = null
    private var listener: VmaxSCTE35Listener? = null
    /**
     * Kept so removeSCTE35Listener can detach exactly the listener that addSCTE35Listener
     * attached.
     */
    private var playerListener: Player.Listener? = null

    // Posts callbacks from timer threads to the main thread
    internal var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Walks the periods in order, and each period's event streams in order, and returns the first
     * SCTE-35 event whose period still counts as current. The period start is converted to
     * wall-clock time by adding availabilityStartTimeMs and subtracting the player's live offset.
     * The result is then compared with currentTime, which the caller computes from the same window
     * clock.
     */
    @OptIn(UnstableApi::class)
    private fun getDashAdEvent(manifest: DashManifest, currentTime: Long): DashAdEvent? {
        for (index in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(index)
            val adjustedStartTime =
                period.startMs + manifest.availabilityStartTimeMs -
                        (exoPlayer.currentLiveOffset)
            val eventStreams = period.eventStreams
            for (eventStream in eventStreams) {
                for (eventIndex in eventStream.events.indices) {
                    val e = eventStream.events[eventIndex]
                    if (e.schemeIdUri.indexOf("urn:scte:scte35") != -1) {
                        val diffToStart = adjustedStartTime - currentTime
                        // An event is accepted while its period started less than (duration -
                        // minUpdatePeriod) ago, or starts in the future. Example: durationMs
                        // 30,000 and minUpdatePeriodMs 2,000 accept any diffToStart above -28,000.
                        // A period that began 29,000 ms ago is skipped.
                        if (diffToStart > -e.durationMs + manifest.minUpdatePeriodMs) {
                            log("scte>>>>>>>>>>" + period.id + ":diff:" + diffToStart + ":startBoundary:" + adjustedStartTime + ":currentTime:" + currentTime)
                            // A period without an id is reported as "-". The delay is diffToStart,
                            // which is negative when the period has already begun.
                            return DashAdEvent(
                                period.id ?: "-", e, period.startMs,
                                e.durationMs,
                                diffToStart
                            )
                        }
                    }
                }
            }
        }
        // Null when no period holds a qualifying event. This includes manifests with no event
        // streams at all.
        return null
    }

    /**
     * Reads the ElapsedTime attribute from the text after the first colon and converts it from
     * seconds to milliseconds. For example, "#EXT-X-CUE-OUT-CONT:ElapsedTime=12.5,Duration=30"
     * gives 12,500. The result is 0 when there is no colon, nothing follows it, or the attribute
     * is absent. A non-numeric value throws NumberFormatException. Keys here are not trimmed,
     * unlike in processTag.
     */
    private fun getElapsedTime(tag: String): Long {
        var attrs: HashMap<String, String> =
            HashMap()
        var separatorIndex = tag.indexOf(":")
        if (separatorIndex == -1) {
            separatorIndex = tag.length
        }
        // Requires at least one character after the colon. A tag ending in ":" is treated like a
        // tag with no attributes.
        if (separatorIndex < tag.length - 1) {
            val s = tag.substring(separatorIndex + 1)
            val parts = s.split(",")
            for (part in parts) {
                // Pieces without "=" are dropped. The split is on every comma, so it does not
                // respect quoted values.
                val eq = part.indexOf("=")
                if (eq != -1) {
                    val key = part.substring(0, eq)
                    val value = part.substring(eq + 1)
                    attrs[key] = value
                }
            }
            val elapsedTime = attrs["ElapsedTime"]
            if (elapsedTime != null) {
                val eT: Long =
                    (1000 * elapsedTime.toFloat()).roundToLong()
                return eT
            }
        }
        return 0
    }

    /**
     * Schedules the automatic return from a splice command's break, firing duration ms from the
     * moment of the call. The callback runs on the main thread and resets lastOatclsTag, lastTag
     * and lastTagId, so the next OATCLS or HLS tag is treated as a fresh start.
     */
    private fun handleAutoReturn(duration: Long) {
        val timerTask = object : TimerTask() {
            override fun run() {
                // Only clears the field if no newer cue-in task has replaced this one in the
                // meantime.
                if (timerTaskEnd === this) {
                    timerTaskEnd?.cancel()
                    timerTaskEnd = null
                }
                handler.post {
                    listener?.onCueIn()
                    lastOatclsTag = TAG_CUE_IN
                    lastTag = TAG_CUE_IN
                    lastTagId = null
                }
            }
        }
        timerTaskEnd = timerTask
        // A null timer means no listener is registered, and the task is then silently not
        // scheduled.
        timer?.schedule(timerTask, duration)
    }

    /**
     * Schedules the cue-in for a break that starts timeToStart ms from now; a negative value means
     * the break already started. The remaining time is duration minus elapsed, floored at 0.
     * Example: timeToStart -10,000 and duration 30,000 give elapsed 10,000 and a cue-in after
     * 20,000 ms. With timeToStart 5,000, elapsed is 0 and the cue-in comes a full 30,000 ms after
     * this call.
     */
    internal fun handleTimerEnd(timeToStart: Long, duration: Long) {
        timerTaskEnd?.cancel()
        timerTaskEnd = null
        val elapsedTime:Long = if(timeToStart < 0) {
            timeToStart * -1
        } else {
            0
        }
         val timerTask = object : TimerTask() {
                    override fun run() {
                        if (timerTaskEnd === this) {
                            timerTaskEnd?.cancel()
                            timerTaskEnd = null
                        }
                        handler.post {
                            log("lib event>>>call cue in from timer>>>>>>>>>>${lastTag}")
                            // Skipped when an explicit CUE-IN already set lastTag, so the break is
                            // not ended twice.
                            if (lastTag != TAG_CUE_IN) {
                                listener?.onCueIn()
                                lastTag = TAG_CUE_IN
                            }
                        }
                        // For a break that started in the future, lastTagId is cleared timeToStart
                        // ms after the cue-in; otherwise it is cleared immediately on the timer
                        // thread. Until it is cleared, a tag with the same id is still treated as
                        // the current break.
                        if(elapsedTime == 0L) {
                            handler.postDelayed({
                                lastTagId = null
                            }, timeToStart)
                        }
                        else {
                            lastTagId = null
                        }
                    }
                }
        timerTaskEnd = timerTask
        val remainingMs = duration - elapsedTime
        // Timer.schedule rejects a negative delay, which is why an overrun break is clamped to
        // fire at once.
        timer?.schedule(timerTask, if(remainingMs > 0)remainingMs else 0)
                }

    /**
     * Acts on one playlist tag line chosen by onTimelineChanged. It splits the attributes, then
     * branches on the tag name: OATCLS splice commands, DATERANGE starts and ends, and standalone
     * CUE-OUT, CUE-OUT-CONT and CUE-IN. Any exception, such as an unparsable number or date or an
     * empty tag, lands in the catch block and is reported once as ERROR_UNKNOWN.
     */
    @OptIn(UnstableApi::class)
    private fun processTag(tag: String) {
        try {
        // Keys and values are trimmed, but surrounding quotes are kept. For example, ID="a1" is
        // stored with its quotes, and lastTagId comparisons use that quoted form consistently.
        var attrs: HashMap<String, String> =
            HashMap<String, String>()
        var separatorIndex = tag.indexOf(":")
        if (separatorIndex == -1) {
            separatorIndex = tag.length
        }
        log("in process tag>>>>>>${tag}")
        if (separatorIndex < tag.length - 1) {
            val s = tag.substring(separatorIndex + 1)
            val parts = s.split(",")
            for (part in parts) {
                val eq = part.indexOf("=")
                if (eq != -1) {
                    val key = part.substring(0, eq).trim()
                    val value = part.substring(eq + 1).trim()
                    attrs[key] = value
                }
            }
        }
        // Both values prefer ID, so when ID is present they are equal. Without ID they fall back
        // to the SCTE35-OUT and SCTE35-IN values respectively.
        val scteOutStr = attrs["ID"] ?: attrs["SCTE35-OUT"]
        val scteInStr = attrs["ID"] ?: attrs["SCTE35-IN"]
        // An empty tag makes substring(1, 0) throw, which is reported through the catch block.
        val tagName = tag.substring(1, separatorIndex)
            log("lib event>>>>>>>>call cur count>>>>>>>>>>>>>>>scteOutStr>>$scteOutStr:scteInStr:$scteInStr:lastEvent:$lastTag:tagName:$tagName:tag:$tag")
        if (tagName == TAG_OATCLS) {
            if (separatorIndex < tag.length - 1) {
                // The base64 payload is everything after the first colon, with no attribute
                // parsing.
                val oatclsEncodedString =
                    tag.substring(separatorIndex + 1)
                // SpliceInfoDecoder parses an SCTE-35 splice_info_section and returns its command
                // as a Metadata entry.
                val decoder: SimpleMetadataDecoder = SpliceInfoDecoder()
                val inputBuffer =
                    MetadataInputBuffer()
                inputBuffer.clear()
                val decoded: ByteArray =
                    Base64.decodeBase64(
                        oatclsEncodedString
                    )
                var hexString = ""
                var decoderException = false
                for (b in decoded) {
                    hexString += String.format("%02X", b)
                }
                val hexChars = hexString.toCharArray()
                var data:ByteArray = try {
                    Hex.decodeHex(hexChars)
                } catch (ex: DecoderException) {
                    decoderException = true
                    ByteArray(0)
                }
                // A payload that fails decoding is reported once and ends processing, leaving
                // lastTag as TAG_ERROR.
                if(decoderException) {
                    if (lastTag != TAG_ERROR) {
                        lastTag = TAG_ERROR
                        handler.post {
                            listener?.onError(VmaxSCTE35Error.ERROR_OATCLS_INVALID_FORMAT)
                        }
                    }
                    return
                }
                // put advances the buffer's position to its end. It is rewound to 0 so the decoder
                // reads from the first byte.
                inputBuffer.data = ByteBuffer.allocate(data.size).put(data)
                inputBuffer.data!!.position(0)
                // A null result does nothing further and leaves lastTag unchanged.
                val metadata = decoder.decode(inputBuffer)
                if (metadata != null) {
                    // Only the first entry is examined, since a splice_info_section carries a
                    // single command.
                    val element = metadata.get(0)
                    log("metadata entries>>>>>>>>>${metadata.length()}:it:${metadata}:command:${element}")

                    // The start time is measured against the same reference as the DATERANGE and
                    // DASH paths. Example: window.windowStartTimeMs = 1,000,000, currentPosition = 20,000 and
                    // element.ptsTime = 1,025,000 give timeToStart = 5,000.
                    if (element is TimeSignalCommand) {
                        val window: Timeline.Window = Timeline.Window()
                        exoPlayer.currentTimeline.getWindow(
                            exoPlayer.currentMediaItemIndex,
                            window
                        )
                        var timeToStart: Long = 0
                        if (window.windowStartTimeMs != C.TIME_UNSET && window.windowStartTimeMs > 0) {
                            val time = window.windowStartTimeMs + exoPlayer.currentPosition
                            timeToStart = element.ptsTime - time
                        } else {
                            val tss: Long = element.ptsTime - window.currentUnixTimeMs
                            timeToStart = tss
                        }
                        // The warning is posted before the timer is created. If timeToStart is
                        // negative, Timer.schedule throws, and the catch block then reports
                        // ERROR_UNKNOWN after the warning has already been queued.
                        handler.post {
                            listener?.willCueOut(timeToStart)
                        }
                        timerTaskStart?.cancel()
                        timerTaskStart = null
                        val timerTask = object : TimerTask() {
                            override fun run() {
                                timerTaskStart?.cancel()
                                timerTaskStart = null
                                handler.post {
                                    // A time_signal carries no break length, so the duration is
                                    // passed as -1 and no cue-in is scheduled here.
                                    listener?.onCueOut(0, -1)
                                }
                                lastOatclsTag = TAG_CUE_OUT
                            }
                        }
                        timerTaskStart = timerTask
                        timer?.schedule(timerTask, timeToStart)
                    } else if (element is SpliceScheduleCommand) {
                        // Only the first scheduled event is used. An empty list throws and is
                        // reported as ERROR_UNKNOWN.
                        var event: Event = element.events[0] as Event
                        var id = event.spliceEventId.toString() + ""
                        if (!event.spliceEventCancelIndicator) {
                            // The id is recorded before the programSpliceFlag check. A
                            // component-level event is therefore ignored on this and every later
                            // refresh.
                            if (lastOatclsTagId != id) {
                                lastTagId = id
                                lastOatclsTagId = id
                                if (event.programSpliceFlag == true) {
                                    val window: Timeline.Window = Timeline.Window()
                                    exoPlayer.currentTimeline.getWindow(
                                        exoPlayer.currentMediaItemIndex,
                                        window
                                    )
                                    var timeToStart: Long = 0
                                    // Breaks are given in microseconds. For example, 30,000,000 µs
                                    // gives a 30,000 ms duration for onCueOut and for
                                    // handleAutoReturn.
                                    val duration = event.breakDurationUs / 1000
                                    if (window.windowStartTimeMs != C.TIME_UNSET && window.windowStartTimeMs > 0) {
                                        val time = window.windowStartTimeMs + exoPlayer.currentPosition
                                        timeToStart = event.utcSpliceTime - time
                                    } else {
                                        val tss: Long = event.utcSpliceTime - window.currentUnixTimeMs
                                        timeToStart = tss
                                    }
                                    handler.post {
                                        listener?.willCueOut(timeToStart)
                                    }

                                    timerTaskStart?.cancel()
                                    timerTaskStart = null
                                    val timerTask = object : TimerTask() {
                                        override fun run() {
                                            timerTaskStart?.cancel()
                                            timerTaskStart = null
                                            handler.post {
                                                listener?.onCueOut(0, duration)
                                            }
                                            lastOatclsTag = TAG_CUE_OUT
                                            // With autoReturn, the cue-in is scheduled duration ms
                                            // after the cue-out fires. Without it, the break ends
                                            // only through a later tag or a cancel.
                                            if (event.autoReturn == true) {
                                                handleAutoReturn(duration)
                                            }
                                        }
                                    }
                                    timerTaskStart = timerTask
                                    timer?.schedule(timerTask, timeToStart)
                                }
                            }

                        } else {
                            // A cancelled event ends the break only if an OATCLS cue-out already
                            // fired. Pending start and end tasks are dropped first, so neither can
                            // fire after this cue-in.
                            if (lastOatclsTag == TAG_CUE_OUT) {
                                timerTaskStart?.cancel()
                                timerTaskStart = null
                                timerTaskEnd?.cancel()
                                timerTaskEnd = null
                                handler.post {
                                    listener?.onCueIn()
                                    lastOatclsTag = TAG_CUE_IN
                                }
                            }
                        }
                    } else if (element is SpliceInsertCommand) {

                        var id = "${element.spliceEventId}"
                        if (!element.spliceEventCancelIndicator) {
                            if (lastOatclsTagId != id) {
                                lastTagId = id
                                lastOatclsTagId = id
                                // element.spliceImmediateFlag gives an immediate cue-out with no timer. element.programSpliceFlag
                                // schedules one, but only while no OATCLS break is running.
                                if (element.spliceImmediateFlag == true) {
                                    // Fires at once, and any pending OATCLS cue-out task is
                                    // cancelled so the same break is not started twice.
                                    val duration: Long = element.breakDurationUs / 1000
                                    handler.post {
                                        listener?.onCueOut(0, duration)
                                    }
                                    timerTaskStart?.cancel()
                                    timerTaskStart = null
                                    lastOatclsTag = TAG_CUE_OUT
                                    if (element.autoReturn == true) {
                                        handleAutoReturn(duration)
                                    }

                                } else if (element.programSpliceFlag == true && lastOatclsTag != TAG_CUE_OUT) {
                                    // Unlike the immediate case, this duration only takes effect
                                    // when the timer task runs.
                                    val duration: Long = element.breakDurationUs / 1000
                                    val timeToStart: Long = element.programSplicePts / 90000
                                    handler.post {
                                        listener?.willCueOut(timeToStart)
                                    }
                                    timerTaskStart?.cancel()
                                    timerTaskStart = null
                                    val timerTask = object : TimerTask() {
                                        override fun run() {
                                            timerTaskStart?.cancel()
                                            timerTaskStart = null
                                            handler.post {
                                                listener?.onCueOut(0, duration)
                                            }
                                            lastOatclsTag = TAG_CUE_OUT
                                            if (element.autoReturn == true) {
                                                handleAutoReturn(duration)
                                            }
                                        }
                                    }
                                    timerTaskStart = timerTask
                                    timer?.schedule(timerTask, timeToStart)
                                }
                            }
                        } else {
                            if (lastOatclsTag == TAG_CUE_OUT) {
                                timerTaskStart?.cancel()
                                timerTaskStart = null
                                timerTaskEnd?.cancel()
                                timerTaskEnd = null
                                handler.post {
                                    listener?.onCueIn()
                                    lastOatclsTag = TAG_CUE_IN
                                }
                            }
                        }
                    } else {
                        // Any other command type is reported once as unsupported.
                        if (lastTag != TAG_ERROR) {
                            lastTag = TAG_ERROR
                            handler.post {
                                listener?.onError(VmaxSCTE35Error.ERROR_OATCLS_UNSUPPORTED_COMMAND)
                            }
                        }
                    }
                    // Set after every decoded command, including the unsupported one. lastTag
                    // therefore ends as TAG_OATCLS, and the HLS scan then keeps choosing OATCLS or
                    // CUE-IN tags.
                    lastTag = tagName
                }
            }
        } else {
            // Because && binds before ||, DATERANGE tags always pass. Other tags pass only when
            // they differ from lastTag. For example, a second CUE-OUT-CONT arriving while lastTag
            // is CUE-OUT-CONT is skipped.
            if (lastTag != TAG_OATCLS && tagName == TAG_DATE_RANGE || tagName != lastTag) {
                log("in process tag>>>>tagName>>$tagName")
                var isSCTEIN = false
                // Identifier compared with lastTagId to decide between a new start and the end of
                // the running break.
                var scteStr = scteOutStr ?: scteInStr
                if (tagName == TAG_DATE_RANGE) {
                    if (scteInStr != null) {
                        val id = attrs["ID"]
                        val scteIn = attrs["SCTE35-IN"]
                        // An end is recognised in two ways. Either the ID contains "-end" and
                        // SCTE35-IN is absent, or the ID is missing or matches the running break
                        // and either SCTE35-IN is present or SCTE35-OUT is absent.
                        isSCTEIN = id != null && scteIn == null && id.indexOf("-end") != -1
                        if (!isSCTEIN) {
                            isSCTEIN = (id == null || id == lastTagId) && (scteIn != null || attrs["SCTE35-OUT"] == null)
                        }
                    }
                    log("lib>>>>>in process tag>>>>lastEventId>>${lastTagId}:scteStr:$scteStr:scteOutStr:$scteOutStr:scteInStr:$scteInStr:ID:${attrs["ID"]}:isSCTEIN:$isSCTEIN")
                    // A different id means a possible new break. The same id as the running break
                    // goes to the end handling below.
                    if (lastTagId != scteStr) {
                        // A start needs an ID or SCTE35-OUT attribute. A tag with only SCTE35-IN
                        // and an unknown id does nothing.
                        if (scteOutStr != null) {
                            val startDateStr = attrs["START-DATE"]
                            var SDValid = false
                            var timeToStart: Long = 0
                            if (startDateStr != null) {
                                // START-DATE must match this pattern, with milliseconds and a
                                // literal Z, once quotes are removed. Any other layout makes parse
                                // throw, which is reported as ERROR_UNKNOWN.
                                val sdf =
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                                sdf.timeZone = TimeZone.getTimeZone("UTC")
                                val d = sdf.parse(startDateStr.replace("\"", ""))
                                if (d != null) {
                                    val window: Timeline.Window = Timeline.Window()
                                    exoPlayer.currentTimeline.getWindow(
                                        exoPlayer.currentMediaItemIndex,
                                        window
                                    )
                                    val t = d.time
                                    val unixTimeToStart: Long = t - window.currentUnixTimeMs
                                    // With a known window start, the date is compared with the
                                    // playback position in wall-clock time. Example:
                                    // windowStartTimeMs 1,000,000, currentPosition 20,000 and a
                                    // START-DATE of 1,050,000 ms give timeToStart 30,000.
                                    // Otherwise the window's current Unix time is used.
                                    if (window.windowStartTimeMs != C.TIME_UNSET && window.windowStartTimeMs > 0) {
                                        val time = window.windowStartTimeMs + exoPlayer.currentPosition
                                        timeToStart = (t - time)
                                    } else {
                                        timeToStart = unixTimeToStart
                                    }
                                    log("how much time to start>>>>>>>>>>>" + timeToStart + "tss" + unixTimeToStart + ":windowStartTimeMs:" + window.windowStartTimeMs + ":t:" + t + ":UNIX:" + window.currentUnixTimeMs)
                                    SDValid = true
                                }
                            }
                            // A missing START-DATE is reported, but processing continues with
                            // timeToStart 0. That falls into the already-started branch with 0 ms
                            // elapsed.
                            if (!SDValid) {
                                if (lastTag != TAG_ERROR) {
                                    lastTag = TAG_ERROR
                                    handler.post {
                                        listener?.onError(VmaxSCTE35Error.ERROR_DATE_RANGE_START_DATE_MISSING)
                                    }
                                }
                            }
                            // PLANNED-DURATION is in seconds; for example, "30.0" gives 30,000 ms.
                            // When it is absent, d stays -1, which blocks the already-started
                            // branch because 0 is not less than -1.
                            val plannedDuration = attrs["PLANNED-DURATION"]
                            var DValid = false
                            var d = -1L
                            if (plannedDuration != null) {
                                d = (1000 * plannedDuration.toFloat()).roundToLong()
                                DValid = true
                            }
                            if (!DValid) {
                                if (lastTag != TAG_ERROR) {
                                    lastTag = TAG_ERROR
                                    handler.post {
                                        listener?.onError(VmaxSCTE35Error.ERROR_DATE_RANGE_DURATION_MISSING)
                                    }
                                }
                            }
                            // The scheduling runs later on the main thread, after lastTag has
                            // already been set below. It captures the timeToStart, d and scteStr
                            // values computed here.
                            handler.post {
                                log("timeToStart<<<<<<<<<<<<$timeToStart")
                                // Future start: report the date range and the warning, then
                                // schedule the cue-out. The start task calls handleTimerEnd with a
                                // positive timeToStart, so the cue-in comes d ms after the
                                // cue-out.
                                if(timeToStart > 0) {
                                    handler.post {
                                        listener?.onDateRange(attrs)
                                    }
                                    handler.post {
                                        listener?.willCueOut(timeToStart)
                                    }
                                    timerTaskStart?.cancel()
                                    timerTaskStart = null
                                    val timerTask = object : TimerTask() {
                                        override fun run() {
                                            timerTaskStart?.cancel()
                                            timerTaskStart = null
                                            handler.post {
                                                listener?.onCueOut(0, d)
                                            }
                                            // Skips creating a cue-in if another one is already
                                            // pending, for example from an earlier break's timer.
                                            if (timerTaskEnd == null) {
                                                handleTimerEnd(timeToStart, d)
                                            }
                                        }
                                    }
                                    timerTaskStart = timerTask
                                    timer?.schedule(timerTask, timeToStart)

                                    lastTagId = scteStr
                                    lastDateTag = "CUE-OUT"
                                    lastTimerTagId = scteStr
                                }
                                else {
                                    // Past start: the break is joined mid-way if it is still
                                    // running. Example: started 10,000 ms ago with d 30,000 gives
                                    // onCueOut(10000, 30000) and a cue-in 20,000 ms later. A break
                                    // that has already run past d is ignored.
                                    val elapsedTime = timeToStart * -1
                                    log("lib event>>>>>>time to start < 0>>>>$elapsedTime:d:$d:lastTimerTagId:${lastTimerTagId}scteStr$scteStr")
                                    if (elapsedTime < d) {
                                        // lastTimerTagId keeps the same break from being joined
                                        // again on later refreshes, even after lastTagId is
                                        // cleared.
                                        if(lastTimerTagId != scteStr) {
                                            listener?.onCueOut(elapsedTime, d)
                                            lastTagId = scteStr
                                            lastDateTag = "CUE-OUT"
                                            lastTimerTagId = scteStr
                                            if (timerTaskEnd == null) {
                                                handleTimerEnd(
                                                    timeToStart,
                                                    d
                                                )
                                            }
                                            timeToStart = 0
                                        }
                                    }
                                }

                            }
                            // Recorded straight away, before the posted block runs.
                            lastTag = tagName
                        }

                    } else {
                        // The end is handled only while a DATERANGE cue-out is active and the tag
                        // is recognised as an end through isSCTEIN.
                        if (lastDateTag == "CUE-OUT" && scteInStr != null && isSCTEIN) {
                            handler.post {
                                listener?.onDateRange(attrs)
                            }
                            // END-DATE is preferred. An end marker without one falls back to its
                            // own START-DATE as the end time.
                            var endDateStr = attrs["END-DATE"]
                            if(endDateStr == null) {
                                endDateStr = attrs["START-DATE"]
                            }
                            var timeToStart:Long = 0
                            log("lib>>>>>>>>after end>>>>>>>>"+endDateStr)
                            if (endDateStr != null) {
                                val sdf =
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                                sdf.timeZone = TimeZone.getTimeZone("UTC")
                                val d = sdf.parse(endDateStr.replace("\"", ""))
                                log("lib>>>>>>>>after end>>>date>>>>>"+d)
                                if (d != null) {
                                    val window: Timeline.Window = Timeline.Window()
                                    exoPlayer.currentTimeline.getWindow(
                                        exoPlayer.currentMediaItemIndex,
                                        window
                                    )
                                    val t = d.time

                                    if (window.windowStartTimeMs != C.TIME_UNSET && window.windowStartTimeMs > 0) {
                                        val time = window.windowStartTimeMs + exoPlayer.currentPosition
                                        timeToStart = (t - time)
                                    } else {
                                        timeToStart = (t - window.currentUnixTimeMs).toLong()
                                    }
                                    log("lib>>>>>>>>>>>>>>how much time to start>>>>>>>>timeToEnd>>>"+timeToStart)
                                }
                            }
                            // A future end schedules the cue-in. Setting lastDateTag to "CUE-IN"
                            // makes repeated copies of this end tag skip the whole block.
                            if (timeToStart > 0) {
                                handler.post {
                                    listener?.willCueIn(timeToStart)
                                }
                                timerTaskEnd?.cancel()
                                timerTaskEnd = null
                                val timerTask = object : TimerTask() {
                                    override fun run() {
                                        if (timerTaskEnd === this) {
                                            timerTaskEnd?.cancel()
                                            timerTaskEnd = null
                                        }
                                        handler.post {
                                            listener?.onCueIn()
                                        }
                                        // These are cleared on the timer thread, unlike the
                                        // onCueIn call itself, which is posted.
                                        lastTagId = null
                                        lastDateTag = null
                                    }
                                }
                                timerTaskEnd = timerTask
                                timer?.schedule(timerTask, timeToStart)

                                lastTagId = scteStr
                                lastDateTag = "CUE-IN"

                            } else {
                                // An end time already reached fires cue-in at once, but only if a
                                // break id is still set. This avoids a second cue-in after a timer
                                // already cleared it.
                                if(lastTagId != null) {
                                    handler.post {
                                        listener?.onCueIn()
                                    }
                                    lastTagId = null
                                    lastDateTag = null
                                }
                            }
                            lastTag = tagName
                        }
                    }
                } else {
                    // A standalone CUE-OUT is ignored while an OATCLS or CUE-OUT-CONT break is
                    // being tracked. The duration may be bare or follow "=". For example, ":30"
                    // and ":DURATION=30" both give 30,000 ms, and a non-numeric value throws.
                    if (lastTag != TAG_OATCLS && lastTag != TAG_CUE_OUT_CONT && tagName == TAG_CUE_OUT) {

                        var duration = 0L
                        if (separatorIndex < tag.length - 1) {
                            var durationStr = tag.substring(separatorIndex + 1)
                            val eq = durationStr.indexOf("=")
                            if (eq != -1) {
                                durationStr = durationStr.substring(eq + 1)
                            }
                            duration = (1000 * durationStr.toFloat()).roundToLong()
                            log("call cur count>>>>>>>>>>>>>>>>>>>cueout standalone>>>>>>>>>>>>>>>${handler}")
                            handler.post {
                                listener?.onCueOut(0, duration)
                            }
                            lastTag = tagName
                            // elapsedTime is 0 here, so the cue-in fires after the full duration
                            // and lastTagId is cleared right after it.
                            handleTimerEnd(0, duration)
                        } else {
                            // This error is not guarded by TAG_ERROR and lastTag stays unchanged,
                            // so every refresh that selects this tag reports it again.
                            handler.post {
                                listener?.onError(VmaxSCTE35Error.ERROR_CUE_OUT_DURATION_MISSING)
                            }
                        }

                    } else if (lastTag != TAG_CUE_OUT && tagName == TAG_CUE_OUT_CONT) {
                        val elapsedTime = attrs["ElapsedTime"]
                        val durationStr = attrs["Duration"]
                        log("call cur count>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>${lastTag}")
                        if (elapsedTime != null) {
                            var elT: Long =
                                (1000 * elapsedTime.toFloat()).roundToLong()
                            if (durationStr != null) {
                                var dur: Long =
                                    (1000 * durationStr.toFloat()).roundToLong()
                                listener?.onCueCont(elT, dur, attrs)
                                timerTaskEnd?.cancel()
                                timerTaskEnd = null
                                val timerTask = object : TimerTask() {
                                    override fun run() {
                                        if (timerTaskEnd === this) {
                                            timerTaskEnd?.cancel()
                                            timerTaskEnd = null
                                        }
                                        // lastTag is written on the timer thread before the cue-in
                                        // is posted, so the next scan stops choosing CUE-IN tags.
                                        lastTag = TAG_CUE_IN
                                        handler.post {
                                            listener?.onCueIn()
                                        }
                                    }
                                }
                                var remainingMs: Long = dur - elT
                                if (remainingMs <= 0) {
                                    remainingMs = 0
                                }
                                timerTaskEnd = timerTask
                                timer?.schedule(timerTask, remainingMs)
                                lastTag = tagName
                            } else {
                                if (lastTag != TAG_ERROR) {
                                    lastTag = TAG_ERROR
                                    handler.post {
                                        listener?.onError(VmaxSCTE35Error.ERROR_CUE_CONT_DURATION_MISSING)
                                    }
                                }
                            }
                        } else {
                            if (lastTag != TAG_ERROR) {
                                lastTag = TAG_ERROR
                                handler.post {
                                    listener?.onError(VmaxSCTE35Error.ERROR_CUE_CONT_ELAPSED_TIME_MISSING)
                                }
                            }
                        }
                    } else if ((lastTag == TAG_OATCLS || lastTag == TAG_CUE_OUT_CONT || lastTag == TAG_CUE_OUT || lastTag == TAG_DATE_RANGE) && tagName == TAG_CUE_IN) {
                        val timerT = timerTaskEnd
                        log("lib event>>>call cur count>>>>>>>>>>>>>>>>>>>cuin standalone>>>>>>>>>>>>>>>${handler}")
                        timerT?.cancel()
                        timerTaskEnd = null
                        handler.post {
                            // The check runs on the main thread, so a timer cue-in that was posted
                            // earlier prevents a second onCueIn.
                            if(lastTag != TAG_CUE_IN) {
                                listener?.onCueIn()
                                lastOatclsTag = TAG_CUE_IN
                                lastTag = TAG_CUE_IN
                                lastTagId = null
                            }
                        }
                    }
                }
            }
        }}
        catch(e:Exception) {
            // lastTag becomes TAG_ERROR. Because of this, the next refresh may choose a different
            // tag than it would have otherwise.
            log("error caught>>>>>>>>"+e)
            if (lastTag != TAG_ERROR) {
                lastTag = TAG_ERROR
                handler.post {
                    listener?.onError(VmaxSCTE35Error.ERROR_UNKNOWN)
                }
            }
        }
    }

    /**
     * Replaces any registered listener, which tears down the previous Timer and Player.Listener,
     * and then creates a fresh Timer. Only one listener is served at a time. Until this is called,
     * timer is null and every schedule call is a no-op.
     */
    @OptIn(UnstableApi::class)
    fun addSCTE35Listener(listener: VmaxSCTE35Listener) {
        LogInstrumentation.i("VmaxLibrary", "Vmax SCTE-35 Library version => 1.0.21")
        if (this.listener != null) {
            removeSCTE35Listener(this.listener!!)
        }
        this.listener = listener
        timer = Timer()
        // Most callbacks are empty. Only onPlayerError (logging), onPositionDiscontinuity and
        // onTimelineChanged act.
        val playerListenerLocal: Player.Listener = object : Player.Listener {

            override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}

            override fun onAudioSessionIdChanged(audioSessionId: Int) {}

            override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
            override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}


            override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
            override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

            override fun onVideoSizeChanged(videoSize: VideoSize) {}
            override fun onVolumeChanged(volume: Float) {}


            override fun onEvents(player: Player, events: Player.Events) {}
            override fun onIsLoadingChanged(isLoading: Boolean) {}

            override fun onIsPlayingChanged(isPlaying: Boolean) {}

            override fun onLoadingChanged(isLoading: Boolean) {}

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
            override fun onMetadata(metadata: Metadata) {}
            override fun onPlaybackStateChanged(playbackState: Int) {}
            override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
            override fun onPlayerError(error: PlaybackException) {
                log("in player error>>>>>>>>>>>"+error.errorCode)
            }

            override fun onPlayerErrorChanged(error: PlaybackException?) {}

            @Deprecated("Deprecated in Java")
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

            override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
            override fun onPositionDiscontinuity(reason: Int) {}
            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {

                // Reaching or passing the window's duration resets all tag tracking. HLS timers
                // are also cancelled here, while DASH timers keep running. If durationMs is
                // C.TIME_UNSET, a large negative value, the comparison always holds, so every
                // discontinuity resets.
                val w = Timeline.Window()
                exoPlayer.currentTimeline.getWindow(exoPlayer.currentMediaItemIndex, w)
                    if(exoPlayer.currentPosition >= w.durationMs) {
                        if(!isDash) {
                            timerTaskStart?.cancel()
                            timerTaskStart = null
                            timerTaskEnd?.cancel()
                            timerTaskEnd = null
                        }
                        lastTagId = null
                        lastTag = null
                        lastOatclsTag = null
                        lastTimerTagId = null
                        lastOatclsTagId = null
                        lastDateTag = null

                    }
                else{

                    }
                log("in onPositionDiscontinuity>>>>>>>>>>>"+oldPosition.positionMs+":new:"+newPosition.positionMs+":r:"+reason+":curr:"+exoPlayer.currentPosition+":window:"+w.durationMs)
                }
            override fun onRenderedFirstFrame() {}
            override fun onRepeatModeChanged(repeatMode: Int) {}
            override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
            override fun onSurfaceSizeChanged(width: Int, height: Int) {}

            @OptIn(UnstableApi::class)
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                if(isPaused) {return}
                if (exoPlayer.currentManifest is DashManifest) {
                    isDash = true
                    val window = timeline.getWindow(exoPlayer.currentMediaItemIndex, Timeline.Window())
                    val currentPosition = exoPlayer.currentPosition
                    val windowStartTimeMs: Long = window.windowStartTimeMs
                    // Wall-clock time of the current position, or the window's current time if its start is unknown
                    val currentTime: Long = if (windowStartTimeMs != C.TIME_UNSET && windowStartTimeMs > 0) {
                        windowStartTimeMs + currentPosition
                    } else {
                        window.currentUnixTimeMs
                    }
                    val manifest = exoPlayer.currentManifest as DashManifest
                    // The current time comes from the same window clock as the HLS paths, so
                    // delays from both are comparable.
                    val adEvent = getDashAdEvent(manifest, currentTime.toLong())
                    if (adEvent != null) {
                        log("scte>>>>>>>>adEvent>>>>> potential>>>>>>>"+adEvent+":las:"+lastDashAdEvent.toString())
                        // A new DASH break starts only when none is being tracked. lastDashAdEvent
                        // is cleared when the cue-in task runs.
                        if (lastDashAdEvent == null) {
                            lastDashAdEvent = adEvent
                            var duration = adEvent.durationMs
                            var delay = adEvent.delay
                            // A negative delay means the event began in the past. Example: delay
                            // -5,000 and duration 30,000 give onCueOut(5000, 25000), with cue-in
                            // 25,000 ms later. A positive delay defers onCueOut(0, duration) by
                            // that many ms, and cue-in follows the full duration after it.
                            val startDelay: Long = if(delay > 0) {delay} else {0}
                            val elapsedTime = if(delay < 0) {delay} else {0}
                            duration = duration + elapsedTime
                            delay = if(delay < 0) {delay * -1} else {0}
                            if (startDelay > 0) {
                                val cueOutDuration = duration
                                // willCueOut and the immediate onCueOut are called directly, on
                                // the thread delivering this callback, rather than posted.
                                this@VmaxLibrary.listener?.willCueOut(startDelay)
                                timerTaskStart?.cancel()
                                // Unlike the HLS start tasks, this one does not cancel itself. It
                                // only clears the field if no newer start task replaced it.
                                val startTask = object : TimerTask() {
                                    override fun run() {
                                        if (timerTaskStart === this) {
                                            timerTaskStart = null
                                        }
                                        handler.post {
                                            this@VmaxLibrary.listener?.onCueOut(0, cueOutDuration)
                                        }
                                    }
                                }
                                timerTaskStart = startTask
                                timer?.schedule(startTask, startDelay)
                            } else {
                                this@VmaxLibrary.listener?.onCueOut(delay, duration)
                            }
                            // The end task is scheduled right away, so it covers both the
                            // deferred-start and the joined-late cases.
                            timerTaskEnd?.cancel()
                            timerTaskEnd = null
                            val timerTask = object : TimerTask() {
                                override fun run() {
                                    if (timerTaskEnd === this) {
                                        timerTaskEnd?.cancel()
                                        timerTaskEnd = null
                                    }
                                    log("scte>>>>>>>>adEvent>>>>> on end>>>>>>>")
                                    handler.post {
                                        this@VmaxLibrary.listener?.onCueIn()
                                        lastDashAdEvent = null
                                    }

                                }
                            }
                            timerTaskEnd = timerTask
                            timer?.schedule(timerTask, duration + startDelay)
                            log("scte>>>>>>>>adEvent>>>>>>schedule>>>>>>"+adEvent.delay+":id:"+adEvent.id+":duration:"+duration+":timer:"+timer.toString())
                        }
                    }

                } else if (exoPlayer.currentManifest is HlsManifest) {
                    isDash = false

                    val manifest = exoPlayer.currentManifest as HlsManifest
                    var lastEvent: String? = null

                    var firstDateRangeStartTag: String? = null
                    var firstSCTE35StartTag: String? = null
                    var firstSCTE35ContTag: String? = null
                    var firstDateRangeEndTag: String? = null
                    var firstSCTE35InTag: String? = null
                    var firstSCTE35InTagIndex = -1
                    var firstSCTE35StopTagIndex = -1

                    // Scan the playlist tags from the newest to the oldest
                    for (index in manifest.mediaPlaylist.tags.size - 1 downTo 0) {

                        val tag = manifest.mediaPlaylist.tags[index]
                        var separatorIndex = tag.indexOf(":")
                        if (separatorIndex == -1) {
                            separatorIndex = tag.length
                        }
                        val eventName = tag.substring(1, separatorIndex)
                        // Start and stop are detected by plain substring search over the attribute
                        // text, not by parsing it. A start needs "SCTE35-OUT". A stop needs
                        // "SCTE35-IN", or failing that "-end". A tag containing "X-AD-VAST" with
                        // neither "SCTE35-OUT" nor "-end" counts as a start if it has START-DATE.
                        var hasStartTag = false
                        var hasStopTag = false
                        if (separatorIndex < tag.length - 1) {
                            val s = tag.substring(separatorIndex + 1)
                            var scte35StartIndex = s.indexOf("SCTE35-OUT")
                            var scte35StopIndex = s.indexOf("SCTE35-IN")
                            val upidStopIndex = s.indexOf("-end")

                            if (scte35StartIndex == -1 && upidStopIndex == -1 && s.indexOf("X-AD-VAST") != -1) {
                                scte35StartIndex = s.indexOf("START-DATE")
                            } else {
                                if (scte35StopIndex == -1) {
                                    scte35StopIndex = upidStopIndex
                                }
                            }
                            hasStartTag = scte35StartIndex != -1
                            hasStopTag = scte35StopIndex != -1
                        }
                        // Because the scan runs newest-first, a DATERANGE start is kept only if no
                        // newer end was seen, and an end only if no newer start was seen. At most
                        // one of the two describes the latest state.
                        if (eventName == TAG_DATE_RANGE) {
                            if (hasStartTag && firstSCTE35StopTagIndex == -1 && firstDateRangeStartTag == null) {
                                firstDateRangeStartTag = tag
                            } else if (hasStopTag && firstDateRangeEndTag == null && firstDateRangeStartTag == null) {
                                firstDateRangeEndTag = tag
                                firstSCTE35StopTagIndex = index
                            }
                        } else if (eventName == TAG_CUE_OUT_CONT && firstSCTE35ContTag == null && firstSCTE35InTag == null && firstSCTE35StartTag == null) {
                            firstSCTE35ContTag = tag
                        } else if (eventName == TAG_CUE_OUT && (firstSCTE35InTagIndex == -1) && firstSCTE35StartTag == null) {
                            firstSCTE35StartTag = tag
                        } else if (eventName == TAG_CUE_IN && firstSCTE35InTag == null && firstSCTE35StartTag == null) {
                            firstSCTE35InTagIndex = index
                            firstSCTE35InTag = tag
                        } else if (eventName == TAG_OATCLS && lastEvent == null) {
                            lastEvent = tag
                        }


                    }
                    if (firstSCTE35StartTag != null || firstSCTE35InTag != null) {
                        lastEvent = null
                    }
                    if (firstSCTE35StartTag != null && firstSCTE35InTag != null) {
                        // ignore
                        firstSCTE35StartTag = null
                        firstSCTE35InTag = null
                    }

                    // On a fresh start (lastTag null) with a CUE-OUT-CONT and no CUE-IN or
                    // DATERANGE start, the newest CONT is used as-is to join the break mid-way. In
                    // every other case the chain below picks the tag.
                    if (lastTag != null || firstSCTE35ContTag == null || firstSCTE35InTag != null || firstDateRangeStartTag != null) {
                        if (lastTag != TAG_OATCLS && lastTag != TAG_CUE_OUT_CONT && (firstDateRangeStartTag != null || firstDateRangeEndTag != null)) {
                            // take the start when no break is running, else the end
                            firstSCTE35ContTag = if (lastTagId == null && firstDateRangeStartTag != null && firstDateRangeEndTag == null) {
                                firstDateRangeStartTag
                            } else if (firstDateRangeEndTag != null && lastTagId != null) {
                                // Dropping "-end" makes the end tag's ID equal the stored start
                                // ID. For example, ID="ad1-end" becomes ID="ad1", which sends
                                // processTag into its end handling.
                                firstDateRangeEndTag!!.replace("-end", "")
                            } else null
                        } else if (lastTag != TAG_OATCLS && lastTag != TAG_CUE_OUT_CONT && lastTag != TAG_DATE_RANGE && lastTag != TAG_CUE_OUT && firstSCTE35StartTag != null) {
                            // A CUE-OUT is chosen only when no HLS break of any kind is being
                            // tracked.
                            firstSCTE35ContTag = firstSCTE35StartTag

                        } else if (lastTag != TAG_DATE_RANGE && (lastTag == TAG_CUE_OUT_CONT || lastTag == TAG_CUE_OUT || lastTag == TAG_OATCLS) && firstSCTE35InTag != null) {
                            // A CUE-IN is chosen only while a CUE-OUT, CUE-OUT-CONT or OATCLS
                            // break is tracked.
                            firstSCTE35ContTag = firstSCTE35InTag

                        } else if (lastTag != TAG_CUE_OUT_CONT && lastTag != TAG_DATE_RANGE && lastTag != TAG_CUE_OUT && lastEvent != null) {
                            // An OATCLS tag is chosen unless a CUE-OUT, CUE-OUT-CONT or DATERANGE
                            // break is tracked.
                            firstSCTE35ContTag = lastEvent

                        } else {
                            firstSCTE35ContTag = null
                        }
                    }

                        log("look for tag>>>>>>>"+firstSCTE35ContTag+":lastTag:"+lastTag+":dateRangeStart:"+firstDateRangeStartTag+":dateRangeEnd:"+firstDateRangeEndTag)

                    // At most one tag is processed per timeline update.
                    if (firstSCTE35ContTag != null) {
                        log("got tag>>>>>>>>>>>>>>>>>>>>"+lastTagId+":tag:"+firstSCTE35ContTag+":lastTag:"+lastTag)
                        processTag(firstSCTE35ContTag!!)
                    }

                }
            }

            override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
            override fun onTracksChanged(tracks: Tracks) {}
            override fun onCues(cueGroup: CueGroup) {}
            override fun onCues(cues: List<Cue>) {}

        }
        playerListener = playerListenerLocal
        exoPlayer.addListener(playerListenerLocal)

    }


    /**
     * Parses the text after the first colon as a UTC timestamp with milliseconds and a literal Z,
     * once quotes are removed. Returns null when there is no colon. Throws ParseException when the
     * text does not match.
     */
    @Throws(ParseException::class)
    fun getProgramDate(tag: String): Date? {
        var progDate: Date?
        val separatorIndex = tag.indexOf(":")
        if (separatorIndex != -1) {
            val s = tag.substring(separatorIndex + 1)
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            progDate = sdf.parse(s.replace("\"", ""))
            return progDate
        }
        return null
    }

    /**
     * Cancels both pending tasks and clears the HLS tag tracking, so the next timeline change
     * judges the playlist as if on first load. The listener and Timer stay registered.
     */
    fun goLive() {
        timerTaskStart?.cancel()
        timerTaskStart = null
        timerTaskEnd?.cancel()
        timerTaskEnd = null
        lastTagId = null
        lastTag = null
        lastOatclsTag = null
        lastTimerTagId = null
        lastOatclsTagId = null
        lastDateTag = null
    }

    /**
     * Has no effect, but callers still build their message strings before calling it.
     */
    fun log(log: String) {
        // Logging is disabled.
    }

    /**
     * Pending timers are cancelled and later timeline changes are ignored until resume. Callbacks
     * already posted to the handler can still arrive.
     */
    fun pause() {
        goLive()
        isPaused = true
    }

    /**
     * Clears tag tracking, detaches the Player.Listener and stops the Timer. A cancelled Timer
     * cannot schedule again, so it is set to null and addSCTE35Listener creates a new one.
     */
    fun removeSCTE35Listener(listener: VmaxSCTE35Listener) {

        lastTag = null
        lastTagId = null
        lastOatclsTag = null
        lastTimerTagId = null
        lastOatclsTagId = null
        this.listener = null
        val pL = playerListener
        if (pL != null) {
            exoPlayer.removeListener(pL)
            playerListener = null
        }
        if (timer != null) {
            val timerT = timerTaskStart
            timerTaskStart = null
            timerT?.cancel()
            val timerT2 = timerTaskEnd
            timerTaskEnd = null
            timerT2?.cancel()
            // purge drops cancelled tasks from the queue. cancel then ends the Timer's thread.
            timer?.purge()
            timer?.cancel()
            timer = null
        }
        lastDashAdEvent = null
    }

    /**
     * Only clears the flag. The playlist is re-evaluated on the next onTimelineChanged, not
     * immediately.
     */
    fun resume() {
        isPaused = false
    }

    /**
     * Codes passed to onError. Most paths in processTag report an error once and then suppress
     * repeats by holding TAG_ERROR in lastTag until another tag replaces it.
     */
    enum class VmaxSCTE35Error {
        // When error occurs somewhere unknown in black box
        ERROR_UNKNOWN,

        // In case of missing parameters for Date Range
        ERROR_DATE_RANGE_START_DATE_MISSING,
        ERROR_DATE_RANGE_DURATION_MISSING,

        // In case of missing parameters for Cue Out Cont
        ERROR_CUE_CONT_ELAPSED_TIME_MISSING,
        ERROR_CUE_CONT_DURATION_MISSING,

        // In case of missing parameters for Cue Out
        ERROR_CUE_OUT_DURATION_MISSING,

        // In case invalid format of OATCLS Base64 is passed
        ERROR_OATCLS_INVALID_FORMAT,

        // In case of unsupported triggers body (splice command) received in OATCLS
        ERROR_OATCLS_UNSUPPORTED_COMMAND
    }

}
