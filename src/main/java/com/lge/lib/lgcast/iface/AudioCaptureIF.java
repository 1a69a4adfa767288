/*
 * Forwards audio start, stop and error-listener registration to one AudioCapture made with the
 * wrapper. Every call therefore acts on the same capture.
 */
package com.lge.lib.lgcast.iface;

import android.media.projection.MediaProjection;
import android.os.Handler;

import com.lge.lib.lgcast.func.AudioCapture;

public class AudioCaptureIF {
    private AudioCapture impl;

    public AudioCaptureIF() {
        impl = new AudioCapture();
    }

    public void setErrorListener(CaptureErrorListener listener) {
        impl.setErrorListener(listener);
    }

    public void start(int channels, int rate, MediaProjection projection, Handler handler) {
        // channels, rate, projection and handler are passed on unchanged.
        impl.startCapture(channels, rate, projection, handler);
    }

    public void stop() {
        impl.stopCapture();
    }
}
