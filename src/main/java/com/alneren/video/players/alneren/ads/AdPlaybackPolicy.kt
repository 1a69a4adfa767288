package com.alneren.video.players.alneren.ads

import com.velnodex.admanagement.AdBreak
import com.velnodex.admanagement.Advert
import com.velnodex.admanagement.PlaybackPolicyHandler
import com.velnodex.admanagement.Session
import kotlin.math.max

class AdPlaybackPolicy: PlaybackPolicyHandler {
    /**
     * This stays null until the session calls setPlaybackMode, and null is treated as non-LIVE
     * everywhere.
     */
    private var mPlaybackMode: Session.PlaybackMode? = null

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canChangeVolume
     */
    override fun canChangeVolume(mute: Boolean, playhead: Long, timeline: MutableList<AdBreak>?): Boolean {
        return true
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canClickThrough
     */
    override fun canClickThrough(url: String?, playhead: Long, timeline: MutableList<AdBreak>?): Boolean {
        return true
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canPause
     */
    override fun canPause(playhead: Long, timeline: MutableList<AdBreak>?): Boolean {
        // Only LIVE blocks pausing; a mode that was never set (null) allows it.
        return mPlaybackMode!= Session.PlaybackMode.LIVE
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canResize
     */
    override fun canResize(fullScreen: Boolean, playhead: Long, timeline: MutableList<AdBreak>?): Boolean {
        return true
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canResizeCreative
     */
    override fun canResizeCreative(expand: Boolean, playhead: Long, timeline: MutableList<AdBreak>?): Boolean {
        return true
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canSkip
     */
    override fun canSkip(playhead: Long, timeline: MutableList<AdBreak>, duration: Long): Int {
        // This stays -1 in LIVE mode, when no advert covers the playhead, or when the advert's
        // skipOffset is -1.
        var milliseconds = -1
        if (mPlaybackMode != Session.PlaybackMode.LIVE)
        {
            val advert = isInAdvert(playhead, timeline)
            if (advert != null)
            {
                val skipOffset = advert.skipOffset
                if (skipOffset != -1L)
                {
                    milliseconds = if (advert.isActive)
                    {
                        // For an active advert this is the time left until skipping is allowed,
                        // floored at 0. For example, start 10000, skipOffset 5000 and playhead
                        // 12000 give 3000. A negative offset other than -1 is passed through
                        // unchanged.
                        if (skipOffset >= 0) max(0L, advert.start + skipOffset - playhead).toInt() else skipOffset.toInt()
                    }
                    else
                        0
                }
            }
        }
        return milliseconds
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.canStop
     */
    override fun canStop(playhead: Long, timeline: MutableList<AdBreak>?): Boolean {
        return true
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.didSeek
     */
    override fun didSeek(from: Long, to: Long, timeline: MutableList<AdBreak>) {
        // Only forward seeks outside LIVE mode deactivate breaks. Seeking backwards leaves break
        // states unchanged.
        if (mPlaybackMode != Session.PlaybackMode.LIVE && from < to)
        {
            setInactiveAllAdBreaksBetween(from, to, timeline)
        }
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.didSkip
     */
    override fun didSkip(from: Long, to: Long, timeline: MutableList<AdBreak>) {
        // A skip is handled as a seek over the skipped range.
        didSeek(from, to, timeline)
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.setPlaybackMode
     */
    override fun setPlaybackMode(mode: Session.PlaybackMode?) {
        mPlaybackMode = mode
    }

    /**
     * @see com.velnodex.admanagement.PlaybackPolicyHandler.willSeekTo
     */
    override fun willSeekTo(position: Long, timeline: MutableList<AdBreak>, playhead: Long): Long {
        var seekTo = position
        // The playhead is ignored, so backward seeks snap too. For example, a seek to 50000 with
        // an active break at 20000–30000 returns 20000.
        val advertBreak = isInActiveBreak(position, timeline)
        if (advertBreak != null)
        {
            seekTo = advertBreak.start
        }
        else
        {
            val closestBreak = closestActiveBreakPriorTo(position, timeline)
            if (closestBreak != null)
            {
                seekTo = closestBreak.start
            }
        }
        return seekTo
    }

    /**
     * Tests if the specified play head position lies within an [AdBreak]. If there is a
     * break which lies at the specified position then iterate through the collection of adverts
     * to locate and return the containing [Advert]. If no [AdBreak] can be
     * located at the specified play head position then `null` is returned.
     *
     * @param playhead
     * A play head position indicating the location of the current advert.
     * @param timeline
     * A collection of `AdBreak` instances currently available from the session manager.
     * @return the containing advert or `null` if there is no [AdBreak] at the
     * specified play head position.
     */
    private fun isInAdvert(playhead: Long, timeline: MutableList<AdBreak>): Advert? {
        for (advertBreak in timeline)
        {
            // Ranges are half-open: a position equal to start + duration is outside the break or
            // advert.
            if (advertBreak.start <= playhead && playhead < advertBreak.start + advertBreak.duration)
            {
                for (advert in advertBreak.adverts)
                {
                    if (advert.start <= playhead && playhead < advert.start + advert.duration)
                    {
                        return advert
                    }
                }
            }
        }
        return null
    }

    /**
     * Tests if the specified play head position lies within an active [AdBreak]. If there is
     * a break which lies at the specified position and that break is active then that
     * instance is returned. If no active break can be located at the specified play head position
     * then `null` is returned.
     *
     * @param playhead
     * A play head position indicating the location of the current advert.
     * @param timeline
     * A collection of `AdBreak` instances currently available from the session manager.
     * @returning an active [AdBreak] within which the specified play head position lies
     * or `null` if there is no active [AdBreak] at that location.
     */
    private fun isInActiveBreak(playhead: Long, timeline: MutableList<AdBreak>): AdBreak? {
        var containingBreak: AdBreak? = null
        for (advertBreak in timeline)
        {
            if (advertBreak.start <= playhead && playhead < advertBreak.start + advertBreak.duration)
            {
                if (advertBreak.isActive)
                {
                    containingBreak = advertBreak
                }
                // The search stops at the first break containing the position, even if that break
                // is inactive, so later breaks covering the same position are never checked.
                break
            }
        }
        return containingBreak
    }

    /**
     * Tests 'backwards' on the provided timeline of [AdBreak] instances starting at the
     * specified play head position to locate and return the 'first' encountered active [AdBreak].
     *
     * @param position
     * The start position to start a walk backwards on the timeline.
     * @param timeline
     * A collection of `AdBreak` instances currently available from the session manager.
     * @returning The first (going backwards) active break. If not break can be located then
     * `null` is returned.
     */
    private fun closestActiveBreakPriorTo(position: Long, timeline: MutableList<AdBreak>): AdBreak? {
        var startBreak: AdBreak? = null
        for (advertBreak in timeline)
        {
            // The last match in list order wins, so this is the break closest before `position`
            // only if the timeline is ordered by start. A break ending exactly at `position` is
            // not counted.
            if (advertBreak.start + advertBreak.duration < position && advertBreak.isActive)
            {
                startBreak = advertBreak
            }
        }
        return startBreak
    }

    /**
     * Iterates through a collection of [AdBreak] looking for instances that are active and
     * have a start position and duration which both lie between the specified start and end position.
     * Any such adverts found are identified as having been 'missed' and accordingly the method sets
     * the advert break to inactive state.
     *
     * @param start
     * The position indicating the start of the range.
     * @param end
     * The position indicating the end of the range.
     * @param timeline
     * A collection of `AdBreak` instances currently available from the session manager.
     */
    private fun setInactiveAllAdBreaksBetween(start: Long, end: Long, timeline: MutableList<AdBreak>) {
        for (advertBreak in timeline)
        {
            // Only breaks lying wholly inside the seek range are marked inactive. A break that the
            // seek lands inside stays active.
            if (advertBreak.isActive && advertBreak.start >= start && advertBreak.start + advertBreak.duration <= end)
            {
                advertBreak.setInactive()
            }
        }
    }
}
