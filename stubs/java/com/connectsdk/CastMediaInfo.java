// Stand-in for the Connect SDK's CastMediaInfo (not served by the registry; written for this project from its callers):
// what the sender fills in to play a media on the device.
package com.connectsdk;

import java.util.Map;

public class CastMediaInfo {
    public String title;
    public String description;
    public String mediaURL;
    public String mimeType;
    public String iconURL;
    public Map<String, String> extraReceiverData;
    public String licenceUrl;
    public String receiverPlayerId;
}
