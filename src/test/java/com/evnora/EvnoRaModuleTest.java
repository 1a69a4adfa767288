/*
 * Integration tests for the EvnoRa events plugin against a local StubServer. start() configures
 * the shared plugger through QuateLioModule.initializePlugger with the HTTP base URL, an API key
 * and an EVENTS plugin config, then obtains the plugin through getEventsPlugin. fire() sends an
 * event and waits for its promise. The server's received log records what was sent, batches()
 * keeps only its batch lines, and storedRows() counts events stored with status FILTERED in the
 * plugger.db SQLite file. Tests cover priority versus batched sending, resending after a failure,
 * retries, storage across background and restart, blacklisting, global props and events without
 * props.
 */
package com.evnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.PluggerTestState.await;
import static testutil.PluggerTestState.js;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.facebook.react.bridge.ReactApplicationContext;
import com.quatelio.QuateLioModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;
import testutil.PluggerTestState;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class EvnoRaModuleTest {
    private StubServer server;
    private EvnoRaModule events;
    /**
     * HTTP retry settings that start() splices into the config; retrying is off by default, and a
     * test can replace the value before calling start().
     */
    private String retry = "\"shouldRetry\":false";

    @After
    public void stopServer() {
        // Stops the server of the latest start(), including one restarted on the same port inside
        // a test.
        if (server != null) server.stop();
    }

    /** As JS would: QuateLio.initializePlugger with the events config (BASE = the stub server), then EvnoRa.getEventsPlugin. */
    private void start(String apiKey, String eventsConfig) throws Exception {
        // Resets the shared plugger state first, so each start() acts like a fresh app launch;
        // tests that call start() twice depend on this.
        PluggerTestState.reset();
        // A second start() in one test replaces the previous server with a new one on a new port.
        if (server != null) server.stop();
        server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        RecordingPromise init = new RecordingPromise();
        // BASE in the events config is replaced by the server URL, so a config can point at
        // endpoints on the current server.
        new QuateLioModule(context).initializePlugger(js("{\"httpConfig\":{\"apiBaseUrl\":\"" + server.baseUrl() + "/events/\"," + retry + "},"
                + "\"clientConfig\":{\"apiKey\":\"" + apiKey + "\"},"
                + "\"plugins\":[{\"name\":\"EVENTS\",\"config\":" + eventsConfig.replace("BASE", server.baseUrl()) + "}]}"), init);
        assertTrue(init.settled);
        events = new EvnoRaModule(context);
        RecordingPromise plugin = new RecordingPromise();
        events.getEventsPlugin(plugin);
        assertTrue(plugin.settled);
        // A null error code means getEventsPlugin resolved rather than rejected.
        assertNull(plugin.code);
    }

    private RecordingPromise fire(String name, String destinations, boolean priority) throws Exception {
        RecordingPromise promise = new RecordingPromise();
        // Every event carries props with screen set to home; destinations is raw JSON array text.
        events.fireEvent(js("{\"name\":\"" + name + "\",\"props\":{\"screen\":\"home\"},\"destinations\":" + destinations
                + ",\"isPriority\":" + priority + "}"), promise);
        // Waits for the promise to settle before its value is read.
        await(() -> promise.settled);
        return promise;
    }

    private List<String> batches() {
        return server.received.stream().filter(l -> l.startsWith("events batch ")).collect(Collectors.toList());
    }

    private boolean received(String batch) {
        // Matches by prefix, so a test gives only the count and the event list, such as 1
        // [app_open], and the rest of the line is ignored.
        return batches().stream().anyMatch(l -> l.startsWith("events batch " + batch));
    }

    private int storedRows() {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("plugger.db");
        if (!db.exists()) return 0;
        // Opened read-only, so counting does not write to the database the plugin uses.
        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = sql.rawQuery("SELECT COUNT(*) FROM events WHERE status = ?", new String[]{"FILTERED"})) {
            c.moveToFirst();
            return c.getInt(0);
        } catch (SQLiteException tableNotCreatedYet) {
            return 0;
        }
    }

    @Test
    public void fireEventSendsPriorityAtOnceBatchesTheRestAndReturnsOtherDestinations() throws Exception {
        // batchSize 2 with a one-minute interval means that, within this test's time, non-priority
        // events are sent only once two are queued.
        start("k1", "{\"batchingConfig\":{\"batchSize\":2,\"batchInterval\":60000}}");

        // A priority event for IN_HOUSE alone returns an empty object, since no other destination
        // is left, and it goes out at once as a batch of one.
        assertEquals("{}", fire("app_open", "[\"IN_HOUSE\"]", true).value);
        await(() -> received("1 [app_open] api-key=k1"));

        // The reply holds only the non-IN_HOUSE destination, with the original props plus os and
        // _pluggerEventId added.
        JSONObject out = new JSONObject((String) fire("video_start", "[\"IN_HOUSE\",\"CLEVERTAP\"]", false).value);
        assertEquals(1, out.length());
        JSONObject props = out.getJSONObject("CLEVERTAP").getJSONObject("props");
        assertEquals("home", props.getString("screen"));
        assertEquals("Android", props.getString("os"));
        assertTrue(props.has("_pluggerEventId"));
        // This event is not a priority, so it waits in the queue and still only the first batch
        // has reached the server.
        assertEquals(1, batches().size());

        fire("tap", "[\"IN_HOUSE\"]", false);
        // The second non-priority event fills the batch of two, and both go out together in firing
        // order.
        await(() -> received("2 [video_start, tap]"));
    }

    @Test
    public void aFailedSendGoesAgainAfterTheNextSuccessfulOne() throws Exception {
        start("k1", "{\"batchingConfig\":{\"batchSize\":5,\"batchInterval\":300}}");
        // The port is kept so the server can be restarted at the same address the plugin was
        // configured with.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        // With the server down this priority send fails; the one-second sleep gives the failed
        // attempt time to finish.
        fire("offline_event", "[\"IN_HOUSE\"]", true);
        Thread.sleep(1000);

        server = StubServer.routes(new StubServer(port, new File("stubs/data"))).start();
        fire("online_event", "[\"IN_HOUSE\"]", true);
        await(() -> batches().size() == 2);
        // The new event is sent first and the failed one follows as its own batch, so a later
        // successful send is what brings the failed event back.
        assertTrue(batches().get(0).startsWith("events batch 1 [online_event]"));
        assertTrue(batches().get(1).startsWith("events batch 1 [offline_event]"));
    }

    @Test
    public void aFailedCallIsTriedAgainAsTheRetrialConfigSays() throws Exception {
        // Four attempts with a linear 500 ms delay; the server returns 250 ms after the first
        // failure, so a later attempt has to reach it.
        retry = "\"shouldRetry\":true,\"retrialConfig\":{\"attempts\":4,\"delay\":{\"time\":500,\"policy\":\"LINEAR\"}}";
        start("k1", "{}");
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        fire("late_event", "[\"IN_HOUSE\"]", true);
        Thread.sleep(250);

        server = StubServer.routes(new StubServer(port, new File("stubs/data"))).start();
        await(() -> received("1 [late_event]"));
    }

    @Test
    public void queuedEventsAreStoredOnBackgroundAndSentAfterARestart() throws Exception {
        // A resumed activity is needed so that pausing and stopping it puts the app in the
        // background, which is when queued events are written to storage.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        start("k1", "{\"batchingConfig\":{\"batchSize\":10,\"batchInterval\":60000}}");
        fire("first", "[\"IN_HOUSE\"]", false);
        fire("second", "[\"IN_HOUSE\"]", false);
        activity.pause().stop();
        // Both queued, unsent events must be stored before the relaunch.
        await(() -> storedRows() == 2);

        // The second start() acts as a relaunch with batchSize 2, so the two stored events make
        // one full batch.
        start("k1", "{\"batchingConfig\":{\"batchSize\":2,\"batchInterval\":60000}}");
        // A new activity brings the app to the foreground again, after which the stored events are
        // sent and removed from the table.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> received("2 [first, second]"));
        await(() -> storedRows() == 0);
    }

    @Test
    public void blacklistingRoutesEventsByTheClientConfig() throws Exception {
        // With blacklisting on, the client config for the API key is fetched from the
        // events/config endpoint of the current server.
        start("demo-key", "{\"enableBlacklisting\":true,\"blackListingConfig\":{\"url\":\"BASE/events/config\"}}");

        // debug_tick is expected to be dropped completely: no destination comes back and it is
        // never sent.
        assertEquals("{}", fire("debug_tick", "[\"CLEVERTAP\"]", true).value);
        // An event sent to one destination comes back routed to two others, so routing follows the
        // client config from the server and not the destinations in the call.
        JSONObject out = new JSONObject((String) fire("video_start", "[\"FIREBASE\"]", true).value);
        assertEquals(2, out.length());
        assertTrue(out.has("CLEVERTAP") && out.has("APPSFLYER"));
        await(() -> received("1 [video_start]"));
        assertTrue(server.received.contains("events client config for api-key=demo-key"));
        assertFalse(server.received.stream().anyMatch(l -> l.contains("debug_tick")));
    }

    @Test
    public void globalPropsAreMergedIntoEveryEvent() throws Exception {
        start("k1", "{\"globalPropsConfig\":{\"commonProps\":{\"platform\":\"app\"},\"transformMap\":{\"app_version\":\"appVersion\"}}}");
        Thread.sleep(300);
        HashMap<String, Object> added = new HashMap<>();
        added.put("userTier", "gold");
        // Props added at runtime are merged into later events alongside commonProps.
        events.addProps(added);

        JSONObject props = new JSONObject((String) fire("buy", "[\"CLEVERTAP\"]", false).value)
                .getJSONObject("CLEVERTAP").getJSONObject("props");
        assertEquals("app", props.getString("platform"));
        assertEquals("gold", props.getString("userTier"));
        assertEquals("home", props.getString("screen"));
        // transformMap renames app_version to appVersion, so only the new key is present.
        assertTrue(props.has("appVersion"));
        assertFalse(props.has("app_version"));
    }

    @Test
    public void anEventWithoutPropsReachesTheCollectorByItsName() throws Exception {
        start("k1", "{}");
        RecordingPromise promise = new RecordingPromise();
        // The event has no props key at all and must still be sent under its name.
        events.fireEvent(js("{\"name\":\"bare_event\",\"destinations\":[\"IN_HOUSE\"],\"isPriority\":true}"), promise);
        await(() -> promise.settled);
        await(() -> received("1 [bare_event]"));
    }

    @Test
    public void installWithoutTheNativeLibraryReturnsFalse() {
        // install() is expected to return false when the native library is not loaded in the test
        // JVM.
        assertFalse(new EvnoRaModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).install());
    }
}
