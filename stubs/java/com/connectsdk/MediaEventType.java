// Stand-in for the Connect SDK's MediaEventType (not served by the registry; written for this project from its callers):
// the names of the events a device sends about its media.
package com.connectsdk;

public final class MediaEventType {
    public static final String DID_PLAY = "DID_PLAY";
    public static final String PAUSED = "PAUSED";
    public static final String PROGRESS = "PROGRESS";
    public static final String FINISHED = "FINISHED";

    private MediaEventType() {}
}
