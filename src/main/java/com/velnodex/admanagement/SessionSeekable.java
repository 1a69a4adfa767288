package com.velnodex.admanagement;

import com.velnodex.admanagement.internal.AnalyticPayload;
import com.velnodex.admanagement.util.YoLog;

/**
 * Abstract super class representing a seekable stream, for example {@code #EXT-X-PLAYLIST-TYPE:VOD}
 * or {@code #EXT-X-ENDLIST}
 */
public abstract class SessionSeekable extends Session {

    private int mDuration;
    /**
     * Set by the subclass on seek-type player events, and read and cleared by the next heartbeat.
     */
    protected boolean mDidSeek = false;
    /**
     * Tolerance in milliseconds, used twice: a forward move of at most this much counts as
     * ordinary progress, and landing more than this past an advert's start counts as joining it
     * part-way.
     */
    private static final int ADVERT_START_THRESHOLD = 500;  //ms

    /**
     * Seekable constructor
     * @param p Session Properties encapsulator
     */
    protected SessionSeekable(SessionProperties p) {
        super(p);
    }

    /**
     * Set the stream duration
     * @param duration Duration in milliseconds
     */
    void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Get the stream Duration
     * @return Duration in milliseconds
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Notify this Session that playback has started
     * @param position Current position, in milliseconds
     */
    @Override
    public synchronized void onPlaybackStart(long position) {
        super.onPlaybackStart();
    }

    /**
     * Handle the (possible) consequence of playback seek
     * @param playhead Current playhead
     */
    private synchronized void handlePostSeek(long playhead) {
        // This still holds the position from before the seek, because handleHeartbeat calls this
        // before setPlayhead.
        final long _lastPlayhead = getLastPlayed();
        YoLog.d(16, Constant.getLogTag(), "handlePostSeek: " + _lastPlayhead + " -> " + playhead);

        /* Seek ended, check where we've ended up */
        final long interval = (playhead - _lastPlayhead);

        /* ignore small forward seeks within the advert start threshold */
        if (interval >= 0 && interval <= ADVERT_START_THRESHOLD) {
            YoLog.d(16, Constant.getLogTag(), "handlePostSeek: ignoring interval " + interval + "ms");
            return;
        }

        // Only a backward move or a forward move of more than 500 ms gets here. For example, 10000
        // -> 10400 returned above, but 10000 -> 9900 does not. The branch depends on the break
        // that was current before the seek.
        if (getCurrentAdBreak() == null) {
            handlePostSeekForContent(playhead);
        } else {
            handlePostSeekForAdbreak(_lastPlayhead, playhead);
        }
    }

    /**
     * A seek out of content only marks adverts inactive. The break and advert start callbacks are
     * left to the heartbeat that follows.
     */
    private void handlePostSeekForContent(long playhead) {
        AdBreak newBreak = getAdBreakForPlayhead(playhead);
        if (newBreak != null) {
            /* CONTENT -> BREAK */
            YoLog.d(16, Constant.getLogTag(), "handlePostSeek: CONTENT -> BREAK");
            Advert newAdvert = newBreak.getAdvert(playhead);
            /* if new advert and outside ad triggering threshold set as inactive */
            if (newAdvert != null) {
                long advertStart = newAdvert.getStart();
                // For an advert starting at 60000, landing at 60400 leaves it active, while
                // landing at 61000 makes it inactive, so onAdvertStart will raise its start
                // callback but fire no impression.
                if (playhead - advertStart > ADVERT_START_THRESHOLD) {
                    newAdvert.setInactive();
                }
            }
        } else {
            /* CONTENT (& now) -> CONTENT */
            YoLog.d(16, Constant.getLogTag(), "handlePostSeek: within content");
        }
    }

    /**
     * The caller has already checked that a break is current, so getCurrentAdBreak() is non-null
     * here.
     */
    private void handlePostSeekForAdbreak(long lastPlayhead, long playhead) {
        AdBreak newBreak = getAdBreakForPlayhead(playhead);
        if (newBreak == null) {
            /* BREAK -> CONTENT */
            YoLog.d(16, Constant.getLogTag(), "handlePostSeek: BREAK -> CONTENT");
            /* from a break set current advert as inactive */
            Advert currentAdvert = getCurrentAdBreak().getAdvert(lastPlayhead);
            if (currentAdvert != null)
                currentAdvert.setInactive();

        } else if (newBreak != getCurrentAdBreak()) {
            /* BREAK -> BREAK */
            YoLog.d(16, Constant.getLogTag(), "handlePostSeek: BREAK -> BREAK");
            /* from a break set current advert as inactive */
            Advert currentAdvert = getCurrentAdBreak().getAdvert(lastPlayhead);
            if (currentAdvert != null)
                currentAdvert.setInactive();
            /* also if new advert, and outside ad triggering threshold set as inactive */
            Advert newAdvert = newBreak.getAdvert(playhead);
            if (newAdvert != null) {
                long advertStart = newAdvert.getStart();
                if (playhead - advertStart > ADVERT_START_THRESHOLD) {
                    newAdvert.setInactive();
                }
            }
        } else {
            // The seek stayed inside the break that was current before it.
            handlePostSeekForAdvertToAdvert(playhead);
        }
    }

    private void handlePostSeekForAdvertToAdvert(long playhead) {
        AdBreak currentBreak = getCurrentAdBreak();
        Advert newAdvert = currentBreak.getAdvert((int)playhead);
        /* if new advert, check against current */
        if (newAdvert != null) {
            /* set current advert inactive */
            if (getCurrentAdvert() != null)
                getCurrentAdvert().setInactive();
            // The current advert is already inactive on both branches, so onAdvertEnd will not
            // signal its end events.
            if (newAdvert != getCurrentAdvert()) {
                /* ADVERT -> ADVERT */
                YoLog.d(16, Constant.getLogTag(), "handlePostSeek: ADVERT -> ADVERT");
                long advertStart = newAdvert.getStart();
                if (playhead - advertStart > ADVERT_START_THRESHOLD) {
                    newAdvert.setInactive();
                }
            } else {
                /* ADVERT (&now) -> ADVERT */
                YoLog.d(16, Constant.getLogTag(), "handlePostSeek: within advert");
            }
        }
    }

    /**
     * Handle the last played position from a Heartbeat
     * @param position The playhead
     */
    protected synchronized void handleHeartbeat(long position) {
        YoLog.d(16, Constant.getLogTag(), "handleHeartbeat (playhead:" + position + ")");
        // Post-seek handling must run before setPlayhead below, while getLastPlayed still returns
        // the pre-seek position. The flag is cleared afterwards so each seek is handled once.
        if (mDidSeek) {
            handlePostSeek(position);
            mDidSeek = false;
        }
        // Captured before setPlayhead overwrites it. It bounds the interval checked for
        // passed-over zero-length breaks.
        long _lastPlayhead = getLastPlayed();
        setPlayhead(position);

        /* Get last played position from heartbeat, and user interaction context */
        if (getCurrentAdBreak() == null) {
            handleHeartbeatForContent(_lastPlayhead, position);
        } else {
            handleHeartbeatForAdbreak(position);
        }
    }

    private void handleHeartbeatForContent(long lastPlayhead, long position) {
        /* Opportunity for 0 length breaks to be missed altogether */
        AdBreak missedAdBreak = missedOpportunityBreak(lastPlayhead, position);
        // A zero-length break never matches getAdBreakForPlayhead, because start <= p < start + 0
        // is empty. So only its start and end beacons are fired here, and it is removed so a later
        // heartbeat cannot report it again.
        if (missedAdBreak != null) {
            /* Generate only start & end tracking beacons */
            ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(getPlayhead());
            getReportsManager().fireBeacon(missedAdBreak.getTrackingReport("breakStart", true),
                    params);
            getReportsManager().fireBeacon(missedAdBreak.getTrackingReport("breakEnd", true), params);
            /* No harm in removing after reporting */
            mLinearAdBreaks.remove(missedAdBreak);
        }
        /* Check if new AdBreak has started, either normal or missed opportunity */
        AdBreak newBreak = getAdBreakForPlayhead(position);
        if (newBreak != null) {
            YoLog.d(16, Constant.getLogTag(), "CONTENT -> BREAK (playhead:" + position + ")");

            // The break must be set before the advert. The advert may be null when no advert
            // covers the position, and onAdvertStart accepts null.
            onAdvertBreakStart(newBreak);
            /* new break started on a new advert */
            onAdvertStart(newBreak.getAdvert(position));
        }
    }

    private void handleHeartbeatForAdbreak(long position) {
        /* if we were in an advert, the new playhead position may be after end of advert */
        AdBreak newBreak = getAdBreakForPlayhead(position);
        if (newBreak == null) {
            /* Progressing from a break back to content */
            YoLog.d(16, Constant.getLogTag(), "BREAK -> CONTENT");
            // The advert ends before the break so that advert callbacks nest inside break
            // callbacks.
            onAdvertEnd();
            onAdvertBreakEnd();

        } else if (newBreak != getCurrentAdBreak()) {
            /* new ad break */
            YoLog.d(16, Constant.getLogTag(), "BREAK -> BREAK");
            // The break must be cleared first, otherwise onAdvertBreakStart returns early while a
            // break is current.
            onAdvertEnd();
            onAdvertBreakEnd();
            onAdvertBreakStart(newBreak);
            /* new break started on a new advert */
            onAdvertStart(newBreak.getAdvert(position));
        } else {
            handleHeartbeatForAdvertToAdvert(position);
        }
    }

    private void handleHeartbeatForAdvertToAdvert(long position) {
        AdBreak currentBreak = getCurrentAdBreak();
        Advert newAdvert = currentBreak.getAdvert((int)position);
        /* if not a pod, we could be stalled in the last few frames
         * of the advert, we don't have a new advert */
        if (newAdvert != null) {
            /* if new advert, check against current */
            if (newAdvert != getCurrentAdvert()) {
                /* new advert within break */
                YoLog.d(16, Constant.getLogTag(), "ADVERT -> ADVERT");

                /* set new current advert */
                onAdvertEnd();
                // onAdvertEnd has just cleared the current advert. Without that, onAdvertStart
                // would return early.
                onAdvertStart(newAdvert);  /* sets current advert */
            } else {
                /* in the same advert, check for timeline events */
                signalTimelineTrackingEvents(Math.max(position - getCurrentAdvert().getStart(), 0L));
            }
        }
    }

    /**
     * Called when the player begins an AdBreak
     * @param adbreak AdBreak currently being played
     */
    protected synchronized void onAdvertBreakStart(AdBreak adbreak) {

        /* if already in an AdBreak return */
        if (getCurrentAdBreak() != null)
            return;
        /* now in current AdBreak */
        setCurrentAdBreak(adbreak);
        /* start of AdBreak by definition has no timeline, as no Adverts received */
        YoLog.trace("adbreakStart");
        // The start callback is raised whatever the break's state. Only the beacon below depends
        // on it.
        getReportsManager().raiseAdBreakCallback("start", getCurrentAdBreak());

        // A break that has been both inactive and ended gets no start beacon. See
        // onAdvertBreakEnd.
        if ((adbreak != null) && (adbreak.isActive() || adbreak.isNotEnded())) {
            // active or not yet ended adbreak, generate tracking for this one
            TrackingReport report = adbreak.getTrackingReport("breakStart", !getReportsManager().reportsSuppressed());
            ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(getPlayhead());
            getReportsManager().fireBeacon(report, params);
        }
    }

    /**
     * Called when Session player ends an AdBreak
     */
    protected synchronized void onAdvertBreakEnd() {

        /* end tracking for current AdBreak */
        AdBreak adbreak = getCurrentAdBreak();
        if ((adbreak != null) && (adbreak.isActive() || adbreak.isNotEnded())) {
            TrackingReport report = adbreak.getTrackingReport("breakEnd", true);
            ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(getPlayhead());
            getReportsManager().fireBeacon(report, params);
            // An inactive break is marked ended after this beacon, so later passes through it send
            // neither start nor end beacons. An active break keeps reporting each time.
            if (!adbreak.isActive()) {
                adbreak.setInactive();
                /* now been fired so no need to fire again */
                adbreak.setEnded();
            }
        }

        YoLog.trace("adbreakEnd");
        // The callback and reset always run, even with no current break, so a second call raises a
        // second end callback.
        getReportsManager().raiseAdBreakCallback("end", null);
        setCurrentAdBreak(null);
    }

    /**
     * Called when the player begins an Advert
     * @param advert Advert currently being played
     */
    protected synchronized void onAdvertStart(Advert advert) {
        /* if already in an Advert return */
        if (getCurrentAdvert() != null)
            return;

        /* set new current Advert */
        setCurrentAdvert(advert);
        /* if cancelled tracking, remove all tracking events */
        if (getReportsManager().reportsSuppressed() && advert != null) {
            // With reports suppressed, the schedule is dropped before any callback or tracking.
            advert.removeTrackingSchedule();
        }
        YoLog.trace("advertStart");
        // The start callback is raised for null and inactive adverts too. Only the impression and
        // timeline tracking below require an active advert.
        getReportsManager().raiseAdvertCallback("start", advert);

        /* timeline tracking */
        if ((advert != null) && (advert.isActive())) {
            /* impression tracking */
            fireImpressionReport();
            signalTimelineTrackingEvents(5);
        }
    }

    /**
     * Called when Session player ends an Advert
     */
    protected synchronized void onAdvertEnd() {

        Advert advert = getCurrentAdvert();
        /* advert lost/skip; fire tracking for advert end */
        if ((advert != null) && (advert.isActive())) {
            // The argument is the advert-relative end offset, for example 15000.
            signalTimelineTrackingEvents(advert.getDuration());
        }
        /* set ended Advert inactive */
        if (advert != null) {
            // Once ended, an advert stays inactive, so re-entering it later fires no impression.
            advert.setInactive();
        }
        YoLog.trace("advertEnd");
        getReportsManager().raiseAdvertCallback("end", null);
        setCurrentAdvert(null);
    }

    /**
     * Get Adbreak for a playhead position
     * @param playhead Playhead as milliseconds
     * @return AdBreak as determined by analytics, or null if not found
     */
    protected synchronized AdBreak getAdBreakForPlayhead(long playhead) {

        for (AdBreak adbreak : mLinearAdBreaks) {
            long adbreakStart = adbreak.getStart();
            // The range is half-open. A break at 60000 lasting 30000 covers 60000 to 89999, and
            // 90000 is content. Zero-length breaks never match, and the first match in list order
            // wins.
            if (playhead >= adbreakStart && playhead < (adbreakStart + adbreak.getDuration()))
                return adbreak;
        }
        return null;
    }

    /**
     * Set all AdBreaks prior to playhead position to be inactive
     * @param playhead Playhead position as milliseconds
     */
    protected void setAdBreaksInactivePriorTo(long playhead) {

        // Breaks after the first one that returns false are left untouched.
        for (AdBreak adbreak : mLinearAdBreaks) {
            if (!adbreak.setAdvertsInactivePriorTo(playhead)) {
                /* stop at the first AdBreak that reports false */
                break;
            }
        }
    }

    /**
     * Determine whether playback has missed an AdBreak which was in the middle of insertion
     *  Only possible for a missed 0 length AdBreak and only in the middle of insertion
     * @param previous Previous playhead position as milliseconds
     * @param current Current playhead position as milliseconds
     * @return AdBreak that was missed through playback discontinuity
     */
    AdBreak missedOpportunityBreak(long previous, long current) {

        for (AdBreak adbreak : mLinearAdBreaks) {
            /* only possible for 0 duration adbreaks and only in middle of insertion */
            long startPosn = adbreak.getStart();
            // Both ends are inclusive. With previous 29800 and current 30300, a zero-length break
            // at 30000 matches. Only the first match in list order is returned.
            if ((adbreak.getDuration() == 0) && (previous <= startPosn) && (current >= startPosn)) {
                return adbreak;
            }
        }
        return null;
    }

    /**
     * Initialise guts of Seekable session
     * @param analyticData encapsulates received data
     * @param scheme base url scheme
     */
    void initialiseFromAnalyticData(AnalyticPayload analyticData, String scheme) {
        // The URL is the scheme prefix followed directly by the host node and suffix, with no
        // separator added.
        setPlaybackUrl(scheme + analyticData.getHostNode() + analyticData.getHostSuffix());
        setDuration(analyticData.getStreamDuration());
        setIdentifier(analyticData.getSessionIdentifier());
        /* Add adbreaks in received order */
        this.mLinearAdBreaks.addAll(analyticData.getLinearAdBreaks());
        this.mNonLinearAdBreaks.addAll(analyticData.getNonLinearAdBreaks());
        this.mDisplayAdBreaks.addAll(analyticData.getDisplayAdBreaks());
    }
}
