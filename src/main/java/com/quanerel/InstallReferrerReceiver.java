package com.quanerel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer that the store broadcasts with INSTALL_REFERRER, for
 * RNDeeplinkModule.getReferrer. It is an empty string until one arrives.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static volatile String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("referrer");
        if (value != null) {
            referrer = value;
        }
    }

    public static String getReferrer() {
        return referrer;
    }
}
