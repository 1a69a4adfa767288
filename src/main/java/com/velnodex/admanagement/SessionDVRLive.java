/*
 * Runs a DVR live ad session that starts from either a fetched master manifest (HLS or DASH) or a
 * playlist handed over by the local proxy, and reports its result through the caller's callback.
 * initialiseFromPayload checks the analytics, player and pause URLs in a fixed order. It sets
 * INITIALISED or NO_ANALYTICS with a result code, and only INITIALISED lets initialisePoller build
 * the analytic and pause pollers. Playback callbacks then start and stop those pollers under the
 * session lock, and shutdown releases them. Until a stream start is set, pausing, skipping and
 * seeking are held back. If PDT values do not arrive within the poller's retry period after start,
 * the session switches to fallback live mode.
 */
package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.internal.AnalyticPayload;
import com.velnodex.admanagement.internal.AnalyticPoller;
import com.velnodex.admanagement.internal.DashManifestParser;
import com.velnodex.admanagement.internal.HlsManifestParser;
import com.velnodex.admanagement.internal.PausePoller;
import com.velnodex.admanagement.internal.PlaylistPayload;
import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;
import com.velnodex.admanagement.net.HttpResponse;
import com.velnodex.admanagement.util.YoLog;

import java.util.Date;

/**
 * A stream start of -1 means none is known yet; canPause, canSkip, willSeekTo and the fallback
 * timing in onPlayheadUpdate all test for it.
 */
public final class SessionDVRLive extends SessionSeekable {
    /** Analytics polling object. */
    private AnalyticPoller mAnalyticPoller;

    /** Pause polling object. */
    private PausePoller mPausePoller;

    /** Pause Url */
    private String mPauseUrl;

    /** Start time of the stream */
    private long mStreamStart = -1;

    /** Start time of the DVR window relative to the stream start */
    private long mWindowStart = -1;

    /** End time of the DVR window relative to the stream start */
    private long mWindowEnd = -1;

    /** Size of the DVR window */
    private long mWindowSize = -1;

    /** The playhead position at which the stream began */
    private long mInitialPlayhead = -1;

    /** Fallback live mode used when the PDTStart or PDTEnd values are missing in the analytics
     * payload */
    private boolean mIsFallbackLive = false;

    /** Flag to signify we've already requested another poll after it has timed out waiting for
     * pdtStart/End */
    private boolean mFallbackPollRequested = false;

    /**
     * Constructor with preset analytic and player urls.
     * 
     * @param props
     *            The session properties to use.
     * @param analyticUrl
     *            The analytic url to use.
     * @param playerUrl
     *            The player url to use.
     */
    SessionDVRLive(Session.SessionProperties props, String analyticUrl, String playerUrl) {
        // Only the analytics and playback URLs are preset; the pause URL stays null, and
        // initialisePoller builds no poller while it is null.
        super(props);
        this.setAnalyticsUrl(analyticUrl);
        this.setPlaybackUrl(playerUrl);
    }

    /**
     * The URLs are filled in later by initialiseFromPayload, once a manifest or proxy playlist has
     * been checked.
     */
    private SessionDVRLive(Session.SessionProperties props) {
        super(props);
    }

    /**
     * Create a seekable session based on the supplied master manifest and asynchronously return it.
     * 
     * <p>
     * To determine:
     * <ul>
     * <li>If a valid {@link Session} has been created.
     * <li>If the session was successful {@link Session#getSessionResult()}.
     * </ul>
     * 
     * @param manifestUrl
     *            Valid master manifest url.
     * @param props
     *            Session properties to use.
     * @param callback
     *            Callback to which a valid and initialised {@link Session} is returned.
     */
    public static void create(final String manifestUrl, final Session.SessionProperties props, final EventListener<Session> callback) {
        // Work runs on the shared executor, so create returns at once. The callback fires from the
        // HTTP completion handler after the session result is set.
        Session.EXECUTOR.submit(() -> new SessionDVRLive(props).initialiseFromSession(manifestUrl, callback));
    }

    static void createFromProxy(
        final EventListener<Session> callback,
        final Session.SessionProperties props,
        final PlaylistPayload playlist,
        final int status
    ) {
        // The callback is reached on both branches, so the caller always gets a session, whether
        // it initialised or failed.
        Session.EXECUTOR.submit(() -> {
            SessionDVRLive session = new SessionDVRLive(props);
            // Any status from 200 to 399 that comes with a playlist counts as success; for
            // example, 302 with a playlist proceeds, while 200 with a null playlist goes to
            // handleCreateError.
            if (status >= 200 && status < 400 && playlist != null) {
                session.initialiseFromProxy(playlist);

                // Pollers are built only when validation reached INITIALISED; otherwise they stay
                // null and the playback callbacks skip them.
                if (session.getSessionResult() == Session.SessionResult.INITIALISED) {
                    session.initialisePoller();
                }
            } else {
                handleCreateError(session, playlist, status);
            }

            callback.handle(new Event<>(session));
        });
    }

    private static void handleCreateError(SessionDVRLive session, PlaylistPayload playlist, int status) {
        // A 200 with no playlist gets NO_ANALYTICS and -20, the same code initialiseFromPayload
        // gives a null payload. Any other status becomes the result code, and no state is set in
        // that branch.
        if (status == 200 && playlist == null) {
            session.setState(SessionResult.NO_ANALYTICS);
            session.setResultCode(-20);

            YoLog.w(Constant.getLogTag(), "Playlist/manifest processing unsuccessful");
        } else {
            session.setResultCode(status);

            YoLog.e(Constant.getLogTag(), "DVRLive proxy initialisation failed (" + session.getResultCode() + ")");
        }

    }

    private void initialiseFromProxy(PlaylistPayload playlist) {
        if (playlist != null) {
            YoLog.trace("sdk initFromProxy");
            // The location becomes the playback URL here even if the checks in
            // initialiseFromPayload later fail.
            setPlaybackUrl(playlist.getLocation());
            initialiseFromPayload(playlist);
        }
    }

    private void initialiseFromSession(final String url, final EventListener<Session> callback) {
        YoLog.trace("sdk init");

        // Captured so the response lambda can hand this session to the callback.
        final SessionDVRLive session = this;
        final HttpRequest request = new HttpRequest(url,
            getSessionProperties().getUserAgent(),
            getSessionProperties().getConnectTimeout(),
            getSessionProperties().getRequestTimeout());

        HttpConnection.get(request, (Event<HttpResponse> event) -> {
            final HttpResponse response = event.getPayload();
            if (response.isSuccess()) {
                // The parsed payload may be null, and initialiseFromPayload reports that as
                // NO_ANALYTICS with -20.
                final PlaylistPayload payload = parseManifestResponse(response, url);
                // The manifest URL is the playback URL until initialiseFromPayload replaces it
                // with the payload location after its URL checks pass.
                setPlaybackUrl(url);
                initialiseFromPayload(payload);

                if (getSessionResult() == Session.SessionResult.INITIALISED) {
                    initialisePoller();
                }
            } else {
                YoLog.e(Constant.getLogTag(), "Primary Url request failed: " + url + ", status: " + response.getStatus() + ", error: "
                        + response.getErrorCode());

                // The transport error code is preferred; when its value is 0 the HTTP status is
                // used, so a 404 with error value 0 gives result code 404.
                final int errorCode = response.getErrorCode().getValue();
                completeWithStatus(SessionResult.FAILED, (errorCode == 0) ? response.getStatus() : errorCode);
            }

            callback.handle(new Event<>(session));
        });
    }

    @Override
    public int getDuration() {
        // The window end offset, narrowed to int, serves as the duration; it is -1 before any
        // window end is set.
        return (int) mWindowEnd;
    }

    public long getStreamStart() {
        return mStreamStart;
    }

    public long getWindowStart() {
        return mWindowStart;
    }

    public long getWindowEnd() {
        return mWindowEnd;
    }

    public long getWindowSize() {
        return mWindowSize;
    }

    @Override
    public void setAdBreaksInactivePriorTo(final long playhead) {
        super.setAdBreaksInactivePriorTo(playhead);
    }

    @Override
    public synchronized void shutdown() {
        // After the base shutdown, each poller is shut down and nulled, so later callbacks that
        // check for null leave them alone; synchronized shares the lock with those callbacks.
        super.shutdown();

        if (mAnalyticPoller != null) {
            mAnalyticPoller.shutdown();
            mAnalyticPoller = null;
        }

        if (mPausePoller != null) {
            mPausePoller.shutdown();
            mPausePoller = null;
        }

        YoLog.d(2, Constant.getLogTag(), "resources released");
    }

    @Override
    public PlaybackMode getPlaybackMode() {
        return PlaybackMode.DVRLIVE;
    }

    // ------------------------------------------------------------------------------------------
    // Package private methods
    // ------------------------------------------------------------------------------------------

    void initialisePoller() {
        // Instantiate Analytic Poller and PausePoller
        if (getAnalyticsUrl() != null && mPauseUrl != null && getSessionResult() == SessionResult.INITIALISED) {
            // The analytic poller sends payloads to onAnalyticPayloadReceived and calls
            // onSessionTimeout when the session times out.
            final SessionDVRLive session = this;
            mAnalyticPoller = new AnalyticPoller(getAnalyticsUrl(), this,
                payload -> session.onAnalyticPayloadReceived(payload),
                this::onSessionTimeout);

            // The pause poller is started by onPlaybackPause and stopped by onPlaybackResume or
            // onSessionTimeout.
            mPausePoller = new PausePoller(mPauseUrl);
        }
    }

    void adjustForEarlyReturn(long actualReturn) {
        // A zero return point is ignored.
        if (actualReturn != 0) {
            final AdBreak currBreak = getAdBreakForPlayhead(actualReturn);
            // The callback is raised only when the playhead lies in a break and that break reports
            // it was adjusted.
            if (currBreak != null && currBreak.adjustForEarlyReturn(actualReturn)) {
                // Notify the early return
                getReportsManager().raiseEarlyReturnCallback(currBreak);
                // Drop the break if it is no longer valid
                if (!currBreak.isValid()) {
                    // Removing the break means later playhead lookups no longer find it.
                    mLinearAdBreaks.remove(currBreak);
                }
            }
        }
    }

    void removeExpiredBreaks() {
        // The cut-off is the window start once a stream start is known, else the current playhead.
        // With a window start of 60000, a break at 20000 lasting 30000 ends at 50000 and is
        // removed; one ending exactly at 60000 is removed too.
        final long start = (mStreamStart == -1) ? getPlayhead() : mWindowStart;
        final AdBreak currBreak = getAdBreakForPlayhead(getPlayhead());
        // Walking backwards keeps remove(index) from shifting entries not yet visited.
        for (int index = mLinearAdBreaks.size() - 1; index >= 0; --index) {
            final AdBreak adbreak = mLinearAdBreaks.get(index);
            if (adbreak.getStart() + adbreak.getDuration() <= start) {
                YoLog.d(2, Constant.getLogTag(),
                    "Removing adbreak, start:" + adbreak.getStart() + ", duration:" + adbreak.getDuration());
                // When the playhead sits in the removed break, the advert is marked inactive and
                // the advert and break end events are raised first, so listeners see the break
                // close before it disappears.
                if (adbreak == currBreak) {
                    YoLog.d(2, Constant.getLogTag(), "Removing the current adbreak");
                    final Advert advert = currBreak.getAdvert((int) getPlayhead());
                    if (advert != null) {
                        advert.setInactive();
                    }
                    onAdvertEnd();
                    onAdvertBreakEnd();
                }
                mLinearAdBreaks.remove(index);
            }
        }
    }

    void updatePayload(AnalyticPayload payload) {
        onAnalyticPayloadReceived(payload);
    }

    void setStreamStart(long startVal) {
        mStreamStart = startVal;
    }

    void setWindowStart(long windowStart) {
        mWindowStart = windowStart;
    }

    void setWindowEnd(long windowEnd) {
        mWindowEnd = windowEnd;
    }

    String getPauseUrl() {
        return mPauseUrl;
    }

    // ------------------------------------------------------------------------------------------
    // Private helper methods
    // ------------------------------------------------------------------------------------------

    private void onAnalyticPayloadReceived(AnalyticPayload payload) {
    }

    private boolean moveDVRWindow(AnalyticPayload payload) {
        boolean dvrChanged = false;

        if (!mIsFallbackLive) {
            final Date pdtStart = payload.getPdtStart();
            final Date pdtEnd = payload.getPdtEnd();

            if (pdtStart != null && pdtEnd != null) {
                // PDT Start/End times are expressed in milliseconds
                final long pdtStartMs = pdtStart.getTime();
                final long pdtEndMs = pdtEnd.getTime();

                // Use the first PDTStart as the stream start time
                if (mStreamStart == -1) {
                    mStreamStart = pdtStartMs;
                }
                // PDTStart and PDTEnd values are relative to the stream start
                final long dvrWindowStart = pdtStartMs - mStreamStart;
                final long dvrWindowEnd = pdtEndMs - mStreamStart;

                // DVR window has moved
                if (dvrWindowStart != mWindowStart || dvrWindowEnd != mWindowEnd) {
                    mWindowStart = dvrWindowStart;
                    mWindowEnd = dvrWindowEnd;
                    mWindowSize = mWindowEnd - mWindowStart;
                    dvrChanged = true;
                }
            } else {
                YoLog.w(Constant.getLogTag(), "PDT start/end value(s) invalid or missing");
            }
        }

        return dvrChanged;
    }

    private static PlaylistPayload parseManifestResponse(HttpResponse response, String url) {
        PlaylistPayload payload;
        // Content the HLS check rejects goes to the DASH parser; no other format is tried.
        final String content = new String(response.getContent());

        if (HlsManifestParser.isHlsManifest(content)) {
            // HLS master manifest
            YoLog.d(64, Constant.getLogTag(), "Processing HLS master manifest: " + url);
            payload = HlsManifestParser.parse(url, content);
        } else {
            // DASH manifest
            YoLog.d(64, Constant.getLogTag(), "Processing DASH manifest: " + url);
            payload = DashManifestParser.parse(content.getBytes());
        }
        return payload;
    }

    void onSessionTimeout() {
        // Pollers are stopped, not shut down, under the session lock so this cannot race with
        // shutdown nulling them. The timeout callback is raised after the lock is released.
        setState(SessionResult.SESSION_TIMEOUT);

        synchronized (this) {
            if (mAnalyticPoller != null) {
                mAnalyticPoller.stop();
            }
            if (mPausePoller != null) {
                mPausePoller.stop();
            }
        }
        getReportsManager().raiseSessionTimeoutCallback();
    }

    void initialiseFromPayload(PlaylistPayload payload) {
        // Checks run in order and the first failure wins: null payload gives -20, a missing
        // analytics URL 0, a malformed analytics URL -3, an invalid player URL 0, and a missing or
        // malformed pause URL -11. A null from HttpConnection.getUrl counts as malformed.
        if (payload == null) {
            YoLog.e(Constant.getLogTag(), "Unable to process master manifest");
            completeWithStatus(SessionResult.NO_ANALYTICS, -20);
        } else if (TextUtils.isEmpty(payload.getAnalyticUrl())) {
            YoLog.e(Constant.getLogTag(), "Analytics URL not found in manifest payload");
            YoLog.w(Constant.getLogTag(), "Playlist/manifest processing unsuccessful");
            completeWithStatus(SessionResult.NO_ANALYTICS, 0);
        } else if (HttpConnection.getUrl(payload.getAnalyticUrl()) == null) {
            YoLog.e(Constant.getLogTag(), "Malformed analytics URL in manifest payload");
            YoLog.w(Constant.getLogTag(), "Playlist/manifest processing unsuccessful");
            completeWithStatus(SessionResult.NO_ANALYTICS, -3);
        } else if (HttpConnection.getUrl(payload.getLocation()) == null) {
            YoLog.e(Constant.getLogTag(), "Player Url is invalid: " + payload.getLocation());
            YoLog.w(Constant.getLogTag(), "Playlist/manifest processing unsuccessful");
            completeWithStatus(SessionResult.NO_ANALYTICS, 0);
        } else {
            // The playback URL is set once the analytics URL and location pass, even if the pause
            // URL check then fails.
            setPlaybackUrl(payload.getLocation());
            if (TextUtils.isEmpty(payload.getPauseUrl())) {
                YoLog.e(Constant.getLogTag(), "Pause URL not found in manifest payload");
                completeWithStatus(SessionResult.NO_ANALYTICS, -11);
            } else if (HttpConnection.getUrl(payload.getPauseUrl()) == null) {
                YoLog.e(Constant.getLogTag(), "Malformed pause URL in manifest payload");
                completeWithStatus(SessionResult.NO_ANALYTICS, -11);
            } else {
                // Identifier, analytics URL and pause URL are stored only when every check passes;
                // INITIALISED, which initialisePoller requires, follows.
                setIdentifier(payload.getSessionIdentifier());
                setAnalyticsUrl(payload.getAnalyticUrl());
                mPauseUrl = payload.getPauseUrl();
                completeWithStatus(SessionResult.INITIALISED, 0);
                YoLog.d(2, Constant.getLogTag(), "Successful, url: " + getPlaybackUrl());
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Playback callbacks
    // ------------------------------------------------------------------------------------------

    @Override
    public synchronized void onPlaybackStart(long playhead) {
        // A second start while playing is ignored.
        if (!isNotPlaying()) {
            YoLog.w(Constant.getLogTag(), "Reporting START when start has already been reported");
            return;
        }

        if (getSessionResult() != SessionResult.INITIALISED) {
            YoLog.w(Constant.getLogTag(), "Reporting START when session is not initialised");
            return;
        }

        // Without an analytic poller no start is reported. The start playhead is recorded for the
        // fallback timing in onPlayheadUpdate.
        if (mAnalyticPoller != null) {
            mInitialPlayhead = playhead;
            super.onPlaybackStart();
            mAnalyticPoller.start();

        }
    }

    @Override
    public synchronized void onPlaybackPause() {
        // The playing-state check runs before the base pause changes state, so the pause poller
        // starts only when pausing from play on an initialised session.
        if (!isNotPlaying() && mPausePoller != null && getSessionResult() == SessionResult.INITIALISED) {
            mPausePoller.start();
        }

        super.onPlaybackPause();
    }

    @Override
    public synchronized void onPlaybackResume() {
        // Before the base resume, being not playing means paused, so the pause poller is stopped
        // first.
        if (isNotPlaying() && mPausePoller != null) {
            mPausePoller.stop();
        }

        super.onPlaybackResume();
    }

    @Override
    public void onPlayerEvent(final PlaybackEventHandler.PlayerEvent skipEvent, final long playhead) {
        if (skipEvent == PlaybackEventHandler.PlayerEvent.SEEK || skipEvent == PlaybackEventHandler.PlayerEvent.ADVERT_SKIP
                || skipEvent == PlaybackEventHandler.PlayerEvent.ADVERT_REWIND) {
            // These three events all set the seek flag kept by the base class.
            mDidSeek = true;
        }

        super.onPlayerEvent(skipEvent, playhead);
    }

    @Override
    public void onPlayheadUpdate(long playhead) {
        // This applies only while no stream start is known and fallback is off. With an initial
        // playhead of 10000 and a retry of 6000, one extra poll goes out at 13000 or later, and
        // fallback starts at 16000 or later. The flag limits the extra poll to one.
        if (mStreamStart == -1 && !mIsFallbackLive) {
            if (mAnalyticPoller != null && mAnalyticPoller.isRunning()) {
                final int retryPeriod = mAnalyticPoller.getRetry();

                if (playhead >= mInitialPlayhead + retryPeriod) {
                    // If the PDT values are STILL missing switch to Fallback Live mode (internal use)
                    YoLog.w(Constant.getLogTag(), "Did not receive pdtStart/End within " + retryPeriod + "ms; going into FallbackLive");
                    mIsFallbackLive = true;
                } else if (playhead >= mInitialPlayhead + retryPeriod / 2 && !mFallbackPollRequested) {
                    YoLog.w(Constant.getLogTag(), "Did not receive pdtStart/End after " + playhead + "ms: polling again");
                    // Poll the analytics endpoint once more before falling back
                    mFallbackPollRequested = true;
                    mAnalyticPoller.request();
                }
            }
        }

        // The heartbeat is handled on every update, before the base class processes the playhead.
        handleHeartbeat(playhead);

        super.onPlayheadUpdate(playhead);
    }

    @Override
    public boolean canPause() {
        // Pausing is refused until a stream start is known.
        return mStreamStart != -1 && super.canPause();
    }

    @Override
    public int canSkip() {
        // Returns -1 until a stream start is known. With no policy handler it returns 0; otherwise
        // the handler decides, using the window end as duration.
        if (mStreamStart == -1) {
            return -1;
        }

        return (mPolicyHandler != null) ? mPolicyHandler.canSkip(getPlayhead(), mLinearAdBreaks, getDuration()) : 0;
    }

    @Override
    public long willSeekTo(long playhead) {
        // Until a stream start is known, any seek resolves to the current playhead, so the player
        // stays put.
        if (mStreamStart == -1) {
            return getPlayhead();
        }
        return super.willSeekTo(playhead);
    }
}
