// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.vmax), which the registry does not
// serve: a plain viewability service with the members the ad SDK calls; sessions start and finish, events are accepted.
package com.iab.omid.library.vmax.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    private final AdSessionContextType type;

    private AdSessionContext(AdSessionContextType type) {
        this.type = type;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        return new AdSessionContext(AdSessionContextType.HTML);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        return new AdSessionContext(AdSessionContextType.NATIVE);
    }

    public AdSessionContextType getAdSessionContextType() {
        return type;
    }
}
