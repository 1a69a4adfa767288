/*
 * Keeps the SDK's credentials and shared state in one lazily created instance and runs start-up,
 * ad-space creation and app-config refresh from it. initialize stores the keys, checks the network
 * and parameters, and starts the advertising-id lookup in the background. It then fetches the
 * source configuration, and only that callback starts services and ad spots and sets the flag that
 * createVmaxAdSpace checks. App-config JSON is fetched over HTTP, and each top-level key goes to a
 * handler registered under that key. An "expiry" value schedules a timer that clears and refetches
 * the config, and release stops services, drops handlers and cancels that timer.
 */
package com.dorvero.ng.core

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup

import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.error.VmaxCoreException
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdsInsertionListener
import com.dorvero.ng.interfaces.VmaxAdsInsertionProcessListener
import com.dorvero.ng.interfaces.VmaxAppConfigHandler
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.internal.VmaxAdSpotManager
import com.dorvero.ng.internal.VmaxRemoteAdsConfig
import com.dorvero.ng.internal.VmaxServicesManager
import com.dorvero.ng.internal.adLayout.VmaxAdLayout
import com.dorvero.ng.internal.geodetection.VmaxGeoDetectionService
import com.dorvero.ng.internal.memory.VmaxMemoryMonitor
import com.dorvero.ng.internal.sourceconfig.VmaxSourceConfiguration
import com.dorvero.ng.internal.userprofile.VmaxUserProfileService
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.request.VmaxAdsInsertionRequest
import com.dorvero.ng.request.VmaxRequest
import com.dorvero.ng.request.advisor.VmaxRequestAdvisorManager
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxAdsInsertionRequestBuilder
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxAdspotRequestBuilder
import com.dorvero.ng.utilities.Constant
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog
import com.dorvero.ng.utilities.VmaxLogger.Companion.showErrorLog

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * The constructor is private, so getInstance is the only way to obtain the object, and every
 * caller shares its fields.
 */
class VmaxManager private constructor() {
    var accountKey: String? = null
    var appId: String? = null
    var privateKey: String? = null
    var keyId: String? = null
    /**
     * advertisingId and limitAdTracking are written from a background thread by
     * fetchAdvertisingId, so they can still be null right after initialize returns.
     */
    var advertisingId: String? = null
    var limitAdTracking: String? = null
    var applicationContext: Context? = null
    private var initializationListener: InitializationStatusListener? = null
    var isAppMuted: Boolean? = false
    var vmaxAdLayout: VmaxAdLayout? = null
    var remoteAdsConfig: VmaxRemoteAdsConfig? = null

    /**
     * Maps a top-level app-config key to the handler that receives its value; registering the same
     * key again replaces the earlier handler.
     */
    private var handlerMap = HashMap<String, VmaxAppConfigHandler>()
    private var appConfigObject: JSONObject? = null
    private var appConfigExpiryTimer: Timer? = null
    /**
     * Read from the config's "expiry" key and passed straight to Timer.schedule, so it is a delay
     * in milliseconds.
     */
    private var appConfigExpiry: Int? = null

    /**
     * Becomes true only in the source-config success callback, and only when both service and
     * ad-spot initialization report success.
     */
    private var isAppInitialized = false

    internal var asSecretKey: String? = null
    internal var dgsSecretKey: String? = null
    internal var upsSecretKey: String? = null

    companion object {
        private var singletonInstance: VmaxManager? = null

        /**
         * Synchronized so that two threads calling first at once cannot create two instances; the
         * instance is assigned before returning, so the result is non-null here.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxManager? {
            if (singletonInstance == null) {
                singletonInstance = VmaxManager()
            }
            return singletonInstance
        }
    }

    fun initialize(accountKey: String, appId: String, privateKey: String, keyId: String, applicationContext: Context, initializationListener: InitializationStatusListener) {
        try {
            this.accountKey = accountKey
            this.appId = appId
            this.privateKey = privateKey
            this.keyId = keyId
            // Keeps the application-level context rather than the one passed in, so an Activity
            // handed to initialize is not held by the long-lived instance.
            this.applicationContext = applicationContext.applicationContext
            this.initializationListener = initializationListener

            // With no network the call fails at once with code 1001, but the credentials and
            // listener assigned above stay stored.
            if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
                initializationListener.onFailure(VmaxCoreError(1001, "Please check your internet connection"))
                return
            }

            // All four values must be non-empty; a value made only of spaces still passes this
            // check.
            if (appId.isNotEmpty() && accountKey.isNotEmpty() && privateKey.isNotEmpty() && keyId.isNotEmpty()) {
                Utility.computeUserAgent(applicationContext)
                // Returns without waiting; the advertising id arrives later on its own thread.
                fetchAdvertisingId()

                val sourceConfigStatusListener = object : VmaxSourceConfiguration.SourceConfigStatusListener {
                    override fun onSuccess() {
                        // Both initializers run before their results are combined, so ad-spot
                        // initialization runs even when service initialization returned false.
                        val servicesInitialized = VmaxServicesManager.instance!!.initialize()
                        val adSpotsInitialized = VmaxAdSpotManager.getInstance()!!.initialize()
                        if (servicesInitialized && adSpotsInitialized) {
                            isAppInitialized = true
                            VmaxMemoryMonitor.getInstance()!!.initialize(applicationContext)
                            initializationListener.onSuccess()
                        } else {
                            initializationListener.onFailure(VmaxCoreError(1001, "Service domains or tag id inventory data not found"))
                            isAppInitialized = false
                        }
                    }

                    override fun onFailure(vmaxError: VmaxError?) {
                        initializationListener.onFailure(vmaxError)
                    }
                }
                // initialize returns once this request is started; success or failure is reported
                // later through the listener above.
                VmaxSourceConfiguration.getInstance()!!.fetchSourceConfig(sourceConfigStatusListener)

            } else
                initializationListener.onFailure(VmaxCoreError(1001, "Mandatory parameters are missing"))
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during setup is reported as code 1001 with no message.
            initializationListener.onFailure(VmaxCoreError(1001))
        }
    }

    fun createAdsInsertionRequestBuilder(): VmaxAdsInsertionRequestBuilder {
        return VmaxAdsInsertionRequestBuilder()
    }

    fun createAdspotRequestBuilder(): VmaxAdspotRequestBuilder {
        return VmaxAdspotRequestBuilder()
    }

    fun process(adsInsertionRequest: VmaxAdsInsertionRequest, contentPlayerView: ViewGroup, exoPlayer: Any, adContainer: ViewGroup, adBreakPosition: Int, processListener: VmaxAdsInsertionProcessListener?, adsInsertionListener: VmaxAdsInsertionListener?) {
        adsInsertionRequest.processAdsInsertionRequest(contentPlayerView, exoPlayer, adContainer, adBreakPosition, processListener, adsInsertionListener)
    }

    fun process(vmaxRequest: VmaxRequest) {
        vmaxRequest.processAdRequest()
    }

    /**
     * tagId is trimmed before validation and construction, so " ab12 " yields a space for "ab12";
     * null is returned whenever initialization has not succeeded.
     */
    fun createVmaxAdSpace(tagId: String, context: Context): VmaxAdSpace? {
        return if (isAppInitialized) {
            if (tagId.isNotEmpty()) {
                if(Utility.isAlphanumeric(tagId.trim())){
                    showDebugLog("Creating VmaxAdSpace object")
                    VmaxAdSpace(tagId.trim(), context)
                }else{
                    showErrorLog("TagId should be alphanumeric value")
                    null
                }
            } else {
                showErrorLog("Provide valid tagId")
                null
            }
        } else {
            showErrorLog("App is not initialized yet")
            null
        }
    }

    /**
     * These getters use !!, so they throw a NullPointerException if the matching singleton returns
     * null.
     */
    val vmaxApplication: VmaxApplication
        get() = VmaxApplication.instance!!

    val vmaxDevice: VmaxDevice
        get() = VmaxDevice.instance!!

    val vmaxUser: VmaxUser
        get() = VmaxUser.getInstance()!!

    private fun fetchAdvertisingId() {
        // A new single-thread executor is made per call; shutdown lets the queued task finish and
        // then lets the thread end.
        val executorService = Executors.newSingleThreadExecutor()
        executorService.execute {
            // The pair's first value is stored as the limit-ad-tracking flag and the second as the
            // advertising id, and both are copied into the device request attributes.
            val androidIdPair: Pair<String, String> = Utility.computeAdvertisingId(getInstance()?.applicationContext)
            limitAdTracking = androidIdPair.first
            advertisingId = androidIdPair.second
            VmaxDevice.instance!!.advertisingIdRequestAttribute.value = advertisingId
            VmaxDevice.instance!!.limitAdTrackingRequestAttribute.value = limitAdTracking
        }
        executorService.shutdown()
    }

    private fun fetchAppConfig() {
        // Fills the URL template; only the account-key replacement ignores case, and a null appId
        // would appear as the text "null".
        val url = Constant.VmaxUrlConstant.APP_CONFIG_QUERY_URL.replace("{account-key}", getInstance()!!.accountKey!!, true)
            .replace("{acs-endpoint-version}", "1.0.0")
            .replace("{app-id}", "$appId")
        showDebugLog("App Config service : Fetching data - $url")

        val vmaxHttpClientModel = VmaxHttpClientModel(url, null, VmaxHttpMethod.GET)
        val clientController = VmaxHttpClientController(vmaxHttpClientModel, object : VmaxHttpClientStatusListener {
            override fun onFailure(vmaxError: VmaxError?) {
                showDebugLog("App Config service : failed to fetch data vmaxError: ${vmaxError?.getErrorDescription()}")
            }

            override fun onSuccess(response: String?, headers: HashMap<String, String>?) {
                showDebugLog("App Config service : response received")
                // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the JSON
                // parser.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        appConfigObject = JSONObject(response)
                        for (keyString in appConfigObject!!.keys()) {
                            val value: Any = appConfigObject!!.get(keyString)
                            if (keyString == "expiry") {
                                // A non-integer "expiry" throws ClassCastException, which the
                                // catch below handles; the loop then stops, so keys after it are
                                // not delivered.
                                appConfigExpiry = value as Int
                                startAppConfigExpiryTimer()
                            }
                            if (handlerMap.containsKey(keyString)) {
                                val appConfigHandler = handlerMap[keyString]
                                // Any handled key must map to a JSON object; another value type
                                // throws and ends processing the same way.
                                appConfigHandler!!.onConfigReceived(value as JSONObject)
                            }
                        }
                    } catch (e: Exception) {
                        showErrorLog("Error parsing app config json : $e")
                    }
                } else {
                    showErrorLog("App config not found")
                }
            }
        })

        try {
            // Only VmaxCoreException is caught here; other failures arrive through onFailure
            // above.
            clientController.request()
        } catch (e: VmaxCoreException) {
            showDebugLog("App config : network failed to fetch data")
        }
    }

    fun getSourceConfiguration(key: String): String? {
        return VmaxSourceConfiguration.getInstance()!!.getConfig(key)
    }

    // Drops the cached app config and fetches it again once the expiry delay has passed
    private fun startAppConfigExpiryTimer() {
        // A missing, zero or negative expiry schedules nothing, and the cached config stays. For
        // example, an expiry of 60000 clears the config and refetches it after 60 seconds.
        if (appConfigExpiry != null) {
            if (appConfigExpiry!! > 0) {
                appConfigExpiryTimer = Timer()
                appConfigExpiryTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        showDebugLog("App Config data expired")
                        appConfigObject = null
                        // The refetch schedules a new timer only if the new response again carries
                        // a positive expiry.
                        fetchAppConfig()
                    }
                }, appConfigExpiry!!.toLong())
            }
        }
    }

    fun register(key: String, handler: VmaxAppConfigHandler) {
        handlerMap[key] = handler
    }

    /**
     * Stops the services and cancels the pending expiry timer; the credentials, isAppInitialized
     * and appConfigObject keep their values.
     */
    fun release() {
        showDebugLog("VmaxManager release()")
        VmaxGeoDetectionService.getInstance()!!.release()
        VmaxUserProfileService.getInstance()!!.release()
        VmaxRequestAdvisorManager.getInstance()!!.release()
        VmaxMemoryMonitor.getInstance()!!.release()
        handlerMap.clear()
        appConfigExpiryTimer?.cancel()
        appConfigExpiryTimer = null
    }

    /**
     * Callback for initialize; it is called exactly once per initialize call, either directly or
     * from the source-config callback.
     */
    interface InitializationStatusListener {
        fun onSuccess()
        fun onFailure(vmaxError: VmaxError?)
    }
}
