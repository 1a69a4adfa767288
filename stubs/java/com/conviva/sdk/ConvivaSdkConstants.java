// Stand-in for the Conviva SDK's ConvivaSdkConstants (not served by the registry; written for this project from its callers).
package com.conviva.sdk;

public final class ConvivaSdkConstants {
    private ConvivaSdkConstants() {}

    public enum PlayerState { STOPPED, PLAYING, BUFFERING, PAUSED }
    public enum AdPosition { PREROLL, MIDROLL, POSTROLL }
    public enum AdType { CLIENT_SIDE, SERVER_SIDE }
    public enum AdPlayer { CONTENT, SEPARATE }
    public enum ErrorSeverity { FATAL, WARNING }
    public enum Events { USER_WAIT_STARTED, USER_WAIT_ENDED }
}
