// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.services;

import in.dortarix.hyper.bridge.HyperBridge;

import org.json.JSONObject;

import java.util.List;

public interface TenantParams {
    String getBootLoaderEndpoint();

    List<Class<? extends HyperBridge>> getBridgeClasses();

    String getTenant();

    JSONObject getLogsEndPoint();
}
