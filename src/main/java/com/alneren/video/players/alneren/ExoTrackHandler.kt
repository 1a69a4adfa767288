/*
 * Wraps one DefaultTrackSelector, shared by every instance, to list an ExoPlayer's audio, video
 * and text tracks as maps and to apply track choices. Each setSelected call saves its mode and
 * value, then asks setSelectedTrack to turn the mode into either a renderer disable or a selection
 * override. Nothing can be resolved until setExoPlayer has supplied a player and the selector has
 * mapped tracks, so onVideoInfoKnown replays the saved choices once that point is reached. A
 * separate bitrate path in updateBitRate either caps adaptive video or pins the single video track
 * nearest a target bitrate.
 */
package com.alneren.video.players.alneren

import android.content.Context
import android.text.TextUtils
import android.view.accessibility.CaptioningManager
import com.alneren.video.utils.FCUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import java.util.Locale

class ExoTrackHandler(private val context: Context) {

    private var player: ExoPlayer? = null
    /**
     * Zero means no cap; updateBitRate turns it into Int.MAX_VALUE.
     */
    private var maxBitRate = 0
    /**
     * Zero means no target bitrate, so video stays adaptive; any other value makes updateBitRate
     * pin one track.
     */
    private var bitRate = 0

    /**
     * Saved mode and value pairs for each track kind, so onVideoInfoKnown can reapply them; an
     * empty mode is read as "default".
     */
    private var audioTrackType: String = ""
    private var audioTrackValue: Any = ""
    private var textTrackType: String = ""
    private var textTrackValue: Any = ""
    private var videoTrackType: String = ""
    private var videoTrackValue: Any = ""

    /**
     * Only stored and handed back by setTextTracks and getTextTracks; no selection logic reads it.
     */
    private var textTracks: List<Map<String, Any>> = ArrayList()


    companion object {
        // Held in the companion, so every handler and player shares one selector and its
        // parameters; the first instance's init creates it from that context's application
        // context.
        var trackSelector: DefaultTrackSelector? = null
    }

    /**
     * Throws if the shared selector has been set back to null, since the assertion is unchecked.
     */
    fun getTrackSelector(): DefaultTrackSelector {
        return trackSelector!!
    }

    init {
        if (trackSelector == null) {
            val videoTrackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
            trackSelector = DefaultTrackSelector(
                context.applicationContext,
                videoTrackSelectionFactory
            )
        }
        setMaxBitRate(maxBitRate)

    }


    /**
     * Only the first player is kept; later calls are ignored. updateBitRate returns early if no
     * tracks are mapped yet.
     */
    fun setExoPlayer(exoPlayer: ExoPlayer) {
        if (player == null) {
            player = exoPlayer
            updateBitRate()
        }
    }

    /**
     * Gives one entry per track group, described by that group's first format, and the "index" key
     * matches the "index" mode of setSelectedTrack. Bitrate is formatted in megabits, so 1500000
     * becomes "1.50Mbps", or "" when unknown.
     */
    val audioTrackInfo: ArrayList<Map<String, Any?>>
        get() {
            val audioTrackList: ArrayList<Map<String, Any?>> = ArrayList()
            val info =
                ExoTrackHandler.trackSelector!!.currentMappedTrackInfo
            val index = getTrackRendererIndex(C.TRACK_TYPE_AUDIO)

            if (info != null && index != -1) {
                val trackGroupArray =
                    info.getTrackGroups(index)
                for (i in 0 until trackGroupArray.length) {
                    val trackGroup =
                        trackGroupArray[i]
                    val format =
                        trackGroup.getFormat(0)
                    val trackMap =
                        HashMap<String, Any?>()
                    trackMap["index"] = i
                    trackMap["title"] =
                        if (format.id == null) "" else format.id!!
                    trackMap["type"] = format.sampleMimeType
                    trackMap["language"] =
                        if (format.language == null) "" else format.language!!
                    trackMap["bitrate"] =
                        if (format.bitrate == Format.NO_VALUE) "" else String.format(
                            Locale.US, "%.2fMbps",
                            format.bitrate / 1000000f
                        )
                    audioTrackList.add(trackMap)
                }
            }
            return audioTrackList
        }

    /**
     * Lists every format of every video group, but keyed by height, so formats that share a height
     * collapse into one entry and the last one seen wins. Unknown sizes and bitrates become 0. The
     * HashMap does not promise any order for the returned list.
     */
    val videoTrackInfo: List<Map<String, Any>>
        get() {
            val rawTrackMap: HashMap<Int, Map<String, Any>> = HashMap<Int, Map<String, Any>>()
            val info =
                ExoTrackHandler.trackSelector!!.currentMappedTrackInfo
            val index = getTrackRendererIndex(C.TRACK_TYPE_VIDEO)

            if (info != null && index != -1) {
                val trackGroupArray = info.getTrackGroups(index)
                for (g in 0 until trackGroupArray.length) {
                    val trackGroup = trackGroupArray[g]
                    for (t in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(t)
                        val trackMap =
                            HashMap<String, Any>()
                        trackMap["width"] =
                            if (format.width == Format.NO_VALUE) 0 else format.width
                        trackMap["height"] =
                            if (format.height == Format.NO_VALUE) 0 else format.height
                        trackMap["bitrate"] =
                            if (format.bitrate == Format.NO_VALUE) 0 else format.bitrate
                        trackMap["codecs"] =
                            if (FCUtil.isEmpty(format.codecs)) "" else format.codecs!!
                        trackMap["trackId"] =
                            if (FCUtil.isEmpty(format.id)) "" else format.id!!
                        // For example, two 720-high formats at 2 and 4 Mbps leave only the one
                        // visited later, and all unknown heights share key 0.
                        rawTrackMap[(trackMap["height"] as Int)] = trackMap
                    }
                }
            }
            return rawTrackMap.values.toList()
        }

    /**
     * Built like audioTrackInfo but without bitrate; null or empty id, MIME type and language
     * become "".
     */
    val textTrackInfo: ArrayList<Map<String, Any>>
        get() {
            val subtitlesList: ArrayList<Map<String, Any>> =
                ArrayList()
            val info =
                ExoTrackHandler.trackSelector!!.currentMappedTrackInfo
            val index =
                getTrackRendererIndex(C.TRACK_TYPE_TEXT)
            if (info != null && index != -1) {
                val trackGroupArray = info.getTrackGroups(index)
                for (i in 0 until trackGroupArray.length) {
                    val trackGroup = trackGroupArray[i]
                    val format = trackGroup.getFormat(0)
                    val trackMap = HashMap<String, Any>()
                    trackMap["index"] = i
                    trackMap["title"] = if (FCUtil.isEmpty(format.id)) "" else format.id!!
                    trackMap["type"] = if (FCUtil.isEmpty(format.sampleMimeType)) "" else format.sampleMimeType!!
                    trackMap["language"] = if (FCUtil.isEmpty(format.language)) "" else format.language!!
                    subtitlesList.add(trackMap)
                }
            }
            return subtitlesList
        }

    /**
     * Picks a group index, and for video the track indices inside it, from the mode and value. An
     * unresolved result disables the renderer. It returns silently until tracks are mapped and the
     * player is known, which is why callers save the request first.
     */
    private fun setSelectedTrack(trackType: Int, mode: String, value: Any) {
        val defaultTrackSelector = ExoTrackHandler.trackSelector
        val mappedTrackInfo = defaultTrackSelector!!.currentMappedTrackInfo
        if (mappedTrackInfo == null) {
            // Nothing to select until tracks have been mapped
            return
        }
        val rendererIndex = getTrackRendererIndex(trackType)
        if (rendererIndex == -1) {
            return
        }
        val rendererTrackGroups =
            mappedTrackInfo.getTrackGroups(rendererIndex)
        var trackIndex = C.INDEX_UNSET
        var tracks = intArrayOf(0)
        var finalMode = mode
        if (TextUtils.isEmpty(mode)) {
            finalMode = "default"
        }
        // "disabled" switches the renderer off and keeps any existing override in place.
        if (finalMode == "disabled") {
            trackSelector!!.parameters = trackSelector!!.parameters
                .buildUpon()
                .setRendererDisabled(rendererIndex, true)
                .build()
            return
        }
        if (finalMode == "language") {
            for (i in 0 until rendererTrackGroups.length) {
                val format = rendererTrackGroups[i].getFormat(0)
                // value must be a String or null here, or the cast throws.
                if (format.language != null && format.language == value as String?) {
                    trackIndex = i
                    break
                }
            }
        } else if (finalMode == "title") {
            for (i in 0 until rendererTrackGroups.length) {
                val format = rendererTrackGroups[i].getFormat(0)
                if (format.id != null && format.id == value as String?) {
                    trackIndex = i
                    break
                }
            }
        } else if (finalMode == "index") {
            // value must be an Int for this mode. An index at or past the group count leaves the
            // index unset, which disables the renderer below.
            val index = value as Int
            trackIndex =
                if (index < rendererTrackGroups.length) index else C.INDEX_UNSET
        } else if (finalMode == "resolution") {
            // value must be an Int height. The break only leaves the inner loop, so a later group
            // with a matching height replaces an earlier one, each time with its first matching
            // track.
            val height = value as Int
            for (i in 0 until rendererTrackGroups.length) {
                val group =
                    rendererTrackGroups[i]
                for (j in 0 until group.length) {
                    val format = group.getFormat(j)
                    if (format.height == height) {
                        trackIndex = i
                        tracks[0] = j
                        break
                    }
                }
            }
        } else {
            // Default mode: text turns on only when system captions are enabled; otherwise the
            // index stays unset and the text renderer is disabled.
            if (trackType == C.TRACK_TYPE_TEXT) {
                val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
                // Automatically enable subtitles only if system settings have been enabled
                if (captioningManager.isEnabled) {
                    trackIndex = getGroupIndexForDefaultLocale(rendererTrackGroups)
                }
            } else if (trackType == C.TRACK_TYPE_AUDIO) {
                // Video has no default here and falls to the whole-first-group fallback below.
                trackIndex =
                    getGroupIndexForDefaultLocale(rendererTrackGroups)
            }
        }

        // Video falls back to all tracks of the first group
        if (trackIndex == C.INDEX_UNSET && trackType == C.TRACK_TYPE_VIDEO && rendererTrackGroups.length != 0) {
            val fixedGroup = rendererTrackGroups[0]
            // For a first group of three tracks, this builds [0, 1, 2], so the override leaves the
            // adaptive factory to choose among all of them.
            tracks = IntArray(fixedGroup.length)
            for (i in 0 until fixedGroup.length) {
                tracks[i] = i
            }
            trackIndex = 0
        }
        // Reached, for example, when no audio group has the requested language, so that renderer
        // is switched off.
        if (trackIndex == C.INDEX_UNSET) {
            trackSelector!!.parameters = trackSelector!!.parameters
                .buildUpon()
                .setRendererDisabled(rendererIndex, true)
                .build()
        } else {
            // Outside the video paths that set it, tracks is still [0], so the override pins the
            // group's first track.
            val override =
                DefaultTrackSelector.SelectionOverride(trackIndex, *tracks)
            trackSelector!!.parameters = trackSelector!!
                .parameters
                .buildUpon()
                .setRendererDisabled(rendererIndex, false)
                .setSelectionOverride(rendererIndex, rendererTrackGroups, override)
                .build()
        }
    }

    // Utils
    private fun getGroupIndexForDefaultLocale(groups: TrackGroupArray): Int {
        // Returns INDEX_UNSET only for an empty array. When no language matches, result stays 0
        // and the first group is chosen.
        if (groups.length == 0) {
            return C.INDEX_UNSET
        }
        val languageCode = Locale.getDefault().language
        // Track languages may use two- or three-letter codes, so both forms of the default locale
        // are compared.
        val languageCode2 = Locale.getDefault().isO3Language
        var result = 0
        for (i in 0 until groups.length) {
            val format = groups[i].getFormat(0)
            val language = format.language
            if (language != null && (language == languageCode || language == languageCode2)) {
                result = i
                break
            }
        }
        return result
    }

    /**
     * Reapplies the saved audio, video and text choices in that order; call it once tracks are
     * mapped, since earlier attempts were dropped.
     */
    fun onVideoInfoKnown() {
        setSelectedAudioTrack(audioTrackType, audioTrackValue)
        setSelectedVideoTrack(videoTrackType, videoTrackValue)
        setSelectedTextTrack(textTrackType, textTrackValue)
    }

    /**
     * Saves the request before applying it, so a call made too early still takes effect at
     * onVideoInfoKnown.
     */
    fun setSelectedVideoTrack(type: String, value: Any) {
        videoTrackType = type
        videoTrackValue = value
        setSelectedTrack(C.TRACK_TYPE_VIDEO, type, value)
    }

    fun setSelectedAudioTrack(type: String, value: Any) {
        audioTrackType = type
        audioTrackValue = value
        setSelectedTrack(C.TRACK_TYPE_AUDIO, type, value)
    }

    fun setSelectedTextTrack(type: String, value: Any) {
        textTrackType = type
        textTrackValue = value
        setSelectedTrack(C.TRACK_TYPE_TEXT, type, value)
    }

    fun setTextTracks(tracks: ArrayList<Map<String, Any>>) {
        this.textTracks = tracks
    }

    fun getTextTracks(): List<Map<String, Any>> {
        return textTracks
    }

    /**
     * Only an actual change triggers updateBitRate.
     */
    fun setMaxBitRate(maxBitRate: Int) {
        if (this.maxBitRate == maxBitRate) {
            return
        }
        this.maxBitRate = maxBitRate
        updateBitRate()
    }

    /**
     * Only an actual change triggers updateBitRate; 0 switches back to adaptive video.
     */
    fun setBitRate(bitrate: Int) {
        if (this.bitRate == bitrate) {
            return
        }
        this.bitRate = bitrate
        updateBitRate()

    }

    /**
     * Skips renderers with no track groups and returns the first one of the given type. It returns
     * -1 if no tracks have been mapped yet.
     */
    private fun getTrackRendererIndex(trackType: Int): Int {
        // Renderer types come from the player, so without one every lookup returns -1.
        if (player != null) {
            val rendererCount = player!!.rendererCount
            val info =
                ExoTrackHandler.trackSelector?.currentMappedTrackInfo ?: return -1
            for (rendererIndex in 0 until rendererCount) {
                val rendererTrackGroups =
                    info.getTrackGroups(rendererIndex)
                if (rendererTrackGroups.length != 0) {
                    val rendererType = player!!.getRendererType(rendererIndex)
                    if (rendererType == trackType) {
                        return rendererIndex
                    }
                }
            }
        }
        return -1
    }

    /**
     * Works on the first video renderer that has track groups. With no target bitrate, it applies
     * the max cap and clears video overrides; otherwise it pins one handled track and lifts the
     * cap.
     */
    fun updateBitRate() {
        val defaultTrackSelector = ExoTrackHandler.trackSelector
        val info = defaultTrackSelector?.currentMappedTrackInfo ?: return
        val exoPlayer = player ?: return
        // Same lookup as getTrackRendererIndex, and it returns early when nothing is mapped.
        val videoRendererIndex: Int = run {
            for (i in 0 until info.rendererCount) {
                val rendererTrackGroups: TrackGroupArray = info.getTrackGroups(i)
                if (rendererTrackGroups.length != 0) {
                    val renderType = exoPlayer.getRendererType(i)
                    if (renderType == C.TRACK_TYPE_VIDEO) {
                        return@run i
                    }
                }
            }
            return@run -1
        }
        if (videoRendererIndex == -1) {
            return
        }
        // A maxBitRate of 0 becomes Int.MAX_VALUE, so an unset cap means no limit.
        if (bitRate == 0) {
            trackSelector!!.setParameters(
                trackSelector!!.buildUponParameters()
                    .setMaxVideoBitrate(if (maxBitRate != 0) maxBitRate else Int.MAX_VALUE)
                    .clearSelectionOverrides(videoRendererIndex)
            )
            return;
        }
        // While a target bitrate is set, the cap is lifted and maxBitRate is not applied.
        trackSelector!!.setParameters(
            trackSelector!!.buildUponParameters()
                .setMaxVideoBitrate(Int.MAX_VALUE))
        val tracks = info.getTrackGroups(videoRendererIndex)

        var trackGroup = -1;
        var trackId = -1;
        var lastBitrate = -1;
        for (g in 0 until tracks.length) {
            val trackGroupIndex = tracks[g]
            for (t in 0 until trackGroupIndex.length) {
                val format = trackGroupIndex.getFormat(t)
                // Only tracks the renderer reports as FORMAT_HANDLED are candidates.
                val supported = info.getTrackSupport(videoRendererIndex, g, t)
                if (supported != C.FORMAT_HANDLED) {
                    continue
                }
                // Prefer the highest bitrate not above the target, else the lowest one above it
                if (lastBitrate != -1) {
                    // Worked example, target 2000000, handled bitrates 3M, 1M, 1.5M in order: 3M
                    // is taken first; 1M replaces it because the last pick exceeded the target and
                    // 1M is lower; 1.5M replaces that because it lies in 1000001..2000000. The
                    // result is 1.5M.
                    val better = if (lastBitrate > bitRate) format.bitrate < lastBitrate
                    else format.bitrate in (lastBitrate + 1)..bitRate
                    if (!better) {
                        continue
                    }
                }
                trackGroup = g
                trackId = t
                lastBitrate = format.bitrate
            }
        }
        // With no handled video track, the cap stays lifted and no override is set.
        if (trackGroup == -1 || trackId == -1) {
            return
        }
        // Set new override
        trackSelector!!.setParameters(
            trackSelector!!.buildUponParameters()
                .setSelectionOverride(
                    videoRendererIndex,
                    tracks,
                    DefaultTrackSelector.SelectionOverride(trackGroup, trackId)
                )
        )
    }

}
