/*
 * Runs as a WorkManager job that sends one size report with fixed extras, taking the data URL from
 * its input data.
 */
package com.alneren.analytics;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

public class AppSizeWorker extends Worker {

  AppSizeReporter reporter;

  public AppSizeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
    // Each worker instance gets its own reporter, so lastReportedSize always starts at "0" here.
    // The -1 values below fill fields that broadcast reports take from intent extras.
    this.reporter = new AppSizeReporter((Application) context, params.getInputData().getString("dataHighwayUrl"));
  }

  @Override
  public ListenableWorker.Result doWork() {
    Map<String, Object> args = new HashMap<>();
    args.put("scheduleDays", -1);
    args.put("workerId", -1);
    args.put("reportType", "REGULAR");
    reporter.report(args);
    return ListenableWorker.Result.success();
  }
}
