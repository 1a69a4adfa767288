// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.vmax), which the registry does not
// serve: a plain viewability service with the members the ad SDK calls; sessions start and finish, events are accepted.
package com.iab.omid.library.vmax.adsession;

public enum CreativeType { HTML_DISPLAY, NATIVE_DISPLAY, VIDEO }
