// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.hypersdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import in.dortarix.hypersdk.core.MerchantViewType;
import in.dortarix.hypersdk.data.DortarixResponseHandler;

import org.json.JSONObject;

public interface HyperPaymentsCallback {
    WebViewClient createDortarixSafeWebViewClient();

    View getMerchantView(ViewGroup viewGroup, MerchantViewType type);

    void onEvent(JSONObject event, DortarixResponseHandler handler);

    void onStartWaitingDialogCreated(View view);
}
