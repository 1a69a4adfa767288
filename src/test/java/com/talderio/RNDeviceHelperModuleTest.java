package com.talderio;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.RecordingPromise;

@RunWith(RobolectricTestRunner.class)
public class RNDeviceHelperModuleTest {
    @Test
    public void apiLevelComesFromTheDevice() {
        RNDeviceHelperModule module = new RNDeviceHelperModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        RecordingPromise promise = new RecordingPromise();
        module.getApiLevel(promise);
        assertEquals(Build.VERSION.SDK_INT, promise.value);
        assertEquals(Build.VERSION.SDK_INT, module.getApiLevelSync());
    }
}
