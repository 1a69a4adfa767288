/*
 * Robolectric tests that run the player's ad flows end to end. setUp installs the device decoder,
 * clears process-wide ad and source state, initialises FCPlayerModule and waits for its ad set-up.
 * It then builds an RNFCVideoPlayer through FCPlayerManager inside a fresh activity. Each test
 * sets a source carrying client-side or server-side ad data against the shared ad test server,
 * then runs the looper in steps until the expected view events appear. View events are parsed from
 * the text JsOut prints, and ad tracking comes from the lines the server received since the test's
 * mark. Player-only events come from listeners attached to the nested player views.
 */
package com.alneren.video.ads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.alneren.video.DeviceMedia;
import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.ads.vmax.VMaxAdManager;
import com.alneren.video.players.FCBaseExoPlayerView;
import com.alneren.video.players.alneren.ExoPlayerVideoSource;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.alneren.FCPlayerManager;
import jp.alneren.FCPlayerModule;
import jp.alneren.fancodeplayer.RNFCVideoPlayer;
import stubserver.StubServer;
import testutil.AdTestServer;
import testutil.RecordingPromise;

/** The player's ads as JS drives them: FCPlayerModule's VMAX set-up, then RNFCVideoPlayer sources with ads. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    /**
     * Receives everything JsOut prints; autoflush on the PrintStream makes lines visible to
     * events() as soon as they are written.
     */
    private final ByteArrayOutputStream js = new ByteArrayOutputStream();
    private StubServer server;
    /**
     * Size of the shared server's received list when this test began; received() reads only past
     * this index, so earlier tests' lines are left out.
     */
    private int mark;
    private FCPlayerModule module;
    private FCPlayerManager manager;
    private RNFCVideoPlayer view;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        try {
            // WorkManager can be initialised only once per process, so later tests hit
            // IllegalStateException and ignore it.
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialised) {
            // the previous test's
        }
        JsOut.setOut(new PrintStream(js, true));
        // a fresh app: client-side IMA is set up once per content URL in a process
        ExoPlayerVideoSource.Companion.getSources().clear();
        java.lang.reflect.Field played = VMaxAdManager.class.getDeclaredField("preRollPlayedIds"); // a pre-roll plays once per content
        played.setAccessible(true);
        ((java.util.Set<?>) played.get(null)).clear();
        server = AdTestServer.get();
        mark = server.received.size();
        FCVideoPlayerManager.applicationRef = null; // set once a process: this test's application is handed over
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        module = new FCPlayerModule(context);
        RecordingPromise init = new RecordingPromise();
        module.initializeVideoModule(false, "demo-account", "demo-app", "MBKCWJ323FzSuGSPBKUPhJKcJcxCvvDC8cGdi2QFrzk=",
                "demo-key", true, init);
        // Waits until the module's ad set-up is no longer pending, then runs the looper 500 ms
        // more so its follow-up work can finish.
        await(() -> !VMaxAdManager.Companion.getInitPending());
        DeviceMedia.runFor(500);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new FCPlayerManager(context);
        // The 7 passed here is the view tag, which is why events() matches lines that begin with
        // viewEvent 7.
        view = manager.createView(7, new ThemedReactContext(context, activity));
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 180));
    }

    @After
    public void tearDown() {
        // Guarded because setUp can throw before manager is assigned.
        if (manager != null) manager.onDropViewInstance(view);
        JsOut.setOut(null);
    }

    private static void await(BooleanSupplier condition) {
        // Up to 1500 steps of runFor(20), about 30 s of device time; the last check fails with
        // timed out if the condition is still false.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) DeviceMedia.runFor(20);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (String line : js.toString().split("\n")) {
            // Splits on spaces and keeps index 2, so "viewEvent 7 play {...}" gives play.
            if (line.startsWith("viewEvent 7 ")) names.add(line.split(" ")[2]);
        }
        return names;
    }

    /** What the server received since this test began. */
    private List<String> received() {
        return server.received.subList(mark, server.received.size());
    }

    /** Listens to the player view's own events (those that go to the session and analytics, not to JS). */
    private List<String> listenToPlayer() {
        List<String> names = new ArrayList<>();
        // Walks the view tree breadth first from the player and adds a listener to every
        // FCBaseExoPlayerView found, nested ones included; only views that exist at call time are
        // reached.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(List.of(view));
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof FCBaseExoPlayerView) ((FCBaseExoPlayerView) v).addEventListener(e -> names.add(e.getEventName() + " " + e.getProperties()));
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return names;
    }

    private List<String> tracked(String tagId) {
        List<String> events = new ArrayList<>();
        for (String line : received()) {
            // The 6 skips the length of event=, so "vmax track tag=preroll1&event=start" gives
            // start; lines ending in billed are left out.
            if (line.startsWith("vmax track tag=" + tagId + "&event=") && !line.endsWith("billed")) events.add(line.substring(line.indexOf("event=") + 6));
        }
        return events;
    }

    private WritableNativeMap source(String csaiProvider, WritableNativeMap extraData) {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", server.baseUrl() + "/media/sample.mp4");
        WritableNativeMap csai = new WritableNativeMap();
        csai.putBoolean("enabled", true);
        csai.putString("provider", csaiProvider);
        csai.putMap("extraData", extraData);
        source.putMap("csai", csai);
        return source;
    }

    private WritableNativeMap vmaxPreRollSource(String tagId) {
        WritableNativeMap tag = new WritableNativeMap();
        tag.putString("vastTagId", tagId);
        tag.putString("vastTagType", "DEFAULT");
        WritableNativeArray tags = new WritableNativeArray();
        tags.pushMap(tag);
        WritableNativeMap extra = new WritableNativeMap();
        extra.putBoolean("preRollEnabled", true);
        extra.putArray("preRollVastTagIds", tags);
        return source("VMAX", extra);
    }

    @Test
    public void vmaxPreRollIsRequestedPlayedAndTrackedThenTheContentPlays() {
        manager.setVideoSource(view, vmaxPreRollSource("preroll1"));
        await(() -> events().contains("play"));
        List<String> names = events();
        int breakStart = names.indexOf("adBreakStarted"), adStart = names.indexOf("adStarted"),
                breakEnd = names.indexOf("adBreakEnded"), play = names.indexOf("play");
        // indexOf gives first occurrences. breakStart >= 0 together with the strict chain of
        // less-than checks forces every index to be non-negative, because a -1 would break the
        // order.
        assertTrue(names.toString(), breakStart >= 0 && breakStart < adStart && adStart < breakEnd && breakEnd < play);
        assertTrue(received().toString(), received().contains("vmax ad-request demo-account preroll1"));
        // equals checks the exact sequence, so a missing, repeated or reordered tracking event
        // fails.
        assertTrue(tracked("preroll1").toString(), tracked("preroll1").equals(List.of("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")));
    }

    @Test
    public void adClickDuringTheVmaxPreRollReachesTheAdsClickTracking() {
        manager.setVideoSource(view, vmaxPreRollSource("preroll1"));
        await(() -> events().contains("adStarted"));
        // The ad-click command takes no arguments, so an empty array is passed.
        manager.receiveCommand(view, FCPlayerManager.COMMAND_AD_CLICKED, new WritableNativeArray());
        await(() -> tracked("preroll1").contains("click"));
    }

    private WritableNativeMap imaSource() {
        WritableNativeMap extra = new WritableNativeMap();
        extra.putString("adTagUrl", server.baseUrl() + "/ima/ads?sz=640x480");
        return source("IMA", extra);
    }

    @Test
    public void imaClientSideAdsWithoutAnAdServiceReportTheLoadErrorAndPlayTheContent() {
        manager.setVideoSource(view, imaSource());
        // Called after the source is set, because the walk only finds player views that already
        // exist.
        List<String> playerEvents = listenToPlayer();
        await(() -> events().contains("play"));
        // The load error is a player-level event that does not go to JS, so it is read from the
        // player listeners.
        assertTrue(playerEvents.toString(), playerEvents.toString().contains("liveStreamAdLoadError"));
    }

    @Test
    public void daiServerSideStreamWithoutAnAdServiceReportsTheLoadErrorAndPlaysTheContent() {
        WritableNativeMap source = imaSource();
        WritableNativeMap ssai = new WritableNativeMap();
        ssai.putBoolean("enabled", true);
        ssai.putString("provider", "DAI");
        WritableNativeMap extra = new WritableNativeMap();
        extra.putString("assetKey", "sample-asset");
        extra.putString("sdkType", "IMA_DAI_EXTENSION");
        ssai.putMap("extraData", extra);
        source.putMap("ssai", ssai);
        manager.setVideoSource(view, source);
        List<String> playerEvents = listenToPlayer();
        await(() -> events().contains("play"));
        assertTrue(playerEvents.toString(), playerEvents.toString().contains("Ad service not reachable: ssai://"));
    }

    @Test
    public void prefetchPreRollAdsBeforeAnyPlayerViewRequestsTheAd() {
        FCVideoPlayerManager.applicationContextRef = null; // JS prefetches before a player view exists
        WritableNativeArray ids = new WritableNativeArray();
        ids.pushString("preroll2");
        module.prefetchPreRollAds(ids);
        // Passes only if prefetching alone, with no source set on any view, makes the ad request
        // for preroll2.
        await(() -> received().contains("vmax ad-request demo-account preroll2"));
    }
}
