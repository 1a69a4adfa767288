/*
 * Tests the module that sets up Plugger from a JSON config. The first initializePlugger call
 * settles with no error code and leaves Plugger marked initialised. A second call with the same
 * config is rejected with "Plugger already initialized!!". PluggerTestState.reset runs first,
 * because the initialised flag is read through Plugger's Companion and so is held at class level.
 * A separate test checks that install returns false when no native library is present.
 */
package com.quatelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.PluggerTestState.js;

import com.dream.sports.pluggermodule.Plugger;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.PluggerTestState;
import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class QuateLioModuleTest {
    @Test
    public void initializePluggerOnceThenRejectsTheSecondCall() throws Exception {
        PluggerTestState.reset();
        QuateLioModule module = new QuateLioModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // The config holds an HTTP section, a client API key and one EVENTS plugin with an empty
        // config.
        String config = "{\"httpConfig\":{\"apiBaseUrl\":\"http://127.0.0.1:9/\",\"shouldRetry\":false},"
                + "\"clientConfig\":{\"apiKey\":\"k\"},\"plugins\":[{\"name\":\"EVENTS\",\"config\":{}}]}";

        RecordingPromise first = new RecordingPromise();
        module.initializePlugger(js(config), first);
        assertTrue(first.settled);
        assertNull(first.code);
        assertTrue(Plugger.Companion.isPluggerInitialised());

        RecordingPromise second = new RecordingPromise();
        module.initializePlugger(js(config), second);
        // The rejection reaches the promise as its error code, while the first call left the code
        // null.
        assertEquals("Plugger already initialized!!", second.code);
    }

    @Test
    public void installWithoutTheNativeLibraryReturnsFalse() {
        assertFalse(new QuateLioModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).install());
    }
}
