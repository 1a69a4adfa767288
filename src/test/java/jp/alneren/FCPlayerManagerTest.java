/*
 * Drives FCPlayerManager end to end on Robolectric. setUp installs DeviceMedia as the device's
 * media decoder, makes sure WorkManager is initialised, and clears the FCVideoPlayerManager
 * singleton. It then sends JsOut into a buffer, starts a StubServer and creates view 7 in an
 * activity at 320 by 180. Every event the view sends to JS appears in the buffer as a line
 * starting "viewEvent 7 <name>", which lines and events read back. Tests advance playback with
 * DeviceMedia.runFor in bounded loops until an expected event or server log line shows up.
 */
package jp.alneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.ui.AspectRatioFrameLayout;

import com.alneren.video.DeviceMedia;
import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.events.VideoEvent;
import com.alneren.video.players.FCBaseExoPlayerView;
import com.alneren.video.players.alneren.ExoPlayerLayout;
import com.alneren.video.quickmarkview.QuickMarkView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.ThemedReactContext;
import com.newrelic.agent.android.logging.AgentLog;
import com.newrelic.agent.android.logging.AgentLogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import jp.alneren.fancodeplayer.RNFCVideoPlayer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FCPlayerManagerTest {
    /**
     * Receives everything written for JS once setUp has passed it to JsOut.setOut.
     */
    private final ByteArrayOutputStream js = new ByteArrayOutputStream();
    private StubServer server;
    private FCPlayerManager manager;
    private RNFCVideoPlayer view;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        // getInstance throws IllegalStateException until WorkManager is initialised, and
        // initialize throws if it already has been, so it is initialised only in that case.
        try {
            androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        }
        // The manager is a process-wide singleton; each test starts a fresh one on its own application.
        java.lang.reflect.Field instance = FCVideoPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its target object.
        instance.set(null, null);
        FCVideoPlayerManager.applicationRef = null; // set once a process: this test's application is handed over
        JsOut.setOut(new PrintStream(js, true));
        server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The first argument false keeps logging off, and the promise's result is not checked
        // here.
        new FCPlayerModule(context).initializeVideoModule(false, "acct", "app", "secret", "key", false, new testutil.RecordingPromise());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new FCPlayerManager(context);
        // Tag 7 is the React view id, so every event line for this view starts with "viewEvent 7
        // ".
        view = manager.createView(7, new ThemedReactContext(context, activity));
        // Attaching the view to the activity's content gives it a window and a 320 by 180 layout.
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 180));
    }

    @After
    public void tearDown() {
        // Dropping the view releases it as React does when it unmounts.
        manager.onDropViewInstance(view);
        server.stop();
        JsOut.setOut(null);
    }

    /**
     * Splits the whole buffer on each call, so the result holds every matching line since setUp,
     * not only new ones.
     */
    private List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : js.toString().split("\n")) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        // The name is the third space-separated token, so a line "viewEvent 7 play ..." gives
        // play.
        for (String line : lines("viewEvent 7 ")) names.add(line.split(" ")[2]);
        return names;
    }

    private void runUntil(String event) {
        // Runs at most 40 rounds of 250 ms, 10 s in all, and returns quietly on timeout so that
        // the assertion after it reports what was seen.
        for (int i = 0; i < 40 && !events().contains(event); i++) DeviceMedia.runFor(250);
    }

    private WritableNativeMap sample() {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", server.baseUrl() + "/media/sample.mp4");
        return source;
    }

    /**
     * Doubles are pushed as numbers and anything else is cast to a map, so any other type throws
     * ClassCastException.
     */
    private WritableNativeArray args(Object... values) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : values) {
            if (value instanceof Double) array.pushDouble((Double) value);
            else array.pushMap((WritableNativeMap) value);
        }
        return array;
    }

    /**
     * Searches depth first in child order and returns the first match, or null if there is none;
     * root itself is never checked.
     */
    private <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sourceForTheSamplePlaysAndSendsItsEventsInOrder() {
        manager.setVideoSource(view, sample());
        runUntil("end");
        List<String> names = events();
        int attached = names.indexOf("playerAttached"), ready = names.indexOf("ready"), play = names.indexOf("play"),
                progress = names.indexOf("progress"), end = names.indexOf("end");
        // indexOf gives -1 for a missing event, and the chain rejects that: attached must be at
        // least 0 and each later event must come after it, so all five must be present and in
        // order.
        assertTrue(names.toString(), attached >= 0 && attached < ready && ready < play && play < progress && progress < end);
    }

    @Test
    public void seekToCommandSeeksThePlayerInSeconds() {
        manager.setVideoSource(view, sample());
        runUntil("play");
        // 2.5 is passed as a double in seconds, and the player's position is in milliseconds, so
        // the check below expects at least 2500.
        manager.receiveCommand(view, FCPlayerManager.COMMAND_SEEK_TO, args(2.5));
        // This is checked without running media, so seek_completed has already been sent when
        // receiveCommand returns.
        assertEquals("seek_completed", events().get(events().size() - 1));
        FCBaseExoPlayerView player = find(view, FCBaseExoPlayerView.class);
        assertTrue(String.valueOf(player.getPosition()), player.getPosition() >= 2500);
    }

    @Test
    public void stopPlaybackCommandEndsTheSessionAndDetachesThePlayer() {
        manager.setVideoSource(view, sample());
        runUntil("play");
        manager.receiveCommand(view, FCPlayerManager.COMMAND_STOP_PLAYBACK, args(sample()));
        // A short run lets the detach finish before the check.
        DeviceMedia.runFor(100);
        assertEquals("playerDetached", events().get(events().size() - 1));
        // Detaching the player also removes its views, which leaves the RN view empty.
        assertEquals(0, view.getChildCount());
    }

    private WritableNativeMap withSession(String sessionId, String userId) {
        WritableNativeMap session = new WritableNativeMap();
        session.putString("baseUrl", server.baseUrl());
        session.putString("sessionId", sessionId);
        session.putInt("ttl", 3);
        WritableNativeMap context = new WritableNativeMap();
        context.putString("userId", userId);
        WritableNativeMap source = sample();
        source.putMap("session", session);
        source.putMap("contextParams", context);
        return source;
    }

    @Test
    public void sessionDetailsMakeTheServerKeepAndThenDeleteTheSession() {
        manager.setVideoSource(view, withSession("csl-1", "42"));
        runUntil("play");
        view.setPlay(false); // the session lives on while paused; it ends with the clip
        // Waits up to 10 s for the server to log the PUT that keeps the session alive, which comes
        // after play has started.
        for (int i = 0; i < 40 && !server.received.contains("csl PUT csl-1 created"); i++) DeviceMedia.runFor(250);
        manager.receiveCommand(view, FCPlayerManager.COMMAND_STOP_PLAYBACK, args(withSession("csl-1", "42")));
        // Stopping playback leads to the session's delete, and this waits up to 2 s for the server
        // to log it.
        for (int i = 0; i < 20 && !server.received.contains("csl delete csl-1 deleted"); i++) DeviceMedia.runFor(100);
        assertTrue(server.received.toString(), server.received.contains("csl PUT csl-1 created"));
        assertTrue(server.received.toString(), server.received.contains("csl delete csl-1 deleted"));
    }

    @Test
    public void sessionOverTheUsersStreamLimitEndsWithInvalidSession() throws Exception {
        // the user already streams on two other devices (the limit in stubs/data/csl)
        for (int device = 0; device < 2; device++) {
            // Each POST registers a session for user 43 from another device, and the server
            // answers 201 Created.
            java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/sessionmanagement/sessions/").openConnection();
            other.setRequestMethod("POST");
            other.setDoOutput(true);
            other.getOutputStream().write("{\"userId\":\"43\"}".getBytes());
            assertEquals(201, other.getResponseCode());
        }
        manager.setVideoSource(view, withSession("csl-3", "43"));
        runUntil("play");
        view.setPlay(false);
        // Waits up to 20 s for the refused session, which the view reports as an onError event
        // with errorCode INVALID_SESSION.
        for (int i = 0; i < 80 && lines("viewEvent 7 onError").isEmpty(); i++) DeviceMedia.runFor(250);
        assertTrue(js.toString(), lines("viewEvent 7 onError").get(0).contains("\"errorCode\":\"INVALID_SESSION\""));
    }

    @Test
    public void watermarkDetailsShowTheOverlayWithTheServersSurfaces() {
        WritableNativeMap wm = new WritableNativeMap();
        wm.putBoolean("enabled", true);
        wm.putString("wmToken", "wm-token-1");
        wm.putString("wmUrl", server.baseUrl() + "/watermark/blob");
        wm.putString("wmKey", "wm-secret-1");
        WritableNativeMap source = sample();
        // Watermark settings travel in the source's wm map.
        source.putMap("wm", wm);
        manager.setVideoSource(view, source);
        List<VideoEvent> wmErrors = new ArrayList<>();
        runUntil("play");
        // Listens for watermark errors from here on, so the wait below can stop early and the
        // assertion can print the error's properties.
        find(view, FCBaseExoPlayerView.class).addEventListener(e -> { if (e.getEventName().equals("onWMError")) wmErrors.add(e); });
        QuickMarkView overlay = find(view, QuickMarkView.class);
        assertNotNull(overlay);
        // Stops as soon as the overlay has a surface id or an error arrives, after at most 40
        // rounds of 100 ms.
        for (int i = 0; i < 40 && overlay.getSurfaceId() == null && wmErrors.isEmpty(); i++) DeviceMedia.runFor(100);
        assertTrue(wmErrors.isEmpty() ? "" : wmErrors.get(0).getProperties().toString(), wmErrors.isEmpty());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(overlay.getSurfaceId());
    }

    @Test
    public void aVideoReplacingAPlayingOneGetsTheSetMaxBitrate() {
        // The cap is set before any source, and the second source on the same view must still
        // carry it.
        manager.setMaxBitRate(view, 800000);
        manager.setVideoSource(view, sample());
        runUntil("play");
        WritableNativeMap second = sample();
        second.putString("url", server.baseUrl() + "/media/sample.mp4?second");
        manager.setVideoSource(view, second);
        // The second videoInfoKnown, index 1, belongs to the replacement video.
        for (int i = 0; i < 40 && lines("viewEvent 7 videoInfoKnown").size() < 2; i++) DeviceMedia.runFor(250);
        assertTrue(js.toString(), lines("viewEvent 7 videoInfoKnown").get(1).contains("\"maxBitrate\":800000"));
    }

    @Test
    public void newRelicTrackingRecordsTheSessionStartWithThePlaybackPosition() {
        AgentLogManager.getAgentLog().setLevel(AgentLog.AUDIT); // the agent logs each custom event it is given
        FCVideoPlayerManager.getInstance().setNewRelicTrackerEnabled(true);
        manager.setVideoSource(view, sample());
        runUntil("play");
        // Tracking and the log level are reset before the assertion, so a failure leaves neither
        // set.
        FCVideoPlayerManager.getInstance().setNewRelicTrackerEnabled(false);
        AgentLogManager.getAgentLog().setLevel(AgentLog.INFO);
        String given = "";
        // Joins every agent log line that records one of the player's custom events, so the name
        // and the position can be found even when they are on different lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("newrelic")) if (item.msg.contains("recordCustomEvent(AlneRenVideoEvents")) given += item.msg;
        assertTrue(given, given.contains("name=VideoSessionStart") && given.contains("playbackPosition=0"));
    }

    @Test
    public void sourceWithAnEmptyUrlReportsTheSourceError() {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", "");
        manager.setVideoSource(view, source);
        // Read straight after the call: an empty URL is reported synchronously, and exactly once.
        List<String> errors = lines("viewEvent 7 onError");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("\"retryType\":\"SOURCE_ERROR\""));
    }

    @Test
    public void sourceOnAPortWhereNothingListensEndsInOneSourceError() {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", "http://127.0.0.1:1/media/sample.mp4");
        manager.setVideoSource(view, source);
        // Port 1 has no listener, so the connection is refused. The loop waits up to 30 s for the
        // first error, and the extra second that follows shows that no second error arrives after
        // it.
        for (int i = 0; i < 120 && lines("viewEvent 7 onError").isEmpty(); i++) DeviceMedia.runFor(250);
        DeviceMedia.runFor(1000);
        List<String> errors = lines("viewEvent 7 onError");
        assertEquals(js.toString(), 1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("\"retryType\":\"SOURCE_ERROR\""));
    }

    @Test
    public void resizeModeWithoutAValueFallsBackToFit() {
        manager.setVideoSource(view, sample());
        runUntil("play");
        ExoPlayerLayout layout = find(view, ExoPlayerLayout.class);
        manager.setResizeMode(view, "cover");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, layout.getResizeMode());
        // null sets the mode back to fit, whatever was set before.
        manager.setResizeMode(view, null);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, layout.getResizeMode());
    }
}
