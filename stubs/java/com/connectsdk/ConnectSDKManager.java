// Stand-in for the Connect SDK's ConnectSDKManager (cast devices; not served by the registry; written for this project
// from its callers): one manager per process that the activity starts with itself and stops when it is destroyed.
package com.connectsdk;

import android.app.Activity;
import android.app.Application;

public class ConnectSDKManager {
    private static final ConnectSDKManager INSTANCE = new ConnectSDKManager();
    private Application application;
    private Activity activity;

    public static ConnectSDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    public synchronized void onDestroy() {
        activity = null;
    }
}
