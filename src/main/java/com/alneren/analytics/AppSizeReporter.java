/*
 * Gathers the app, data and cache sizes from AppSizeCalculator, puts them into a copy of the
 * caller's extras and posts them as one "AppSizeReport" event in a single batch through
 * HttpClient. The send is asynchronous, and its result or failure is only logged. Each reporter
 * instance keeps the previous app-plus-data total, so its consecutive reports can be compared.
 */
package com.alneren.analytics;

import android.app.Application;

import com.garmeza.analytics.network.EventBatch;
import com.garmeza.analytics.network.EventBody;
import com.garmeza.analytics.network.HttpClient;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the app's sizes (app, data, cache, in bytes) with the given extras as an "AppSizeReport" event, posted
 * to the data URL it was given.
 */
public class AppSizeReporter {

  /**
   * The app-plus-data total from this instance's previous report, kept as a string; it is "0"
   * until the first report.
   */
  String lastReportedSize = "0";
  private final Application application;
  private final HttpClient httpClient;

  public AppSizeReporter(Application application, String dataHighwayUrl) {
    this.application = application;
    this.httpClient = new HttpClient(application, dataHighwayUrl);
  }

  public void report(Map extraParams) {
    AppSizeCalculator calculator = new AppSizeCalculator(application);
    long appSize = calculator.getAppSize();
    long dataSize = calculator.getDataSize();
    // Copying the extras leaves the caller's map unchanged, and the size keys below overwrite any
    // extras with the same name.
    Map<String, Object> params = new HashMap<>(extraParams);
    params.put("appSize", appSize);
    params.put("dataSize", dataSize);
    params.put("cacheSize", calculator.getCacheSize());
    // The old total is sent before it is replaced. With appSize 1000 and dataSize 500, the first
    // report sends "0" and stores "1500" for the next one. Cache size is not part of the total.
    params.put("lastReportedSize", lastReportedSize);
    lastReportedSize = String.valueOf(appSize + dataSize);
    EventBody[] events = {new EventBody("AppSizeReport", params)};
    httpClient.getApi().sendBatch(new EventBatch(events)).enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        LogInstrumentation.d("AppSizeReporter", "AppSizeReport sent " + response.code());
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        LogInstrumentation.d("AppSizeReporter", "AppSizeReport send failed " + t);
      }
    });
  }
}
