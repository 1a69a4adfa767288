// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast).
package com.lge.lib.lgcast.common;

import android.os.Handler;
import android.os.HandlerThread;

/** A named thread with a looper; posted tasks run on it in order. */
public final class WorkerThread {
    private final HandlerThread thread;
    private final Handler handler;

    private WorkerThread(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static WorkerThread create(String name) {
        return new WorkerThread(name);
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void quit() {
        thread.quitSafely();
    }

    public Handler getHandler() {
        return handler;
    }
}
