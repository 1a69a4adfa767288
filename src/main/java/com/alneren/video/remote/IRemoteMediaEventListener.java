/*
 * Single callback that dispatchEvent invokes with each RemoteMediaEvent.
 */
package com.alneren.video.remote;

public interface IRemoteMediaEventListener {
    void onEvent(RemoteMediaEvent e);
}
