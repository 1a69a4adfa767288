/*
 * Bridges Google IMA ad events, received through the CVAIMASdkListener base class, to Conviva
 * analytics objects: one video session, one main ad-analytics object and an optional slate
 * ad-analytics object created per slate. Playback metrics go to the main ad object while an ad
 * session is active (sessionId not -1), and otherwise fall back to the slate object.
 * createAdSession and cleanupAdSession toggle the inherited adSessionActive and sessionId pair.
 * createSlateSession, cleanupSlateSession and reportUserWait swap which ad object the video
 * session points to.
 */
package com.conviva.imasdkinterface;

import android.content.Context;

import com.conviva.api.ContentMetadata;
import com.conviva.api.SystemSettings;
import com.conviva.internal.ModuleInterface;
import com.conviva.sdk.ConvivaAdAnalytics;
import com.conviva.sdk.ConvivaAnalytics;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CVAIMASdkModule extends CVAIMASdkListener implements ModuleInterface {

    private Context context;

    private ConvivaAdAnalytics adAnalytics;
    /**
     * Created by createSlateSession and released and nulled by cleanupSlateSession or
     * releaseSessions; it receives metrics whenever no main ad session is active.
     */
    private ConvivaAdAnalytics slateAdAnalytics;
    private  ConvivaVideoAnalytics videoAnalytics;
    /**
     * True between a wait-start report and the next wait-end report, so that repeated wait-starts
     * are ignored.
     */
    private  boolean userWaiting;

    /**
     * Builds an ad-analytics object bound to the current video session; createSlateSession uses it
     * for each new slate.
     */
    public ConvivaAdAnalytics createAdAnalytics()
    {
        return ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics);
    }
    @Override
    public void initializeModule()
    {
        setFrameworkInfo("Google IMA SDK", "3.33.0");
    }
    @Override
    protected void releaseSessions()
    {
        // Only the slate object is released here; the video and main ad references are just
        // cleared.
        super.releaseSessions();
        videoAnalytics = null;
        adAnalytics = null;
        if(slateAdAnalytics!=null){
            slateAdAnalytics.release();
            slateAdAnalytics = null;
        }
    }

    @Override
    public void releaseModule()
    {
        releaseSessions();
    }

    @Override
    protected void sendCustomEvent(String eventName, Map eventAttributes,  int adType)
    {
        // Ad-break events need a video session, so the call is logged and dropped. If both objects
        // are null, nothing happens at all.
        if(videoAnalytics == null && adAnalytics!=null){
            // Log and ignore the call
            adAnalytics.log("sendCustomEvent::No video session available" + eventName, SystemSettings.LogLevel.WARNING);
            return;
        }
        if(videoAnalytics!=null) {
            // Any other event name, including null, ends the current ad break.
            if (eventName != null && eventName.equals("Conviva.PodStart")) {
                // 5 marks a client-side ad break
                if (adType == 5){
                    videoAnalytics.reportAdBreakStarted(adPlayer, ConvivaSdkConstants.AdType.CLIENT_SIDE, eventAttributes);

                } else {
                    videoAnalytics.reportAdBreakStarted(ConvivaSdkConstants.AdPlayer.CONTENT, ConvivaSdkConstants.AdType.SERVER_SIDE, eventAttributes);
                }

            } else {
                videoAnalytics.reportAdBreakEnded();
            }
        }
    }

    @Override
    protected void reportPlaybackBitrate(int videoBitrate)
    {
        // Non-positive bitrates such as 0 or -1 are never reported.
        if(videoBitrate<=0)
            return;
        // If there is an ad session, then report the metric for ad session.
        // Else, report it for the slate session
        if(adAnalytics != null && sessionId != -1)
            adAnalytics.reportAdMetric("Conviva.playback_bitrate", videoBitrate, true);
        else if (slateAdAnalytics != null)
            slateAdAnalytics.reportAdMetric("Conviva.playback_bitrate", videoBitrate, true);
    }
    @Override
    protected void reportPlaybackResolution(int height, int width)
    {
        if(adAnalytics != null && sessionId != -1)
            adAnalytics.reportAdMetric("Conviva.playback_resolution",  height,  width);
        else if(slateAdAnalytics != null)
            slateAdAnalytics.reportAdMetric("Conviva.playback_resolution",  height,  width);
    }
    @Override
    protected void reportUserWait(boolean flag)
    {
        // flag false means wait started and true means wait ended. A start while already waiting
        // returns here, while an end is always processed.
        if(userWaiting && !flag)
            return;

        String userWaitString = ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString();
        userWaiting = true;
        if(flag){
            userWaitString = ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString();
            userWaiting = false;
            if(slateAdAnalytics!=null){
                // At wait end the slate object is reattached to the video session; at wait start,
                // attachAdAnalytics points it back to the main ad object.
                videoAnalytics.setAdAnalytics(slateAdAnalytics);
            }
        } else {
            attachAdAnalytics();
        }
        if (slateAdAnalytics != null){
            slateAdAnalytics.reportPlaybackEvent(userWaitString);
        }
    }

    @Override
    protected void setFrameworkInfo(String frameworkName, String frameworkVersion)
    {
        // A fresh map is built on each call and pushed to whichever ad objects exist. From
        // initializeModule, either object may still be null, so nothing may be sent.
        Map adInfo = new HashMap<String, Object>();
        adInfo.put("Conviva.framework", frameworkName);
        adInfo.put("moduleName", CVAIMASdkModule.class.getSimpleName());
        adInfo.put("moduleVersion", "4.0.7");

        if(adAnalytics != null)
            adAnalytics.setAdPlayerInfo(adInfo);
        if(slateAdAnalytics != null)
            slateAdAnalytics.setAdPlayerInfo(adInfo);
    }

    @Override
    protected void reportPlaybackState(ConvivaSdkConstants.PlayerState state)
    {
        if(adAnalytics != null && sessionId != -1)
            adAnalytics.reportAdMetric("Conviva.playback_state", state);
        else if(slateAdAnalytics != null)
            slateAdAnalytics.reportAdMetric("Conviva.playback_state", state);
    }

    @Override
    protected void  reportAdFailure(ContentMetadata adContentMetadata, String msg) {

        Map streamInfo = new HashMap<String, Object>();
        // The failure is reported only when the main ad object exists, and the slate then receives
        // the same info. adContentMetadata must be non-null here.
        if(adAnalytics != null) {
            streamInfo.put("Conviva.assetName", adContentMetadata.assetName);
            adAnalytics.reportAdFailed(msg, streamInfo);
            if(slateAdAnalytics != null) {
                slateAdAnalytics.reportAdFailed(msg, streamInfo);
            }
        }
    }

    @Override
    protected void attachAdAnalytics()
    {
        if(videoAnalytics != null)
            videoAnalytics.setAdAnalytics(adAnalytics);
    }

    @Override
    protected void detachAdAnalytics()
    {
        if(videoAnalytics != null)
            videoAnalytics.setAdAnalytics(null);
    }

    @Override
    protected void reportAdError(String adError, boolean contentCleanup)
    {
        if(adAnalytics != null)
        {
            // Every ad error is reported as FATAL, to the main ad object in preference to the
            // slate.
            adAnalytics.reportAdError(adError, ConvivaSdkConstants.ErrorSeverity.FATAL);
        } else if (slateAdAnalytics != null)
        {
            slateAdAnalytics.reportAdError(adError, ConvivaSdkConstants.ErrorSeverity.FATAL);
        }
    }

    @Override
    protected void skipAd()
    {
        if(adAnalytics != null)
            adAnalytics.reportAdSkipped();
    }
    @Override
    protected void cleanupAdSession()
    {
        // The adSessionActive guard makes the ad-ended report happen at most once per session.
        if(adSessionActive) {
            if (adAnalytics != null) {
                adAnalytics.log("cleanupAdSession::", SystemSettings.LogLevel.INFO);
                adAnalytics.reportAdEnded();
            }
            sessionId = -1;
            adSessionActive = false;
        }
    }
    @Override
    protected void createAdSession( AdEvent adEvent)
    {
        // Only one ad session is tracked at a time. If adAnalytics is null, adSessionActive stays
        // false, so a later call retries.
        if(!adSessionActive) {
            if (adAnalytics != null) {
                if(adEvent != null) {
                    adAnalytics.log("createAdSession::" + adEvent.getAd(), SystemSettings.LogLevel.INFO);
                }

                // Uses the AdEvent overload of getVideoMetadata. Its entries are copied into a new
                // map, so reportAdLoaded gets its own map.
                Map allData = getVideoMetadata(adEvent);
                Map videoAdAnalyticsMetadata = new HashMap();

                if (allData != null) {
                    Iterator<String> iterator = allData.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = allData.get(key);
                        videoAdAnalyticsMetadata.put(key, value);
                    }
                }

                adAnalytics.reportAdLoaded(videoAdAnalyticsMetadata);
                adSessionActive = true;
                // Storing the session id lets the metric methods route to the ad session until
                // cleanupAdSession resets it.
                sessionId = adAnalytics.getSessionId();
            }
        }
    }

    @Override
    protected void cleanupSlateSession()
    {
        // After the slate ends and is released, the video session is pointed back at the main ad
        // object.
        if(slateAdAnalytics != null) {
            slateAdAnalytics.log("cleanupSlateSession::", SystemSettings.LogLevel.INFO);
            slateAdAnalytics.reportAdEnded();
            slateAdAnalytics.release();
            slateAdAnalytics = null;
            attachAdAnalytics();
        }
    }

    @Override
    protected void createSlateSession( AdEvent adEvent)
    {
        // Each call makes a new slate object. videoAnalytics must be non-null before the
        // setAdAnalytics call below.
        slateAdAnalytics = createAdAnalytics();

        Map allData = getVideoMetadata(adEvent);
        Map videoAdAnalyticsMetadata = new HashMap();

        if (allData != null) {
            Iterator<String> iterator = allData.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = allData.get(key);
                videoAdAnalyticsMetadata.put(key, value);
            }
        }
        // The slate is attached to the video session before its load is reported.
        videoAnalytics.setAdAnalytics(slateAdAnalytics);
        slateAdAnalytics.log("createSlateSession::", SystemSettings.LogLevel.INFO);
        slateAdAnalytics.reportAdLoaded(videoAdAnalyticsMetadata);
        // The slate is marked PLAYING straight after loading.
        slateAdAnalytics.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING);
    }

    @Override
    protected Map getAdMetadata()
    {
        // Returns an empty map when there is no ad object, so callers need no null check.
        if (adAnalytics != null)
            return adAnalytics.getMetadataInfo();
        return new HashMap();
    }
    @Override
    protected Map getVideoMetadata()
    {
        // Returns an empty map when there is no video session, for the same reason.
        if (videoAnalytics != null)
            return videoAnalytics.getMetadataInfo();
        return new HashMap();
    }
}
