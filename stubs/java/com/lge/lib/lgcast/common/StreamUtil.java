// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast).
package com.lge.lib.lgcast.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class StreamUtil {
    /** Bytes read, or -1 at end of stream or on a read error. */
    public static int read(InputStream in, byte[] buffer, int offset, int length) {
        try {
            return in.read(buffer, offset, length);
        } catch (IOException e) {
            Logger.error(e);
            return -1;
        }
    }

    public static byte[] copyOf(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }

    public static Thread startThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.start();
        return thread;
    }
}
