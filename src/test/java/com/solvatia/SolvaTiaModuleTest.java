/*
 * Checks that SolvaTiaModule reads both the test-lab flag and the fully-drawn report from the
 * React context's current activity. With no current activity, isRunningOnTestLab resolves false
 * even though the activity exists. Once the activity is current and the "firebase.test.lab" system
 * setting is "true", it resolves true. A time given to logFullyDrawnTime is then written by
 * reportScreenFullyDrawn as a debug line under the PERFORMANCE tag.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class SolvaTiaModuleTest {
    @Test
    public void testLabFlagAndFullyDrawnReportsComeFromTheCurrentActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        SolvaTiaModule module = new SolvaTiaModule(context);
        RecordingPromise noActivity = new RecordingPromise();
        module.isRunningOnTestLab(noActivity);
        // The promise has already settled when the call returns, so its value can be read at once.
        assertEquals(false, noActivity.value);

        context.setCurrentActivity(activity);
        Settings.System.putString(activity.getContentResolver(), "firebase.test.lab", "true");
        RecordingPromise onLab = new RecordingPromise();
        module.isRunningOnTestLab(onLab);
        assertEquals(true, onLab.value);

        module.logFullyDrawnTime("1234");
        module.reportScreenFullyDrawn();
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("PERFORMANCE").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertTrue(item.msg.endsWith("/android.app.Activity: 1234"));
    }
}
