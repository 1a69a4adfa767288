/*
 * Wires Google IMA dynamic ad insertion into an ExoPlayer media source factory and turns IMA ad
 * events into named analytics broadcasts on the player view. initDai builds a server-side ads
 * loader, installs it and a lazily built client-side loader on the given factory, then attaches
 * the player to them. Ad events arrive through onAdEvent, which flattens each Ad into a key-value
 * map with createAnalyticsMap before broadcasting. release frees both loaders and clears the
 * session flag, so a later initDai starts from fresh loaders.
 */
package com.alneren.video.players.alneren.dai

import android.content.Context
import android.util.Log

import com.alneren.video.ima.ImaAdsLoader
import com.alneren.video.ima.ImaServerSideAdInsertionMediaSource
import com.alneren.video.players.FCBaseExoPlayerView
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.impl.data.c
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.ui.AdViewProvider

class GoogleDAIManager(val context: Context, private val adViewProvider: AdViewProvider,
                       private val player: FCBaseExoPlayerView): AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private var adsLoader: AdsLoader? = null
    var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null
    /**
     * Set to true at the end of initDai and back to false by release; isSessionAvailable only
     * reports it.
     */
    private var sessionAvailable = false;

    private fun integrateDAIMediaSourceFactory(mediaSourceFactory: DefaultMediaSourceFactory):
            MediaSource.Factory {

        // This manager is registered as both the event and error listener before build, so every
        // server-side ad event reaches onAdEvent and onAdError.
        val serverSideAdsBuilder = ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(context, adViewProvider)
        serverSideAdsBuilder.apply {
            setAdEventListener(this@GoogleDAIManager)
            setAdErrorListener(this@GoogleDAIManager)

        }


        serverSideAdsLoader = serverSideAdsBuilder.build()

        val adsMediaSourceFactory: MediaSource.Factory = mediaSourceFactory

        // The loader must be built first, because the factory receives it through a non-null
        // assertion.
        val imaSsMediaSourceFactory: ImaServerSideAdInsertionMediaSource.Factory =
            ImaServerSideAdInsertionMediaSource.Factory(
                serverSideAdsLoader!!,
                adsMediaSourceFactory)



        // The provider ignores the ad tag URI and always hands back the one shared client-side
        // loader.
        mediaSourceFactory
            .setAdsLoaderProvider { adTagUri -> getClientSideAdsLoader() }
            .setAdViewProvider(adViewProvider)
            .setServerSideAdInsertionMediaSourceFactory(imaSsMediaSourceFactory)

        return mediaSourceFactory

    }

    /**
     * Needs the player view to already hold a player: the server-side loader asserts getPlayer_2()
     * is non-null. The client-side loader gets the player here only if the provider has already
     * created it.
     */
    fun initDai(mediaSourceFactory: DefaultMediaSourceFactory): MediaSource.Factory {

        val advertisingMediaSourceFactory = integrateDAIMediaSourceFactory(mediaSourceFactory)

        adsLoader?.apply {
            setPlayer(player.getPlayer_2())
        }

        serverSideAdsLoader?.apply {
            setPlayer(player.getPlayer_2()!!)
        }

        sessionAvailable = true

        return  advertisingMediaSourceFactory

    }


    private fun getClientSideAdsLoader(): AdsLoader {
        // The client-side ads loader is created once and then reused.
        if (adsLoader == null) {
            val imaAdsLoaderBuilder = ImaAdsLoader.Builder(context)
            adsLoader = imaAdsLoaderBuilder.build()
        }
        // The cast is non-null because the branch above fills the field whenever it was empty.
        return adsLoader as AdsLoader
    }

    fun isSessionAvailable(): Boolean {
        return sessionAvailable
    }


    /**
     * Nulling the fields lets a later getClientSideAdsLoader and integrateDAIMediaSourceFactory
     * build new loaders instead of reusing released ones.
     */
    fun release() {
        sessionAvailable = false
        adsLoader?.release()
        adsLoader = null
        serverSideAdsLoader?.release()
        serverSideAdsLoader = null
    }

    override fun onAdEvent(p0: AdEvent?) {
        Log.i("dai_sdk", "event "+p0)
        if (p0 == null) return
        // A failure while building the map or broadcasting is logged here, so it never leaves the
        // listener callback.
        try{
            when (p0.type){
                AdEvent.AdEventType.AD_BREAK_STARTED -> {
                    player.broadcastEvent("adBreakStarted", createAnalyticsMap(p0.ad))
                }
                AdEvent.AdEventType.AD_BREAK_ENDED -> {
                    player.broadcastEvent("adBreakEnded", createAnalyticsMap(p0.ad))
                }
                AdEvent.AdEventType.STARTED -> {
                    val analyticsMap = createAnalyticsMap(p0.ad)
                    // The key is missing when the ad was null or the map builder failed early, so
                    // the check avoids a failed cast. When it is true, the ad view group is
                    // emptied before the start is broadcast.
                    if(analyticsMap.containsKey("nativeOverlayVisible") && analyticsMap["nativeOverlayVisible"] as Boolean){
                        adViewProvider.adViewGroup?.removeAllViews()
                    }
                    player.broadcastEvent("adStarted", analyticsMap)
                }
                AdEvent.AdEventType.COMPLETED -> {
                    player.broadcastEvent("adEnded", createAnalyticsMap(p0.ad))
                }
                else -> {

                }
            }
        }
        catch (e: Exception){
            Log.e("dai_sdk", "exception in firing ads ", e)
        }
    }


    /**
     * Returns an empty map for a null ad. If a getter throws, the keys put before it stay in the
     * returned map.
     */
    private fun createAnalyticsMap(ad: Ad?): HashMap<String, Any?>{
        val analyticsMap = HashMap<String, Any?>()

        ad?.let { ad ->
            try{
                /* Main fields of Ad objects to get data of */
                analyticsMap["adId"] = ad.adId
                analyticsMap["adDuration"] = ad.duration
                analyticsMap["adBreakDuration"] = ad.duration
                analyticsMap["adRemainingTime"] = ad.duration
                analyticsMap["adBreakRemainingTime"] = ad.duration
                analyticsMap["adBreakLinear"] = ad.isLinear
                analyticsMap["adType"] = ad.contentType
                analyticsMap["adTitle"] = ad.title
                analyticsMap["height"] = ad.height
                analyticsMap["width"] = ad.width
                analyticsMap["streamUrl"] = ad.surveyUrl
                // The pod index picks the position: 0 gives "preroll", -1 gives "postroll", and
                // any other value, for example 2, gives "midroll".
                analyticsMap["adBreakPosition"] = if(ad.adPodInfo.podIndex == 0) "preroll" else if(ad.adPodInfo.podIndex == -1) "postroll" else "midroll"
                /* Use the last wrapper's system and ids if the ad is wrapped, else the ad's own */
                val adWrapperIds: Array<String>
                val adSystem: String
                val adId: String
                val creativeId: String
                if (ad.adWrapperIds.isNotEmpty()) {
                    adWrapperIds = ad.adWrapperIds
                    // The ids array's last index is also used for the systems and creative-id
                    // arrays. With three wrapper ids, index 2 is read from all three arrays.
                    adSystem = ad.adWrapperSystems[adWrapperIds.size - 1]
                    adId = ad.adWrapperIds[adWrapperIds.size - 1]
                    creativeId = ad.adWrapperCreativeIds[adWrapperIds.size - 1]
                } else {
                    adSystem = ad.adSystem
                    adId = ad.adId
                    creativeId = ad.creativeId
                }

                analyticsMap["firstAdSystem"] = adSystem
                analyticsMap["firstAdId"] = adId
                analyticsMap["firstCreativeId"] = creativeId
                analyticsMap["creativeId"] = ad.creativeId
                analyticsMap["adDescription"] = ad.description
                ad.companionAds?.let { companionAds ->
                    if (companionAds.isNotEmpty()) {
                        // Only the first companion's resource value is used, and only when the
                        // list is non-null and non-empty.
                        analyticsMap["adIconUrl"] = companionAds.first().resourceValue
                    }
                }


                if(ad is c){
                    analyticsMap["adClickUrl"] = ad.clickThruUrl
                    // A click-through URL containing "hideDAIOverlay" marks the overlay as
                    // visible, which makes the STARTED handler clear the ad views.
                    analyticsMap["nativeOverlayVisible"] = ad.clickThruUrl.contains("hideDAIOverlay")
                }
                else{
                    analyticsMap["nativeOverlayVisible"] = false
                }

            }
            catch (e: Exception){
                Log.e("dai_sdk", "exception in creating analytics map ", e)
            }
        }

        return analyticsMap
    }

    /**
     * Ad errors are only logged. They are not broadcast to the player view.
     */
    override fun onAdError(p0: AdErrorEvent?) {
        Log.i("dai_ads", "add error event "+p0)
    }

}
