// Stand-in for Twitter Kit's Tweet model (written for this project from its callers; Twitter Kit is not served).
// Gson fills it from a tweet's JSON (the public v1.1 format); the members keep the names the callers use.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tweet {
    @SerializedName("id") long id;
    @SerializedName("id_str") public String q;
    @SerializedName(value = "full_text", alternate = "text") public String text;
    @SerializedName("user") public User user;
    @SerializedName("entities") public Entities entities;
    @SerializedName("retweeted_status") public Tweet N;
    @SerializedName("quoted_status") public Tweet K;

    public long a() { return id; }

    public static class User {
        @SerializedName("name") public String name;
        @SerializedName("screen_name") public String screenName;
    }

    public static class Entities {
        @SerializedName("urls") public List<Url> urls;
        @SerializedName("media") public List<MediaEntity> media;
    }

    public static class Url {
        @SerializedName("expanded_url") public String expandedUrl;
    }
}
