// Stand-in for Twitter Kit's TweetMediaUtils (written for this project from its callers; Twitter Kit is not served):
// k tells whether a media entity plays (video or GIF).
package com.twitter.sdk.android.tweetui.internal;

import com.twitter.sdk.android.core.models.MediaEntity;

public final class TweetMediaUtils {
    public static boolean k(MediaEntity media) {
        return "video".equals(media.type) || "animated_gif".equals(media.type);
    }
}
