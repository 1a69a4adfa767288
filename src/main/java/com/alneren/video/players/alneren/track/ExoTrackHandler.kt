/*
 * Lists the audio, text and video tracks of the current media as string-keyed maps and drives a
 * DefaultTrackSelector to choose which tracks play. Per-type choices ("language", "title",
 * "index", "resolution", "disabled" or the default) are stored and turned into renderer flags and
 * selection overrides; applyTrackSelections replays the stored choices. Video bitrate is steered
 * either by a min/max range passed to the selector's constraints or by a fixed target that pins
 * one supported track. No parameters are written until setExoPlayer has supplied a player and
 * mapped track info exists, because finding a renderer needs the player's renderer count and
 * types.
 */
package com.alneren.video.players.alneren.track

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.accessibility.CaptioningManager
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import com.alneren.video.base.ExoPlayerConfig
import com.alneren.video.logs.ILogger
import com.alneren.video.utils.FCUtil
import java.util.Locale

/**
 * Holds one selector for the whole player lifetime; the caller must hand it to the ExoPlayer (via
 * getTrackSelector) for the overrides written here to have any effect.
 */
@UnstableApi
class ExoTrackHandler(
    private val context: Context,
    trackListener: FCAdaptiveTrackSelection.ITrackChangeListener,
    config: ExoPlayerConfig,
    private val logger: ILogger
) {
    private val trackSelector: DefaultTrackSelector
    /**
     * Zero means no bound on that side; updateBitRate then uses Int.MAX_VALUE, or Int.MIN_VALUE
     * for minBitrate.
     */
    private var maxBitrate: Int
    private var minBitrate: Int
    private var exoPlayer: ExoPlayer? = null
    /**
     * Zero selects range mode in updateBitRate; any other value is a target bitrate that pins a
     * single video track.
     */
    private var bitRate = 0

    /**
     * Last requested audio choice, kept so applyTrackSelections can apply it again once tracks are
     * known.
     */
    private var audioType: String = ""
    private var audioValue: Any = ""

    private var videoType: String = ""
    private var videoValue: Any = ""

    private var textType: String = ""
    private var textValue: Any = ""

    private var tracks: ArrayList<*> = ArrayList<Any>()

    /**
     * Adaptive selection factory given the config and listener; the selector uses it whenever a
     * renderer is left with more than one track to choose from.
     */
    private var factory = FCAdaptiveTrackSelection.Factory(config, trackListener)

    init {
        trackSelector = DefaultTrackSelector(this.context.applicationContext, this.factory)

        maxBitrate = 0
        minBitrate = 0
        logMessage(Log.VERBOSE, "init")
        // The fields already hold 0 and 0, so this call only logs and does not reach
        // updateBitRate.
        setBitRange(minBitrate, maxBitrate)
    }

    /**
     * Produces one map per track group, built from the group's first format only; returns an empty
     * list when there is no player, no mapped info or no audio renderer with tracks.
     */
    fun getAudioTracks(): ArrayList<Map<String, Any?>> {
        val audioTracks = arrayListOf<Map<String, Any?>>()
        val trackGroups = getTrackGroupsForType(C.TRACK_TYPE_AUDIO) ?: return audioTracks

        for (trackIndex in 0 until trackGroups.length) {
            val trackGroup = trackGroups[trackIndex]
            val trackFormat = trackGroup.getFormat(0)

            audioTracks.add(toAudioMap(trackFormat))
        }
        return audioTracks
    }

    /**
     * Same shape as getAudioTracks, one map per text group taken from its first format.
     */
    fun getTextTracks(): ArrayList<Map<String, Any?>> {
        val textTracks = arrayListOf<Map<String, Any?>>()
        val trackGroups = getTrackGroupsForType(C.TRACK_TYPE_TEXT) ?: return textTracks

        for (trackIndex in 0 until trackGroups.length) {
            val trackGroup = trackGroups[trackIndex]
            val trackFormat = trackGroup.getFormat(0)

            textTracks.add(toTextMap(trackFormat))
        }
        return textTracks
    }

    /**
     * Returns the first group whose first format's language equals the device locale's two- or
     * three-letter code (for example "de" or "deu"), else 0; -1 comes back only when there are no
     * groups.
     */
    private fun findLanguageTrackIndex(trackGroups: TrackGroupArray): Int {
        if (trackGroups.length == 0) return -1
        val defaultLocale = Locale.getDefault()
        val currentIso2Language = defaultLocale.language
        val currentIso3Language = defaultLocale.isO3Language
        for (i in 0 until trackGroups.length) {
            val trackFormat = trackGroups[i].getFormat(0)
            val language = trackFormat.language
            if (language != null && (language == currentIso2Language || language == currentIso3Language)) {
                return i
            }
        }
        return 0
    }

    private fun getTrackGroupsForType(trackType: Int): TrackGroupArray? {
        val trackInfo = trackSelector.currentMappedTrackInfo
        val rendererIndex = getRendererIndex(trackType)
        return if (trackInfo != null && rendererIndex != -1) {
            trackInfo.getTrackGroups(rendererIndex)
        } else null
    }

    /**
     * Skips renderers that have no track groups, so the result is the first renderer of the type
     * that actually has tracks for this media, or -1.
     */
    private fun getRendererIndex(trackType: Int): Int {
        val player = exoPlayer ?: return -1
        val info = trackSelector.currentMappedTrackInfo ?: return -1

        // Find the first renderer of the requested type that has track groups
        for (i in 0 until player.rendererCount) {
            val rendererTrackGroups = info.getTrackGroups(i)
            if (rendererTrackGroups.length != 0) {
                val rendererType = player.getRendererType(i)

                if (rendererType == trackType) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Bitrate becomes megabits with two decimals in US format, e.g. 2,500,000 gives "2.50Mbps"; an
     * unknown bitrate gives an empty string.
     */
    private fun toAudioMap(format: Format): Map<String, Any?> {
        return HashMap<String, Any?>().apply {
            this["title"] = format.label ?: ""
            this["type"] = format.sampleMimeType
            this["language"] = format.language ?: ""
            this["bitrate"] = if (format.bitrate != Format.NO_VALUE) String.format(
                Locale.US,
                "%.2fMbps",
                format.bitrate.toFloat() / 1000000
            ) else ""
        }
    }

    /**
     * Unknown width, height, frame rate and bitrate become 0; the frame rate is truncated, so
     * 29.97 fps is reported as 29.
     */
    private fun toVideoMap(format: Format): Map<String, Any?> {
        return HashMap<String, Any?>().apply {
            this["width"] = if (format.width == Format.NO_VALUE) 0 else format.width
            this["height"] = if (format.height == Format.NO_VALUE) 0 else format.height
            this["frameRate"] = if (format.frameRate.toInt() == Format.NO_VALUE) 0 else format.frameRate.toInt()
            this["bitrate"] = if (format.bitrate == Format.NO_VALUE) 0 else format.bitrate
            this["codecs"] = if (FCUtil.isBlank(format.codecs)) "" else format.codecs.toString()
            this["trackId"] = if (FCUtil.isBlank(format.label)) "" else format.label.toString()
        }
    }

    private fun toTextMap(format: Format): Map<String, Any?> {
        return HashMap<String, Any?>().apply {
            this["title"] = if (FCUtil.isBlank(format.label)) "" else format.label.toString()
            this["type"] = if (FCUtil.isBlank(format.sampleMimeType)) "" else format.sampleMimeType
            this["language"] = if (FCUtil.isBlank(format.language)) "" else format.language.toString()
        }
    }

    /**
     * Walks every track of every video group, not just the first format, and keys the maps by
     * height plus frame rate, so 1080p at 30 fps (key 1110) at two bitrates yields one entry, the
     * last seen; value order follows the hash map, not quality.
     */
    fun getVideoTracks(): List<Map<String, Any?>> {

        val videoTracks = hashMapOf<Int, Map<String, Any?>>()
        val trackGroups = getTrackGroupsForType(C.TRACK_TYPE_VIDEO) ?: return videoTracks.values.toList()

        for (index in 0 until trackGroups.length) {
            val trackGroup = trackGroups[index]
            for (trackIndex in 0 until trackGroup.length) {
                val trackFormat = trackGroup.getFormat(trackIndex)

                val videoTrack = toVideoMap(trackFormat)
                // Both casts hold because toVideoMap always stores Ints under these keys.
                val key = videoTrack["height"] as Int + videoTrack["frameRate"] as Int
                videoTracks[key] =  videoTrack
            }
        }

        return videoTracks.values.toList()
    }

    fun getMaxBitrate(): Int {
        return maxBitrate
    }

    fun getTrackSelector(): DefaultTrackSelector {
        return trackSelector
    }

    /**
     * Adds a type-specific map only for audio, video and text groups; other groups get just their
     * id and type.
     */
    fun addTrackEventData(trackGroup: TrackGroup, trackFormat: Format, eventData: MutableMap<String, Any?>) {
        eventData["trackGroupId"] = trackGroup.id
        eventData["trackGroupType"] = trackGroup.type

        when (trackGroup.type) {
            C.TRACK_TYPE_AUDIO -> {
                eventData["selectedAudioTrack"] = toAudioMap(trackFormat)
            }
            C.TRACK_TYPE_VIDEO -> {
                eventData["selectedVideoTrack"] = toVideoMap(trackFormat)
            }
            C.TRACK_TYPE_TEXT -> {
                eventData["selectedTextTrack"] = toTextMap(trackFormat)
            }
        }
    }

    /**
     * Reapplies audio, then video, then text using the stored choices; each call writes its own
     * parameters to the selector.
     */
    fun applyTrackSelections() {
        setAudioTrackSelection(audioType, audioValue)
        setVideoTrackSelection(videoType, videoValue)
        setTextTrackSelection(textType, textValue)
    }


    /**
     * A changed range also resets any fixed target to 0, returning the video renderer to range
     * mode; an unchanged range does nothing beyond logging.
     */
    fun setBitRange(minBitrate: Int, maxBitrate: Int) {
        val oldBitrate = bitRate
        logMessage(Log.VERBOSE, "setBitRate", "oldBitrate $oldBitrate newBitrate $oldBitrate")

        if (this.maxBitrate != maxBitrate || this.minBitrate != minBitrate) {
            this.bitRate = 0
            this.maxBitrate = maxBitrate
            this.minBitrate = minBitrate
            updateBitRate("setBitRange")
        }
    }

    fun logMessage(type: Int, methodName: String, message: String =  "") {
        val logMessage = "$methodName $message"
        logger.log(
            type,
            "ExoTrackHandler",
            logMessage
        )
    }

    /**
     * Setting 0 returns to range mode; any other value makes updateBitRate pin the supported track
     * chosen for that target.
     */
    fun setBitRate(bitRate: Int) {
        val oldBitrate = this.bitRate
        logMessage(Log.VERBOSE, "setBitRate", "oldBitrate $oldBitrate newBitrate $bitRate")

        if (this.bitRate != bitRate) {
            this.bitRate = bitRate
            updateBitRate("setBitRate")
        }
    }

    /**
     * Only the first player is kept; later calls are ignored, so the handler cannot be moved to a
     * new player.
     */
    fun setExoPlayer(exoPlayer: ExoPlayer) {
        if (this.exoPlayer == null) {
            this.exoPlayer = exoPlayer
            updateBitRate("setExoPlayer")
        }
    }

    /**
     * Stores the choice before applying it, so it survives an apply that returns early because
     * track info is not ready.
     */
    fun setAudioTrackSelection(type: String, value: Any) {
        this.audioType  = type
        this.audioValue = value
        applyTrackSelection(C.TRACK_TYPE_AUDIO, type, value)
    }

    fun setTextTrackSelection(type: String, value: Any) {
        this.textType = type
        this.textValue = value
        applyTrackSelection(C.TRACK_TYPE_TEXT, type, value)
    }

    fun setVideoTrackSelection(type: String, value: Any) {
        this.videoType = type
        this.videoValue = value
        applyTrackSelection(C.TRACK_TYPE_VIDEO, type, value)
    }

    fun setTracks(tracks: ArrayList<*>) {
        this.tracks = tracks
    }

    // MARK :- Private Helper
    private fun applyTrackSelection(trackType: Int, type: String?, value: Any?) {
        // Ends without writing parameters when there is no mapped info or no renderer of this type
        // with tracks.
        val trackInfo: MappingTrackSelector.MappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val rendererIndex = getRendererIndex(trackType)
        if (rendererIndex == -1) {
            return
        }

        // Create a parameters builder and disable the renderer, we will enable the track only when user select the track
        val trackGroups = trackInfo.getTrackGroups(rendererIndex)
        // Starting from a disabled renderer means a choice that finds nothing, for example
        // "language" with "fr" when no group is French, leaves audio or text switched off.
        var builder = trackSelector.parameters.buildUpon().setRendererDisabled(rendererIndex, true)
        var found = false
        var groupIndex = 0
        // Unless a branch below changes it, the override selects only the first track of the
        // chosen group.
        var tracks = intArrayOf(0)
        // A null or empty type is treated as "default", which falls through to the per-type
        // branches at the end of this chain.
        val selectionType = if (TextUtils.isEmpty(type)) "default" else type
        if ((selectionType != "disabled")) {
            if ((selectionType == "language")) {
                for (i in 0 until trackGroups.length) {
                    val trackGroupFormat = trackGroups[i].getFormat(0)
                    if (trackGroupFormat.language != null && trackGroupFormat?.language == (value as String)) {
                        found = true
                        groupIndex = i
                        break
                    }
                }
            } else if (selectionType == "title") {
                for (i in 0 until trackGroups.length) {
                    val trackGroupFormat = trackGroups[i].getFormat(0)
                    if (trackGroupFormat.label != null && trackGroupFormat.label == (value as String)) {
                        found = true
                        groupIndex = i
                        break
                    }
                }
            } else if (selectionType == "index") {
                // An index at or past the group count counts as not found.
                val groupIndexToSelect = value as Int
                groupIndex = if (groupIndexToSelect < trackGroups.length) groupIndexToSelect else -1
                found = groupIndex != -1
            } else if (selectionType == "resolution") {
                // The inner break only leaves the track loop, so later groups are still scanned
                // and the last group with a track of this height wins, using its first matching
                // track.
                val height = value as Int
                var i = 0
                while (i < trackGroups.length) {
                    val trackGroup: TrackGroup = trackGroups[i]
                    val trackGroupLength = trackGroup.length
                    var j = 0
                    while (j < trackGroupLength) {
                        val trackFormat: Format = trackGroup.getFormat(j)
                        if (trackFormat.height == height) {
                            tracks[0] = j
                            found = true
                            groupIndex = i
                            break
                        }
                        j++
                    }
                    i++
                }
            } else if (trackType == C.TRACK_TYPE_TEXT) {
                // Use embedded captioning settings if system value is "On"
                val captioningManager =
                    context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
                // With system captions off, default text selection finds nothing and the text
                // renderer stays disabled.
                if (captioningManager.isEnabled) {
                    groupIndex = findLanguageTrackIndex(trackGroups)
                    found = groupIndex != -1
                }
            } else if (trackType == C.TRACK_TYPE_AUDIO) {
                groupIndex = findLanguageTrackIndex(trackGroups)
                found = groupIndex != -1
            }
        }
        // Video is never left disabled unless asked: when no branch matched, including the plain
        // default case, every track of group 0 is offered, e.g. a group of 4 gives tracks 0, 1, 2
        // and 3 for adaptive selection.
        if (!found && selectionType != "disabled" && trackType == C.TRACK_TYPE_VIDEO && trackGroups.length != 0) {
            // Nothing matched for video: select every track of the first video group
            found = true
            val firstGroup = trackGroups[0]
            groupIndex = 0
            val trackCount = firstGroup.length
            tracks = IntArray(trackCount)
            var t = 0
            while (t < trackCount) {
                tracks[t] = t
                t++
            }
        }
        if (found) {
            // Just enable the track rendered when user select the track.
            builder = trackSelector.parameters.buildUpon()
                .setRendererDisabled(rendererIndex, false)
                .setSelectionOverride(
                    rendererIndex,
                    trackGroups,
                    SelectionOverride(groupIndex, *tracks.copyOf())
                )
        }
        // Writes either the disabled-renderer parameters or the enabled renderer with its
        // override.
        trackSelector.setParameters(builder)
    }

    /**
     * Range mode sets bitrate limits and clears the video override; target mode lifts the limits
     * and overrides to a single track.
     */
    fun updateBitRate(source: String) {
        logMessage(Log.VERBOSE, "updateBitRate", "source $source bitRate $bitRate minBitrate $minBitrate maxBitrate $maxBitrate")
        val trackInfo = trackSelector.currentMappedTrackInfo ?: return
        val player = exoPlayer
        if (player == null) {
            return
        }

        val rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO)
        if (rendererIndex == -1) {
            return
        }

        if (bitRate == 0) {
            // Each bound is widened by one, so min 500,000 becomes 499,999 and max 2,000,000
            // becomes 2,000,001; a zero bound becomes the integer extreme, meaning unbounded.
            val requestedVideoTrackBitrate = if (minBitrate != 0) minBitrate - 1 else Int.MIN_VALUE
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                .setMinVideoBitrate(requestedVideoTrackBitrate)
                .setMaxVideoBitrate(if (maxBitrate != 0) maxBitrate + 1 else Int.MAX_VALUE)
                .clearSelectionOverrides(rendererIndex)
            )
        } else {
            // Limits are lifted first so a range from earlier calls cannot filter out the track
            // about to be pinned.
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setMinVideoBitrate(Int.MIN_VALUE)
                    .setMaxVideoBitrate(Int.MAX_VALUE)
            )
            val trackGroups: TrackGroupArray = trackInfo.getTrackGroups(rendererIndex)
            val trackGroupsLength = trackGroups.length
            var groupIndex = -1
            var trackIndex = -1
            var bestBitrate = -1
            for (group in 0 until trackGroupsLength) {
                val trackGroup = trackGroups[group]

                for (track in 0 until trackGroup.length) {
                    val trackFormat = trackGroup.getFormat(track)
                    val trackSupport = trackInfo.getTrackSupport(rendererIndex, group, track)
                    // Only tracks the renderer fully handles are candidates; tracks reported as
                    // exceeding capabilities or unsupported are skipped.
                    val trackIsSupported = trackSupport == C.FORMAT_HANDLED
                    if (trackIsSupported) {
                        // The first supported track becomes the starting best.
                        if (bestBitrate == -1) {
                            bestBitrate = trackFormat.bitrate
                            groupIndex = group
                            trackIndex = track
                            continue
                        }

                        // With a target of 1,000,000 and tracks at 3M, 800k, 500k and 1.2M in that
                        // order, 3M starts, 800k replaces it as lower, then 500k is not higher and
                        // 1.2M exceeds the target, so 800k is pinned; if every track is above the
                        // target, the lowest one wins.
                        if (bestBitrate > bitRate) {
                            // Best is above the requested bitrate: only take a lower bitrate
                            if (trackFormat.bitrate >= bestBitrate) {
                                continue
                            }
                        } else {
                            // Best is within the requested bitrate: only take a higher one that still fits
                            if (bestBitrate + 1 > trackFormat.bitrate || trackFormat.bitrate > bitRate) {
                                continue
                            }
                        }

                        bestBitrate = trackFormat.bitrate
                        groupIndex = group
                        trackIndex = track
                    }
                }
            }

            // With no supported track the limits stay lifted and no new override is written.
            if (groupIndex == -1 || trackIndex == -1) {
                return
            }

            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setSelectionOverride(
                        rendererIndex,
                        trackGroups,
                        SelectionOverride(groupIndex, trackIndex)
                    )
            )
        }
    }
}
