/*
 * Bridges React Native to the FCVideoPlayerManager singleton: most methods convert JavaScript
 * arguments, call the manager and resolve a promise where one is given. initializeVideoModule sets
 * up the manager with the application reference, an ads controller factory and VMAX credentials.
 * The advertising ID is fetched once, on a background thread started when the module is built, and
 * later served from a field.
 */
package jp.alneren

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.media3.common.util.UnstableApi
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.ads.FCAdsControllerFactory
import com.alneren.video.base.VideoSource
import com.alneren.video.drm.DRMInfra
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.lang.ref.WeakReference
import jp.alneren.util.Converters
import com.alneren.core.analytics.EventDetails
import com.alneren.core.analytics.FCEventManager

@OptIn(UnstableApi::class)
open class FCPlayerModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  @Volatile private var advertiserId: String? = ""
  private val TAG = "RNFCVideoPlayer"
  private var infra: DRMInfra? = null

  init {
    // The lookup runs on its own thread; if it throws, the stack trace is printed and advertiserId
    // keeps its empty value.
    val exe = Thread {
      try {
        advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(reactContext).id
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    exe.start()
  }

  override fun getName(): String {
    return "FCPlayerModule"
  }

  override fun canOverrideExistingModule(): Boolean {
    return false
  }

  @ReactMethod
  fun getAdvertiserId(promise: Promise) {
    // Resolves with whatever is stored now: an empty string if the background lookup has not
    // finished or has failed.
    promise.resolve(advertiserId);
  }

  @ReactMethod
  fun getDRMInfo(promise: Promise) {
    // The manager's DRM infrastructure is looked up on the first call and cached; the !! below
    // throws if the manager had none.
    if (infra == null) {
      infra = FCVideoPlayerManager.getInstance().drmInfra
    }
    val infraInfo: WritableMap = WritableNativeMap()
    infraInfo.putString("drmType", infra!!.drmType.toString())
    infraInfo.putString("securityLevel", infra!!.securityLevel.toString())
    promise.resolve(infraInfo)
  }

  @ReactMethod
  fun getDeviceId(promise: Promise) {
    promise.resolve(
      Settings.Secure.getString(reactApplicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    )
  }

  @ReactMethod
  fun getSupportedCodecs(promise: Promise) {
    val map = FCVideoPlayerManager.getInstance().supportedCodecTypes
    val array = WritableNativeArray()
    // map!! throws if the manager reports no codec list; otherwise every codec name goes into the
    // array that is resolved.
    for (x in map!!) {
      array.pushString(x)
    }
    val stringMapNative: MutableList<String> = ArrayList()
    for (i in 0 until array.size()) {
      val box = array.getString(i) ?: "Unknown"
      stringMapNative.add(box)
    }
    promise.resolve(array)
  }

  @ReactMethod
  fun initializeVMAX(
    billingServerAccountId: String,
    appId: String,
    secretKey: String,
    keyIdentifier: String
  ) {
    FCVideoPlayerManager.getInstance()
      .initVmaxSdk(billingServerAccountId, appId, secretKey, keyIdentifier)
  }

  @ReactMethod
  fun initializeVideoModule(
    shouldLog: Boolean,
    vmaxAccountId: String,
    appId: String,
    secretKey: String,
    keyId: String,
    shouldShowAds: Boolean,
    promise: Promise,
  ) {
    val currentActivity: Context = reactContext.applicationContext
    if (currentActivity is Application) {
      // An existing reference is kept, so only the first call records the application; get()!!
      // below throws if the referenced application has been collected.
      if (FCVideoPlayerManager.applicationRef == null) {
        FCVideoPlayerManager.applicationRef = WeakReference(currentActivity as Application)
      }
    }
    // A new factory is installed on each call, in place before initModule runs.
    FCVideoPlayerManager.adsControllerFactory = FCAdsControllerFactory()
    FCVideoPlayerManager.initModule(FCVideoPlayerManager.applicationRef.get()!!,shouldShowAds,shouldLog)
    initializeVMAX(vmaxAccountId, appId, secretKey, keyId)
    FCVideoPlayerManager.getInstance().logger.log(Log.INFO, "FCPlayerModule", "initializeVideoModule")
    promise.resolve(true)
  }

  @ReactMethod
  @UnstableApi
  fun preCacheVideos(videoMetaData: ReadableArray) {
    val videoList = ArrayList<VideoSource>()
    for (i in 0 until videoMetaData.size()) {
      // Each entry is converted with the app's package name, and the whole list goes to the
      // caching manager in its original order.
      videoList.add(Converters.toVideoSource(videoMetaData.getMap(i), reactApplicationContext.packageName))
    }
    FCVideoPlayerManager.getInstance().cachingManager.preCacheVideos(videoList)
  }

  @ReactMethod
  fun prefetchPreRollAds(vastTagIDs: ReadableArray) {
    val adTagList = ArrayList<String>()
    for (i in 0 until vastTagIDs.size()) {
      // Null entries are skipped rather than added.
      vastTagIDs.getString(i)?.let { adTagList.add(it) }
    }
    FCVideoPlayerManager.getInstance().prefetchPreRollAds(adTagList)
    FCVideoPlayerManager.getInstance().logger.log(Log.INFO, "FCPlayerModule", "prefetchPreRollAds")
  }

  @ReactMethod
  fun setCastReceiverId(castReceiverId: String?) {
    FCVideoPlayerManager.getInstance().setCastReceiverId(castReceiverId)
  }

  @ReactMethod
  fun setExoPlayerConfig(configMap: ReadableMap) {
    val exoPlayerConfig = Converters.toExoPlayerConfig(configMap)
    FCVideoPlayerManager.getInstance().setPlayerConfig(exoPlayerConfig)
  }

  @ReactMethod
  fun setNewRelicTrackerEnabled(shouldEnable: Boolean) {
    FCVideoPlayerManager.getInstance().setNewRelicTrackerEnabled(shouldEnable)
  }

  @ReactMethod
  fun stopPlayback(source: ReadableMap?, promise: Promise) {
    val videoSource = Converters.toVideoSource(source, reactApplicationContext.packageName)
    // The source is converted on the calling thread, but stopping is posted to the main looper, so
    // the promise can resolve with done before the session has stopped.
    Handler(Looper.getMainLooper()).post {
      FCVideoPlayerManager.getInstance().stopSessionFor(videoSource)
    }
    promise.resolve("done")
  }

  fun trackEvent(eventName: String, params: Map<String, Any>) {
    FCEventManager.getInstance().trackEvent(EventDetails(eventName, params))
  }
}
