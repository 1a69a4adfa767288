package com.alneren.video.remote;

/**
 * IRemoteStateListener
 * Notified of status changes of the remote manager
 */

public interface IRemoteStateListener {
    /**
     * Receives the manager's new status object.
     */
    void onStateChanged(RemoteStatus status);
}
