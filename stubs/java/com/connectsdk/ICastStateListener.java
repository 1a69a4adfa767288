// Stand-in for the Connect SDK's ICastStateListener (not served by the registry; written for this project from its callers).
package com.connectsdk;

public interface ICastStateListener {
    void onCastStateChanged(CastStatus castStatus);
}
