/*
 * Tracks one retry window. beginAttempt resets the delay to baseDelay and stamps the time;
 * computeBackoff then yields each wait in seconds while growing the delay; isWithinTimeout checks
 * the current time against timeoutSeconds.
 */
package com.alneren.video.quickmarkview;

import java.util.Random;

class RetryHandler {
    private int baseDelay = 400, timeoutSeconds = 180;

    private double currentDelay = 0, lastDelay = 0;
    long lastAttemptTime = 0;

    RetryHandler() {
        reset();
    }

    private boolean isWithinWindow(long timeElapsed) {
        return timeElapsed < (lastAttemptTime + (long) timeoutSeconds * 1000L);
    }

    /**
     * Returns the growth since the previous call, then grows the delay by 40-60%. From a base of
     * 400 it returns 0.4, then about 0.2 (400 to 600). Before beginAttempt or applyConfiguration
     * the delay is 0 and stays 0.
     */
    double computeBackoff() {
        Random random = new Random();
        double delaySeconds = (currentDelay - lastDelay) / 1000.0;
        lastDelay = currentDelay;
        currentDelay += currentDelay * (0.4 + 0.2 * random.nextFloat());

        return delaySeconds;
    }

    boolean hasNoDelay() {
        return lastDelay == 0.0;
    }

    boolean isWithinTimeout() {
        return isWithinWindow(System.currentTimeMillis());
    }

    boolean beginAttempt() {
        // True only for the first attempt since construction or reset.
        boolean isFirstAttempt = lastAttemptTime <= 0;
        currentDelay = baseDelay;
        lastDelay = 0.0;
        lastAttemptTime = System.currentTimeMillis();

        return isFirstAttempt;
    }

    void reset() {
        lastAttemptTime = 0;
    }

    void applyConfiguration(RetryHandlerConfiguration configuration) {
        baseDelay = configuration.getBaseDelay();
        currentDelay = baseDelay;
        timeoutSeconds = configuration.getTimeoutSeconds();
    }

    void setDefaultDelays() {
        currentDelay = 2080;
        lastDelay = 1030;
    }
}
