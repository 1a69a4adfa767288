/*
 * Listens for "com.alneren.analytics.SEND_EVENT" broadcasts. When eventType is "AppSizeReport", it
 * sends a size report whose schedule days, worker id and report type come from the intent extras.
 * The reporter is created on the first matching broadcast and reused afterwards, so its
 * lastReportedSize carries over between broadcasts handled by the same receiver instance.
 */
package com.alneren.analytics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;
import java.util.Map;

  @Instrumented
  public class EventsBroadcastReceiver extends BroadcastReceiver {

  AppSizeReporter reporter;
  @Override
  public void onReceive(Context context, Intent intent) {
    LogInstrumentation.d("EventsBroadcastReceiver", "onReceive " + intent.getAction() + " " + intent.getStringExtra("eventType"));
    if (intent.getAction().equals("com.alneren.analytics.SEND_EVENT") && intent.getStringExtra("eventType").equals("AppSizeReport")) {
      LogInstrumentation.d("EventsBroadcastReceiver", "Received AppSizeReport event");
      if (reporter == null && context.getApplicationContext() instanceof Application) {
        LogInstrumentation.d("EventsBroadcastReceiver", "Received AppSizeReport event application");
        // Takes the static URL set by RND11AnalyticsModule.initializeTracker, so that call must
        // come first; otherwise the reporter is built with the field's initial value.
        this.reporter = new AppSizeReporter((Application) context.getApplicationContext(), RND11AnalyticsModule.dataHighwayUrl);
      }
      Map<String, Object> args = new HashMap<>();
      // A missing extra defaults to 0, unlike the -1 that AppSizeWorker sends.
      int scheduleDays = intent.getIntExtra("ScheduleDays", 0);
      int wId = intent.getIntExtra("WorkerId", 0);
      args.put("scheduleDays", scheduleDays);
      args.put("workerId", wId);
      args.put("reportType", intent.getStringExtra("reportType"));
      reporter.report(args);
    }
  }
}
