package com.dalvatec

import android.app.Application
import android.net.Uri
import androidx.work.Configuration
import com.alneren.analytics.RND11AnalyticsModule
import com.dalvatec.feature.newrelic.FcNewRelicNativePackage
import com.dalvatec.feature.permissions.FcPermissionsNativeModule
import com.dalvatec.feature.newrelic.NewRelicManager
import com.dalvatec.feature.reelssegment.FCReelsSegmentPageManager
import com.dalvatec.feature.splashscreen.FcSplashScreenModule
import com.dalvatec.utils.LifeCycleAnalytics
import com.ellenix.PerformanceTrackerPackage
import com.dalvatec.utils.NativeToReactModule
import com.dalvatec.utils.networkutils.HttpCustomClientFactory
import com.dalvatec.utils.networkutils.LottieOkhttpNetworkFetcher
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.uimanager.ViewManager
import com.alneren.analytics.AnalyticsIO
import com.alneren.video.FCVideoPlayerManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.evnora.EvnoRaModule
import com.quatelio.QuateLioModule
import com.ixtetix.IxteTixPackage
import com.raltalix.connect.RNConnectSDKPackage
import com.garlefen.PIPNativeModule
import com.norrezo.NorreZoViewManager
import com.norrezo.SportyCutViewManager
import com.norrezo.SportyShapeViewManager
import com.quanerel.RNDeeplinkModule
import com.ralrira.RalriRaModule
import com.solvatia.SolvaTiaModule
import com.talderio.RNDeviceHelperPackage
import com.zensavel.ZensaVelModule
import jp.alneren.FCPartnerAnalyticsModule
import jp.alneren.FCPlayerManager
import jp.alneren.FCPlayerModule

/**
 * The application: a ReactApplication whose host registers every package, and which runs the
 * start-up hooks.
 */
class MainApplication : Application(), ReactApplication, Configuration.Provider {
    private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(
            RNDeviceHelperPackage(),
            FcNewRelicNativePackage(),
            PerformanceTrackerPackage(),
            IxteTixPackage(),
            RNConnectSDKPackage(getString(R.string.cast_app_id)),
            MainPackage(),
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    /** WorkManager starts on first use with this configuration (the app size report is scheduled at start). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Setting: the events collector's base URL (runs and tests point it at the stub server).
        val eventsUrl = System.getProperty("app.eventsUrl", "http://127.0.0.1:8089/")
        // No certificate pins are set ("null"), so the client pins nothing.
        val httpClientFactory = HttpCustomClientFactory(this, Uri.parse(eventsUrl).host, "null", "null")
        OkHttpClientProvider.setOkHttpClientFactory(httpClientFactory)
        LottieOkhttpNetworkFetcher(httpClientFactory.client)
        NewRelicManager.initialiseNewRelic(this)
        LifeCycleAnalytics.initialize(this)
        RND11AnalyticsModule.initializeTracker(this, eventsUrl)
        // The splash layout's player view needs the player manager before JS initialises the video module.
        FCVideoPlayerManager.initModule(this, false, false)
        // Events go out once the advertiser id is a global param; the lookup blocks, so it runs off the main thread,
        // and an id the device cannot give is empty.
        Thread {
            val advertiserId = try {
                AdvertisingIdClient.getAdvertisingIdInfo(this).id
            } catch (e: Exception) {
                null
            }
            AnalyticsIO.getInstance(this).addGlobalParams(hashMapOf("advertiserId" to (advertiserId ?: "")))
        }.start()
    }

    /** The modules and view managers that no package of their own registers. */
    class MainPackage : ReactPackage {
        override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
            NativeToReactModule(reactContext),
            ZensaVelModule(reactContext),
            EvnoRaModule(reactContext),
            QuateLioModule(reactContext),
            RND11AnalyticsModule(reactContext),
            FCPartnerAnalyticsModule(reactContext),
            FCPlayerModule(reactContext),
            PIPNativeModule(reactContext),
            RalriRaModule(reactContext),
            SolvaTiaModule(reactContext),
            RNDeeplinkModule(reactContext),
            FcPermissionsNativeModule(reactContext),
            FcSplashScreenModule(reactContext),
        )

        override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
            FCPlayerManager(reactContext),
            FCReelsSegmentPageManager(reactContext),
            NorreZoViewManager(),
            SportyShapeViewManager(),
            SportyCutViewManager(),
        )
    }
}
