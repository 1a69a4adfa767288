/*
 * Mutable holder for one ad, created with the bid's markup alone. Everything else arrives through
 * setters, in two groups: first the bid's size, ids and campaign names, then what is read from the
 * creative, such as title, duration, skip offset, click URL and companion or icon URLs. Getters
 * return the stored objects themselves, so a list or map is shared with whoever set it.
 */
package com.dorvero.ng.model;

import com.dorvero.ng.enums.CacheMode;

import java.util.List;
import java.util.Map;

/** What is known about one ad: the bid's markup and meta, then what its helper learnt from the creative. */
public class VmaxAdInfo {
    private String adMarkup;
    private String qualifiedSignature;
    /**
     * Starts at FULL_CACHING, so an ad whose mode is never set reports FULL_CACHING from
     * getCacheMode.
     */
    private CacheMode cacheMode = CacheMode.FULL_CACHING;
    private boolean interstitial;
    private boolean useSecureDecoder;
    private boolean hasVideoContent;
    /**
     * Boxed so null can stand for a size or id the bid did not carry, like ResponseBid's nullable
     * w, h, adid and cid. Unboxing one of these getters into an int throws when it is null.
     */
    private Integer width;
    private Integer height;
    private Integer adId;
    private Integer campaignId;
    /**
     * Names and ids from the bid's ad and campaign metadata. Each stays null until set, since
     * nothing here gives them a default.
     */
    private String adName;
    private String campaignName;
    private String orderId;
    private String orderName;
    private String marketerId;
    private String marketerName;
    private String agency;
    private String brand;
    /**
     * The setter keeps the caller's map instance as it is and does not copy it.
     */
    private Map<String, String> keyValueMap;
    /**
     * The same three strings that VastAdMeta carries for a VAST ad. Null until set.
     */
    private String adTitle;
    private String adSystem;
    private String adDescription;
    /**
     * -1 until set, the same starting value VastAdMeta uses, so a reader can tell an unset
     * duration or offset from a real 0.
     */
    private long adDuration = -1;
    private long skipOffset = -1;
    /**
     * False until set. ctaText and adClickUrl are separate fields, and nothing here ties them to
     * this flag.
     */
    private boolean ctaAvailable;
    private String adClickUrl;
    private String ctaText;
    /**
     * Typed as plain Object, so each reader must cast the elements. Nothing in this class fixes
     * their type.
     */
    private List<Object> companions;
    private List<String> companionResourceUrls;
    private List<String> adIconUrls;

    /**
     * Takes only the markup. Every other field keeps its default: null, false, FULL_CACHING or -1.
     */
    public VmaxAdInfo(String adMarkup) {
        this.adMarkup = adMarkup;
    }

    public String getAdMarkup() { return adMarkup; }
    public void setAdMarkup(String adMarkup) { this.adMarkup = adMarkup; }
    public String getQualifiedSignature() { return qualifiedSignature; }
    public void setQualifiedSignature(String qualifiedSignature) { this.qualifiedSignature = qualifiedSignature; }
    public CacheMode getCacheMode() { return cacheMode; }
    public void setCacheMode(CacheMode cacheMode) { this.cacheMode = cacheMode; }
    public boolean isInterstitial() { return interstitial; }
    public void setInterstitial(boolean interstitial) { this.interstitial = interstitial; }
    public boolean getUseSecureDecoder() { return useSecureDecoder; }
    public void setUseSecureDecoder(boolean useSecureDecoder) { this.useSecureDecoder = useSecureDecoder; }
    public boolean getHasVideoContent() { return hasVideoContent; }
    public void setHasVideoContent(boolean hasVideoContent) { this.hasVideoContent = hasVideoContent; }
    public Integer getWidth() { return width; }
    public void setWidth(Integer width) { this.width = width; }
    public Integer getHeight() { return height; }
    public void setHeight(Integer height) { this.height = height; }
    public Integer getAdId() { return adId; }
    public void setAdId(Integer adId) { this.adId = adId; }
    public Integer getCampaignId() { return campaignId; }
    public void setCampaignId(Integer campaignId) { this.campaignId = campaignId; }
    public String getAdName() { return adName; }
    public void setAdName(String adName) { this.adName = adName; }
    public String getCampaignName() { return campaignName; }
    public void setCampaignName(String campaignName) { this.campaignName = campaignName; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderName() { return orderName; }
    public void setOrderName(String orderName) { this.orderName = orderName; }
    public String getMarketerId() { return marketerId; }
    public void setMarketerId(String marketerId) { this.marketerId = marketerId; }
    public String getMarketerName() { return marketerName; }
    public void setMarketerName(String marketerName) { this.marketerName = marketerName; }
    public String getAgency() { return agency; }
    public void setAgency(String agency) { this.agency = agency; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public Map<String, String> getKeyValueMap() { return keyValueMap; }
    public void setKeyValueMap(Map<String, String> keyValueMap) { this.keyValueMap = keyValueMap; }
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
    /**
     * The accessors spell CTA in capitals while the field is ctaAvailable, so callers use
     * isCTAAvailable and setCTAAvailable.
     */
    public boolean isCTAAvailable() { return ctaAvailable; }
    public void setCTAAvailable(boolean ctaAvailable) { this.ctaAvailable = ctaAvailable; }
    public String getAdClickUrl() { return adClickUrl; }
    public void setAdClickUrl(String adClickUrl) { this.adClickUrl = adClickUrl; }
    public String getCtaText() { return ctaText; }
    public void setCtaText(String ctaText) { this.ctaText = ctaText; }
    public List<Object> getCompanions() { return companions; }
    public void setCompanions(List<Object> companions) { this.companions = companions; }
    public List<String> getCompanionResourceUrls() { return companionResourceUrls; }
    public void setCompanionResourceUrls(List<String> companionResourceUrls) { this.companionResourceUrls = companionResourceUrls; }
    public List<String> getAdIconUrls() { return adIconUrls; }
    public void setAdIconUrls(List<String> adIconUrls) { this.adIconUrls = adIconUrls; }
}
