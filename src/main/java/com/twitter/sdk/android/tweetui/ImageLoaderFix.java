package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageLoaderFix {
    /**
     * Uses Picasso's shared instance, so tweet images share its cache.
     */
    public static void configureImageLoader(Context context) {
        // Configure and use Picasso as the default ImageLoader implementation
        TweetUi.getInstance().setImageLoader(Picasso.get());
    }
}
