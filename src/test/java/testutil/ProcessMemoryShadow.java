// The device's part for the host (written for this project): Robolectric's ActivityManager has no process memory
// (getProcessMemoryInfo answers null). This shadow reports, for each pid asked, the JVM heap in use as its PSS.
// Use it with @Config(shadows = ProcessMemoryShadow.class).
package testutil;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        Runtime runtime = Runtime.getRuntime();
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        }
        return infos;
    }
}
