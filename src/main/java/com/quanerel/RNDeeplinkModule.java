/*
 * Holds a deferred deep link URL in static state that native code writes and JavaScript reads by
 * promise under the module name RNDeferredDeepLink, and also forwards the install referrer.
 */
package com.quanerel;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNDeeplinkModule extends ReactContextBaseJavaModule {

	/**
	 * Static, so a value can be stored before any module instance exists and outlives re-creation;
	 * reads resolve "" until something is set.
	 */
	private static String deferredDeeplinkUrl = "";
	private static String appSource = "";

	public RNDeeplinkModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod()
	public static void setDeferredDeeplink(String url) {
		deferredDeeplinkUrl = url;
	}

	public static void setDeferredDeeplinkUrl(String url) {
		deferredDeeplinkUrl = url;
	}

	@ReactMethod
	public void getDeferredDeeplinkUrl(Promise promise) {
		promise.resolve(deferredDeeplinkUrl);
	}

	@Override
	public String getName() {
		return "RNDeferredDeepLink";
	}

	@ReactMethod
	public void getReferrer(Promise promise) {
		promise.resolve(InstallReferrerReceiver.getReferrer());
	}
}
