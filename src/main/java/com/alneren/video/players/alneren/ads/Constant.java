/*
 * Holds fixed settings and sample stream URLs for the ad-enabled player: a polling interval, a
 * user agent, feature flags, and HLS and DASH addresses for VOD, live, DVR and tokenised streams.
 * Only the members marked public can be used outside this package. Several URLs are chosen between
 * two strings by DEBUG_EVENTLOGGER.
 */
package com.alneren.video.players.alneren.ads;

public class Constant {
    /**
     * Interval in milliseconds, so polling runs four times per second.
     */
    static final int POLLING_FREQUENCY = 250; // polling rate in milliseconds
    static final String USER_AGENT = "VelnodexSamplePlayer/3.0";
    static final boolean HLS_STREAM = true;
    /**
     * Flag tested in the ternaries below to pick each URL.
     */
    static final boolean DEBUG_EVENTLOGGER = true;

    // sample streams
    static final String VIDEO_URL_VOD = "https://csm-e-sdk-validation.bln1.velnodex.com/csm/access/156611618/c2FtcGxlL21hc3Rlci5tM3U4?yo.av=3"; // VOD stream

    /**
     * Public, unlike most fields here, so code outside the ads package can reference it.
     */
    public static final String VIDEO_URL_LIVE = "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/velnodex02,hlssample42.m3u8?yo.br=true&yo.av=3"; // HLS Live stream

    static final String VIDEO_URL_LIVE_OMSDK = "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/velnodex02,omsdkvalidation.m3u8?yo.ad=true&yo.br=true&yo.av=3";

    /**
     * Both the flag and the strings are constants, so the whole expression is a compile-time
     * constant. It is fixed when compiled and inlined into the code that uses it.
     */
    static final String VIDEO_URL_LIVE_DASH = Constant.DEBUG_EVENTLOGGER
            ? "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/yosdk01,t2-dash.mpd?yo.br=true&yo.av=3"
            : "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/yosdk01,t2-dash.mpd?yo.br=true&yo.av=3"
    ;

    static final String VIDEO_URL_LIVE_DASH_T3 = Constant.DEBUG_EVENTLOGGER
            ? "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/yosdk01,dash.mpd?yo.jt=1000&yo.av=3"
            : "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/yosdk01,dash.mpd?yo.jt=1000&yo.av=3"
    ;

    static final String VIDEO_URL_NLSO = "https://csm-e-sdk-validation.bln1.velnodex.com/access/event/latest/110611066?promo=130805986&yo.av=3";

    /**
     * Two public DVR live URLs with similar names that point at different hosts. Check the host
     * when choosing between them.
     */
    public static final String VIDEO_URL_DVR_LIVE = Constant.DEBUG_EVENTLOGGER ?
            "https://csm-live-test.example/csm/extlive/velnodex02,hlssample42.m3u8?yo.br=true&yo.av=3&yo.lpa=dur"
            : "https://csm-live-test.example/csm/extlive/velnodex02,hlssample42.m3u8?yo.br=true&yo.av=3&yo.lpa=dur";

    public static final String VIDEO_URL_DVRLIVE = Constant.DEBUG_EVENTLOGGER ?
            "https://csm-dvr-test.example/csm/extlive/velnodex02,hlssample42.m3u8?yo.br=true&yo.av=3&yo.lpa=dur"
            : "https://csm-dvr-test.example/csm/extlive/velnodex02,hlssample42.m3u8?yo.br=true&yo.av=3&yo.lpa=dur";

    static final String VIDEO_URL_DVRLIVE_DASH = Constant.DEBUG_EVENTLOGGER ?
            "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/yosdk01,dash.mpd?yo.br=true&yo.lp=true&yo.jt=1000&yo.av=3"
            : "https://csm-e-sdk-validation.bln1.velnodex.com/csm/extlive/yosdk01,dash.mpd?yo.br=true&yo.lp=true&yo.jt=1000&yo.av=3";

    /**
     * A page URL whose url query parameter holds another stream address in percent-encoded form.
     */
    public static final String VIDEO_DVR_ALNEREN = Constant.DEBUG_EVENTLOGGER ?
            "https://demo-player.example/sdkv3/sample/index.html?url=https%3A%2F%2Fcsm-live-test.example%2Fcsm%2Fextlive%2Fyospace02%2Chlssample42.m3u8%3Fyo.br%3Dtrue%26yo.av%3D3%26yo.lpa%3Ddur"
            : "https://demo-player.example/sdkv3/sample/index.html?url=https%3A%2F%2Fcsm-live-test.example%2Fcsm%2Fextlive%2Fyospace02%2Chlssample42.m3u8%3Fyo.br%3Dtrue%26yo.av%3D3%26yo.lpa%3Ddur";

    /**
     * Please Replace the below token to get the latest CSM
     *
     */
    public static final String FC_SAMPLE_URL = "https://stream-cdn.example/csm/live/master.m3u8?hdnea=exp=1646061979~acl=*~id=DEVICE_ID_PLACEHOLDER~data=DEVICE_ID_PLACEHOLDER~hmac=HMAC_PLACEHOLDER&deviceId=DEVICE_ID_PLACEHOLDER&adversiserId=ADVERTISER_ID_PLACEHOLDER&yo.av=3&yo.br=true&yo.pbr=true&yo.lpa=dur&event_type=live&event_details=EB_channel-1";

    /**
     * Same tokenised live playlist as FC_SAMPLE_URL, with a shorter set of query parameters.
     */
    public static final String FC_SAMPLE_URL_1 = "https://stream-cdn.example/csm/live/master.m3u8?yo.br=true&yo.av=3&yo.lpa=dur&hdnea=exp=1943288928~acl=/*~hmac=HMAC_PLACEHOLDER&event_type=live&event_details=EB_channel-1";

    /**
     * Package-private flag next to the T3 DASH URL above.
     */
    static final boolean DASH_T3_SAMPLE = true;


    private Constant() {
       //This is a utility class so private constructor.
    }
}
