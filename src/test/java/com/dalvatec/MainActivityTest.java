/*
 * Robolectric tests that start MainActivity and check it through the React instance manager held
 * by the application. They cover that the activity reaches RESUMED with the splash image shown,
 * that each listed module or view manager class found on the test classpath is registered, and
 * that the splash leaves once navigation is ready. They also cover a deferred deep link written
 * after a stop, the onboarding video under an India time zone, and the number of analytics
 * receivers after an earlier activity was destroyed. Most tests go through start(), which builds
 * and sets up the activity and then drains the main looper, so work posted during startup has run
 * before any assertion.
 */
package com.dalvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.dalvatec.feature.splashscreen.FcSplashScreen;
import com.dalvatec.feature.splashscreen.FcSplashScreenModule;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.quanerel.RNDeeplinkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.LongSupplier;

import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The modules and view managers that the host must register once they are in the build.
    private static final String[] REGISTERED = {
            "com.dalvatec.feature.newrelic.FcNewRelicNativeModule", "com.ixtetix.ProductRailViewManager",
            "com.raltalix.connect.RNConnectSDKModule", "com.talderio.RNDeviceHelperModule", "com.ellenix.PerformanceTrackerModule",
            "com.alneren.analytics.RND11AnalyticsModule", "com.dalvatec.utils.NativeToReactModule",
            "com.dalvatec.feature.permissions.FcPermissionsNativeModule", "com.dalvatec.feature.splashscreen.FcSplashScreenModule",
            "com.dalvatec.feature.reelssegment.FCReelsSegmentPageManager", "jp.alneren.FCPlayerModule",
            "jp.alneren.FCPartnerAnalyticsModule", "jp.alneren.FCPlayerManager", "com.garlefen.PIPNativeModule",
            "com.quanerel.RNDeeplinkModule", "com.zensavel.ZensaVelModule", "com.evnora.EvnoRaModule",
            "com.quatelio.QuateLioModule", "com.solvatia.SolvaTiaModule", "com.ralrira.RalriRaModule",
            "com.norrezo.NorreZoViewManager", "com.norrezo.SportyCutViewManager", "com.norrezo.SportyShapeViewManager"};

    /**
     * Builds the activity through create, start and resume, then idles the main looper once so
     * tasks posted during startup run; the activity is returned still resumed.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reaches the React instance manager through the Application, so the activity's application
     * must implement ReactApplication or the cast throws ClassCastException.
     */
    private static ReactInstanceManager host(MainActivity activity) {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Test
    public void startsToResumedWithTheSplashAndEveryBuiltModuleRegistered() {
        MainActivity activity = start();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.findViewById(R.id.foregroundImage));

        List<String> registered = new ArrayList<>();
        // Native modules and view managers go into one list of class names, so an entry in
        // REGISTERED passes whether it is registered as a module or as a view manager.
        host(activity).getNativeModules().values().forEach(m -> registered.add(m.getClass().getName()));
        host(activity).getViewManagers().values().forEach(m -> registered.add(m.getClass().getName()));
        for (String name : REGISTERED) {
            // Looks the class file up as a classpath resource, with dots turned into slashes, so
            // com.quanerel.RNDeeplinkModule becomes com/quanerel/RNDeeplinkModule.class; names
            // whose class is not on the classpath are skipped rather than failed.
            if (getClass().getClassLoader().getResource(name.replace('.', '/') + ".class") != null) {
                assertTrue(name + " is built but not registered", registered.contains(name));
            }
        }
    }

    @Test
    public void splashAnimationLeavesOnceNavigationIsReady() {
        MainActivity activity = start();
        ((FcSplashScreenModule) host(activity).getNativeModules().get("FcSplashScreenModule")).onReactNavigationReady();
        // Advances the main looper clock by four seconds so delayed work such as the splash exit
        // runs; after that the splash image view is expected to be gone from the hierarchy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(activity.findViewById(R.id.foregroundImage));
    }

    @Test
    public void aDeferredDeepLinkWrittenAfterAStopReachesJs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the activity through a full pause, stop, restart, start and resume cycle before
        // the preference is written, so the link appears only after the activity came back to the
        // foreground.
        controller.pause().stop().restart().start().resume();
        // commit() writes synchronously, so the value is in place before the module reads it; the
        // module is looked up by its registered name RNDeferredDeepLink.
        controller.get().getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
                .edit().putString("deeplink", "app://match/7").commit();
        RecordingPromise link = new RecordingPromise();
        ((RNDeeplinkModule) host(controller.get()).getNativeModules().get("RNDeferredDeepLink")).getDeferredDeeplinkUrl(link);
        // The promise must resolve with exactly the string that was written.
        assertEquals("app://match/7", link.value);
    }

    @Test
    public void indianUsersNotYetOnboardedGetTheOnboardingVideo() {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is process-wide, so it is saved first and restored in finally;
        // leaving Asia/Kolkata set would change the splash path taken by later tests in the same
        // JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            start();
            // The splash layout's own player view took the onboarding video.
            assertSame(FcSplashScreen.Companion.getMainBindingState().videoPlayer, FcSplashScreen.Companion.getPlayer());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aSecondMainActivityLeavesOneAnalyticsEventsReceiver() {
        // the manifest's receiver is registered too; the activity adds one while it lives
        LongSupplier receivers = () -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.alneren.analytics.SEND_EVENT")).count();
        // Counted before any activity exists in this test, so the manifest-declared receiver is
        // part of the baseline.
        long declared = receivers.getAsLong();
        // A first activity is fully created and destroyed; had its receiver stayed registered, the
        // count after the second start would be declared + 2.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        start();
        // Exactly one receiver above the baseline must remain: the one added by the activity that
        // is still alive.
        assertEquals(declared + 1, receivers.getAsLong());
    }
}
