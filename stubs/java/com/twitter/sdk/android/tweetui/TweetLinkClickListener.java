// Stand-in for Twitter Kit's link click listener (written for this project from its callers; Twitter Kit is not served).
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

public interface TweetLinkClickListener {
    boolean a(Tweet tweet, String url);
}
