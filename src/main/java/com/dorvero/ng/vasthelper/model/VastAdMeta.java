/*
 * Mutable accumulator for one ad. Setters overwrite the single values, while most lists start
 * empty so that URLs, events, companions and verification scripts can be appended through the live
 * lists the getters return. A list setter replaces the whole list.
 */
package com.dorvero.ng.vasthelper.model;

import java.util.ArrayList;
import java.util.List;

/** What the parser gathered for one ad along its wrapper chain. */
public class VastAdMeta {
    private String adId;
    private String adTitle;
    private String adSystem;
    private String adDescription;
    /**
     * -1 until set, so a reader can tell an unset duration or skip offset from a real 0.
     */
    private long adDuration = -1;
    private long skipOffset = -1;
    /**
     * Unlike the other lists, this one starts null, so getMediaFiles returns null until
     * setMediaFiles runs.
     */
    private List<MediaFiles> mediaFiles;
    /**
     * Each entry keeps its event name, so this one list holds the trackers for every event.
     */
    private List<TrackingEvent> mTrackingEvents = new ArrayList<>();
    private List<String> mImpressionUrls = new ArrayList<>();
    /**
     * Plain URL strings, unlike VideoClicks, which wraps its click trackers in TrackingEvent
     * objects.
     */
    private List<String> mClickTrackingUrls = new ArrayList<>();
    private List<String> mErrorUrls = new ArrayList<>();
    private String mClickThroughUrl;
    private String vastDeepLinkUrl;
    private List<Companion> companionAds = new ArrayList<>();
    private List<OmTrackerParams> omTrackerParams = new ArrayList<>();

    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public String getAdTitle() { return adTitle; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
    public String getAdSystem() { return adSystem; }
    public void setAdSystem(String adSystem) { this.adSystem = adSystem; }
    public String getAdDescription() { return adDescription; }
    public void setAdDescription(String adDescription) { this.adDescription = adDescription; }
    public long getAdDuration() { return adDuration; }
    public void setAdDuration(long adDuration) { this.adDuration = adDuration; }
    public long getSkipOffset() { return skipOffset; }
    public void setSkipOffset(long skipOffset) { this.skipOffset = skipOffset; }
    public List<MediaFiles> getMediaFiles() { return mediaFiles; }
    public void setMediaFiles(List<MediaFiles> mediaFiles) { this.mediaFiles = mediaFiles; }
    /**
     * Getter and setter names keep the fields' m prefix, e.g. getMTrackingEvents, so callers must
     * use those names.
     */
    public List<TrackingEvent> getMTrackingEvents() { return mTrackingEvents; }
    public void setMTrackingEvents(List<TrackingEvent> mTrackingEvents) { this.mTrackingEvents = mTrackingEvents; }
    public List<String> getMImpressionUrls() { return mImpressionUrls; }
    public void setMImpressionUrls(List<String> mImpressionUrls) { this.mImpressionUrls = mImpressionUrls; }
    public List<String> getMClickTrackingUrls() { return mClickTrackingUrls; }
    public void setMClickTrackingUrls(List<String> mClickTrackingUrls) { this.mClickTrackingUrls = mClickTrackingUrls; }
    public List<String> getMErrorUrls() { return mErrorUrls; }
    public void setMErrorUrls(List<String> mErrorUrls) { this.mErrorUrls = mErrorUrls; }
    public String getMClickThroughUrl() { return mClickThroughUrl; }
    public void setMClickThroughUrl(String mClickThroughUrl) { this.mClickThroughUrl = mClickThroughUrl; }
    public String getVastDeepLinkUrl() { return vastDeepLinkUrl; }
    public void setVastDeepLinkUrl(String vastDeepLinkUrl) { this.vastDeepLinkUrl = vastDeepLinkUrl; }
    public List<Companion> getCompanionAds() { return companionAds; }
    public void setCompanionAds(List<Companion> companionAds) { this.companionAds = companionAds; }
    public List<OmTrackerParams> getOmTrackerParams() { return omTrackerParams; }
    public void setOmTrackerParams(List<OmTrackerParams> omTrackerParams) { this.omTrackerParams = omTrackerParams; }
}
