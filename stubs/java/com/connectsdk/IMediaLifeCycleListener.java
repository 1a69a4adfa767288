// Stand-in for the Connect SDK's IMediaLifeCycleListener (not served by the registry; written for this project from its
// callers): told when media sent to the device is playing there, or could not be.
package com.connectsdk;

public interface IMediaLifeCycleListener {
    void onMediaReady(RemoteMediaControl mediaControl);

    void onMediaError();
}
