/*
 * Wraps HyperServices behind a Dortarix-branded API: each constructor builds one HyperServices
 * with the shared tenantParams, and each public method forwards to it. On the way in, initiate and
 * process pass their payload through modifyService, which prefixes short service names. On the way
 * out, the callback adapter from getHyperPaymentsCallback strips that prefix from events and
 * converts merchant view types. The isServiceModified flag links the two directions, so events are
 * rewritten according to whichever initiate or process call last carried a non-empty service.
 */
package `in`.dortarix.payments

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import org.json.JSONObject

@Keep
public class DortarixPaymentsServices{
    private val hyperServices : HyperServices
    /**
     * Written only by modifyService and read by the onEvent adapter, so it reflects the most
     * recent request with a non-empty service, not the request an event belongs to. terminate
     * never touches it.
     */
    private var isServiceModified: Boolean = false

    @Keep
    constructor(activity: FragmentActivity, container: ViewGroup, clientId: String) {
        hyperServices = HyperServices(activity, container, tenantParams, clientId)
    }

    @Keep
    constructor(activity: FragmentActivity, clientId: String) {
        hyperServices = HyperServices(activity, null, tenantParams, clientId)
    }

    /**
     * Builds the service from a plain Context with no activity or container; those can be supplied
     * later through the initiate and process overloads that take them.
     */
    @Keep
    constructor(context: Context, clientId: String) {
        hyperServices = HyperServices(context, tenantParams, clientId);
    }

    companion object {
        /**
         * Held in the companion object, so every instance and the static preFetch share the same
         * tenant settings.
         */
        private val tenantParams : TenantParams = object : TenantParams {
            override fun getBootLoaderEndpoint(): String {
                // A format template rather than a finished address: its %s placeholders are left
                // unfilled here.
                return "https://%spayments.dortarix.in/hyper/bundles/in.dortarix.merchants/%s/android/%s/release-config.json?toss=%s";
            }

            override fun getBridgeClasses(): List<Class<out HyperBridge>> {
                return ArrayList<Class<out HyperBridge>>();
            }

            override fun getTenant(): String {
                return "dortarix"
            }

            override fun getLogsEndPoint(): JSONObject? {
                return null;
            }
        };

        @Keep
        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject) {
            HyperServices.preFetch(context, payload, tenantParams);
        };

        @Keep
        @JvmStatic
        fun getVersions(context: Context): JSONObject {
            return HyperServices.getVersions(context);
        }
    }

    @Keep
    fun initiate(params: JSONObject, callback: DortarixPaymentsCallback) {
        // modifyService changes the caller's JSONObject in place and passes that same object on,
        // so the caller sees the prefixed service afterwards.
        hyperServices.initiate(modifyService(params), getHyperPaymentsCallback(callback))
    }

    @Keep
    fun initiate(activity: FragmentActivity, params: JSONObject, callback: DortarixPaymentsCallback) {
        hyperServices.initiate(activity, modifyService(params), getHyperPaymentsCallback(callback))
    }

    @Keep
    fun initiate(activity: FragmentActivity, container: ViewGroup, params: JSONObject, callback: DortarixPaymentsCallback) {
           hyperServices.initiate(activity, container, modifyService(params), getHyperPaymentsCallback(callback));
    }

    @Keep
    fun isInitialised(): Boolean {
        return hyperServices.isInitialised();
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hyperServices.onActivityResult(requestCode,resultCode,data)
    }

    @Keep
    fun onBackPressed(): Boolean {
        return hyperServices.onBackPressed();
    }

    @Keep
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        hyperServices.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }

    @Keep
    fun process(payload: JSONObject) {
        hyperServices.process(modifyService(payload));
    }

    @Keep
    fun process(activity: FragmentActivity, payload: JSONObject) {
        hyperServices.process(activity, modifyService(payload));
    }

    @Keep
    fun process(activity: FragmentActivity, viewGroup: ViewGroup, payload: JSONObject) {
        hyperServices.process(activity, viewGroup, modifyService(payload));
    }

    @Keep
    fun resetActivity(activity: FragmentActivity) {
        hyperServices.resetActivity(activity);
    }

    @Keep
    fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
        hyperServices.setActivityLaunchDelegate(activityLaunchDelegate)
    }

    @Keep
    fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
        hyperServices.setIntentSenderDelegate(intentSenderDelegate)
    }

    @Keep
    fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
        hyperServices.setRequestPermissionDelegate(requestPermissionDelegate)
    }

    @Keep
    fun terminate(payload: JSONObject) {
        // Unlike initiate and process, the payload is forwarded without modifyService, so a short
        // service name is sent unprefixed and the flag keeps its old value.
        hyperServices.terminate(payload)
    }

    @Keep
    fun terminate() {
        hyperServices.terminate();
    }

    /**
     * Adapts a DortarixPaymentsCallback to the HyperPaymentsCallback the service expects; each
     * call is forwarded, with merchant view types and event service names translated on the way.
     */
    private fun getHyperPaymentsCallback(callback: DortarixPaymentsCallback): HyperPaymentsCallback {
        return object : HyperPaymentsCallback {
            override fun createDortarixSafeWebViewClient(): WebViewClient? {
                return callback.createDORTARIXSafeWebViewClient()
            }

            override fun getMerchantView(viewGroup: ViewGroup?, hyperPaymentsMerchantViewType: MerchantViewType?): View? {
                var merchantViewType : DortarixPaymentsMerchantViewType?  = null

                // Types are matched by constant name; valueOf throws IllegalArgumentException if
                // DortarixPaymentsMerchantViewType has no constant of that name. A null type
                // reaches the callback as null.
                if(hyperPaymentsMerchantViewType?.name != null) {
                    merchantViewType = DortarixPaymentsMerchantViewType.valueOf(hyperPaymentsMerchantViewType.name)
                }
                return callback.getMerchantView(viewGroup, merchantViewType)
            }

            override fun onEvent(jsonObject: JSONObject?, dortarixResponseHandler: DortarixResponseHandler?) {
                // Undoes the prefix that modifyService added, so callers see the service name they
                // sent. For example, in.dortarix.payments comes back as payments. Events are left
                // alone when the last request already used the full name.
                if (isServiceModified && jsonObject != null && jsonObject.has("service")) {
                    var s = jsonObject.optString("service", "");
                    // The check has no trailing dot, but replace removes every occurrence of
                    // in.dortarix. with the dot, so a service of exactly in.dortarix passes the
                    // check and comes out unchanged.
                    if(s.startsWith("in.dortarix")) {
                        s = s.replace("in.dortarix.", "");
                    }
                    jsonObject.put("service", s)
                }
                return callback.onEvent(jsonObject)
            }

            override fun onStartWaitingDialogCreated(view: View?) {
                callback.onStartWaitingDialogCreated(view)
            }
        }
    }

    /**
     * Adds the in.dortarix. prefix to short service names and records whether it did. For example,
     * payments becomes in.dortarix.payments with the flag set, while in.dortarix.payments is kept and
     * clears the flag. A missing or empty service leaves both the payload and the flag unchanged.
     */
    private fun modifyService(payload: JSONObject): JSONObject {
        if (payload.has("service")) {
            val s = payload.optString("service", "");
            if (s != "") {
                // The test has no trailing dot, so any name beginning in.dortarix, such as
                // in.dortarixpay, counts as already prefixed and clears the flag.
                if (!s.startsWith("in.dortarix")) {
                    isServiceModified = true
                    payload.put("service", "in.dortarix." + s);
                } else {
                    isServiceModified = false
                };
            }
        }
        return payload;
    }
}
