package com.velnodex.admanagement.internal;

import com.velnodex.admanagement.AnalyticBroker;
import com.velnodex.admanagement.AnalyticParser;
import com.velnodex.admanagement.Constant;
import com.velnodex.admanagement.EventListener;
import com.velnodex.admanagement.net.HttpResponse;
import com.velnodex.admanagement.util.ConversionUtils;
import com.velnodex.admanagement.util.YoLog;

import java.util.List;
import java.util.Map;

/**
 * Class responsible for polling the analytic heartbeat server.
 *
 * <p>If a response is received with HTTP status code 400, the session is assumed to have ended and
 * the response is not processed further. On a 200 response the "Retry-After" header (in seconds),
 * if present, sets the retry period for subsequent polls. The response content is parsed and the
 * resulting payload is passed to the consumer.
 */
public final class AnalyticPoller {

    /** Default period to wait between subsequent polls, in milliseconds. */
    private int mRetry = 6000;

    private final AnalyticBroker mBroker;

    /**
     * Set only by start and stop. While false, responses are still parsed and handed to the
     * consumer, but no status handling or rescheduling happens.
     */
    private boolean mRunning;

    /** Called when parsing completed. */
    private PayloadConsumer mPayloadConsumer;

    /// Called when session timeout response is received.
    private SessionTimeoutCallback mSessionTimeoutCallback;

    /// Used in tracking the last time a poll was started
    private long mLastPollStart;

    // Separate pollers for scheduled polls and on-demand requests
    private UrlPoller mUrlPoller;
    /**
     * On-demand requests use their own poller and executor, and it refuses pollDelayed, so they
     * never take the single delayed-poll slot of mUrlPoller.
     */
    private UrlPoller mUrlRequester;

    /**
     * Constructor.
     *
     * @param vmapUrl The URL for the VMAP resource.
     * @param broker AnalyticBroker storing analytic points to be used by this poller.
     * @param consumer PayloadConsumer - a class that implements the callback interface that
     *     consumes the payload of a parsed response.
     * @param callback SessionTimeoutCallback - for communicating session timeout information.
     */
    public AnalyticPoller(
            final String vmapUrl,
            final AnalyticBroker broker,
            final PayloadConsumer consumer,
            final SessionTimeoutCallback callback) {
        mBroker = broker;
        mPayloadConsumer = consumer;
        mSessionTimeoutCallback = callback;
        this.initialiseUrlPoller(vmapUrl);
    }

    /**
     * Initialise the UrlPoller
     *
     * @param vmapUrl The URL for the VMAP resource.
     */
    private void initialiseUrlPoller(final String vmapUrl) {
        YoLog.d(
                2,
                Constant.getLogTag(),
                "Analytic Poller initialising with url: " + vmapUrl);
        // Each listener tags its responses, so onHttpResponse can tell scheduled polls from
        // on-demand requests.
        EventListener<HttpResponse> lnr = event -> onHttpResponse(event.getPayload(), false);
        EventListener<HttpResponse> requestLnr = event -> onHttpResponse(event.getPayload(), true);

        mUrlPoller = new UrlPoller(vmapUrl, false, lnr);
        mUrlRequester = new UrlPoller(vmapUrl, true, requestLnr);
    }

    /**
     * Get the default retry time in milliseconds.
     *
     * @return the retry
     */
    public int getRetry() {
        return mRetry;
    }

    /**
     * Determine if this AnalyticPoller is running.
     *
     * @return the running
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Get the next retry time
     *
     * @param timeNow time in milliseconds
     * @return retry time delta in milliseconds
     */
    private int getNextRetry(final long timeNow) {
        long delta = timeNow - mLastPollStart;
        if (delta < 0) {
            // A last start still in the future means pollDelayed has already timed one, so wait
            // until that moment.
            delta = mLastPollStart - timeNow;
        } else {
            // Lands on the next multiple of mRetry after the last start. With mRetry 6000 and 8000
            // ms elapsed, 6000 - 8000 + 6000 * 1 = 4000, so the poll fires 12000 ms after the
            // start. With 2000 ms elapsed the result is 4000, firing at 6000.
            delta = mRetry - delta + (mRetry * (delta / mRetry));
        }

        return (int) delta;
    }

    /**
     * Call urlPoller.pollDelayed with the next 'timely' retry time
     *
     * @return the retry time supplied in milliseconds
     */
    private synchronized int pollDelayed() {
        // stop() may have run while this response was handled; schedule nothing then.
        if (!mRunning) {
            return 0;
        }
        final long timeNow = System.currentTimeMillis();
        final int retry = this.getNextRetry(timeNow);
        mUrlPoller.pollDelayed(retry);
        // Records the planned start rather than now, so the next getNextRetry keeps to the same
        // grid.
        mLastPollStart = timeNow + retry;
        return retry;
    }

    /**
     * Callback method for HTTP response.
     *
     * @param httpResponse httpResponse HttpResponse received.
     * @param isRequest is this for a request made outside normal operation
     */
    private void onHttpResponse(final HttpResponse httpResponse, final boolean isRequest) {
        if (httpResponse != null) {
            YoLog.trace("sdk poll");
            YoLog.d(
                    4,
                    Constant.getLogTag(),
                    "XML content returned at: " + (System.currentTimeMillis() / 1000));
        }

        // Normal operation -- only process response codes if we're running and this isn't a request
        if (mRunning && !isRequest) {
            int retry;

            // A null response means UrlPoller skipped this poll after an on-demand request.
            // Reschedule without parsing; the consumer is not called.
            if (httpResponse == null) {
                // Ignored at source: Schedule typical delayed poll
                retry = pollDelayed();
                YoLog.d(
                        4,
                        Constant.getLogTag(),
                        "Analytic Poll ignored, poll again in: " + retry + " millis at " +
                                mLastPollStart);
                return;
            }

            // On 400 no further poll is scheduled here and the consumer is not called.
            if (httpResponse.getStatus() == 400) {
                // Session timed out
                mSessionTimeoutCallback.call();
                YoLog.d(
                        4,
                        Constant.getLogTag(),
                        "Timeout received");
                return;
            }

            // Any other non-200 status retries on the usual timing, without parsing or calling the
            // consumer.
            if (httpResponse.getStatus() != 200) {
                // Failure: Schedule delayed poll
                retry = pollDelayed();
                YoLog.d(
                        4,
                        Constant.getLogTag(),
                        "Analytic Poll failed, poll again in: " + retry + " millis at " +
                                mLastPollStart);
                return;
            }

            // Updates mRetry before pollDelayed below, so a new Retry-After value applies to this
            // very scheduling.
            scheduleNextPoll(httpResponse);
        }

        // Reached for 200 responses in normal operation, and for any response from a request or
        // while stopped. The consumer gets null when there was no response.
        AnalyticPayload payload = null;
        if (httpResponse != null) {
            payload = AnalyticParser.parse(httpResponse.getContent(), mBroker);
        }

        // Determine log message, and ensure that information about the poll commit time
        // is only displayed during normal execution, not external requests
        String logMessage = "";
        if (mRunning && !isRequest) {
            // pollDelayed sits inside this branch so the next poll is scheduled only in normal
            // operation.
            logMessage = ", Analytic Poller scheduled in: " + pollDelayed() + " millis at " +
                    mLastPollStart;
        }

        if (payload == null) {
            YoLog.d(
                    4,
                    Constant.getLogTag(),
                    "Analytic Poll complete, no data" + logMessage);
        } else {
            YoLog.d(
                    4,
                    Constant.getLogTag(),
                    "Analytic Poll complete, data received" + logMessage);
        }

        mPayloadConsumer.accept(payload);
    }

    /**
     * Set the retry period based on the response headers
     *
     * @param httpResponse HttpResponse received.
     */
    private void scheduleNextPoll(final HttpResponse httpResponse) {
        final Map<String, List<String>> mapHeader = httpResponse.getHeaders();
        final List<String> retry = mapHeader == null ? null : mapHeader.get("Retry-After");
        // Only the first Retry-After value is used, read as whole seconds; for example, 10 gives
        // 10000 ms. A null or non-positive conversion result keeps the previous period.
        final Integer retryValue = retry == null ? null : ConversionUtils.toInteger(retry.get(0));
        if (retryValue != null && retryValue > 0) {
            mRetry = retryValue * 1000;
        }
    }

    /** Shut the poller down. */
    public void shutdown() {
        this.stop();
        mUrlPoller.shutdown();
        mUrlRequester.shutdown();
        // The consumer and callback become no-ops so a response still in flight after shutdown has
        // no effect.
        mPayloadConsumer = payload -> {};
        mSessionTimeoutCallback = () -> {};
        YoLog.d(2, Constant.getLogTag(), "Analytic Poller shutdown");
    }

    /** Make an immediate request, if the poller is running. */
    public synchronized void request() {
        // Requests are refused while stopped.
        if (mRunning) {
            mUrlRequester.poll();
            YoLog.d(2, Constant.getLogTag(), "Analytic Poller requested");
        }
    }

    /** Start the poller. */
    public synchronized void start() {
        if (!mRunning) {
            mRunning = true;
            // The first poll runs at once, and its start time anchors the retry grid used by
            // getNextRetry.
            mUrlPoller.poll();
            mLastPollStart = System.currentTimeMillis();
            YoLog.d(2, Constant.getLogTag(), "Analytic Poller started");
        }
    }

    /** Stop the poller. */
    public synchronized void stop() {
        if (mRunning) {
            // Only scheduled polls are cancelled. A request already in flight on mUrlRequester
            // still completes and is passed to the consumer.
            mUrlPoller.cancelAllPolls();
            mRunning = false;
            YoLog.d(2, Constant.getLogTag(), "Analytic Poller stopped");
        }
    }
}
