// Stand-in for the CleverTap React Native bridge's CleverTapRnAPI (npm-only, not served by the registry; written for
// this project from its callers): the start-up entry that hands the launch URI to CleverTapModule.
package com.clevertap.react;

import android.net.Uri;

public class CleverTapRnAPI {
    public static void setInitialUri(Uri uri) {
        CleverTapModule.setInitialUri(uri);
    }
}
