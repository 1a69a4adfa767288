/*
 * Immutable retry settings, validated at construction and copied by
 * RetryHandler.applyConfiguration.
 */
package com.alneren.video.quickmarkview;

class RetryHandlerConfiguration {
    private final int baseDelay;
    private final int timeoutSeconds;

    RetryHandlerConfiguration(int baseDelay, int timeoutSeconds) throws BadParameterException {
        // A baseDelay below 100 or a timeoutSeconds above 300 throws BadParameterException.
        if (baseDelay < 100 || timeoutSeconds > 300) {
            throw new BadParameterException("invalid retry parameter");
        }
        this.baseDelay = baseDelay;
        this.timeoutSeconds = timeoutSeconds;
    }

    int getBaseDelay() {
        return baseDelay;
    }

    int getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
