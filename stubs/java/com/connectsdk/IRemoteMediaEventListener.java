// Stand-in for the Connect SDK's IRemoteMediaEventListener (not served by the registry; written for this project from its callers).
package com.connectsdk;

public interface IRemoteMediaEventListener {
    void onEvent(RemoteMediaEvent event);
}
