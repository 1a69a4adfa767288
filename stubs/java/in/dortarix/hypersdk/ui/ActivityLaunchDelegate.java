// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.hypersdk.ui;

public interface ActivityLaunchDelegate {}
