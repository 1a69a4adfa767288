/*
 * Checks the onboarding-video path of the splash screen from start to finish. With the default
 * time zone set to Asia/Kolkata and DeviceMedia installed, MainActivity is set up and the module
 * is told that onboarding and navigation are ready. After 4.5 seconds of media time the splash
 * must be marked ready. Tapping the onboarding action button must then send exactly one onSplash
 * event to JS. The time zone and JsOut are restored after each test.
 */
package com.dalvatec.feature.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alneren.video.DeviceMedia;
import com.dalvatec.MainActivity;
import com.facebook.react.standin.JsOut;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FcSplashScreenModuleTest {
    /**
     * Captured when the test instance is created, before the test body changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        JsOut.setOut(null);
    }

    @Test
    public void navigationReadyMarksTheSplashAndTheOnboardingCtaTellsJsTheSplashFinished() {
        ByteArrayOutputStream js = new ByteArrayOutputStream();
        JsOut.setOut(new PrintStream(js, true));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));  // onboarding video path
        DeviceMedia.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        FcSplashScreenModule module = FcSplashScreenModule.Companion.getInstance();

        module.onOnboardingReady();
        module.onReactNavigationReady();
        DeviceMedia.runFor(4500);
        assertTrue(FcSplashScreen.Companion.isSplashReadyState());
        // Output written so far is discarded, so only events caused by the click are compared.
        js.reset();  // the buffering timeout, when the clip is slow to start, also ends the splash
        FcSplashScreen.Companion.getMainBindingState().actionButton.performClick();
        // Drops every line not starting with event onSplash, so unrelated output is ignored while
        // a second splash event would still fail the comparison.
        assertEquals("event onSplashScreenFinished true\n", js.toString().replaceAll("(?m)^(?!event onSplash).*\n", ""));
    }
}
