/*
 * Thin front for ScreenCapture that forwards each call to one instance made with the wrapper.
 * start, configure and stop therefore act on the same recorder, pipe and virtual display.
 */
package com.lge.lib.lgcast.iface;

import android.media.projection.MediaProjection;
import android.os.Handler;

import com.lge.lib.lgcast.func.ScreenCapture;

public class VideoCaptureIF {
    private ScreenCapture impl;

    public VideoCaptureIF() {
        impl = new ScreenCapture();
    }

    public void setErrorListener(CaptureErrorListener listener) {
        impl.setErrorListener(listener);
    }

    public void start(int width, int height, int bps, MediaProjection projection, Handler handler) {
        impl.startCapture(width, height, bps, projection, handler);
    }

    public void configure(int width, int height, int bps) {
        // Only works after a successful start, because it reuses what start created. Otherwise the
        // failure is just logged.
        impl.reconfigure(width, height, bps);
    }

    public void stop() {
        impl.stopCapture();
    }
}
