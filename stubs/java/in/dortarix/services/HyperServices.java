// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
// Billing answers unpaid: initiate reports its result, and every process request comes back as not paid.
package in.dortarix.services;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import in.dortarix.hypersdk.ui.ActivityLaunchDelegate;
import in.dortarix.hypersdk.ui.HyperPaymentsCallback;
import in.dortarix.hypersdk.ui.IntentSenderDelegate;
import in.dortarix.hypersdk.ui.RequestPermissionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperServices {
    private HyperPaymentsCallback callback;

    public HyperServices(FragmentActivity activity, ViewGroup container, TenantParams tenantParams, String clientId) {}

    public HyperServices(Context context, TenantParams tenantParams, String clientId) {}

    public static void preFetch(Context context, JSONObject payload, TenantParams tenantParams) {}

    public static JSONObject getVersions(Context context) {
        return new JSONObject();
    }

    public void initiate(JSONObject params, HyperPaymentsCallback callback) {
        this.callback = callback;
        answer(params, "initiate_result", null);
    }

    public void initiate(FragmentActivity activity, JSONObject params, HyperPaymentsCallback callback) {
        initiate(params, callback);
    }

    public void initiate(FragmentActivity activity, ViewGroup container, JSONObject params, HyperPaymentsCallback callback) {
        initiate(params, callback);
    }

    public boolean isInitialised() {
        return callback != null;
    }

    public void process(JSONObject payload) {
        answer(payload, "process_result", "unpaid");
    }

    public void process(FragmentActivity activity, JSONObject payload) {
        process(payload);
    }

    public void process(FragmentActivity activity, ViewGroup container, JSONObject payload) {
        process(payload);
    }

    private void answer(JSONObject request, String event, String status) {
        if (callback == null) return;
        try {
            JSONObject answer = new JSONObject().put("service", request.optString("service")).put("event", event);
            if (status != null) answer.put("error", true).put("payload", new JSONObject().put("status", status));
            callback.onEvent(answer, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public boolean onBackPressed() {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void resetActivity(FragmentActivity activity) {}

    public void setActivityLaunchDelegate(ActivityLaunchDelegate delegate) {}

    public void setIntentSenderDelegate(IntentSenderDelegate delegate) {}

    public void setRequestPermissionDelegate(RequestPermissionDelegate delegate) {}

    public void terminate(JSONObject payload) {
        terminate();
    }

    public void terminate() {
        callback = null;
    }
}
