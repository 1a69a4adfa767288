package com.velnodex.admanagement.internal;

import com.velnodex.admanagement.Constant;
import com.velnodex.admanagement.EventListener;
import com.velnodex.admanagement.EventSource;
import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;
import com.velnodex.admanagement.net.HttpResponse;
import com.velnodex.admanagement.util.YoLog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class for polling a URL location for any data being returned using a HttpConnection. It also
 * sends events to the listener.
 */
class UrlPoller {

    // Shared between all UrlPoller instances
    // This is used to ensure that the correct poll gets ignored
    private static boolean mIgnoreNextPoll;

    private final String mPollingUrl;

    // boolean to specify if this UrlPoller will be involved in requests only and
    // will therefore be bound by different rules
    protected boolean mIsRequester;

    private final EventSource<HttpResponse> mEventSourceDelegate = new EventSource<>();

    /**
     * Single thread, so this instance's polls run one at a time in submission order.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    // Keep track of next irregular poll
    private Future<?> mIrregularFuture;

    /**
     * Constructor
     *
     * @param vmapUrl the URL of the VMAP resource
     * @param isRequester is this poller used to make requests
     * @param lnr the event listener (to which events are delegated)
     */
    UrlPoller(final String vmapUrl, final Boolean isRequester, final EventListener<HttpResponse> lnr) {
        // The ignore flag is static, so creating any poller clears a skip left pending by another.
        setIgnoreNextPoll(false);
        mPollingUrl = vmapUrl;
        mIsRequester = isRequester;
        mEventSourceDelegate.addListener(lnr);
    }

    /** Cancel any outstanding poll task */
    synchronized void cancelAllPolls() {
        if (mIrregularFuture != null) {
            // Passing false lets a poll that has already started finish; only a waiting one is
            // dropped.
            mIrregularFuture.cancel(false);
            mIrregularFuture = null;
        }
    }

    /** Performs a poll on a background thread whilst delegating any events back to listener. */
    synchronized void poll() {
        mExecutor.execute(new PollTask(mIsRequester));
    }

    /**
     * Schedules a delayed poll. Requesters cannot schedule polls, and the call is ignored if a
     * delayed poll is already scheduled.
     *
     * @param delay the delay before polling (in milliseconds)
     */
    synchronized void pollDelayed(final int delay) {

        if (mIsRequester) {
            YoLog.w(Constant.getLogTag(), "Requesters cannot schedule a poll");
            return;
        }

        // At most one delayed poll may be pending. The slot is freed when the task starts running.
        if (mIrregularFuture != null) {
            YoLog.w(Constant.getLogTag(), "Poll already scheduled; ignored");
            return;
        }

        mIrregularFuture =
                mExecutor.schedule(
                        new PollTask(mIsRequester), delay, TimeUnit.MILLISECONDS);
    }

    /** Terminates this UrlPoller instance. */
    synchronized void shutdown() {
        // Listeners are removed first so any response arriving during shutdown reaches no one.
        mEventSourceDelegate.removeAllListeners();
        cancelAllPolls();
        mExecutor.shutdown();
        mExecutor = null;
        YoLog.d(2, Constant.getLogTag(), "Poller shutdown");
    }

    /**
     * Sets whether the next regular poll should be ignored. The flag is shared between all
     * UrlPoller instances and may be set outside of the poller thread, hence the synchronized
     * routine.
     *
     * @param val boolean
     */
    static synchronized void setIgnoreNextPoll(final boolean val) {
        mIgnoreNextPoll = val;
    }

    /** Returns whether the next regular poll should be ignored, and resets the flag. */
    private static synchronized boolean takeIgnoreNextPoll() {
        final boolean val = mIgnoreNextPoll;
        mIgnoreNextPoll = false;
        return val;
    }

    /** Represents a scheduled poll request. */
    private class PollTask implements Runnable {
        private final boolean mIsRequest;

        PollTask(final boolean isRequest) {
            mIsRequest = isRequest;
        }

        @Override
        public void run() {
            try {
                // Cleared on start so a pollDelayed issued from this poll's own response is
                // accepted.
                mIrregularFuture = null;

                // Requests cannot be ignored
                if (this.mIsRequest) {
                    // A request marks the next regular poll, on any instance, to be skipped. The
                    // request itself is never skipped.
                    setIgnoreNextPoll(true);
                } else {
                    // Normal poll -- Test and reset ignore status
                    if (takeIgnoreNextPoll()) {
                        // The skip applies once: the flag is reset and listeners get null in place
                        // of a response.
                        YoLog.d(4,
                                Constant.getLogTag(),
                                "Poll ignored for URL: " + mPollingUrl);

                        // Notify the listeners who is interested
                        mEventSourceDelegate.notify((HttpResponse) null);
                        return;
                    }
                }

                YoLog.d(4, Constant.getLogTag(), "Poll commencing for URL: " + mPollingUrl);

                // Get connected and read the data, the results will come back on the event
                HttpConnection.get(
                        new HttpRequest(
                                mPollingUrl,
                                Constant.USER_AGENT,
                                2000,
                                5000),
                        event -> {
                            // Non-200 responses are logged but still forwarded, leaving status
                            // handling to the listener.
                            if (event.getPayload().getStatus() != 200) {
                                YoLog.w(
                                        Constant.getLogTag(),
                                        "Failed to read location [" + mPollingUrl + "]");
                            }

                            // Notify the listeners who is interested
                            mEventSourceDelegate.notify(event.getPayload());
                        });
            } catch (final Exception e) {
                // An exception is only logged. Listeners get no event for this poll.
                YoLog.e(Constant.getLogTag(), "Poll failed", e);
            }
        }
    }
}
