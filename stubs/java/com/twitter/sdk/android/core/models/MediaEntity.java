// Stand-in for Twitter Kit's MediaEntity (written for this project from its callers; Twitter Kit is not served).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MediaEntity {
    @SerializedName("type") public String type;
    @SerializedName("media_url_https") public String mediaUrl;
}
