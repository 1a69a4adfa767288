// Stand-in for React Native's ReactNativeHost (written for this project; not React Native's source).
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected final Application getApplication() { return application; }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) reactInstanceManager = createReactInstanceManager();
        return reactInstanceManager;
    }

    public synchronized boolean hasInstance() { return reactInstanceManager != null; }

    /**
     * This only drops the reference. React Native's clear also destroys the old instance manager
     * before dropping it, so an instance created here is not torn down.
     */
    public synchronized void clear() { reactInstanceManager = null; }

    protected ReactInstanceManager createReactInstanceManager() {
        return new ReactInstanceManager(application, getPackages());
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
