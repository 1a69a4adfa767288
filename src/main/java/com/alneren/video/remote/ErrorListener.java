package com.alneren.video.remote;

/**
 * Error listener interface for remote control
 */

public interface ErrorListener {
    /**
     * Receives the error from a failed remote service command.
     */
    void onError(ServiceCommandError error);
}
