/*
 * Verifies that FcPermissionsNativeModule.checkPermission returns the PackageManager constant for
 * the application's current grant state: denied at first, then granted after Robolectric's shadow
 * application grants POST_NOTIFICATIONS.
 */
package com.dalvatec.feature.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcPermissionsNativeModuleTest {
    @Test
    public void checkPermissionAnswersGrantedOrDenied() {
        Application app = RuntimeEnvironment.getApplication();
        FcPermissionsNativeModule module = new FcPermissionsNativeModule(new ReactApplicationContext(app));
        assertEquals(PackageManager.PERMISSION_DENIED, module.checkPermission(Manifest.permission.POST_NOTIFICATIONS));
        // The same module instance is asked again, so the second answer must follow the live grant
        // state and not a result kept from the first call.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(PackageManager.PERMISSION_GRANTED, module.checkPermission(Manifest.permission.POST_NOTIFICATIONS));
    }
}
