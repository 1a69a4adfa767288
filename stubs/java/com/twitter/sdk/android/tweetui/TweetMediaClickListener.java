// Stand-in for Twitter Kit's media click listener (written for this project from its callers; Twitter Kit is not served).
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;

public interface TweetMediaClickListener {
    boolean a(Tweet tweet, MediaEntity mediaEntity);
}
