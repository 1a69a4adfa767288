// Stand-in for React Native's ReactContextBaseJavaModule (written for this project; not React Native's source).
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    /**
     * This returns whatever the constructor got, including null, without a check. React Native's
     * version asserts that the context is present.
     */
    public final ReactApplicationContext getReactApplicationContext() { return reactApplicationContext; }

    public final Activity getCurrentActivity() { return reactApplicationContext.getCurrentActivity(); }

    @Override public void initialize() {}

    @Override public boolean canOverrideExistingModule() { return false; }

    public Map<String, Object> getConstants() { return null; }
}
