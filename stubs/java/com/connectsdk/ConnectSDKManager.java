// Stand-in for the Connect SDK's ConnectSDKManager (cast devices; not served by the registry; written for this project
// from its callers): one manager per process that the activity starts with itself and stops when it is destroyed.
// It keeps the cast state and finds one stand-in device: the device selector connects it (connecting, then connected),
// the connected-device view disconnects it; media sent to it plays on a RemoteMediaControl.
package com.connectsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectSDKManager {
    private static final ConnectSDKManager INSTANCE = new ConnectSDKManager();
    private static final int CONNECTING = 2;
    private static final int CONNECTED = 3;
    private static final CastDevice DEVICE = new CastDevice("stand-in-device", "Stand-in TV", "Chromecast");
    private final List<ICastStateListener> castStateListeners = new ArrayList<>();
    private Application application;
    private Activity activity;
    private CastStatus castStatus = new CastStatus();
    private RemoteMediaControl media;

    public static ConnectSDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    /** The cast session ends with the activity, and the listeners go with it. */
    public synchronized void onDestroy() {
        activity = null;
        media = null;
        castStatus = new CastStatus();
        castStateListeners.clear();
    }

    public synchronized CastStatus getCurrentCastInfo() {
        return castStatus;
    }

    public synchronized void addCastStateListener(ICastStateListener listener) {
        castStateListeners.add(listener);
    }

    /** The user picks the stand-in device. */
    public void showDeviceSelector() {
        post(() -> setCastStatus(new CastStatus(CONNECTING, DEVICE)));
        post(() -> setCastStatus(new CastStatus(CONNECTED, DEVICE)));
    }

    /** The user disconnects the device; its media goes with it. */
    public void showConnectedDevice() {
        post(() -> {
            synchronized (this) {
                media = null;
            }
            setCastStatus(new CastStatus());
        });
    }

    public void playMedia(CastMediaInfo mediaInfo, IMediaLifeCycleListener listener) {
        RemoteMediaControl control;
        synchronized (this) {
            if (castStatus.getCastState() != CONNECTED) {
                post(listener::onMediaError);
                return;
            }
            List<ImageInfo> images = mediaInfo.iconURL == null
                    ? Collections.emptyList() : Collections.singletonList(new ImageInfo(mediaInfo.iconURL));
            control = new RemoteMediaControl(this, new MediaInfo(mediaInfo.mediaURL, mediaInfo.mimeType,
                    mediaInfo.title, mediaInfo.description, images), castStatus.getCastDevice());
            media = control;
        }
        post(() -> {
            listener.onMediaReady(control);
            control.setPlaying(true);
        });
    }

    synchronized boolean isOnDevice(RemoteMediaControl control) {
        return media == control;
    }

    synchronized void release(RemoteMediaControl control) {
        if (media == control) media = null;
    }

    private void setCastStatus(CastStatus status) {
        List<ICastStateListener> listeners;
        synchronized (this) {
            castStatus = status;
            listeners = new ArrayList<>(castStateListeners);
        }
        for (ICastStateListener listener : listeners) {
            listener.onCastStateChanged(status);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
