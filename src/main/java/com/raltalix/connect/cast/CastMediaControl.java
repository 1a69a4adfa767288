/*
 * Adapts a Connect SDK RemoteMediaControl to the app's IRemoteMediaControl type. Pause, play, seek
 * and stop go straight to the wrapped SDK control, and each caller's IResponseListener is wrapped
 * so results come back in the app's types through Converters. In the other direction, the
 * constructor subscribes to the SDK control's events, and each event is converted and passed to
 * the base class's dispatchEvent.
 */
package com.raltalix.connect.cast;

import com.connectsdk.IRemoteMediaEventListener;
import com.connectsdk.RemoteMediaControl;
import com.connectsdk.RemoteMediaEvent;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.alneren.video.base.VideoSource;
import com.alneren.video.logs.ILogger;
import com.alneren.video.remote.IRemoteMediaControl;
import com.alneren.video.remote.IResponseListener;
import com.raltalix.connect.util.Converters;

public class CastMediaControl extends IRemoteMediaControl {

    private RemoteMediaControl mediaControl;
    /**
     * Created as a field initialiser, so it already exists when the constructor registers it;
     * every SDK event goes to onRemoteMediaEvent.
     */
    private IRemoteMediaEventListener eventListener = (event) -> onRemoteMediaEvent(event);

    public CastMediaControl(RemoteMediaControl mediaControl,
                            VideoSource videoSource, ILogger logger) {
        super(videoSource, logger);
        this.mediaControl = mediaControl;
        // Registration happens at construction, so events are forwarded from the moment this
        // object exists.
        this.mediaControl.addRemoteMediaEventListener(eventListener);
    }

    /**
     * A null responseListener is allowed: the returned SDK listener still exists but drops both
     * outcomes. A success object is passed through unchanged, while an error is converted to the
     * app's ServiceCommandError.
     */
    private ResponseListener wrapListener(IResponseListener responseListener) {
        return new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                if (responseListener != null) {
                    responseListener.onSuccess(object);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (responseListener != null) {
                    responseListener.onError(Converters.toServiceCommandError(error));
                }
            }
        };
    }

    private void onRemoteMediaEvent(RemoteMediaEvent event) {
        dispatchEvent(Converters.toRemoteMediaEvent(event));
    }

    @Override
    public void pause(IResponseListener listener) {
        mediaControl.pause(wrapListener(listener));
    }

    @Override
    public void play(IResponseListener listener) {
        mediaControl.play(wrapListener(listener));
    }

    @Override
    public void seek(Long time, IResponseListener listener) {
        // The time value is handed to the SDK unchanged.
        mediaControl.seek(time, wrapListener(listener));
    }

    @Override
    public void stop(IResponseListener listener) {
        mediaControl.stop(wrapListener(listener));
    }
}
