// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.payments;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public interface DortarixPaymentsCallback {
    WebViewClient createDORTARIXSafeWebViewClient();

    View getMerchantView(ViewGroup viewGroup, DortarixPaymentsMerchantViewType type);

    void onEvent(JSONObject event);

    void onStartWaitingDialogCreated(View view);
}
