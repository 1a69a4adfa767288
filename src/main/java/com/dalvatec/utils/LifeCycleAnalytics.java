/*
 * Tracks app sessions. onAppResumed starts a session with a new id, passes it to AnalyticsIO and
 * FCEventManager, logs an open or resume event and starts the heartbeat. onAppPaused logs the
 * session's duration and stops the heartbeat. Session state lives in static fields, and initialize
 * must run before either method is called on instance.
 */
package com.dalvatec.utils;

import android.content.Context;

import com.alneren.analytics.AnalyticsIO;
import com.alneren.analytics.HeartBeat;
import com.alneren.core.analytics.FCEventManager;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class LifeCycleAnalytics {

  static Date sessionStart = new Date();
  static String sessionId = "";
  /**
   * Static, so only the first resume in the process counts as a cold launch.
   */
  static Boolean firstLaunch = true;
  public static LifeCycleAnalytics instance;

  private AnalyticsIO analyticsIO;
  private HeartBeat heartBeat;

  public static void initialize(Context context) {
    instance = new LifeCycleAnalytics();
    AnalyticsIO.Companion companion = AnalyticsIO.Companion;
    instance.analyticsIO = (AnalyticsIO) companion.getInstance(context);
    instance.analyticsIO.setChannelName("playstore");
    instance.heartBeat = instance.analyticsIO.getHeartBeat();
  }

  public void onAppPaused() {
    if (sessionStart != null) {
      Date now = new Date();
      // Whole seconds, truncated: a session of 90,500 ms gives 90.
      long duration = (now.getTime() - sessionStart.getTime()) / 1000;
      HashMap<String, Object> params = new HashMap<>();
      params.put("app_session_id", sessionId);
      params.put("duration", duration);
      analyticsIO.trackEvent("ApplicationPaused", params);
    }

    // Cleared so that a second pause with no resume in between sends no event.
    sessionStart = null;
    heartBeat.stop();
  }

  public void onAppResumed() {
    sessionStart = new Date();
    // One id is shared by the session update, FCEventManager and the event params, so all three
    // refer to the same session.
    sessionId = UUID.randomUUID().toString() + "-" + sessionStart.getTime();
    HashMap<String, Object> params = new HashMap<>();
    params.put("app_session_id", sessionId);
    analyticsIO.updateSession(sessionId, firstLaunch ? "COLD" : "HOT");
    FCEventManager.Companion.getInstance().setSessionId(sessionId);
    analyticsIO.trackEvent(firstLaunch ? "ApplicationOpened" : "ApplicationResumed", params);
    heartBeat.start();
    // Cleared only after the event. The first resume is reported as "COLD" and
    // "ApplicationOpened", and later ones as "HOT" and "ApplicationResumed".
    firstLaunch = false;
  }
}
