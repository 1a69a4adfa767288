package com.alneren.analytics;

import android.app.Application;

import java.util.Map;

/**
 * The constructor stores neither argument, and report returns without acting.
 */
public class AppSizeReporter {

  String lastReportedSize = "0";

  public AppSizeReporter(Application application, String dataHighwayUrl) {
  }

  public void report(Map extraParams) {
  }


}
