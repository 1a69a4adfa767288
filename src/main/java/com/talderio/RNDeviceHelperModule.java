/*
 * Exposes device, battery, memory, safe-area, notification and download helpers to JavaScript as
 * RNDeviceHelper, plus a lookup that reads auth columns from one of two external content
 * providers. Many queries come in pairs: a blocking synchronous method computes the value and a
 * promise method resolves with it. The advertising ID is fetched once on a background thread at
 * construction and cached in a volatile field that later calls read. The auth lookup passes the
 * promise down through helpers, so whichever step finishes the request settles it and the callers
 * return without touching it again.
 */
package com.talderio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.talderio.utils.TimeZoneHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class RNDeviceHelperModule extends ReactContextBaseJavaModule {
    /**
     * Keys of the map built by getPowerStateFromIntent; getBatteryLevelSync reads the level back
     * under the same key.
     */
    private static String BATTERY_LEVEL = "batteryLevel";
    private static String BATTERY_STATE = "batteryState";
    private static String LOW_POWER_MODE = "lowPowerMode";
    public static final String MODULE_NAME = "RNDeviceHelper";
    private static final String dream11PlayStoreAppAuthInfoPath = "content://com.playhub.fantasy.cricket.football.kabaddi/DataShareService/AuthInfo";
    private static final String dream11ProAuthInfoPath = "content://com.app.playhubpro/DataShareService/AuthInfo";
    /**
     * Written by the constructor's background thread and read on the bridge thread, hence
     * volatile; it holds "" until the lookup finishes and stays "" if the lookup throws.
     */
    private volatile String advertiserId;
    private final ReactApplicationContext reactContext;

    /**
     * Outcome of one provider query: only RESOLVED_DATA_AVAILABLE means the promise is already
     * resolved, while the two rejected states leave it unsettled so the caller can try the next
     * provider or reject.
     */
    private enum ContentProviderPromiseState {
        RESOLVED_DATA_AVAILABLE("Data Available"),
        REJECTED_D11_APP_NOT_AVAILABLE("PlayHub App Not Available"),
        REJECTED_D11_DATA_NOT_AVAILABLE("PlayHub Data Not Available");
        
        private final String description;

        ContentProviderPromiseState(String description) {
            this.description = description;
        }
    }

    public RNDeviceHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.advertiserId = "";
        this.reactContext = reactContext;
        // The advertising ID call blocks on a service and must not run on the main thread, so it
        // gets its own thread; getAdvertiserId can resolve "" if called before this finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(reactContext);
                    RNDeviceHelperModule.this.advertiserId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Queries the pro app's provider first, then falls back to the store app's provider.
    private void getDataFromD11ContentProvider(ReadableArray projections, Promise promise) throws RemoteException {
        // Null means the promise was already rejected for a non-string column, so nothing remains
        // to do.
        String[] projectionArray = getQueryProjections(projections, promise);
        if (projectionArray == null) {
            return;
        }
        ContentProviderPromiseState proState = getQueryProviderState(promise, projectionArray, dream11ProAuthInfoPath);
        switch (proState) {
            // Reached only on RESOLVED_DATA_AVAILABLE, where the promise is already resolved.
            default:
                return;
            case REJECTED_D11_APP_NOT_AVAILABLE:
            case REJECTED_D11_DATA_NOT_AVAILABLE:
                // The rejection message reflects only this second provider's outcome; the first
                // provider's state is dropped.
                ContentProviderPromiseState playstoreState = getQueryProviderState(promise, projectionArray, dream11PlayStoreAppAuthInfoPath);
                switch (playstoreState) {
                    case REJECTED_D11_APP_NOT_AVAILABLE:
                        promise.reject(new Throwable("Remote Exception playhub not available"));
                        return;
                    case REJECTED_D11_DATA_NOT_AVAILABLE:
                        promise.reject(new Throwable("Remote Exception data not available"));
                        return;
                    // Only the resolved case lands here, and getQueryProviderState has already
                    // settled the promise.
                    default:
                        return;
                }
        }
    }

    private int pxToDp(Context context, int px) {
        // Divides by screen density and rounds, e.g. 66 px at density 2.75 gives 24 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    private Map<String, Object> getInsetsMap(int top, int bottom, int left, int right) {
        Map<String, Object> insets = new HashMap<>();
        insets.put("safeAreaInsetsTop", Integer.valueOf(pxToDp(this.reactContext, top)));
        insets.put("safeAreaInsetsBottom", Integer.valueOf(pxToDp(this.reactContext, bottom)));
        insets.put("safeAreaInsetsLeft", Integer.valueOf(pxToDp(this.reactContext, left)));
        insets.put("safeAreaInsetsRight", Integer.valueOf(pxToDp(this.reactContext, right)));
        insets.put("isSimulator", false);
        return insets;
    }

    private WritableMap getPowerStateFromIntent(Intent batteryStatusIntent) {
        String chargingState;
        if (batteryStatusIntent == null) {
            return null;
        }
        // Each missing extra defaults to -1.
        int level = batteryStatusIntent.getIntExtra("level", -1);
        int scale = batteryStatusIntent.getIntExtra("scale", -1);
        int chargePlug = batteryStatusIntent.getIntExtra("plugged", -1);
        int status = batteryStatusIntent.getIntExtra("status", -1);
        // A 0-to-1 fraction rather than a percentage, e.g. level 45 of scale 100 gives 0.45.
        float batteryPct = (float) level / scale;
        // A zero plug value is checked before status, so a full battery off the charger reports
        // "unplugged"; when plugged, status 2 gives "charging", 5 gives "full" and anything else
        // "unknown".
        if (chargePlug == 0) {
            chargingState = "unplugged";
        } else if (status == 2) {
            chargingState = "charging";
        } else if (status == 5) {
            chargingState = "full";
        } else {
            chargingState = "unknown";
        }
        // The power-save flag comes from PowerManager, not the intent, so it reflects the state at
        // call time.
        PowerManager powerManager = (PowerManager) getReactApplicationContext().getSystemService("power");
        boolean isPowerSaveMode = powerManager.isPowerSaveMode();
        WritableMap map = Arguments.createMap();
        map.putString(BATTERY_STATE, chargingState);
        map.putDouble(BATTERY_LEVEL, batteryPct);
        map.putBoolean(LOW_POWER_MODE, isPowerSaveMode);
        return map;
    }

    private ContentProviderPromiseState getQueryProviderState(Promise promise, String[] projections, String uriString) throws RemoteException {
        Uri uri = Uri.parse(uriString);
        ContentResolver contentResolver = this.reactContext.getContentResolver();
        // A null client means no provider is registered for the URI's authority, reported as the
        // app being unavailable rather than thrown.
        ContentProviderClient client = contentResolver.acquireContentProviderClient(uri);
        if (client == null) {
            return ContentProviderPromiseState.REJECTED_D11_APP_NOT_AVAILABLE;
        }
        Cursor cursor = null;
        try {
            // Null selection, arguments and sort order request all rows, but only the first row is
            // read.
            cursor = client.query(uri, projections, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                WritableNativeMap map = new WritableNativeMap();
                // Every column of the first row is copied as a string keyed by its column name.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String val = cursor.getString(i);
                    map.putString(cursor.getColumnName(i), val);
                }
                // Resolving inside this helper is why callers return silently on the resolved
                // state.
                promise.resolve(map);
                return ContentProviderPromiseState.RESOLVED_DATA_AVAILABLE;
            }
            // A null or empty cursor counts as data not available.
            return ContentProviderPromiseState.REJECTED_D11_DATA_NOT_AVAILABLE;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            client.release();
        }
    }

    @Nullable
    private String[] getQueryProjections(ReadableArray projections, Promise promise) {
        // An empty array yields a zero-length projection that is passed to the query unchanged.
        int len = projections.size();
        String[] projectionArray = new String[len];
        for (int i = 0; i < len; i++) {
            // Rejects at the first non-string element; elements already copied are discarded with
            // the array.
            if (projections.getType(i) != ReadableType.String) {
                promise.reject(new Throwable("Invalid Column Name, it must be string"));
                return null;
            }
            projectionArray[i] = projections.getString(i);
        }
        return projectionArray;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        Window window;
        View decorView;
        WindowInsets insets;
        // With no current activity, or before the decor view has root insets, every inset is
        // reported as 0.
        if (getCurrentActivity() == null) {
            return getInsetsMap(0, 0, 0, 0);
        }
        Activity activity = getCurrentActivity();
        if (activity.getWindow() == null || (window = activity.getWindow()) == null || (decorView = window.getDecorView()) == null || (insets = decorView.getRootWindowInsets()) == null) {
            return getInsetsMap(0, 0, 0, 0);
        }
        // These insets are raw pixels; getInsetsMap converts each to dp.
        return getInsetsMap(insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom(), insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetRight());
    }

    @ReactMethod
    public void areNotificationsEnabled(Promise promise) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this.reactContext);
        promise.resolve(Boolean.valueOf(managerCompat.areNotificationsEnabled()));
    }

    @ReactMethod
    public void downloadFile(ReadableMap data, Promise promise) {
        DownloadManager manager = (DownloadManager) this.reactContext.getSystemService("download");
        // The path string is used directly as the download source URI.
        Uri Download_Uri = Uri.parse(data.getString("path"));
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        // The file name is appended directly to subPath with no separator, so subPath must end in
        // one, e.g. "docs/" plus "a.pdf" gives Downloads/docs/a.pdf.
        request.setNotificationVisibility(1).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, data.getString("subPath") + data.getString("fileName"));
        manager.enqueue(request);
        // Resolves as soon as the request is queued, not when the download completes.
        promise.resolve("download");
    }

    @ReactMethod
    public void getAdvertiserId(Promise promise) {
        promise.resolve(this.advertiserId);
    }

    @ReactMethod
    public void getApiLevel(Promise promise) {
        promise.resolve(Integer.valueOf(getApiLevelSync()));
    }

    /**
     * Blocking synchronous methods return their value directly to the JavaScript thread; the
     * promise variant wraps this one.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getApiLevelSync() {
        return Build.VERSION.SDK_INT;
    }

    @ReactMethod
    public void getAuthInfo(ReadableArray projections, Promise promise) {
        if (this.reactContext == null) {
            promise.reject(new Throwable("React Context is not available"));
            return;
        }
        try {
            // The helper settles the promise itself on every normal path; only a RemoteException
            // escapes to be rejected here.
            getDataFromD11ContentProvider(projections, promise);
        } catch (RemoteException e) {
            e.printStackTrace();
            promise.reject(new Throwable("Remote Exception " + e.getMessage()));
        }
    }

    @ReactMethod
    public void getBatteryLevel(Promise promise) {
        promise.resolve(Double.valueOf(getBatteryLevelSync()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getBatteryLevelSync() {
        // Registering a null receiver for the battery broadcast returns the last sticky intent
        // without subscribing; a null intent makes the level 0.
        WritableMap state = getPowerStateFromIntent(getReactApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")));
        if (state == null) {
            return 0;
        }
        return state.getDouble(BATTERY_LEVEL);
    }

    @ReactMethod
    public void getCarrier(Promise promise) {
        promise.resolve(getCarrierSync());
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCarrierSync() {
        String carrier = "unknown";
        ReactApplicationContext reactContext = getReactApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) reactContext.getSystemService("phone");
        if (telephonyManager != null) {
            // The operator name is returned as is when the manager exists; "unknown" is used only
            // when the service is absent.
            return telephonyManager.getNetworkOperatorName();
        }
        System.err.println("Unable to get network operator name. TelephonyManager was null");
        return carrier;
    }

    @ReactMethod
    public void getCountryCode(Promise promise) {
        try {
            String countryCode = TimeZoneHelper.getCountryCode(getReactApplicationContext());
            promise.resolve(countryCode);
        } catch (Exception e) {
            // Any failure in the country lookup rejects with the code TIMEZONE_ERROR instead of
            // propagating.
            promise.reject("TIMEZONE_ERROR", "Failed to get country code: " + e.getMessage());
        }
    }

    /**
     * Static variant for native callers that hold only a Context, with no promise and no error
     * handling.
     */
    public static String getCountryCodeSync(Context reactContext) {
        return TimeZoneHelper.getCountryCode(reactContext);
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        // Resolves Settings.Secure's "android_id" value for this device.
        promise.resolve(Settings.Secure.getString(getReactApplicationContext().getContentResolver(), "android_id"));
    }

    @ReactMethod
    public void getTotalMemory(Promise promise) {
        promise.resolve(Double.valueOf(getTotalMemorySync()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getTotalMemorySync() {
        ReactApplicationContext reactContext = getReactApplicationContext();
        ActivityManager activityManager = (ActivityManager) reactContext.getSystemService("activity");
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
            // totalMem is in bytes, widened to double; -1 signals an unavailable ActivityManager,
            // the same sentinel getUsedMemorySync uses.
            return memInfo.totalMem;
        }
        System.err.println("Unable to getMemoryInfo. ActivityManager was null");
        return -1.0d;
    }

    @ReactMethod
    public void getUsedMemory(Promise promise) {
        promise.resolve(Double.valueOf(getUsedMemorySync()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getUsedMemorySync() {
        ReactApplicationContext reactContext = getReactApplicationContext();
        ActivityManager activityManager = (ActivityManager) reactContext.getSystemService("activity");
        if (activityManager != null) {
            // Only this process's PID is queried, so exactly one entry is expected back.
            int[] pids = {Process.myPid()};
            Debug.MemoryInfo[] details = activityManager.getProcessMemoryInfo(pids);
            if (details.length != 1) {
                System.err.println("Unable to getProcessMemoryInfo. getProcessMemoryInfo did not return any info for the PID");
                return -1.0d;
            }
            // Total PSS is in kilobytes, so multiplying by 1024 gives bytes, e.g. 150000 kB
            // becomes 153600000.
            return details[0].getTotalPss() * 1024.0;
        }
        System.err.println("Unable to getProcessMemoryInfo. ActivityManager was null");
        return -1.0d;
    }

    @ReactMethod
    public void isBatteryCharging(Promise promise) {
        promise.resolve(Boolean.valueOf(isBatteryChargingSync()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isBatteryChargingSync() {
        IntentFilter ifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent batteryStatus = getReactApplicationContext().registerReceiver(null, ifilter);
        // A null sticky intent yields status 0, so the result is false rather than an error.
        int status = batteryStatus != null ? batteryStatus.getIntExtra("status", -1) : 0;
        return status == 2;
    }

    @ReactMethod
    public void preWarmWebView(final String url, final int delayInSeconds) {
        if (this.reactContext == null) {
            return;
        }
        // A WebView must be created on the main thread, so the work is posted to the main looper;
        // delayInSeconds * 1000L multiplies as long, e.g. 3 gives 3000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                RNDeviceHelperModule.this.warmUpWebView(url, delayInSeconds);
            }
        }, delayInSeconds * 1000L);
    }

    private void warmUpWebView(String url, int delayInSeconds) {
        WebView webView = new WebView(this.reactContext);
        // Setting a plain WebViewClient makes this WebView load the URL and its redirects itself
        // instead of handing navigation to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        LogInstrumentation.d("RNDeviceHelperModule", "Pre-warming WebView engine delayInSeconds " + delayInSeconds + " url " + url);
    }
}
