// Stand-in for React Native's ReactContext (written for this project; not React Native's source).
// JS modules print what JS would receive.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    private static final DeviceEventManagerModule.RCTDeviceEventEmitter DEVICE_EVENTS =
            (eventName, data) -> JsOut.line("event " + eventName + " " + JsOut.json(data));
    private static final RCTEventEmitter VIEW_EVENTS =
            (targetTag, eventName, event) -> JsOut.line("viewEvent " + targetTag + " " + eventName + " " + JsOut.json(event));

    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only these two interfaces are served here, and their calls are printed rather than sent
     * anywhere. Any other interface throws. React Native instead returns a JavaScript proxy for
     * any registered JavaScriptModule interface.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) return jsInterface.cast(DEVICE_EVENTS);
        if (jsInterface == RCTEventEmitter.class) return jsInterface.cast(VIEW_EVENTS);
        throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " in this stand-in");
    }

    public boolean runOnUiQueueThread(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
        return true;
    }

    public Activity getCurrentActivity() { return currentActivity.get(); }

    public void setCurrentActivity(Activity activity) { currentActivity = new WeakReference<>(activity); }

    public JavaScriptContextHolder getJavaScriptContextHolder() { return new JavaScriptContextHolder(); }
}
