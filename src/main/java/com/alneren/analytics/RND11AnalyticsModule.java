/*
 * Exposes analytics to JavaScript as the React Native module "RND11Analytics". Calls from JS
 * convert their ReadableMap arguments with EventMapConverters and pass them to the shared
 * AnalyticsIO instance and its HeartBeat. Session-data changes flow the other way, from
 * AnalyticsIO through this module, registered as its listener, to a JS device event. The static
 * initializeTracker sets up EventTracker, stores the data URL that the size reporters read, and
 * schedules the delayed size-report job.
 */
package com.alneren.analytics;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.garmeza.analytics.EventTracker;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@Instrumented
public class RND11AnalyticsModule extends ReactContextBaseJavaModule implements AnalyticsIO.ISessionDataListener {

  /**
   * Shared with EventsBroadcastReceiver and written only by initializeTracker; until that call it
   * holds its initial value.
   */
  static String dataHighwayUrl = "";
  private final AnalyticsIO analyticsIO;
  private final ReactApplicationContext reactContext;
  private final HeartBeat heartbeat;
  private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = null;

  public RND11AnalyticsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    AnalyticsIO.Companion companion = AnalyticsIO.Companion;

    this.analyticsIO = (AnalyticsIO) companion.getInstance(reactContext);
    this.heartbeat = analyticsIO.getHeartBeat();
    // Registers this module for session-data changes, which are emitted through eventEmitter once
    // initialize() has set it.
    analyticsIO.setSessionDataListener(this);
  }

  /**
   * Must run before any size report so the URL is in place. The URL is stored first because
   * scheduleAppSizeReporting copies it into the worker's input data.
   */
  public static void initializeTracker(Application application, String baseUrl) throws PackageManager.NameNotFoundException {
    dataHighwayUrl = baseUrl;
    // The error callback only logs the exception.
    EventTracker.Companion.initWithUrl(application, (e) -> {
      LogInstrumentation.e("ANALYTICS_CRASH", e.getMessage(), e);
    }, baseUrl);
    scheduleAppSizeReporting(application);
  }

  private static void scheduleAppSizeReporting(Application application) {
    Data.Builder dataBuilder = new Data.Builder();
    dataBuilder.putString("dataHighwayUrl", dataHighwayUrl);
    OneTimeWorkRequest appSizeReporter = new OneTimeWorkRequest.Builder(AppSizeWorker.class)
        .setInputData(dataBuilder.build())
        .setInitialDelay(1, TimeUnit.HOURS)
        .build();
    // REPLACE cancels any pending job with the same name. Each call therefore restarts the
    // one-hour delay, and only one such job waits at a time.
    WorkManager.getInstance(application).enqueueUniqueWork("AppSizeReporter", ExistingWorkPolicy.REPLACE, appSizeReporter);
  }

  @ReactMethod
  public void addHeartBeatContextParams(ReadableMap contextParams) {
    heartbeat.addContextParams(EventMapConverters.toHashMap(contextParams));
  }

  @ReactMethod
  public void clearHeartBeatContextParams() {
    heartbeat.clearContextParams();
  }

  @ReactMethod
  public void trackEvent(String event, ReadableMap params) {
    analyticsIO.trackEvent(event, EventMapConverters.toHashMap(params));
  }

  @Override
  public String getName() {
    return "RND11Analytics";
  }

  @Override
  public void initialize() {
    super.initialize();
    // onSessionDataChanged relies on this field being set here before it emits.
    this.eventEmitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  @Override
  public void onSessionDataChanged(@NonNull HashMap<String, Object> params) {
    eventEmitter.emit("onSessionDataChanged", EventMapConverters.toWritableMap(params));
  }

  @ReactMethod
  public void getNativeStaticParams(Promise promise) {
    // The params go through toWritableMap, so values of types it does not handle are missing from
    // the resolved object.
    HashMap params = analyticsIO.buildSessionParams();
    promise.resolve(EventMapConverters.toWritableMap(params));
  }

  @ReactMethod
  public void setStaticParams(ReadableMap params) {
    analyticsIO.addGlobalParams(EventMapConverters.toHashMap(params));
  }

  @ReactMethod
  public void setHeartBeatContextParams(ReadableMap params) {
    heartbeat.setContextParams(EventMapConverters.toHashMap(params));
  }

  @ReactMethod
  public void setDebug(Boolean debug) {
    EventTracker.Companion.setLiveMode(debug);
  }
}
