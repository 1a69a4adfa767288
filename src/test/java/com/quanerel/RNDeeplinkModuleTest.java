/*
 * Checks that the deep-link module returns two values through promises. One is a deferred link set
 * through a static setter. The other is the referrer carried by an install-referrer broadcast
 * handed to InstallReferrerReceiver. Each RecordingPromise keeps the resolved value in its value
 * field.
 */
package com.quanerel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class RNDeeplinkModuleTest {
    @Test
    public void deferredLinkAndTheReferrerTheStoreBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        RNDeeplinkModule module = new RNDeeplinkModule(new ReactApplicationContext(app));
        RNDeeplinkModule.setDeferredDeeplink("app://match/42");
        RecordingPromise link = new RecordingPromise();
        module.getDeferredDeeplinkUrl(link);
        assertEquals("app://match/42", link.value);

        // onReceive is called directly with the install-referrer action and a referrer extra. The
        // module later resolves that same string through getReferrer.
        new InstallReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        RecordingPromise referrer = new RecordingPromise();
        module.getReferrer(referrer);
        assertEquals("utm_source=store", referrer.value);
    }
}
