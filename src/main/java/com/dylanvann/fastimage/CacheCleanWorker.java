/*
 * Runs as a WorkManager job that clears Glide's disk cache and then broadcasts an "AppSizeReport"
 * request, so a size report follows each clean. Its worker id and schedule days come from the
 * input data. They travel in the broadcast to EventsBroadcastReceiver, which passes them into the
 * report.
 */
package com.dylanvann.fastimage;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

  @Instrumented
  public class CacheCleanWorker extends Worker {

  public static final String WorkerId = "WorkerId";      // define keys for params
  public static final String ScheduleDays = "ScheduleDays";

  /**
   * These defaults of 0 stay in place when the input data lacks the matching key.
   */
  private int wId = 0, sDays = 0;                        // default data to load in params

  public CacheCleanWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);

    wId = params.getInputData().getInt(WorkerId, wId);
    sDays = params.getInputData().getInt(ScheduleDays, sDays);
  }

  public void broadcastIntent() {

    Intent event = new Intent();
    // Naming the receiver class makes the broadcast explicit, so only EventsBroadcastReceiver in
    // this app's package gets it. The extra keys below must match the ones the receiver reads.
    event.setClassName(getApplicationContext().getPackageName(), "com.alneren.analytics.EventsBroadcastReceiver");
    event.setAction("com.alneren.analytics.SEND_EVENT");
    event.putExtra("eventType", "AppSizeReport");
    event.putExtra("reportType", "ImageCacheClean");
    event.putExtra("ScheduleDays", sDays);
    event.putExtra("WorkerId", wId);

    getApplicationContext().sendBroadcast(event);
  }

  @NonNull
  @Override
  public ListenableWorker.Result doWork() {
    Context applicationContext = getApplicationContext();

    // Runs before the broadcast, so the report it triggers is taken after the clean.
    Glide.get(applicationContext).clearDiskCache();

    // broadcast here using wId and sDays
    broadcastIntent();

    LogInstrumentation.d("FastImageView", "Disk cache cleared by CacheCleanWorker");

    return ListenableWorker.Result.success();
  }
}
