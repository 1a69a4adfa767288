/*
 * Exercises RNDeviceHelperModule on a Robolectric application whose device state the tests set
 * through shadows: a sticky battery broadcast, the telephony operator name, the secure Android ID,
 * activity-manager memory info and the default time zone. Most promise methods are driven through
 * call, which hands a fresh RecordingPromise to a method reference and returns it for assertions.
 * The class config also installs ProcessMemoryShadow. Further tests check that downloadFile queues
 * a DownloadManager request under the public Download folder, and that getAuthInfo reads from a
 * content provider registered under the store app's authority.
 */
package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;
import java.util.function.Consumer;

import testutil.ProcessMemoryShadow;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class RNDeviceHelperModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RNDeviceHelperModule module = new RNDeviceHelperModule(new ReactApplicationContext(app));

    /**
     * Lets a test read a promise method's result in one expression; this relies on these methods
     * settling before they return, as the asserts right after each call show.
     */
    private static RecordingPromise call(Consumer<Promise> method) {
        RecordingPromise promise = new RecordingPromise();
        method.accept(promise);
        return promise;
    }

    @Test
    public void apiLevelComesFromTheDevice() {
        RecordingPromise promise = new RecordingPromise();
        module.getApiLevel(promise);
        assertEquals(Build.VERSION.SDK_INT, promise.value);
        assertEquals(Build.VERSION.SDK_INT, module.getApiLevelSync());
    }

    @Test
    public void deviceStateComesFromTheDevice() {
        // Level 45 of scale 100 gives the 0.45 battery level asserted below; plugged 1 is AC power
        // and status 2 is charging, so isBatteryCharging resolves true.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100).putExtra("plugged", 1).putExtra("status", 2));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier One");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB, 4294967296 bytes, which getTotalMemory resolves as a double.
        memory.totalMem = 4L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        TimeZone zone = TimeZone.getDefault();
        // The country code follows the default time zone here, so Asia/Kolkata gives IN; the
        // finally block restores the zone so a failed assertion cannot leave it set for later
        // tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("IN", call(module::getCountryCode).value);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(0.45, (Double) call(module::getBatteryLevel).value, 1e-6);
        assertEquals(true, call(module::isBatteryCharging).value);
        assertEquals("Carrier One", call(module::getCarrier).value);
        assertEquals("a1b2c3", call(module::getDeviceId).value);
        assertEquals((double) (4L << 30), call(module::getTotalMemory).value);
        double used = (Double) call(module::getUsedMemory).value;
        // The exact figure depends on the running process, so the test only checks that it is
        // positive and a whole multiple of 1024.
        assertTrue(used > 0 && used % 1024 == 0);
        assertEquals(true, call(module::areNotificationsEnabled).value);
        assertEquals("", call(module::getAdvertiserId).value);  // no Play services on this device
        // Under this context the constant is the integer 0, not a double.
        assertEquals(0, module.getConstants().get("safeAreaInsetsTop"));
    }

    @Test
    public void downloadFileQueuesIntoPublicDownloads() {
        WritableMap data = Arguments.createMap();
        data.putString("path", "http://127.0.0.1:8089/files/report.pdf");
        data.putString("subPath", "reports/");
        data.putString("fileName", "a.pdf");
        // downloadFile resolves the string "download" once the request is queued, and the shadow
        // then holds it as request 0.
        assertEquals("download", call(p -> module.downloadFile(data, p)).value);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(Uri.parse("http://127.0.0.1:8089/files/report.pdf"), shadowOf(request).getUri());
        // subPath and fileName are joined under the public Download directory, so "reports/" plus
        // "a.pdf" gives a path ending in /Download/reports/a.pdf.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/reports/a.pdf"));
    }

    /** Answers the auth-info query from the store app's provider with one row of the asked columns. */
    public static class StoreAppProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row holding "token-1" whatever columns are asked for, and ignores selection,
         * args and order; a projection of more than one column would make addRow throw, because
         * the row length must match the column count.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"token-1"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void authInfoFallsBackToTheStoreAppAndTakesOnlyStringColumns() {
        WritableArray columns = Arguments.createArray();
        columns.pushString("token");
        // With no provider registered yet, the module rejects with this message.
        assertEquals("Remote Exception playhub not available", call(p -> module.getAuthInfo(columns, p)).error.getMessage());

        // Registers the provider under the store app's authority, so the same query now succeeds
        // and maps the column "token" to the row's value.
        Robolectric.setupContentProvider(StoreAppProvider.class, "com.playhub.fantasy.cricket.football.kabaddi");
        assertEquals("token-1", ((ReadableMap) call(p -> module.getAuthInfo(columns, p)).value).getString("token"));

        WritableArray wrong = Arguments.createArray();
        wrong.pushInt(1);
        // A number in the column list still rejects with this message, even though the provider
        // now answers.
        assertEquals("Invalid Column Name, it must be string", call(p -> module.getAuthInfo(wrong, p)).error.getMessage());
    }
}
