/*
 * Tests ZensaVelModule's experiment plugin against a StubServer that serves stubs/data. start sets
 * the plugin up as JS would: QuateLioModule.initializePlugger with an EXPERIMENTS plugin config
 * that points at the server, then getExperimentPlugin, which must settle without an error code.
 * Fetches go over HTTP and settle later, so fetch waits with PluggerTestState.await. The server
 * logs what it handles in received, and the tests read from it which variants were served.
 */
package com.zensavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.PluggerTestState.await;
import static testutil.PluggerTestState.js;

import android.app.Activity;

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

import stubserver.StubServer;
import testutil.PluggerTestState;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class ZensaVelModuleTest {
    private StubServer server;
    private ZensaVelModule experiments;

    @After
    public void stopServer() {
        server.stop();
    }

    /** As JS would: QuateLio.initializePlugger with the experiments config, then ZensaVel.getExperimentPlugin. */
    private void start() throws Exception {
        // Clears the plugger state from any earlier test before configuring it again.
        PluggerTestState.reset();
        // Port 0 lets the server pick a free port, which baseUrl then carries into the config.
        server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // With shouldFetchOnInit false the plugin starts with only the defaultValues given here,
        // so homeBanner is grey and promo is none until a fetch succeeds.
        new QuateLioModule(context).initializePlugger(js("{\"httpConfig\":{\"apiBaseUrl\":\"" + server.baseUrl() + "/experiments/\",\"shouldRetry\":false},"
                + "\"clientConfig\":{\"apiKey\":\"k1\"},\"plugins\":[{\"name\":\"EXPERIMENTS\",\"config\":{\"shouldFetchOnInit\":false,\"shouldRefreshDRSOnForeground\":true,"
                + "\"defaultValues\":{\"homeBanner\":{\"bannerColor\":\"grey\"},\"promo\":{\"promoText\":\"none\"}}}}]}"), new RecordingPromise());
        experiments = new ZensaVelModule(context);
        RecordingPromise plugin = new RecordingPromise();
        experiments.getExperimentPlugin(plugin);
        assertTrue(plugin.settled);
        assertNull(plugin.code);
    }

    /**
     * Returns the experiment's variables as a JSON string; the promise settles before the call
     * returns.
     */
    private String variables(String experiment) {
        RecordingPromise promise = new RecordingPromise();
        experiments.getAllVariables(experiment, promise);
        return (String) promise.value;
    }

    private RecordingPromise fetch() throws Exception {
        RecordingPromise promise = new RecordingPromise();
        experiments.fetchExperiments(js("{\"user\":{\"userId\":\"u42\"}}"), promise);
        // fetchExperiments settles only after the HTTP round trip, so this polls until it has.
        await(() -> promise.settled);
        return promise;
    }

    @Test
    public void fetchedExperimentsAnswerVariablesVariantsAndFlagsWithDefaultsForTheRest() throws Exception {
        start();
        assertEquals("{\"bannerColor\":\"grey\"}", variables("homeBanner"));

        assertNull(fetch().code);
        String served = server.received.stream().filter(l -> l.startsWith("experiments for userId=u42: ")).findFirst().orElse(null);
        assertNotNull(served);
        // The server's log line names the variant it picked for each experiment, such as
        // homeBanner=wide; the regex pulls out that word, so the test need not assume which
        // variant was served.
        String banner = served.replaceAll(".*homeBanner=(\\w+).*", "$1");
        String player = served.replaceAll(".*newPlayer=(\\w+).*", "$1");

        RecordingPromise variants = new RecordingPromise();
        experiments.getExperimentVariants(variants);
        assertEquals(banner, new JSONObject((String) variants.value).getJSONObject("homeBanner").getString("variant"));
        // In the served data, variant wide gives red and any other variant gives blue, while promo
        // keeps its default after the fetch.
        assertEquals(banner.equals("wide") ? "red" : "blue", new JSONObject(variables("homeBanner")).getString("bannerColor"));
        assertEquals("{\"promoText\":\"none\"}", variables("promo"));
        // getBooleanFlag takes its default as the string "false"; the flag is true exactly when
        // newPlayer was served as on.
        assertEquals(player.equals("on"), experiments.getBooleanFlag("newPlayerEnabled", "false"));
        assertEquals("fallback", experiments.getStringFlag("missingFlag", "fallback"));
    }

    @Test
    public void experimentsAreRequestedAgainOnReturningToTheApp() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        start();
        assertNull(fetch().code);
        // Pausing, stopping and starting the activity brings the app back to the foreground; with
        // shouldRefreshDRSOnForeground set, this leads to a second request for the same user.
        activity.pause().stop().start();
        await(() -> server.received.stream().filter(l -> l.startsWith("experiments for userId=u42: ")).count() == 2);
    }

    @Test
    public void aFailedFetchRejectsAndKeepsTheDefaults() throws Exception {
        start();
        RecordingPromise notAnObject = new RecordingPromise();
        // A user given as a string instead of an object rejects without any wait, before the
        // promise is polled.
        experiments.fetchExperiments(js("{\"user\":\"u42\"}"), notAnObject);
        assertNotNull(notAnObject.error);
        server.stop();
        // With the server stopped, the request fails and the promise rejects; the defaults then
        // still answer.
        assertNotNull(fetch().error);
        assertEquals("{\"bannerColor\":\"grey\"}", variables("homeBanner"));
    }
}
