/*
 * Checks that once NewRelicManager has been initialised with the application,
 * FcNewRelicNativeModule.getAppStartTTIId settles its promise with a non-empty string.
 */
package com.dalvatec.feature.newrelic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class FcNewRelicNativeModuleTest {
    @Test
    public void appStartInteractionIdAfterStart() {
        NewRelicManager.Companion.initialiseNewRelic(RuntimeEnvironment.getApplication());
        RecordingPromise promise = new RecordingPromise();
        // The promise is checked right after the call with no looper idling, so it has to settle
        // synchronously.
        new FcNewRelicNativeModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).getAppStartTTIId(promise);
        assertTrue(promise.settled);
        assertFalse(((String) promise.value).isEmpty());
    }
}
