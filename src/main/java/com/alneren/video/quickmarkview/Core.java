/*
 * Holds the active timeline and drives two one-shot timers: one cycles through the timeline's
 * images, the other asks the BlobGetter for a newer blob. updateBlob parses a blob with the
 * current timeline hash as the previous surface ID, records the new hash and restarts the blob
 * timer when a getter exists. Unless the blob reuses the previous timeline, it then replaces the
 * entries, shows the first image and schedules the next. Image timer callbacks run on the timer's
 * thread and call advanceImage, so changes to the entries and the index share this object's lock.
 */
package com.alneren.video.quickmarkview;

import java.util.ArrayList;

/**
 * Core class: manage the timeline(s)
 */
class Core {

    private final BlobGetter blobGetter;
    private final QMErrorListener errorListener;
    private final ImageViewUpdater imageViewUpdater;
    private final SignatureCalculator signatureCalculator;
    private final BlobSaver blobSaver;
    private final OneShotTimer imageTimer;
    private final QMMessageListener messageListener;
    /**
     * Created only when a BlobGetter is given; without one there is no blob refresh, and each use
     * checks the getter or null first.
     */
    private OneShotTimer blobTimer;

    private String timelineHash;
    private ArrayList<TimelineEntry> entries;
    /**
     * Index into entries of the image on screen; reset to 0 whenever entries are replaced.
     */
    private int currentIndex = 0;

////////////////////////////////////////////////////////////////////////////////////////////////////

    Core(QMMessageListener messageListener,
         QMErrorListener errorListener,
         SignatureCalculator signatureCalculator,
         BlobSaver blobSaver,
         ImageViewUpdater imageViewUpdater,
         BlobGetter blobGetter
    ) throws BadParameterException {
        if (signatureCalculator == null) {
            throw new BadParameterException("signatureCalculator cannot be null");
        }

        if (errorListener == null) {
            throw new BadParameterException("errorListener cannot be null");
        }

        if (imageViewUpdater == null) {
            throw new BadParameterException("imageViewUpdater cannot be null");
        }

        this.messageListener = messageListener;
        this.errorListener = errorListener;
        this.signatureCalculator = signatureCalculator;
        this.blobSaver = blobSaver;
        this.imageViewUpdater = imageViewUpdater;
        this.blobGetter = blobGetter;

        this.imageTimer = new OneShotTimer("image", messageListener);
        if (blobGetter != null) {
            this.blobTimer = new OneShotTimer("blob", messageListener);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    private void showCurrentImage() {
        if (this.imageViewUpdater != null) {
            byte[] imageToShow;

            // Relies on entries being non-empty: parse rejects a new timeline that has no entries.
            imageToShow = this.entries.get(this.currentIndex).blobData;

            this.imageViewUpdater.updateImageView(imageToShow);
        }
    }

    private void scheduleNextImage() {
        int delay;

        delay = this.entries.get(this.currentIndex).displayDurationMs;

        // avoid an endless loop of img refresh
        if (delay < 1000) {
            // Example: a duration of 200 ms is raised to 1000 ms, so zero or tiny durations cannot
            // make the timer fire continuously.
            delay = 1000;
        }

        this.imageTimer.start(delay, new RefreshImageTask());
        if (this.messageListener != null) {
            this.messageListener.onMessage("core - schedule timer for next image in " + delay + "ms");
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    void clearEntries() {
        if (this.entries != null) {
            this.entries.clear();
        }
    }

    String getTimelineHash() {
        return this.timelineHash;
    }

    synchronized void pauseTimers() {
        // Does nothing while no images are held, leaving any blob timer as it is.
        if (this.entries == null || this.entries.isEmpty()) {
            return;
        }

        if (this.blobTimer != null) {
            this.blobTimer.pause();
        }
        if (this.imageTimer != null) {
            this.imageTimer.pause();
        }
    }

    synchronized void advanceImage() {
        if (this.entries.size() > 0) {
            // Wraps to the first image after the last, so with 3 entries index 2 goes to 0. With
            // one entry nextIdx equals currentIndex, so nothing is redrawn and no timer is set,
            // and that single image stays up.
            final int nextIdx = (this.currentIndex + 1) % this.entries.size();

            if (nextIdx != this.currentIndex) {
                if (this.messageListener != null) {
                    this.messageListener.onMessage("core - switching to img " + nextIdx + " / " + this.entries.size());
                }
                this.currentIndex = nextIdx;
                this.showCurrentImage();

                this.scheduleNextImage();
            }
        }
    }

    synchronized void resumeTimers() {
        if (this.entries == null || this.entries.isEmpty()) {
            return;
        }

        if (this.blobTimer != null) {
            this.blobTimer.resume();
        }
        if (this.imageTimer != null) {
            this.imageTimer.resume();
        }
    }

    /**
     * ignoreValidity: true skips the date checks and the save.
     */
    void updateBlob(byte[] blobAsBytes, boolean ignoreValidity) throws BlobParsingException {
        final Blob blob;
        int fetchInterval;

        try {
            // Passing the current hash as the previous surface ID means a reuse blob is accepted
            // only if it names the timeline already held.
            blob = new Blob(blobAsBytes, ignoreValidity, this.timelineHash, this.signatureCalculator, this.blobSaver);
            blob.parse();
        } catch (BlobParsingException | BadParameterException e) {
            if (this.messageListener != null) {
                this.messageListener.onMessage("core.updateBlob - error: " + e.getMessage());
            }

            // Both exception kinds surface as BlobParsingException, and no state has changed yet
            // because every assignment comes later.
            throw new BlobParsingException(e.getMessage());
        }

        // Context switch needed as we're changing timeline
        this.timelineHash = blob.getTimelineHash();

        // If a new surface has to be refreshed, we set the new timer
        if (this.blobGetter != null) {
            // Example: an interval of 0 or 2000 ms becomes 5000 ms.
            fetchInterval = blob.getFetchInterval();
            // avoid absurd fetch interval values
            if (fetchInterval < 5000) {
                fetchInterval = 5000;
            }

            // The task captures the hash now, so the next fetch reports the timeline that was
            // current when it was scheduled.
            final RefreshBlobTask newTimerTask = new RefreshBlobTask(this.blobGetter, this.errorListener, this.messageListener, timelineHash);

            if (this.messageListener != null) {
                this.messageListener.onMessage("core - updateBlob - schedule timer for next blob in " + fetchInterval + "ms");
            }
            // start cancels any pending fetch, so only one refresh is scheduled at a time.
            this.blobTimer.start(fetchInterval, newTimerTask);
        }

        // Reuse leaves the entries, the index and the running image timer exactly as they were.
        if (blob.isReusePrevious()) {
            // "keep current surfaces"
            // we exit here, don't modify the UI

            return;
        }

        // The lock keeps a timer callback from advancing the index between the reset and the swap
        // to the new list.
        synchronized (this) {
            this.currentIndex = 0;

            this.entries = blob.getEntries();

            this.showCurrentImage();

            if (this.entries.size() > 0) {
                this.scheduleNextImage();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    static class RefreshBlobTask implements OneShotTimerListener {
        private final BlobGetter blobGetter;
        private final QMErrorListener errorListener;
        private final QMMessageListener messageListener;
        private final String timelineHash;

        RefreshBlobTask(BlobGetter blobGetter, QMErrorListener errorListener, QMMessageListener messageListener, String timelineHash) {
            this.blobGetter = blobGetter;
            this.errorListener = errorListener;
            this.messageListener = messageListener;
            this.timelineHash = timelineHash;
        }

        @Override
        public void onTimeout() {
            if (blobGetter != null) {
                // ask caller - who will call updateBlob()
                final boolean ok;

                // A successful blob reaches updateBlob, which schedules the next fetch; when
                // getBlob returns false nothing here schedules another one, so refreshing stops.
                ok = blobGetter.getBlob(this.timelineHash);

                if (!ok) {
                    // Error trigger immediately if we fail immediately (for example no network)
                    if (this.messageListener != null) {
                        this.messageListener.onMessage("core - getNewBlobCb failed: blob won't be refreshed anymore");
                    }
                    this.errorListener.onError(Error.networkError, "failed to get blob");
                }
            }
        }
    }

    /**
     * Non-static so the callback reaches this Core's advanceImage, which also schedules the
     * following image.
     */
    class RefreshImageTask implements OneShotTimerListener {
        @Override
        public void onTimeout() {
            advanceImage();
        }
    }
}
