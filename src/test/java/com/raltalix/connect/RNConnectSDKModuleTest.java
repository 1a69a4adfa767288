/*
 * Tests the cast module that RNConnectSDKPackage builds, against the video player's shared
 * manager. Before each test JsOut is redirected, the FCVideoPlayerManager singleton is cleared by
 * reflection and re-initialised on the test application, and the module is taken as the first one
 * the package creates. castInfo reads state through getCastInfo's promise, and lines filters the
 * captured JS output by prefix. The tests go from no device (state 0), through a castClick that
 * connects (state 3), to a second click that disconnects. The last test hands a playing local
 * video to the connected device and checks the events reported. tearDown destroys the shared
 * ConnectSDKManager after each test.
 */
package com.raltalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.alneren.video.DeviceMedia;
import com.alneren.video.FCVideoPlayerManager;
import com.connectsdk.ConnectSDKManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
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
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import jp.alneren.FCPlayerManager;
import jp.alneren.fancodeplayer.RNFCVideoPlayer;
import stubserver.StubServer;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class RNConnectSDKModuleTest {
    private final ByteArrayOutputStream js = new ByteArrayOutputStream();
    private ReactApplicationContext context;
    private RNConnectSDKModule module;

    @Before
    public void setUp() throws Exception {
        JsOut.setOut(new PrintStream(js, true));
        // the player manager is a process-wide singleton; each test starts a fresh one on its own application
        java.lang.reflect.Field instance = FCVideoPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops the previous instance, so initModule builds a new
        // one, here with both flags false.
        instance.set(null, null);
        FCVideoPlayerManager.initModule(RuntimeEnvironment.getApplication(), false, false);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Index 0 of createNativeModules is cast to RNConnectSDKModule, so this relies on the
        // package listing the cast module first.
        module = (RNConnectSDKModule) new RNConnectSDKPackage("receiver-app").createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        // getInstance returns a shared manager, so it is destroyed here to keep one test's
        // connection out of the next.
        ConnectSDKManager.getInstance().onDestroy();
        JsOut.setOut(null);
    }

    /**
     * Returns the map resolved into a RecordingPromise. This relies on getCastInfo settling the
     * promise within the call.
     */
    private ReadableMap castInfo() {
        RecordingPromise promise = new RecordingPromise();
        module.getCastInfo("", promise);
        return (ReadableMap) promise.value;
    }

    /**
     * Splits the captured output into lines, keeps those that start with prefix, and cuts the
     * prefix off. The lines stay in the order they were written.
     */
    private List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : js.toString().split("\n")) {
            if (line.startsWith(prefix)) found.add(line.substring(prefix.length()));
        }
        return found;
    }

    @Test
    public void initialisedCastManagerReportsNoDevice() {
        module.initialiseCastManager();
        ReadableMap info = castInfo();
        // State 0 with an empty device name is the report when no device is connected.
        assertEquals(0, info.getInt("castState"));
        assertEquals("", info.getString("deviceName"));
        // Initialising makes the module's castMediaManager the player manager's remote media
        // manager, the very same object.
        assertSame(module.castMediaManager, FCVideoPlayerManager.getInstance().getRemoteMediaManager());
    }

    @Test
    public void castClickConnectsTheDevice() {
        module.initialiseCastManager();
        module.castClick("", new RecordingPromise());
        shadowOf(Looper.getMainLooper()).idle();
        ReadableMap info = castInfo();
        // After the click and an idle looper the device is connected: state 3, with the device's
        // name and type filled in.
        assertEquals(3, info.getInt("castState"));
        assertEquals("Stand-in TV", info.getString("deviceName"));
        assertEquals("Chromecast", info.getString("deviceType"));
    }

    @Test
    public void castClickSettlesItsPromise() {
        module.initialiseCastManager();
        RecordingPromise click = new RecordingPromise();
        module.castClick("", click);
        // The promise is settled during the call itself, before any looper idle.
        assertTrue(click.settled);
    }

    @Test
    public void castStateChangesAreSentToJs() {
        module.initialiseCastManager();
        module.castClick("", new RecordingPromise());
        shadowOf(Looper.getMainLooper()).idle();
        // connected now: the second click opens the connected device, where the user disconnects it
        module.castClick("", new RecordingPromise());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly three state events arrive in order: 2 while connecting, 3 once connected, and 0
        // after the second click disconnects.
        List<String> events = lines("event CastStateChanged ");
        assertEquals(3, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"castState\":2"));
        assertTrue(events.get(1), events.get(1).contains("\"castState\":3"));
        assertTrue(events.get(2), events.get(2).contains("\"castState\":0"));
    }

    @Test
    public void connectedDeviceTakesThePlayback() throws Exception {
        DeviceMedia.install();
        StubServer server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FCPlayerManager manager = new FCPlayerManager(context);
        RNFCVideoPlayer view = manager.createView(7, new ThemedReactContext(context, activity));
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 180));
        try {
            module.initialiseCastManager();
            WritableNativeMap source = new WritableNativeMap();
            source.putString("url", server.baseUrl() + "/media/sample.mp4");
            manager.setVideoSource(view, source);
            // Advances playback in 100 ms steps, at most 50 times (5 s), until view 7 has reported
            // play locally.
            for (int i = 0; i < 50 && !js.toString().contains("viewEvent 7 play "); i++) DeviceMedia.runFor(100);
            // Clearing the buffer leaves only the events written after casting starts.
            js.reset();
            module.castClick("", new RecordingPromise());
            // 4.5 s is longer than the 3 s clip, so the check below that no "end " event appeared
            // shows the local player really stayed paused.
            DeviceMedia.runFor(4500);
            // the device reports playing, then its progress; the local player (a 3 s clip) stays paused and never ends
            List<String> events = lines("viewEvent 7 ");
            assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("play ") && e.contains("\"playerType\":\"chromecast\"")));
            assertTrue(events.toString(), events.get(events.size() - 1).startsWith("progress "));
            assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("end ")));
        } finally {
            // Drops the view and stops the server even when an assertion fails.
            manager.onDropViewInstance(view);
            server.stop();
        }
    }
}
