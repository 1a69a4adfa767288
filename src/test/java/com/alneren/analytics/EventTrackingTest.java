/*
 * Robolectric tests that drive the analytics modules, worker and receiver against a StubServer
 * collector and check the JSON bodies it receives. setUp clears EventTracker's singleton by
 * reflection and builds a new tracker on this test's server, and tearDown stops that server. Each
 * test triggers events and then uses collected to poll the server's received lines. When the send
 * waits on the batch timer, collected also advances the main looper clock. The assertions check
 * fields such as static params, the session id, the user id and app sizes.
 */
package com.alneren.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.garmeza.analytics.EventTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.alneren.FCPartnerAnalyticsModule;
import stubserver.StubServer;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        // The tracker is a process-wide singleton; each test starts a fresh one on its own server.
        Field instance = EventTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target passed to set is null; clearing it makes
        // initializeTracker build a new tracker bound to this test's server.
        instance.set(null, null);
        RND11AnalyticsModule.initializeTracker(app, server.baseUrl() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes alternating key and value strings; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key, and a non-string throws ClassCastException.
     */
    private static ReadableMap map(Object... keysAndValues) {
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs the clock on past the tracker's 10 s batch timer until the collector got a body containing text. */
    private String collected(String text, boolean advanceClock) throws InterruptedException {
        // Up to 100 rounds of 50 ms real sleep, about five seconds of wall time, before the
        // AssertionError.
        for (int i = 0; i < 100; i++) {
            for (String line : server.received) {
                if (line.contains(text)) return line;
            }
            // Each round moves the looper clock 11 s, so a pending batch timer fires at least once
            // per round.
            if (advanceClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            Thread.sleep(50);
        }
        throw new AssertionError("collector never got " + text + "; got " + server.received);
    }

    private RND11AnalyticsModule readyModule() {
        RND11AnalyticsModule module = new RND11AnalyticsModule(new ReactApplicationContext(app));
        module.initialize();
        // Sets the session id and launch type that later assertions read back as app_session_id
        // and launchType.
        AnalyticsIO.Companion.getInstance(app).updateSession("session-1", "COLD");
        module.setStaticParams(map("advertiserId", "ad-1"));
        return module;
    }

    @Test
    public void trackedEventsReachTheCollectorWithStaticParamsAfterABatch() throws Exception {
        RND11AnalyticsModule module = readyModule();
        module.trackEvent("ScreenViewed", map("screen", "home"));
        module.trackEvent("ButtonTapped", map("button", "play"));

        // Each trackEvent is queued from its own background task, so the two may go in one batch or in two.
        String body = collected("\"screen\":\"home\"", true);
        assertTrue(body, body.contains("\"advertiserId\":\"ad-1\""));
        assertTrue(body, body.contains("\"app_session_id\":\"session-1\""));
        assertTrue(body, collected("\"button\":\"play\"", true).contains("\"advertiserId\":\"ad-1\""));
    }

    @Test
    public void nativeStaticParamsAreTheSessionParams() {
        RND11AnalyticsModule module = readyModule();
        RecordingPromise promise = new RecordingPromise();
        // The value is read right after the call, so the test relies on getNativeStaticParams
        // resolving the promise before it returns.
        module.getNativeStaticParams(promise);
        ReadableMap params = (ReadableMap) promise.value;
        assertEquals("session-1", params.getString("app_session_id"));
        assertEquals("COLD", params.getString("launchType"));
    }

    @Test
    public void partnerEventReachesTheCollector() throws Exception {
        RecordingPromise promise = new RecordingPromise();
        new FCPartnerAnalyticsModule(new ReactApplicationContext(app)).trackAnalytics("PartnerShare", map("item", "42"), promise);
        // The promise is settled, with no value, before the call returns; the send itself happens
        // later and is awaited through the collector.
        assertTrue(promise.settled);
        assertNull(promise.value);
        String body = collected("PartnerShare", true);
        assertTrue(body, body.contains("\"item\":\"42\""));
    }

    @Test
    public void storedUserIdGoesWithTheEvent() throws Exception {
        // The store JS writes to, as the (process-wide) AnalyticsIO holds it.
        Field storage = AnalyticsIO.class.getDeclaredField("storageAccess");
        storage.setAccessible(true);
        Object store = storage.get(AnalyticsIO.Companion.getInstance(app));
        Field prefs = store.getClass().getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(store)).edit().putString("__userId", "\"u-7\"").commit();
        readyModule().trackEvent("Login", map());
        String body = collected("Login", true);
        assertTrue(body, body.contains("\"userId\":\"u-7\""));
    }

    @Test
    public void queueIsSentAtOnceWhenTheAppGoesToBackground() throws Exception {
        readyModule().trackEvent("BeforeBackground", map());
        // Gives the background task that queues the event time to run before the app goes to
        // background.
        Thread.sleep(500);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The clock is not advanced here, so the batch timer cannot be what sends the event.
        collected("BeforeBackground", false);
    }

    @Test
    public void appSizeWorkerReportsTheSizesToItsDataUrl() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "blob"))) {
            // Writes 5000 bytes into the cache folder, so the reported cacheSize must be at least
            // 5000.
            out.write(new byte[5000]);
        }
        Data input = new Data.Builder().putString("dataHighwayUrl", server.baseUrl() + "/").build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new AppSizeWorker(app, params).doWork());

        String body = collected("AppSizeReport", false);
        assertTrue(body, body.contains("\"reportType\":\"REGULAR\""));
        // The input gives no schedule days, and the regular report is expected to carry -1.
        assertTrue(body, body.contains("\"scheduleDays\":-1"));
        Matcher cache = Pattern.compile("\"cacheSize\":(\\d+)").matcher(body);
        assertTrue(body, cache.find() && Long.parseLong(cache.group(1)) >= 5000);
        assertTrue(body, body.contains("\"appSize\":") && body.contains("\"dataSize\":"));
    }

    @Test
    public void cacheCleanBroadcastIsReportedToTheTrackerUrl() throws Exception {
        Intent intent = new Intent("com.alneren.analytics.SEND_EVENT")
                .putExtra("eventType", "AppSizeReport").putExtra("reportType", "ImageCacheClean")
                .putExtra("ScheduleDays", 3).putExtra("WorkerId", 2);
        // The intent's extras use the names ScheduleDays and WorkerId, while the body is expected
        // to carry workerId 2 in lower camel case.
        new EventsBroadcastReceiver().onReceive(app, intent);
        String body = collected("ImageCacheClean", false);
        assertTrue(body, body.contains("\"workerId\":2"));
    }
}
