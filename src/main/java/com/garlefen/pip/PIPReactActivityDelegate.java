/*
 * Keeps one React root view for an activity and passes the activity's events to the application's
 * React Native host. onCreate, or a direct loadApp, builds the root view, starts the named
 * component on the host's ReactInstanceManager and makes that view the content view. onDestroy
 * unmounts the view and clears it, so loadApp could run again. Resume, destroy, intent and
 * back-press calls reach the instance manager only while the host already has an instance. The
 * boolean results tell the activity whether React took the call. A permission request keeps one
 * pending listener until that listener reports it handled a result.
 */
package com.garlefen.pip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Does the React work of a BasePIPReactActivity: loads the app component into a root view and
 * hands the activity's lifecycle, intents, back presses and permission results to the
 * application's React Native host.
 */
public class PIPReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    /**
     * Null until loadApp runs and null again after onDestroy; loadApp throws while it is set.
     */
    private ReactRootView reactRootView;
    /**
     * Holds the listener of the latest request only, so a second request made before a result
     * arrives replaces the first one.
     */
    private PermissionListener permissionListener;

    public PIPReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    /**
     * loadApp calls this once per load, so a subclass can override it to supply a different root
     * view.
     */
    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    protected boolean isConcurrentRootEnabled() {
        return false;
    }

    protected Context getContext() {
        return activity;
    }

    public ReactNativeHost getReactNativeHost() {
        // Casts the application, so an application that is not a ReactApplication throws
        // ClassCastException on the first call that needs the host.
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        // With a null component name the activity gets no content until loadApp is called
        // directly.
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    public void loadApp(String appKey) {
        if (reactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        reactRootView = createRootView();
        // The null initial properties mean the component starts with no launch props.
        reactRootView.startReactApplication(getReactInstanceManager(), appKey, null);
        activity.setContentView(reactRootView);
    }

    public void onResume() {
        if (getReactNativeHost().hasInstance()) {
            // The activity itself is cast to DefaultHardwareBackBtnHandler, so an activity that
            // does not implement it throws here.
            getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
        }
    }

    // The host keeps no pause, focus, configuration or activity-result state, so these have nothing to hand over.
    public void onPause() {}

    public void onWindowFocusChanged(boolean hasFocus) {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onDestroy() {
        // The view is unmounted and cleared before the host is told, so a later loadApp on this
        // delegate would not throw.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        // getReactInstanceManager creates the instance on demand, so hasInstance is checked first
        // to avoid building an instance just to destroy it.
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(activity);
        }
    }

    /**
     * Returns false when no instance exists yet, which leaves the intent to the activity.
     */
    public boolean onNewIntent(Intent intent) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * A false result lets the activity fall back to its own back handling.
     */
    public boolean onBackPressed() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    // Keys are only taken for the developer menu, which needs developer support.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The listener is dropped only when it returns true; if it returns false, it stays for a
        // result with another request code.
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
