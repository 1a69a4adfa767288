// Stand-in for CVAIMASdkListener, the base class in Conviva's IMA module (not served; written for this project from
// its one subclass, CVAIMASdkModule). Plain: it holds the session state the subclass reads and routes no IMA event
// to the subclass's hooks.
package com.conviva.imasdkinterface;

import com.conviva.api.ContentMetadata;
import com.conviva.sdk.ConvivaSdkConstants;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;

import java.util.Map;

/**
 * Subclasses read adPlayer, sessionId and adSessionActive directly, and releaseSessions puts the
 * last two back to -1 and false. The getVideoMetadata that takes an event ignores it and uses the
 * abstract no-argument one.
 */
public abstract class CVAIMASdkListener extends CVAdsListener {
    protected ConvivaSdkConstants.AdPlayer adPlayer = ConvivaSdkConstants.AdPlayer.SEPARATE;
    protected int sessionId = -1;
    protected boolean adSessionActive;

    protected void releaseSessions() {
        sessionId = -1;
        adSessionActive = false;
    }

    protected Map getVideoMetadata(AdEvent adEvent) {
        return getVideoMetadata();
    }

    @Override protected void handleAdError(AdErrorEvent event) {}
    @Override protected void handleAdEvent(AdEvent event) {}
    @Override protected void handleAdsManagerLoaded(AdsManagerLoadedEvent event) {}

    protected abstract void sendCustomEvent(String eventName, Map eventAttributes, int adType);
    protected abstract void reportPlaybackBitrate(int videoBitrate);
    protected abstract void reportPlaybackResolution(int height, int width);
    protected abstract void reportUserWait(boolean flag);
    protected abstract void setFrameworkInfo(String frameworkName, String frameworkVersion);
    protected abstract void reportPlaybackState(ConvivaSdkConstants.PlayerState state);
    protected abstract void reportAdFailure(ContentMetadata adContentMetadata, String msg);
    protected abstract void attachAdAnalytics();
    protected abstract void detachAdAnalytics();
    protected abstract void reportAdError(String adError, boolean contentCleanup);
    protected abstract void skipAd();
    protected abstract void cleanupAdSession();
    protected abstract void createAdSession(AdEvent adEvent);
    protected abstract void cleanupSlateSession();
    protected abstract void createSlateSession(AdEvent adEvent);
    protected abstract Map getAdMetadata();
    protected abstract Map getVideoMetadata();
}
