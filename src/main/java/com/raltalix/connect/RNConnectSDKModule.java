/*
 * Exposes a cast SDK to JavaScript as the RNConnectSDK module. initialiseCastManager registers a
 * listener and hands a CastMediaManager to the video player manager. After that, each cast state
 * change updates the cached CastStatus and is emitted to JavaScript as a "CastStateChanged" event.
 * castClick relies on the cached status to choose which SDK dialog to open. Until the listener or
 * getCastInfo has run, that cache holds the default status built by new CastStatus().
 */
package com.raltalix.connect;

import android.util.Log;

import com.connectsdk.CastStatus;
import com.connectsdk.ConnectSDKManager;
import com.connectsdk.ICastStateListener;
import com.connectsdk.utils.DefaultLogger;
import com.connectsdk.utils.ILogger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.alneren.video.FCVideoPlayerManager;
import com.raltalix.connect.cast.CastMediaManager;

import javax.annotation.Nullable;

public class RNConnectSDKModule extends ReactContextBaseJavaModule {

    public CastMediaManager castMediaManager;
    private final String MODULE_NAME = "RNConnectSDK";
    private ILogger logger = new DefaultLogger(Log.VERBOSE);
    private final ReactApplicationContext reactContext;
    /**
     * Written by getCastInfo and by the listener callback, and read by castClick.
     */
    private CastStatus castStatus = new CastStatus();

    public RNConnectSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Any failure while emitting is caught and printed, so a state change is never thrown back
     * into the SDK callback.
     */
    private void sendEvent(String eventName, @Nullable Object params) {
        try {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @ReactMethod
    public void getCastInfo(String data,Promise promise) {
        // Overwrites the cached status, so a later castClick uses this fresh value.
        // getCastDevice() is dereferenced with no null check.
        castStatus = ConnectSDKManager.getInstance().getCurrentCastInfo();

        WritableMap response = Arguments.createMap();
        response.putInt("castState", castStatus.getCastState());
        response.putString("deviceName", castStatus.getCastDevice().getName());
        response.putString("deviceType", castStatus.getCastDevice().getType());
        promise.resolve(response);
    }

    @ReactMethod
    public void castClick(String data,Promise promise) {
        // Cast states 2 and 3 open the connected-device view, and every other state opens the
        // device selector.
        if (castStatus.getCastState() == 3 || castStatus.getCastState() == 2) {
            ConnectSDKManager.getInstance().showConnectedDevice();
        }
        else {
            ConnectSDKManager.getInstance().showDeviceSelector();
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void initialiseCastManager(){
        if(castMediaManager == null){
            castMediaManager = new CastMediaManager(RNConnectSDKPackage.appId);
        }
        ConnectSDKManager.getInstance().addCastStateListener(castStateListener);
        FCVideoPlayerManager.getInstance().setRemoteMediaManager(castMediaManager);
    }


    /**
     * Built in a field initializer, so it exists before initialiseCastManager registers it.
     * Because it updates castStatus first, castClick acts on the latest state.
     */
    private ICastStateListener castStateListener = new ICastStateListener() {
        @Override
        public void onCastStateChanged(CastStatus castStatus) {
            RNConnectSDKModule.this.castStatus = castStatus;
            WritableMap response = Arguments.createMap();
            response.putInt("castState", castStatus.getCastState());
            response.putString("deviceName", castStatus.getCastDevice().getName());
            response.putString("deviceType", castStatus.getCastDevice().getType());
            sendEvent("CastStateChanged",response);
            logger.log(Log.INFO ,MODULE_NAME, "onCastStateChanged " + castStatus.getCastState());
        }
    };
}
