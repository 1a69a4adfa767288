package jp.alneren;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.alneren.video.DeviceMedia;
import com.alneren.video.FCVideoPlayerManager;
import com.facebook.react.bridge.ReactApplicationContext;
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

import jp.alneren.fancodeplayer.RNFCVideoPlayer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FCPlayerManagerTest {
    private final ByteArrayOutputStream js = new ByteArrayOutputStream();
    private StubServer server;
    private FCPlayerManager manager;
    private RNFCVideoPlayer view;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        // the host's startup provider does this on a device (library manifests are not merged here)
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        JsOut.setOut(new PrintStream(js, true));
        server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
        FCVideoPlayerManager.initModule(RuntimeEnvironment.getApplication(), false, false);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new FCPlayerManager(context);
        view = manager.createView(7, new ThemedReactContext(context, activity));
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 180));
    }

    @After
    public void tearDown() {
        manager.onDropViewInstance(view);
        server.stop();
        JsOut.setOut(null);
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (String line : js.toString().split("\n")) {
            if (line.startsWith("viewEvent 7 ")) names.add(line.split(" ")[2]);
        }
        return names;
    }

    @Test
    public void sourceForTheSamplePlaysAndSendsItsEventsInOrder() {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("url", server.baseUrl() + "/media/sample.mp4");
        manager.setVideoSource(view, source);
        DeviceMedia.runFor(4500);
        List<String> names = events();
        int attached = names.indexOf("playerAttached"), ready = names.indexOf("ready"), play = names.indexOf("play"),
                progress = names.indexOf("progress"), end = names.indexOf("end");
        assertTrue(names.toString(), attached >= 0 && attached < ready && ready < play && play < progress && progress < end);
    }
}
