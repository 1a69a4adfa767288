package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.internal.AnalyticPayload;
import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;
import com.velnodex.admanagement.net.HttpResponse;
import com.velnodex.admanagement.util.YoLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object tasked with implementing a Seekable/VoD Session<br>
 * Once created use SessionVOD to integrate with the Advert Management API through{@link Session}
 */
public class SessionVOD extends SessionSeekable {

    private static final Pattern PATTERN_SCHEME = Pattern.compile("(.+?://)");

    /**
     * Creates an internal representation of a Seekable linear stream, immediately network connectivity
     * will occur, with the results delivered asynchronously to the given callback using the provided
     * SessionVOD Properties.
     * @param vmapUrl Uri to VMAP (XML) describing the AdBreaks for the stream
     * @param p  SessionVOD Properties encapsulator
     * @param cb EventListener for Asynchronous completion
     */
    public static void create(final String vmapUrl, final SessionProperties p,
            final EventListener<Session> cb) {
        // The session is built and requested on EXECUTOR, so create returns at once. The session
        // reaches the caller only through cb.
        EXECUTOR.submit(() -> (new SessionVOD(p)).initialiseSession(vmapUrl, cb));
    }

    /**
     * Hidden constructor for Seekable Sessions, allows Factory method to become explicit
     * @param p {@code Session} Properties encapsulator
     */
    protected SessionVOD(SessionProperties p) {
        super(p);
    }

    /**
     * Initialiases this Seekable Session
     * @param vmapUrl Uri describing AdBreaks for the Session
     * @param cb EventListener for Asynchronous completion notification
     */
    void initialiseSession(final String vmapUrl, final EventListener<Session> cb) {
        SessionVOD currentVod = this;
        YoLog.trace("sdk init");
        HttpRequest request = new HttpRequest(vmapUrl, getSessionProperties()
                .getUserAgent(), getSessionProperties()
                .getConnectTimeout(), getSessionProperties()
                .getRequestTimeout());
        HttpConnection.get(request, (event) -> {
            HttpResponse response = event.getPayload();
            if (response.isSuccess()) {
                AnalyticPayload analyticPayload = AnalyticParser.parse(response.getContent(), currentVod);
                // Analytics need a non-zero duration and both host parts. Otherwise the VMAP URL
                // itself becomes the playback URL with NO_ANALYTICS, and the -20 status is used
                // only when parsing returned null.
                if (analyticPayload != null && analyticPayload.getStreamDuration() != 0
                        && !TextUtils.isEmpty(analyticPayload.getHostNode())
                        && !TextUtils.isEmpty(analyticPayload.getHostSuffix())) {
                    initialiseFromAnalyticData(analyticPayload, findScheme(vmapUrl));
                    YoLog.d(64, Constant.getLogTag(),
                            analyticPayload.toString(true));
                    completeWithStatus(SessionResult.INITIALISED, 0);
                } else {
                    /* unparseable or missing data from the vmap, still working, just no analytics */
                    setPlaybackUrl(vmapUrl);
                    logVmapParseWarning(analyticPayload);
                    completeWithStatus(SessionResult.NO_ANALYTICS, analyticPayload == null ?
                            -20 : 0);
                }
            } else {
                YoLog.e(Constant.getLogTag(),
                        "VMAP request failed, url: " + vmapUrl + ", status: " + response.getStatus() +
                                ", error: " + response.getErrorCode());
                completeWithStatus(SessionResult.FAILED, getResponseErrorStatus(response));
            }
            // Reached on every branch, after completeWithStatus, so the listener always receives
            // the session with its final status.
            cb.handle(new Event<>(currentVod));
        });
    }

    /**
     * Test presence of a scheme prefix in the Uri
     * @param uri for consideration
     * @return Matched scheme prefix ending in :// or http:// if scheme not resolved
     */
    static String findScheme(final String uri) {
        Matcher m = PATTERN_SCHEME.matcher(uri);
        if (m.find()) {
            return m.group(1);
        } else {
            YoLog.w(Constant.getLogTag(), "Unable to match scheme in primary Url, assuming: http://");
            return "http://";
        }
    }

    static void logVmapParseWarning(AnalyticPayload vmapResponse) {
        // Each field prints "null" when no payload was parsed.
        String message = String.format("Unable to parse VMAP data:%n - Stream duration:%s%n" +
                        " - Host node:%s%nHost suffix:%s",
                vmapResponse != null ? vmapResponse.getStreamDuration() : "null",
                vmapResponse != null ? vmapResponse.getHostNode() : "null",
                vmapResponse != null ? vmapResponse.getHostSuffix() : "null");
        YoLog.d(2, Constant.getLogTag(), message);
    }

    /**
     * Retrieve the content position in milliseconds after removing the AdBreak times
     * @param playhead Playhead position as milliseconds
     * @return Content position in milliseconds after removing AdBreak times
     */
    public long getContentPositionForPlayhead(long playhead) {
        // A zero duration, as left by a session without analytics, or a zero playhead gives 0.
        if ((getDuration() == 0) || (playhead == 0)) {
            return 0;
        }

        if (mLinearAdBreaks.isEmpty()) {
            return playhead;
        }
        /* check if in current AdBreak */
        for (AdBreak adbreak : mLinearAdBreaks) {
            // A playhead inside a break is moved to that break's end so the whole break is
            // deducted. With breaks at 0 (30000) and 120000 (60000), playhead 150000 becomes
            // 180000, then 180000 - 30000 - 60000 = 90000.
            if (adbreak.getStart() <= playhead &&
                    playhead < (adbreak.getStart() + adbreak.getDuration())) {
                /* in AdBreak so set play position accordingly */
                playhead = adbreak.getStart() + adbreak.getDuration();
                break;
            }
        }

        /* go through all AdBreaks, if current playhead after AdBreak position
         * deduct duration from play position */
        long contentPosition = playhead;
        for (int i = 0; i < mLinearAdBreaks.size(); i++) {
            AdBreak adbreak = mLinearAdBreaks.get(i);
            // The comparison is strict, so a break starting exactly at the playhead is not
            // deducted.
            if (adbreak.getStart() < playhead) {
                contentPosition -= adbreak.getDuration();
            } else {
                /* AdBreaks are in ascending order of position so break out */
                break;
            }
        }
        return contentPosition;
    }

    /**
     * Retrieve the player position in milliseconds for a given content position
     * @param position Content position in milliseconds
     * @return Playhead position in milliseconds for the given content position
     */
    public long getPlayheadForContentPosition(long position) {
        // This is the inverse mapping. For content 90000 with the breaks above: 0 <= 90000 gives
        // 120000, then 120000 <= 120000 gives 180000. A content position at a break's start
        // therefore maps to after that break.
        if (mLinearAdBreaks.isEmpty()) {
            return position;
        }
        /* go through AdBreaks in ascending order, for each AdBreak before playhead position
         * add on to playhead position */
        long playhead = position;
        for (int i = 0; i < mLinearAdBreaks.size(); i++) {
            AdBreak adbreak = mLinearAdBreaks.get(i);
            if (adbreak.getStart() <= playhead) {
                playhead += adbreak.getDuration();
            } else {
                /* Adbreaks are in ascending order of position so break out */
                break;
            }
        }
        return playhead;
    }

    /**
     * Exposes setting AdBreaks inactive prior to a playhead position
     * @param playhead Playhead as milliseconds
     */
    @Override
    public void setAdBreaksInactivePriorTo(long playhead) {
        // Overridden only to make it public.
        super.setAdBreaksInactivePriorTo(playhead);
    }

    @Override
    public PlaybackMode getPlaybackMode() {
        return PlaybackMode.VOD;
    }

    @Override
    public void onPlayerEvent(PlaybackEventHandler.PlayerEvent event, long position) {
        switch (event) {
            // seeks, skips and rewinds are all handled as a seek
            case SEEK:
            case ADVERT_SKIP:
            case ADVERT_REWIND:
                // Falls through to default on purpose. This only flags the seek, and the handling
                // is deferred to the next playhead update.
                mDidSeek = true;
            default:
            break;
        }
        super.onPlayerEvent(event, position);
    }

    @Override
    public void onPlayheadUpdate(long position) {
        // Ad break and advert state is updated from this position before the superclass sees it.
        handleHeartbeat(position);
        super.onPlayheadUpdate(position);
    }

    @Override
    public int canSkip() {
        // Returns 0 when no policy handler is set.
        return null != mPolicyHandler ? mPolicyHandler.canSkip(getPlayhead(), mLinearAdBreaks,
                getDuration()) : 0;
    }
}
