// Stand-in for React Native's DeviceEventManagerModule (written for this project; not React Native's source).
// Only its JS-side emitter interface; ReactContext.getJSModule prints what it emits.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {}

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
