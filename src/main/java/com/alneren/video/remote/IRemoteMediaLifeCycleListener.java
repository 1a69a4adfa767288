package com.alneren.video.remote;

/**
 * IRemoteMediaLifeCycleListener
 * Tracks the life cycle of remote media control instances
 */

public interface IRemoteMediaLifeCycleListener {
    /**
     * Given the control instance once the remote media has started.
     */
    void onMediaStarted(IRemoteMediaControl iRemoteMediaControl);
    void onMediaError();
}
