// Stand-in for the Connect SDK's CastStatus (not served by the registry; written for this project from its callers):
// a cast state (0 not connected, 2 connecting, 3 connected) and its device; a new status is "not connected".
package com.connectsdk;

public class CastStatus {
    private final int castState;
    private final CastDevice castDevice;

    public CastStatus() {
        this(0, new CastDevice("", "", ""));
    }

    CastStatus(int castState, CastDevice castDevice) {
        this.castState = castState;
        this.castDevice = castDevice;
    }

    public int getCastState() {
        return castState;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }
}
