package com.alneren.video.remote;

import com.alneren.video.base.VideoSource;
import com.alneren.video.logs.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * IRemoteMediaManager
 * Entry point for managing remote control
 * Notifies state listeners of changes
 * Provides status
 */

public abstract class IRemoteMediaManager {
    protected ILogger logger;
    protected String serviceAddress;
    /**
     * Raw list; notifyStateChanged casts every entry to IRemoteStateListener.
     */
    private List stateListeners;

    public IRemoteMediaManager() {
        // The address starts empty rather than null. The logger stays null until setLogger, so
        // subclasses must not assume it is set.
        serviceAddress = "";
        stateListeners = new ArrayList();
    }

    // add a listener to remote state changes
    public void addStateListener(IRemoteStateListener listener) {
        stateListeners.add(listener);
    }

    // connects for the given video source
    // lifeCycleListener is notified by the remote manager of the lifecycle of the media
    public abstract void connect(VideoSource videoSource, IRemoteMediaLifeCycleListener lifeCycleListener);

    // return the manager's state object
    public abstract RemoteStatus getStatus();

    // notify state listeners of a status change
    protected void notifyStateChanged(RemoteStatus status) {
        // Runs synchronously. Changing the listener list from inside onStateChanged makes the
        // iterator throw ConcurrentModificationException.
        for (Object listener : stateListeners) {
            ((IRemoteStateListener) listener).onStateChanged(status);
        }
    }

    // remove a listener to remote state changes
    public void removeStateListener(IRemoteStateListener listener) {
        stateListeners.remove(listener);
    }

    public void setServiceAddress(String address) {
        serviceAddress = address;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
