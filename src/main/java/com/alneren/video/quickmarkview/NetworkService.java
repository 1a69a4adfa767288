/*
 * Each fetch runs on its own thread, and the worker field marks the one fetch that is still
 * wanted. run checks that identity before each attempt and after each response. pause clears the
 * field and interrupts, so a stopped thread ends without delivering a blob or reporting an error.
 * Token and surface id are read when each request is built, so setToken affects the next attempt.
 */
package com.alneren.video.quickmarkview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches blobs in pull mode: GET url?token=..[&surfaceId=..] on a worker thread, retrying with
 * the RetryHandler's backoff until a blob arrives, the retry window closes or the count runs out.
 * Received bytes go to the BlobReceiver, failures to the error listener.
 */
class NetworkService {
    private final String url;
    private final int httpRetries;
    private final int httpTimeoutMs;
    private final BlobReceiver receiver;
    private final QMMessageListener messageListener;
    private final QMErrorListener errorListener;
    private final RetryHandler retryHandler = new RetryHandler();
    private volatile String token;
    private volatile String previousSurfaceId;
    /**
     * Holds the current fetch thread. A thread that no longer matches this field stops silently.
     */
    private volatile Thread worker;

    NetworkService(String url, String token, String previousSurfaceId, int httpRetries, int httpTimeoutMs,
                   BlobReceiver receiver, QMMessageListener messageListener, QMErrorListener errorListener) {
        this.url = url;
        this.token = token;
        this.previousSurfaceId = previousSurfaceId;
        this.httpRetries = httpRetries;
        this.httpTimeoutMs = httpTimeoutMs;
        this.receiver = receiver;
        this.messageListener = messageListener;
        this.errorListener = errorListener;
        try {
            // The second value is the HTTP timeout in whole seconds, capped at 300: 10000 ms gives
            // 10, and 600000 ms gives 300.
            retryHandler.applyConfiguration(new RetryHandlerConfiguration(400, Math.min(300, httpTimeoutMs / 1000)));
        } catch (BadParameterException ignored) {
            // the defaults of RetryHandler stay
        }
    }

    void setToken(String token) {
        this.token = token;
    }

    /**
     * Starts one fetch (with retries) unless one is running. A null hash asks for a full timeline.
     * Returns false only when the request could not be started.
     */
    synchronized boolean fetchBlob(String currentHash) {
        // A fetch already running is treated as success; the hash passed in is not used.
        if (worker != null && worker.isAlive()) {
            return true;
        }
        // With no hash, the surface id given at construction is sent instead.
        final String surfaceId = currentHash != null ? currentHash : previousSurfaceId;
        try {
            worker = new Thread(() -> run(surfaceId), "qm-network");
            worker.start();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Stops a running fetch. Returns whether one was running, so the caller can fetch again on
     * resume.
     */
    synchronized boolean pause() {
        Thread running = worker;
        // Cleared before the interrupt, so the thread's identity checks fail even if a response is
        // already in hand.
        worker = null;
        if (running != null && running.isAlive()) {
            running.interrupt();
            return true;
        }
        return false;
    }

    private void run(String surfaceId) {
        retryHandler.beginAttempt();
        String lastError = "no attempt";
        // Up to httpRetries+1 GETs: with 2 retries there are at most 3. The retry window can end
        // the loop sooner.
        for (int attempt = 0; attempt <= httpRetries && retryHandler.isWithinTimeout(); attempt++) {
            if (Thread.currentThread() != worker) return;
            try {
                byte[] blob = get(surfaceId);
                // Checked again after the blocking GET, because pause may have run while it
                // waited.
                if (Thread.currentThread() != worker) return;
                message("NetworkService - blob received (" + blob.length + " bytes)");
                receiver.receiveBlob(blob);
                return;
            } catch (Exception e) {
                lastError = e.getMessage();
                message("NetworkService - attempt " + attempt + " failed: " + lastError);
            }
            try {
                // The backoff is in seconds, and sleep takes milliseconds.
                Thread.sleep((long) (retryHandler.computeBackoff() * 1000));
            } catch (InterruptedException e) {
                // An interrupt from pause ends the fetch without an error report.
                return;
            }
        }
        // Only the current worker reports failure, so a paused or replaced fetch stays silent.
        if (Thread.currentThread() == worker) {
            errorListener.onError(Error.networkError, "blob fetch failed: " + lastError);
        }
    }

    private byte[] get(String surfaceId) throws Exception {
        StringBuilder request = new StringBuilder(url)
                .append(url.contains("?") ? '&' : '?')
                .append("token=").append(URLEncoder.encode(token, "UTF-8"));
        // A null or empty surface id leaves the parameter out.
        if (surfaceId != null && !surfaceId.isEmpty()) {
            request.append("&surfaceId=").append(URLEncoder.encode(surfaceId, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toString()).openConnection();
        connection.setConnectTimeout(httpTimeoutMs);
        connection.setReadTimeout(httpTimeoutMs);
        try {
            int code = connection.getResponseCode();
            // Any status but 200 becomes an IOException and counts as a failed attempt.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } finally {
            // Runs after both success and failure, so each attempt releases its connection.
            connection.disconnect();
        }
    }

    private void message(String text) {
        if (messageListener != null) messageListener.onMessage(text);
    }
}
