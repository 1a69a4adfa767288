/*
 * Hosts the app's main component on top of PIPActivity: it shows and fades out the splash screen,
 * locks the screen to portrait, registers install-referrer and analytics broadcast receivers, and
 * reports lifecycle, permission and deferred deep-link events to analytics. Background analytics
 * work is started with GlobalScope.launch, and each resulting Job is queued in eventChannel for a
 * single consumer that joins them one by one. Receivers registered in onCreate are recorded in
 * registeredReceivers and unregistered in onDestroy. The deep-link preference listener is built in
 * onCreate but is attached only between onStart and onStop, while orientation lifecycle callbacks
 * are attached in onResume and removed in onPause.
 */
package com.dalvatec

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.appsflyer.MultipleInstallBroadcastReceiver
import com.clevertap.android.sdk.targetSdkVersion
import com.clevertap.react.CleverTapModule
import com.clevertap.react.CleverTapRnAPI
import com.connectsdk.ConnectSDKManager
import com.quanerel.InstallReferrerReceiver
import com.quanerel.RNDeeplinkModule
import com.dalvatec.R
import com.dalvatec.feature.newrelic.NewRelicManager
import com.dalvatec.feature.splashscreen.FcSplashScreen
import com.dalvatec.utils.LifeCycleAnalytics
import com.dalvatec.utils.clevertap.NotificationUtils
import com.alneren.analytics.AnalyticsIO
import com.alneren.analytics.EventsBroadcastReceiver
import com.alneren.video.FCVideoPlayerManager
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.garlefen.pip.PIPActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import org.wonday.orientation.OrientationActivityLifecycle

@Instrumented
class MainActivity : PIPActivity() {
    /**
     * Kept as a field so that onStop unregisters the same instance that onStart registered;
     * SharedPreferences holds its listeners only weakly, so this field also keeps the listener
     * alive.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var prefs: SharedPreferences? = null
    private var logTag = MainActivity::class.java.simpleName

    /**
     * Int.MAX_VALUE is the unlimited capacity, so trySend never fails for lack of room; the queued
     * Jobs are already running when sent, and the channel records only the order in which they are
     * waited on.
     */
    private val eventChannel = Channel<Job>(Int.MAX_VALUE)
    private var analyticsEnabled = true
    private var networkAvailable = true
    /**
     * Stores each receiver with the context it was registered on, because unregisterReceiver must
     * be called on that same context.
     */
    private val registeredReceivers = ArrayList<Pair<Context, BroadcastReceiver>>()

    init {
        // Waits for each queued job in turn, so they finish in the order they were sent
        GlobalScope.launch(Dispatchers.Default) {
            eventChannel.consumeEach {
                it.join()
            }
        }
    }

    /**
     * From Android 14 (API 34), for apps targeting it, registering for non-system broadcasts
     * without RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED throws a SecurityException. The flagged
     * overload is therefore chosen only when both the device SDK and the app's targetSdkVersion
     * reach that level.
     */
    private fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, exported: Boolean) {
        registeredReceivers.add(context to receiver)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            context.applicationContext.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (exported) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            }
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * The superclass result is discarded, so the name returned is always "AlneRen".
     */
    override fun getMainComponentName(): String {
        super.getMainComponentName()
        return "AlneRen"
    }

    /**
     * Returns false when there is no active network or it has no capabilities. INTERNET means only
     * that the network is meant to reach the internet; it does not show that it does, which would
     * be NET_CAPABILITY_VALIDATED.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebroadcasts each configuration change as an implicit broadcast, with the Configuration
        // as a Parcelable extra, so that listening components can react.
        val configIntent = Intent("onConfigurationChanged")
        configIntent.putExtra("newConfig", newConfig)
        sendBroadcast(configIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate for the androidx splash screen to
        // take over the launch theme.
        this.installSplashScreen()
            .setOnExitAnimationListener { fadeOutSplashScreen(it) }
        // Passing null instead of savedInstanceState means the superclass never restores saved
        // state, so a recreated activity starts fresh.
        super.onCreate(null)

        // The network is checked only once, at creation; the result sets a flag and shows a toast
        // but does not block startup.
        if (!isNetworkAvailable(this)) {
            networkAvailable = false 
            Toast.makeText(this, "Internet is not available!", Toast.LENGTH_LONG).show()
        } else {
            networkAvailable = true 
        }

          // The application context outlives this activity, so the receivers are unregistered
          // explicitly in onDestroy through registeredReceivers.
          val context = applicationContext 
        // The install-referrer broadcast comes from another app, so both receivers for this action
        // are registered as exported.
        registerReceiverCompat(context, MultipleInstallBroadcastReceiver(), IntentFilter("com.android.vending.INSTALL_REFERRER"),true)
        registerReceiverCompat(context, InstallReferrerReceiver(), IntentFilter("com.android.vending.INSTALL_REFERRER"),true)
        // Registered as not exported, so only this app's own broadcasts reach the analytics
        // receiver.
        registerReceiverCompat(context, EventsBroadcastReceiver(), IntentFilter("com.alneren.analytics.SEND_EVENT"),false)

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val icon = BitmapFactoryInstrumentation.decodeResource(resources, R.mipmap.ic_launcher)
        val label = "FC"
        // Sets the label and icon shown for this task in the recents screen; the icon is decoded
        // through New Relic's instrumented BitmapFactory wrapper.
        setTaskDescription(ActivityManager.TaskDescription(label, icon))
        // Inside the coroutine, intent is read through the activity when the coroutine runs, so a
        // setIntent from onNewIntent that comes first would change which intent is tracked.
        eventChannel.trySend(GlobalScope.launch(Dispatchers.Default) {
            trackIntent(this@MainActivity, intent, "onCreate")
        })
        CleverTapRnAPI.setInitialUri(getIntent().getData())
        prefs = getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
        // The listener fires for every key change in this file; onDeeplinkChanged reacts only to
        // "deeplink".
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, keyChanged ->
            onDeeplinkChanged(this, preferences, keyChanged)
        }
    }

    override fun onDestroy() {
        ConnectSDKManager.getInstance().onDestroy()
        FCVideoPlayerManager.release()
        // Unregisters each receiver from the context it was registered on, then clears the list so
        // no receiver is unregistered twice.
        registeredReceivers.forEach { (ctx, receiver) -> ctx.unregisterReceiver(receiver) }
        registeredReceivers.clear()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including those in queued coroutines, see the
        // newest intent.
        setIntent(intent)
        CleverTapModule.setInitialUri(intent.data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationUtils.handleIntent(intent, applicationContext)
        }
    }

    override fun onPause() {
        super.onPause()
        LifeCycleAnalytics.instance.onAppPaused()
        // Pairs with the registration in onResume, so the orientation callbacks are registered at
        // most once per resume.
        this.getApplication().unregisterActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the splash layout is shown once the activity's content is set
        // up; ConnectSDK is started here and torn down in onDestroy.
        FcSplashScreen.showDefaultSplashLayout(this, applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationUtils.handleIntent(intent, applicationContext)
        }
        ConnectSDKManager.getInstance().init(application, this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val notificationManager = NotificationManagerCompat.from(this)
        // buttonName reflects whether notifications are enabled right now, whatever permission the
        // request was for.
        val isEnabled = if (notificationManager.areNotificationsEnabled()) "allow" else "deny"
        val analyticsIO = com.alneren.analytics.AnalyticsIO.getInstance(this)
        val data = HashMap<String, Any>()
        data["buttonName"] = isEnabled
        data["popupType"] = "default"
        data["requestCode"] = requestCode

        if (requestCode == 1001) {
            data["screenName"] = "OnboardingScreen"
        }

        // An empty grantResults array, as when the request is cancelled, leaves permissionResult
        // out, and only the first result is read. For example, request 1001 granted gives
        // screenName OnboardingScreen and permissionResult PERMISSION_GRANTED.
        if (grantResults.isNotEmpty()) {
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> data["permissionResult"] = "PERMISSION_GRANTED"
                PackageManager.PERMISSION_DENIED -> data["permissionResult"] = "PERMISSION_DENIED"
                else -> data["permissionResult"] = "NOT_DETERMINDED"
            }
        }

        analyticsIO.trackEvent("NotificationOptInInteracted", data)
    }

    override fun onResume() {
        super.onResume()
        eventChannel.trySend(GlobalScope.launch(Dispatchers.Default) {
            // The catch stops a failure from reaching GlobalScope's uncaught-exception handler,
            // which would otherwise crash the app; the app-start event is sent only if AnalyticsIO
            // already has an instance.
            try {
                LifeCycleAnalytics.instance.onAppResumed()
                AnalyticsIO.peekInstance()?.let { NewRelicManager.sendAppStartEvent(it.buildSessionParams()) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        getApplication().registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
    }

    override fun onStart() {
        super.onStart()
        // Deep-link changes are observed only while the activity is started; changes made while it
        // is stopped are not reported.
        prefs?.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onStop() {
        super.onStop()
        prefs?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        NewRelicManager.resetState()
    }

    private fun trackLifeCycleIntent(intent: Intent?, type: String) {
        try {
            val analyticsIO = com.alneren.analytics.AnalyticsIO.getInstance(this)
            intent?.let {
                // An intent without a data URI is ignored. When one is present, data and
                // dataString are both non-null because dataString is the URI's string form, so the
                // inner check always passes and extras is added only if present.
                if (it.data != null) {
                    val data = it.data?.toString()
                    val extras = it.extras?.toString()
                    val dataString = it.dataString?.toString()
                    if (data != null || extras != null || dataString != null) {
                        val eventData = HashMap<String, Any>()
                        eventData.put("type", type)
                        if (data != null) {
                            eventData.put("data", data)
                        }
                        if (extras != null) {
                            eventData.put("extras", extras)
                        }
                        if (dataString != null) {
                            eventData.put("dataString", dataString)
                        }

                        LogInstrumentation.d(logTag, "sendLifeCycleTrackEvent EventData $eventData")
                        analyticsIO.trackEvent("LifeCycleIntentEvent", eventData)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in building or sending the event is only logged, so tracking never
            // interrupts the lifecycle callback.
            LogInstrumentation.d(logTag, "sendLifeCycleTrackEvent Error ${e.message}")
        }
    }

    companion object {

        /**
         * Public bridge that lets the coroutine launched in onCreate reach the private
         * trackLifeCycleIntent.
         */
        fun trackIntent(activity: MainActivity, intent: Intent, type: String) {
            activity.trackLifeCycleIntent(intent, type)
        }

        private fun fadeOutSplashScreen(splashScreenView: SplashScreenViewProvider) {
             // Fades the splash view to fully transparent over 500 ms, and only when the fade ends
             // hides it and removes it.
             splashScreenView.view.animate()
            .alpha(0f)
            .setDuration(500)
            .withEndAction {
                hideSplashScreen(splashScreenView)
            }
        }

        private fun hideSplashScreen(splashScreenViewProvider: SplashScreenViewProvider) {
            splashScreenViewProvider.view.visibility = View.GONE
            // remove() takes the splash view off the screen; hiding it alone would leave it in the
            // view hierarchy.
            splashScreenViewProvider.remove()
        }

        private fun onDeeplinkChanged(activity: MainActivity, sharedPreferences: SharedPreferences, keyChanged: String?) {
            LogInstrumentation.d("DEEPLINK_LISTENER", "Deep link changed")
            // keyChanged may be null when the preferences are cleared, and the equality check with
            // the literal on the left handles that.
            if ("deeplink" == keyChanged) {
                val url = sharedPreferences.getString(keyChanged, null)
                val analyticsIO = AnalyticsIO.getInstance(activity)
                val data = HashMap<String, Any>()
                // A missing URL is logged as an empty string, while null is passed on to
                // RNDeeplinkModule unchanged; source is always "onCreate", whenever the change
                // happens.
                data["deeplinkUrl"] = url ?: ""
                data["source"] = "onCreate"
                analyticsIO.trackEvent("DeeplinkInspect", data)
                RNDeeplinkModule.setDeferredDeeplinkUrl(url)
            }
        }

    }
}
