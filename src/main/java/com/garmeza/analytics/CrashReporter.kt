package com.garmeza.analytics

/**
 * BatchingHelper calls this only for failures while restoring saved events.
 */
interface CrashReporter {
    /**
     * Reports an exception or error that occurred in the analytics system.
     *
     * @param throwable The exception or error to report.
     */
    fun reportException(throwable: Throwable)
}
