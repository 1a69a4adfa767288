// Stand-in for Twitter Kit's TweetBuilder (written for this project from its callers; Twitter Kit is not served):
// b copies a tweet, c sets the id, d the quoted tweet, e the retweeted tweet, a builds.
package com.twitter.sdk.android.core.models;

public class TweetBuilder {
    private final Tweet tweet = new Tweet();

    public TweetBuilder b(Tweet from) {
        tweet.id = from.id;
        tweet.q = from.q;
        tweet.text = from.text;
        tweet.user = from.user;
        tweet.entities = from.entities;
        tweet.N = from.N;
        tweet.K = from.K;
        return this;
    }

    public TweetBuilder c(long id) { tweet.id = id; return this; }

    public TweetBuilder d(Tweet quoted) { tweet.K = quoted; return this; }

    public TweetBuilder e(Tweet retweeted) { tweet.N = retweeted; return this; }

    public Tweet a() { return tweet; }
}
