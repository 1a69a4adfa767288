/*
 * Registers RNConnectSDKModule with React Native and stores the app id in a static field, which
 * the module reads when it creates its CastMediaManager.
 */
package com.raltalix.connect;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNConnectSDKPackage implements ReactPackage {
    /**
     * Static, so it is shared by all instances and the most recently constructed package sets the
     * value.
     */
    public static String appId;

    public RNConnectSDKPackage(String appId) {
        RNConnectSDKPackage.appId = appId;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNConnectSDKModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package supplies no view managers.
        return Collections.emptyList();
    }
}
