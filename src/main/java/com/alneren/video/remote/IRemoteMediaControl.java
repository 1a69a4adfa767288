/*
 * Base for remote playback controllers. Subclasses implement play, pause, seek and stop, each
 * reporting through an IResponseListener, and call dispatchEvent to pass each RemoteMediaEvent to
 * every registered listener. The video source is fixed at construction; the device is null until
 * setDevice is called.
 */
package com.alneren.video.remote;

import com.alneren.video.base.VideoSource;
import com.alneren.video.logs.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * IRemoteMediaControl
 * The base class/interface for all IRemoteMediaControl implementors
 * Handles sending commands to the media remote receiver
 * May receive status and/or events
 */

public abstract class IRemoteMediaControl {
    protected ILogger logger;
    /**
     * Raw list whose elements are cast back at dispatch. A listener added twice is called twice,
     * and remove drops only one occurrence.
     */
    private List listeners;
    private VideoSource videoSource;
    private RemoteDevice device;

    public IRemoteMediaControl(VideoSource videoSource, ILogger logger) {
        this.logger = logger;
        this.videoSource = videoSource;
        listeners = new ArrayList();
    }

    public void addEventListener(IRemoteMediaEventListener prm_listener) {
        listeners.add(prm_listener);
    }

    public abstract void pause(IResponseListener responseListener);

    public abstract void play(IResponseListener responseListener);

    public abstract void seek(Long offset, IResponseListener responseListener);

    public abstract void stop(IResponseListener responseListener);

    public RemoteDevice getDevice() {
        return device;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    protected void dispatchEvent(RemoteMediaEvent e) {
        // Listeners run in the order they were added; adding or removing one from inside onEvent
        // makes the iterator throw.
        for (Object listener : listeners) {
            ((IRemoteMediaEventListener) listener).onEvent(e);
        }
    }

    public void removeEventListener(IRemoteMediaEventListener prm_listener) {
        listeners.remove(prm_listener);
    }

    public void setDevice(RemoteDevice device) {
        this.device = device;
    }
}
