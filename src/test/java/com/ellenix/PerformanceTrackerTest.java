/*
 * Tests PerformanceTrackerModule and PerformanceTrackerView around the shared
 * PerformanceTrackerStore singleton, which is cleared after each test along with the JsOut
 * redirect. One test records a mark and reads it back through getLogs in its text form. The other
 * draws a view twice and expects a single topDrawEnd event to JS and one stored event.
 */
package com.ellenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTrackerTest {
    private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // The store is a process-wide object, so events left by one test would otherwise show up
        // in the next.
        PerformanceTrackerStore.INSTANCE.clear();
        JsOut.setOut(null);
    }

    @Test
    public void trackedMarkIsInTheLogs() {
        PerformanceTrackerModule module = new PerformanceTrackerModule(context);
        module.track("homeLoaded", 1500.0, null);
        RecordingPromise promise = new RecordingPromise();
        module.getLogs(promise);
        assertEquals("[ { tagName: homeLoaded, timestamp: 1500.0 } ]", promise.value);
    }

    @Test
    public void viewSendsItsDrawEventOnceDrawn() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsOut.setOut(new PrintStream(out, true));
        PerformanceTrackerViewManager manager = new PerformanceTrackerViewManager();
        PerformanceTrackerView view = manager.createView(7, new ThemedReactContext(context, RuntimeEnvironment.getApplication()));
        manager.setTagName(view, "feed");
        manager.setEventTimeStamp(view, 1000.0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Drawing twice checks that the event is sent on the first draw only; the second draw must
        // add no line.
        view.draw(canvas);
        view.draw(canvas);

        // trim drops the trailing newline, so it does not add an empty entry to the count.
        String[] lines = out.toString().trim().split("\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].startsWith("viewEvent 7 topDrawEnd {\"tagName\":\"feed\""));
        assertEquals("feed", PerformanceTrackerStore.INSTANCE.getEvents().get(0).get("tagName"));
    }
}
