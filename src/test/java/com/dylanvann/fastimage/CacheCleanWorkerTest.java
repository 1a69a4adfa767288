/*
 * Runs CacheCleanWorker directly, without WorkManager scheduling, against a file placed in the
 * image disk cache directory. It checks that the work succeeds, the file is deleted, and exactly
 * one analytics broadcast reports the run with the worker's input values. WorkerParameters are
 * built by hand with a single-thread executor as the background executor, which is shut down after
 * the result is read.
 */
package com.dylanvann.fastimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanWorkerTest {
    @Test
    public void clearsTheImageDiskCacheAndReportsTheRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(new File(app.getCacheDir(), "image_manager_disk_cache"), "stale.0");
        // mkdirs and createNewFile must both return true, so the directory and file must not exist
        // beforehand; a leftover from an earlier run fails here.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        // Worker id 4 and a schedule of 7 days are echoed back as extras in the broadcast checked
        // below.
        Data input = new Data.Builder().putInt(CacheCleanWorker.WorkerId, 4).putInt(CacheCleanWorker.ScheduleDays, 7).build();
        ExecutorService background = Executors.newSingleThreadExecutor();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, background, null, WorkerFactory.getDefaultWorkerFactory(), null, null);

        // startWork returns a future, and get() blocks until the worker has finished on the
        // background executor.
        ListenableWorker.Result result = new CacheCleanWorker(app, params).startWork().get();
        background.shutdown();

        assertEquals(ListenableWorker.Result.success(), result);
        assertFalse(cached.exists());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, explicitly addressed to the EventsBroadcastReceiver component
        // with the SEND_EVENT action.
        assertEquals(1, sent.size());
        Intent report = sent.get(0);
        assertEquals("com.alneren.analytics.EventsBroadcastReceiver", report.getComponent().getClassName());
        assertEquals("com.alneren.analytics.SEND_EVENT", report.getAction());
        assertEquals("AppSizeReport", report.getStringExtra("eventType"));
        assertEquals("ImageCacheClean", report.getStringExtra("reportType"));
        assertEquals(7, report.getIntExtra("ScheduleDays", 0));
        assertEquals(4, report.getIntExtra("WorkerId", 0));
    }
}
