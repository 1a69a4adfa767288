/*
 * Holds one reel's video and channel data, fixed at construction, plus display state (thumbnail,
 * like count, pinned, liked) that callers set afterwards through setters. copy() builds an
 * independent instance with both parts, so one reel's state can change without touching the other.
 * Two getter pairs return the same field: getSubtitle and getChannelName, and getThumbnail and
 * getThumbnailUrl.
 */
package com.dalvatec.feature.reels;

/**
 * One reel as JS sends it (see utils/Converters.kt parseReels): the video, its channel, and the viewer's like state.
 * The subtitle is the channel's name.
 */
public class Reel {
    private final int videoId;
    private final String url;
    private final String deepLinkUrl;
    private final String title;
    private final String channelName;
    private final String channelProfileImage;
    private final Integer channelId;
    /**
     * Starts as an empty string rather than null, so getThumbnail returns "" until setThumbnail is
     * called.
     */
    private String thumbnail = "";
    /**
     * Boxed and never initialised, so the like count and the pinned flag stay null until set, and
     * readers must handle a missing value.
     */
    private Integer likeCount;
    private Boolean pinned;
    /**
     * A primitive, so a new reel always starts as not liked.
     */
    private boolean liked;

    public Reel(int videoId, String url, String deepLinkUrl, String title, String channelName, String channelProfileImage, Integer channelId) {
        this.videoId = videoId;
        this.url = url;
        this.deepLinkUrl = deepLinkUrl;
        this.title = title;
        this.channelName = channelName;
        this.channelProfileImage = channelProfileImage;
        this.channelId = channelId;
    }

    public int getVideoId() { return videoId; }
    public String getUrl() { return url; }
    public String getDeepLinkUrl() { return deepLinkUrl; }
    public String getTitle() { return title; }
    public String getSubtitle() { return channelName; }
    public String getChannelName() { return channelName; }
    public String getChannelProfileImage() { return channelProfileImage; }
    public Integer getChannelId() { return channelId; }
    public String getThumbnail() { return thumbnail; }
    public String getThumbnailUrl() { return thumbnail; }
    public Integer getLikeCount() { return likeCount; }
    public Boolean getPinned() { return pinned; }
    public boolean isLiked() { return liked; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public void setLikeCount(Integer likeCount) { this.likeCount = likeCount; }
    public void setPinned(Boolean pinned) { this.pinned = pinned; }
    public void setLiked(boolean liked) { this.liked = liked; }

    /**
     * The constructor sets the seven final fields, and the four mutable ones are copied by direct
     * assignment. Strings, Integer and Boolean are immutable, so a later setter call on either
     * reel never shows in the other.
     */
    public Reel copy() {
        Reel copy = new Reel(videoId, url, deepLinkUrl, title, channelName, channelProfileImage, channelId);
        copy.thumbnail = thumbnail;
        copy.likeCount = likeCount;
        copy.pinned = pinned;
        copy.liked = liked;
        return copy;
    }
}
