/*
 * Registers RNDeviceHelperModule with React Native: each call to createNativeModules builds one
 * new module for the given context, and no view managers are provided.
 */
package com.talderio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNDeviceHelperPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fixed-size list wrapping the single module instance.
        return Arrays.asList(new NativeModule[]{new RNDeviceHelperModule(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
