// Stand-in for the CleverTap React Native bridge's CleverTapModule (npm-only, not served by the registry; written for
// this project from its callers): it keeps the URI the app was opened with, for JS to read.
package com.clevertap.react;

import android.net.Uri;

public class CleverTapModule {
    private static volatile Uri initialUri;

    public static void setInitialUri(Uri uri) {
        initialUri = uri;
    }
}
