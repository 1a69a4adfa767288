/*
 * Translates between React Native bridge values and the video player's own model objects.
 * toVideoSource and toExoPlayerConfig read a ReadableMap sent from JavaScript key by key, and call
 * a setter only when its key is present, so absent keys keep the model's defaults. toWritableMap
 * and toWritableArray go the other way: they turn plain Java maps and lists into bridge
 * structures, and each calls the other for nested maps and lists. All methods are static and keep
 * no state, so each call builds a fresh result.
 */
package jp.alneren.util;

import android.util.Log;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.base.CSAI;
import com.alneren.video.base.DAI;
import com.alneren.video.base.DAISDKType;
import com.alneren.video.base.ExoPlayerConfig;
import com.alneren.video.base.IMA;
import com.alneren.video.base.SSAI;
import com.alneren.video.base.VMAX;
import com.alneren.video.base.VMAXVastTag;
import com.alneren.video.base.VideoSource;
import com.alneren.video.base.WMDetails;
import com.alneren.video.csl.SessionDetails;
import com.alneren.video.drm.DRMDetails;
import com.alneren.video.drm.DRMProvider;
import com.alneren.video.models.PlayerType;
import com.alneren.video.models.VideoType;
import com.google.common.base.Splitter;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holder of static conversion methods; it has no fields and nothing in it is cached between calls.
 */
public class Converters {


    /**
     * Copies each supported element into a new bridge array in list order. A Float is widened to
     * double and a URI is pushed as its string form, while null and values of any other type are
     * skipped, so the output can be shorter than the input. Nested maps and lists recurse through
     * toWritableMap and this method.
     */
    public static WritableArray toWritableArray(List values) {
        WritableArray writableArray = Arguments.createArray();
        for (Object value : values) {
            if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Float) {
                writableArray.pushDouble(((Float) value).doubleValue());
            } else if (value instanceof URI) {
                writableArray.pushString(value.toString());
            } else if (value instanceof Map) {
                writableArray.pushMap((toWritableMap((Map) value)));
            } else if (value instanceof List) {
                writableArray.pushArray(toWritableArray((List) value));
            }
        }
        return writableArray;
    }

    /**
     * Reads tuning values into a new ExoPlayerConfig, one optional key at a time. All reads share
     * one try block: if a getter throws, for instance on a value of the wrong type, the remaining
     * keys are not read, and the error is logged at INFO through the player manager's logger. The
     * partly filled config is still returned rather than null.
     */
    public static ExoPlayerConfig toExoPlayerConfig (ReadableMap exoPlayerConfig) {
        ExoPlayerConfig config = new ExoPlayerConfig();
        try {
            if (exoPlayerConfig.hasKey("configId")) {
                config.setConfigId(exoPlayerConfig.getString("configId"));
            }
            if (exoPlayerConfig.hasKey("initialMaxBitRate4G")) {
                config.setInitialBitRate4G(exoPlayerConfig.getInt("initialMaxBitRate4G"));
            }
            if (exoPlayerConfig.hasKey("initialMaxBitRateWIFI")) {
                config.setInitialBitRateWIFI(exoPlayerConfig.getInt("initialMaxBitRateWIFI"));
            }
            if (exoPlayerConfig.hasKey("initialBitRateReels")) {
                config.setInitialBitRateReels(exoPlayerConfig.getInt("initialBitRateReels"));
            }
            if (exoPlayerConfig.hasKey("maxBitRatePreRollAds")) {
                config.setMaxBitRatePreRollAds(exoPlayerConfig.getInt("maxBitRatePreRollAds"));
            }
            if (exoPlayerConfig.hasKey("vastLoadTimeout")) {
                config.setVastLoadTimeout(exoPlayerConfig.getInt("vastLoadTimeout"));
            }
            if (exoPlayerConfig.hasKey("adMediaLoadTimeout")) {
                config.setAdMediaLoadTimeout(exoPlayerConfig.getInt("adMediaLoadTimeout"));
            }
            if (exoPlayerConfig.hasKey("minOffsetToLiveEdge")) {
                config.setMinOffsetToLiveEdge(exoPlayerConfig.getInt("minOffsetToLiveEdge"));
            }
            if (exoPlayerConfig.hasKey("maxOffsetToLiveEdge")) {
                config.setMaxOffsetToLiveEdge(exoPlayerConfig.getInt("maxOffsetToLiveEdge"));
            }
            if (exoPlayerConfig.hasKey("minBufferMs")) {
                config.setMinBufferMs(exoPlayerConfig.getInt("minBufferMs"));
            }
            if (exoPlayerConfig.hasKey("maxBufferMs")) {
                config.setMaxBufferMs(exoPlayerConfig.getInt("maxBufferMs"));
            }
            if (exoPlayerConfig.hasKey("bufferForPlaybackMs")) {
                config.setBufferForPlaybackMs(exoPlayerConfig.getInt("bufferForPlaybackMs"));
            }
            if (exoPlayerConfig.hasKey("bufferForPlaybackAfterRebufferMs")) {
                config.setBufferForPlaybackAfterRebufferMs(exoPlayerConfig.getInt("bufferForPlaybackAfterRebufferMs"));
            }
            if (exoPlayerConfig.hasKey("targetBufferBytes")) {
                config.setTargetBufferBytes(exoPlayerConfig.getInt("targetBufferBytes"));
            }
            if (exoPlayerConfig.hasKey("minDurationForQualityIncreaseMs")) {
                config.setMinDurationForQualityIncreaseMs(exoPlayerConfig.getInt("minDurationForQualityIncreaseMs"));
            }
            if (exoPlayerConfig.hasKey("maxDurationForQualityDecreaseMs")) {
                config.setMaxDurationForQualityDecreaseMs(exoPlayerConfig.getInt("maxDurationForQualityDecreaseMs"));
            }
            if (exoPlayerConfig.hasKey("minDurationToRetainAfterDiscardMs")) {
                config.setMinDurationToRetainAfterDiscardMs(exoPlayerConfig.getInt("minDurationToRetainAfterDiscardMs"));
            }
            // A zero fraction is treated as not supplied. For example, 0.0 skips the setter and
            // keeps the default, while 0.75 is narrowed to float and stored.
            if (exoPlayerConfig.hasKey("bandwidthFraction")) {
                double bandwidthFraction =  exoPlayerConfig.getDouble("bandwidthFraction");
                if (bandwidthFraction != 0.0) {
                    config.setBandwidthFraction((float) bandwidthFraction);
                }
            }
            // Same zero check as above; the local reuses the bandwidthFraction name but holds the
            // live-edge buffered fraction.
            if (exoPlayerConfig.hasKey("bufferedFractionToLiveEdgeForQualityIncrease")) {
                double bandwidthFraction = exoPlayerConfig.getDouble("bufferedFractionToLiveEdgeForQualityIncrease");
                if (bandwidthFraction!= 0.0) {
                    config.setBufferedFractionToLiveEdgeForQualityIncrease((float) bandwidthFraction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            FCVideoPlayerManager.getInstance().getLogger().log(Log.INFO, "Converters", e.getMessage());
        }
        return config;
    }

    /**
     * Builds a VideoSource from the JavaScript source map. Scalar fields are copied when present.
     * The nested blocks (watermark, DRM, session, SSAI, CSAI) are attached only when their
     * required keys exist. The network protocol, the SSAI flags and the video type always get a
     * value, explicit or default, and packageName decides whether an app name is added to the
     * context params at the end.
     */
    public static VideoSource toVideoSource(ReadableMap source, String packageName) {
        VideoSource videoSource = new VideoSource();

        if (source.hasKey("videoId")) {
            videoSource.setContentId(source.getString("videoId"));
        }
        if (source.hasKey("contextParams")) {
            videoSource.setContextParams(source.getMap("contextParams").toHashMap());
        }
        if (source.hasKey("title")) {
            videoSource.setTitle(source.getString("title"));
        }
        if (source.hasKey("description")) {
            videoSource.setDescription(source.getString("description"));
        }
        if (source.hasKey("posterUrl")) {
            videoSource.setPosterUrl(source.getString("posterUrl"));
        }
        if (source.hasKey("url")) {
            videoSource.setUrl(source.getString("url"));
        }
        if (source.hasKey("videoHashKey")) {
            videoSource.setVideoHashKey(source.getInt("videoHashKey"));
        }
        if(source.hasKey("wm")){
            ReadableMap wmDetails=source.getMap("wm");
            // Watermark details are attached only when enabled is true and token, URL and key are
            // all present. A map with enabled false leaves the source without watermark details
            // rather than with a disabled object.
            if(wmDetails!=null && wmDetails.hasKey("enabled") && wmDetails.getBoolean("enabled") && wmDetails.hasKey("wmToken") && wmDetails.hasKey("wmUrl") && wmDetails.hasKey("wmKey")){
                videoSource.setWmDetails(new WMDetails(wmDetails.getBoolean("enabled"),wmDetails.getString("wmToken")
                        ,wmDetails.getString("wmUrl"),wmDetails.getString("wmKey")));
            }
        }
        if(source.hasKey("drm")){
            ReadableMap drmDetails=source.getMap("drm");
            // DRM needs a non-null licence URL and a provider key, while headers are optional;
            // otherwise no DRM details are set.
            if(drmDetails!=null && drmDetails.hasKey("licenceUrl") && drmDetails.getString("licenceUrl") != null && drmDetails.hasKey("provider")){
                Map<String,String> drmRequestHeaders = new HashMap<>();
                // Each header entry needs a non-null name and a value key, and entries failing
                // that are dropped. A repeated name keeps the last value, since HashMap.put
                // overwrites.
                if(drmDetails.hasKey("headers") && drmDetails.getArray("headers") != null){
                    ReadableArray headers = drmDetails.getArray("headers");
                    for(int i=0;i<headers.size();i++){
                        ReadableMap singleHeader = headers.getMap(i);
                        if(singleHeader.hasKey("name") && singleHeader.getString("name") != null && singleHeader.hasKey("value")){
                            drmRequestHeaders.put(singleHeader.getString("name") , singleHeader.getString("value"));
                        }
                    }
                }
                // A provider key that holds null maps to DRMProvider.NONE instead of going through
                // fromString.
                videoSource.setDrmDetails(new DRMDetails(drmDetails.getString("licenceUrl"),drmRequestHeaders,drmDetails.getString("provider") != null ? DRMProvider.fromString(drmDetails.getString("provider")) : DRMProvider.NONE));
            }
        }
        if(source.hasKey("session")){
            ReadableMap sessionDetails = source.getMap("session");
            if(sessionDetails != null && sessionDetails.hasKey("baseUrl") && sessionDetails.hasKey("sessionId")){
                videoSource.setSessionDetails(new SessionDetails(sessionDetails.getString("baseUrl"),sessionDetails.getString("sessionId"),sessionDetails.getInt("ttl")));
            }
        }
        // The URL is read again here so that type detection gets an empty string rather than null
        // when no url key exists.
        String url = "";
        if (source.hasKey("url")) {
            url = (String) source.getString("url");
        }
        // Without a deliveryType, UNKNOWN's string form is passed, so getVideoType is always
        // called with a type string and the URL.
        if(source.hasKey("deliveryType")){
            videoSource.setVideoType(VideoType.getVideoType(source.getString("deliveryType"), url));
        }else{
            videoSource.setVideoType(VideoType.getVideoType(VideoType.UNKNOWN.toString(), url));
        }
        // SSAI is reset to disabled with an empty provider before parsing, so a missing or
        // incomplete ssai block leaves the existing SSAI object in a known off state.
        videoSource.getSsai().setEnabled(false);
        videoSource.getSsai().setProvider("");

        if(source.hasKey("ssai"))   {
            ReadableMap ssaiDetails=source.getMap("ssai");
            if(ssaiDetails != null && ssaiDetails.hasKey("enabled") && ssaiDetails.hasKey("provider")){
                boolean isSSAIEnabled = ssaiDetails.getBoolean("enabled");
                String provider = ssaiDetails.getString("provider");
                // There are two paths. The default provider with extraData becomes a DAI object
                // that replaces the source's SSAI, while any other non-null provider only sets the
                // enabled flag and provider on the existing SSAI. The default provider without
                // extraData, or with extraData lacking assetKey or sdkType, stays disabled.
                if(isSSAIEnabled && SSAI.Companion.getDefaultProvider().equals(provider) && ssaiDetails.hasKey("extraData")){
                    ReadableMap extraData=ssaiDetails.getMap("extraData");
                    if(extraData != null && extraData.hasKey("assetKey") && extraData.hasKey("sdkType")){
                        DAI daiDetails=new DAI();
                        daiDetails.setEnabled(true);
                        daiDetails.setProvider(provider);
                        daiDetails.setDaiSdkType(DAISDKType.Companion.fromValue(extraData.getString("sdkType")));
                        // The asset key is stored on the VideoSource itself, not on the DAI
                        // object.
                        videoSource.setAssetKey(extraData.getString("assetKey"));
                        if(extraData.hasKey("queryParams"))
                            daiDetails.setQueryParams(extraData.getString("queryParams"));
                        if(extraData.hasKey("adTagParams"))
                            daiDetails.setAdTagParams(extraData.getMap("adTagParams").toHashMap());
                        videoSource.setSsai(daiDetails);
                    }

                }else if(isSSAIEnabled && provider != null && !SSAI.Companion.getDefaultProvider().equals(provider)){
                    videoSource.getSsai().setEnabled(isSSAIEnabled);
                    videoSource.getSsai().setProvider(provider);
                }
            }
        }
        // HTTP/1.1 is the fallback when networkProtocol is absent or null.
        String networkProtocol = "HTTP/1.1";
        if(source.hasKey("networkProtocol") && source.getString("networkProtocol") != null) {
            videoSource.setNetworkProtocol(source.getString("networkProtocol"));
        }else{
            videoSource.setNetworkProtocol(networkProtocol);
        }
        // Only string values are copied into the source's existing extra-data map; numbers,
        // booleans and nested maps are ignored. An exception while iterating is printed and
        // swallowed, so entries copied before it stay and the rest of the conversion continues.
        if (source.hasKey("extraData")) {
            try {
                ReadableMap extraData = source.getMap("extraData");
                for (Iterator it = extraData.getEntryIterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                    if (entry.getValue() instanceof String) {
                        videoSource.getExtraData().put(entry.getKey(), (String) entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copied the same way as extraData: string values only, with failures printed and ignored.
        if(source.hasKey("requestHeaders")){
            try {
                ReadableMap requestHeaders=source.getMap("requestHeaders");
                for (Iterator it = requestHeaders.getEntryIterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                    if (entry.getValue() instanceof String) {
                        videoSource.getRequestHeaders().put(entry.getKey(), (String) entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(source.hasKey("playerType")){
            videoSource.setPlayerType(PlayerType.fromValue(source.getString("playerType")));
        }

        // CSAI needs enabled true plus extraData and provider keys. The provider string then picks
        // IMA or VMAX, and any other provider leaves CSAI untouched.
        if(source.hasKey("csai")){
            ReadableMap csaiDetails=source.getMap("csai");
            if(csaiDetails != null && csaiDetails.hasKey("enabled") && csaiDetails.getBoolean("enabled") && csaiDetails.hasKey("extraData")
                    && csaiDetails.hasKey("provider")){
                if(CSAI.Companion.getImaProvider().equals(csaiDetails.getString("provider"))){
                    IMA imaDetails=new IMA();
                    // IMA starts disabled and is enabled only when a non-null adTagUrl exists. The
                    // object is set on the source either way, so an IMA block without a tag yields
                    // a disabled IMA entry.
                    imaDetails.setEnabled(false);

                    ReadableMap extraData=csaiDetails.getMap("extraData");
                    if(extraData!=null && extraData.hasKey("adTagUrl") && extraData.getString("adTagUrl")!=null){
                        imaDetails.setEnabled(true);
                        imaDetails.setAdTagUrl(extraData.getString("adTagUrl"));
                    }

                    videoSource.setCsai(imaDetails);
                }else if(CSAI.Companion.getVmaxProvider().equals(csaiDetails.getString("provider"))) {
                    VMAX vmaxAds=new VMAX();

                    ReadableMap extraData=csaiDetails.getMap("extraData");
                    // isMidRollEnabled only checks that the tag-id key exists, not that the list
                    // is non-empty. VMAX is enabled when pre-roll is on, or when mid-roll tags
                    // exist and the source is live. For example, a non-live source with only
                    // midRollVastTagIds gives a VMAX object that stays disabled but is still
                    // attached.
                    boolean isPreRollEnabled = (extraData != null && extraData.hasKey("preRollEnabled") && extraData.getBoolean("preRollEnabled"));
                    boolean isMidRollEnabled = (extraData != null && extraData.hasKey("midRollVastTagIds"));
                    // Mid-roll ads are only used for live content
                    if (isPreRollEnabled || (isMidRollEnabled && videoSource.isLiveContent())) {
                        vmaxAds.setEnabled(true);
                        if(isMidRollEnabled && videoSource.isLiveContent()){
                            ReadableArray midRollVastTagIds = extraData.getArray("midRollVastTagIds");
                            // Each entry becomes a VMAXVastTag built from its vastTagId and
                            // vastTagType strings, keeping array order.
                            List<VMAXVastTag> vmaxVastTagIds = new ArrayList<>(midRollVastTagIds.size());
                            for (int i =0; i < midRollVastTagIds.size(); i++) {
                                ReadableMap vastTagId = midRollVastTagIds.getMap(i);
                                VMAXVastTag vmaxVastTag = new VMAXVastTag(vastTagId.getString("vastTagId"), vastTagId.getString("vastTagType"));
                                vmaxVastTagIds.add(vmaxVastTag);
                            }
                            vmaxAds.setMidRollVastTagIds(vmaxVastTagIds);

                            if(extraData.hasKey("midRollMaxDuration")){
                                vmaxAds.setMidRollMaxDuration(extraData.getInt("midRollMaxDuration"));
                            }
                            // The ad break interval comes from the top-level source map, not from
                            // the csai extraData.
                            if(source.hasKey("timerBasedAdInterval")){
                                vmaxAds.setLiveAdBreakInterval(source.getInt("timerBasedAdInterval"));
                            }
                        }
                        // cust_params is a query-style string, split on '&' with empty pieces
                        // skipped and then each piece split on '='. For example,
                        // "pos=pre&lang=en&&" gives {pos: pre, lang: en}. Guava's key-value
                        // splitter throws IllegalArgumentException on a piece without '=' or on a
                        // repeated key, and nothing here catches it. The result is copied into a
                        // mutable HashMap, and this runs for both the pre-roll and live mid-roll
                        // cases.
                        if(extraData.hasKey("adTagParams") && extraData.getMap("adTagParams") != null &&
                                extraData.getMap("adTagParams").hasKey("cust_params") && extraData.getMap("adTagParams").getString("cust_params") != null){
                            String extraParamsStr = extraData.getMap("adTagParams").getString("cust_params");
                            Map<String, String> split = Splitter.on('&').omitEmptyStrings().withKeyValueSeparator('=').split(extraParamsStr);
                            vmaxAds.setAdTagParams(new HashMap<>(split));
                        }
                        // Pre-roll settings are applied only when preRollEnabled was true; a live
                        // mid-roll-only setup skips this block.
                        if (isPreRollEnabled) {
                            vmaxAds.setPreRollEnabled(true);
                            if(extraData.hasKey("preRollTimeOut")){
                                vmaxAds.setPreRollTimeOut(extraData.getInt("preRollTimeOut"));
                            }
                            if(extraData.hasKey("preRollMaxDuration")){
                                vmaxAds.setPreRollMaxDuration(extraData.getInt("preRollMaxDuration"));
                            }
                            // Pre-roll tags are built the same way as the mid-roll ones, in array
                            // order.
                            if (extraData.hasKey("preRollVastTagIds")) {
                                ReadableArray vastTagArr = extraData.getArray("preRollVastTagIds");
                                List<VMAXVastTag> vmaxVastTagIds = new ArrayList<>(vastTagArr.size());
                                for (int i =0; i < vastTagArr.size(); i++) {
                                    ReadableMap vastTagId = vastTagArr.getMap(i);
                                    VMAXVastTag vmaxVastTag = new VMAXVastTag(vastTagId.getString("vastTagId"), vastTagId.getString("vastTagType"));
                                    vmaxVastTagIds.add(vmaxVastTag);
                                }
                                vmaxAds.setPreRollVastTagIds(vmaxVastTagIds);
                            }
                        }
                    }
                    // The VMAX object is attached even when it stayed disabled.
                    videoSource.setCsai(vmaxAds);
                }

            }
        }

        // When the package name contains the given prefix, it is stored as app_name in the context
        // params after every other field is set, replacing any app_name already in that map.
        if (packageName.contains("com.dalvatec")) {
           videoSource.getContextParams().put("app_name", packageName); 
        }

        return videoSource;
    }


    /**
     * Mirror of toWritableArray for maps. Keys are cast to String, so a non-string key throws
     * ClassCastException. Values of any other type, null included, are left out, and nested lists
     * and maps recurse.
     */
    public static WritableMap toWritableMap(Map map) {
        WritableMap writableMap = Arguments.createMap();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = map.get(key);

            if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                // Long values are passed to the bridge as double, since they may exceed int range.
                writableMap.putDouble(key, ((Long) value).doubleValue());
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(key, (Double) value);
            } else if (value instanceof URI) {
                writableMap.putString(key, value.toString());
            } else if (value instanceof List) {
                writableMap.putArray(key, toWritableArray((List) value));
            } else if (value instanceof Map) {
                writableMap.putMap(key, toWritableMap((Map) value));
            }
        }
        return writableMap;
    }

}
