// Stand-in for the tweet view of Twitter Kit (written for this project from its callers; Twitter Kit is not served):
// shows the author, the text, the quoted tweet, one row per link and per media item, in the given style's colours.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;

public class FCTweetView extends LinearLayout {
    private final Tweet tweet;
    private final int textColor;
    private TweetLinkClickListener linkClickListener;
    private TweetMediaClickListener mediaClickListener;

    public FCTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        setOrientation(VERTICAL);
        TypedArray style = context.obtainStyledAttributes(styleResId, new int[]{android.R.attr.textColor, android.R.attr.background});
        textColor = style.getColor(0, 0xFF000000);
        setBackgroundColor(style.getColor(1, 0xFFFFFFFF));
        style.recycle();
        this.tweet = tweet;
        if (tweet != null) show(tweet.N != null ? tweet.N : tweet);
    }

    private void show(Tweet shown) {
        if (shown.user != null) row(shown.user.name + " @" + shown.user.screenName);
        row(shown.text);
        if (shown.K != null) row("> " + (shown.K.user != null ? "@" + shown.K.user.screenName + ": " : "") + shown.K.text);
        if (shown.entities == null) return;
        if (shown.entities.urls != null) for (Tweet.Url url : shown.entities.urls) {
            row(url.expandedUrl).setOnClickListener(v -> {
                if (linkClickListener != null) linkClickListener.a(tweet, url.expandedUrl);
            });
        }
        if (shown.entities.media != null) for (MediaEntity media : shown.entities.media) {
            row("[" + media.type + "] " + media.mediaUrl).setOnClickListener(v -> {
                if (mediaClickListener != null) mediaClickListener.a(tweet, media);
            });
        }
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(textColor);
        addView(view);
        return view;
    }

    public void setTweetLinkClickListener(TweetLinkClickListener listener) { linkClickListener = listener; }

    public void setTweetMediaClickListener(TweetMediaClickListener listener) { mediaClickListener = listener; }
}
