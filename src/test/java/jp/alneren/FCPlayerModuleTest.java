/*
 * Tests FCPlayerModule's device queries and pre-caching. setUp prepares things the same way
 * FCPlayerManagerTest does: DeviceMedia is installed, WorkManager is initialised once per process,
 * the FCVideoPlayerManager singleton and its applicationRef are cleared, a StubServer starts, and
 * initializeVideoModule must resolve true. Cached video is measured as the total size of the .exo
 * files under the app's VideoCache directory.
 */
package jp.alneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alneren.video.DeviceMedia;
import com.alneren.video.FCVideoPlayerManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.StubServer;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class FCPlayerModuleTest {
    private StubServer server;
    private FCPlayerModule module;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        try {
            androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        }
        Field instance = FCVideoPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing applicationRef lets this test's application be the one the next manager uses.
        FCVideoPlayerManager.applicationRef = null;
        server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        module = new FCPlayerModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        RecordingPromise initialized = new RecordingPromise();
        // The promise resolves before the call returns, so its value is already set for the
        // assertion.
        module.initializeVideoModule(false, "acct", "app", "secret", "key", true, initialized);
        assertEquals(true, initialized.value);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        // All three promises settle synchronously, so their values are read right after the calls.
        RecordingPromise drm = new RecordingPromise(), codecs = new RecordingPromise(), deviceId = new RecordingPromise();
        module.getDRMInfo(drm);
        module.getSupportedCodecs(codecs);
        module.getDeviceId(deviceId);
        ReadableMap info = (ReadableMap) drm.value;
        assertEquals("PLAYREADY", info.getString("drmType")); // the device has both schemes; PlayReady is probed first
        assertNotNull(info.getString("securityLevel"));
        com.facebook.react.bridge.ReadableArray types = (com.facebook.react.bridge.ReadableArray) codecs.value;
        assertEquals(1, types.size());
        assertEquals("video/avc", types.getString(0));
        assertEquals("3f2a9c71d0b84e65", deviceId.value);
    }

    @Test
    public void preCacheVideosFillsTheCache() {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", server.baseUrl() + "/media/sample.mp4");
        WritableNativeArray sources = new WritableNativeArray();
        sources.pushMap(source);
        // The cache starts empty; size also returns 0 when the directory does not exist yet.
        assertEquals(0, size(new File(RuntimeEnvironment.getApplication().getCacheDir(), "VideoCache")));
        assertSampleIsCachedAfterPreCaching(sources);
    }

    private void assertSampleIsCachedAfterPreCaching(WritableNativeArray sources) {
        // Shared by both pre-cache tests, so each one judges the cache by the bytes it holds, not
        // by file count.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VideoCache");
        module.preCacheVideos(sources);
        long cached = 0;
        // Polls up to 50 rounds of 100 ms, until the cached bytes reach at least the sample file's
        // length.
        for (int i = 0; i < 50 && cached < new File("stubs/data/media/sample.mp4").length(); i++) {
            DeviceMedia.runFor(100);
            cached = size(cache);
        }
        assertTrue("cached " + cached, cached >= new File("stubs/data/media/sample.mp4").length());
    }

    @Test
    public void preCacheVideosGoesOnPastAnItemWithoutAUrl() {
        WritableNativeMap noUrl = new WritableNativeMap();
        noUrl.putString("videoId", "no-url");
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", server.baseUrl() + "/media/sample.mp4");
        WritableNativeArray sources = new WritableNativeArray();
        sources.pushMap(noUrl);
        sources.pushMap(source);
        assertSampleIsCachedAfterPreCaching(sources);
    }

    @Test
    public void loggingAskedByJsTakesEffectAfterTheAppStartedTheManagerWithout() {
        // setUp initialised with logging off, as the app's start does
        module.initializeVideoModule(true, "acct", "app", "secret", "key", true, new RecordingPromise());
        // A second initialize with logging on writes "initializeVideoModule" under the
        // FCPlayerModule tag; since this is the tag's first log, the call in setUp, with logging
        // off, logged nothing there.
        assertEquals("initializeVideoModule", org.robolectric.shadows.ShadowLog.getLogsForTag("FCPlayerModule").get(0).msg);
    }

    @Test
    public void widevineLevelsReadAsTheDeviceReportsThem() {
        // fromValue accepts the level names L1 and L3 in the form the device reports them.
        assertEquals(com.alneren.video.drm.DRMSecurityLevel.LEVEL_3, com.alneren.video.drm.DRMSecurityLevel.fromValue("L3"));
        assertEquals(com.alneren.video.drm.DRMSecurityLevel.LEVEL_1, com.alneren.video.drm.DRMSecurityLevel.fromValue("L1"));
    }

    /**
     * Recurses into subdirectories and counts only files ending in .exo; listFiles gives null for
     * a missing directory, which counts as 0.
     */
    private static long size(File dir) {
        long total = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (File f : files) total += f.isDirectory() ? size(f) : (f.getName().endsWith(".exo") ? f.length() : 0);
        return total;
    }
}
