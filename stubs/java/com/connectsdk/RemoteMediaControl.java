// Stand-in for the Connect SDK's RemoteMediaControl (not served by the registry; written for this project from its
// callers): the media playing on the stand-in device. Play, pause, seek and stop are answered on the main thread; while
// it plays, PROGRESS goes out every second with the position in ms. Once the media is stopped or the device is
// disconnected, every command answers an error.
package com.connectsdk;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaControl {
    private static final long PROGRESS_MS = 1000;
    private final ConnectSDKManager manager;
    private final MediaInfo mediaInfo;
    private final CastDevice device;
    private final List<IRemoteMediaEventListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long position;
    private boolean playing;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (playing && manager.isOnDevice(RemoteMediaControl.this)) {
                position += PROGRESS_MS;
                send(MediaEventType.PROGRESS);
                main.postDelayed(this, PROGRESS_MS);
            }
        }
    };

    RemoteMediaControl(ConnectSDKManager manager, MediaInfo mediaInfo, CastDevice device) {
        this.manager = manager;
        this.mediaInfo = mediaInfo;
        this.device = device;
    }

    public void addRemoteMediaEventListener(IRemoteMediaEventListener listener) {
        listeners.add(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public CastDevice getDevice() {
        return device;
    }

    public void play(ResponseListener<Object> listener) {
        answer(listener, () -> setPlaying(true));
    }

    public void pause(ResponseListener<Object> listener) {
        answer(listener, () -> setPlaying(false));
    }

    public void seek(Long position, ResponseListener<Object> listener) {
        answer(listener, () -> this.position = position);
    }

    public void stop(ResponseListener<Object> listener) {
        answer(listener, () -> {
            setPlaying(false);
            manager.release(this);
        });
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
        main.removeCallbacks(progress);
        send(playing ? MediaEventType.DID_PLAY : MediaEventType.PAUSED);
        if (playing) main.postDelayed(progress, PROGRESS_MS);
    }

    private void answer(ResponseListener<Object> listener, Runnable command) {
        main.post(() -> {
            if (!manager.isOnDevice(this)) {
                listener.onError(new ServiceCommandError(404, "the media is no longer on the device", null));
                return;
            }
            command.run();
            listener.onSuccess(null);
        });
    }

    private void send(String eventType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", position);
        for (IRemoteMediaEventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(new RemoteMediaEvent(eventType, properties));
        }
    }
}
