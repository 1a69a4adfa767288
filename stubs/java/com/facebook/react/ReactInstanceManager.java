// Stand-in for React Native's ReactInstanceManager (written for this project; not React Native's source).
// It creates the application's context, native modules and view managers from the packages.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor registers every package's modules by name before it initializes any of them.
 * onHostResume sets the current activity and sends module constants to JS only on the first call.
 * onHostDestroy clears the activity only when the activity passed in is the current one.
 */
public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private boolean constantsSent;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                NativeModule existing = nativeModules.get(module.getName());
                if (existing != null && !module.canOverrideExistingModule()) {
                    throw new IllegalStateException("Native module " + module.getClass().getName() + " would replace "
                            + existing.getClass().getName() + " under the name " + module.getName());
                }
                nativeModules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
        for (NativeModule module : nativeModules.values()) module.initialize();
    }

    public ReactContext getCurrentReactContext() { return reactContext; }

    public Map<String, NativeModule> getNativeModules() { return Collections.unmodifiableMap(nativeModules); }

    public Map<String, ViewManager> getViewManagers() { return Collections.unmodifiableMap(viewManagers); }

    public synchronized List<ReactRootView> getAttachedRootViews() { return new ArrayList<>(attachedRootViews); }

    public synchronized void attachRootView(ReactRootView rootView) {
        if (!attachedRootViews.contains(rootView)) attachedRootViews.add(rootView);
    }

    public synchronized void detachRootView(ReactRootView rootView) { attachedRootViews.remove(rootView); }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        reactContext.setCurrentActivity(activity);
        backBtnHandler = defaultBackButtonImpl;
        if (!constantsSent) sendConstants();
    }

    // JS reads each module's constants once it runs: one line a module that has any.
    private void sendConstants() {
        constantsSent = true;
        for (NativeModule module : nativeModules.values()) {
            Map<String, Object> constants = module instanceof ReactContextBaseJavaModule ? ((ReactContextBaseJavaModule) module).getConstants() : null;
            if (constants != null && !constants.isEmpty()) JsOut.line("constants " + module.getName() + " " + JsOut.json(constants));
        }
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) {
            reactContext.setCurrentActivity(null);
            backBtnHandler = null;
        }
    }

    // JS gets hardwareBackPress; with no JS handler to take it, the default back action runs.
    public void onBackPressed() {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        // Unlike React Native, where the default runs only when JS leaves the press unhandled,
        // here it runs after every press.
        if (backBtnHandler != null) backBtnHandler.invokeDefaultOnBackPressed();
    }

    // A VIEW intent with a URI reaches JS as a "url" event, as Linking would receive it.
    public void onNewIntent(Intent intent) {
        // Unlike React Native, this stub does not pass the intent on to the context's activity
        // event listeners.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            WritableMap params = Arguments.createMap();
            params.putString("url", intent.getData().toString());
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("url", params);
        }
    }
}
