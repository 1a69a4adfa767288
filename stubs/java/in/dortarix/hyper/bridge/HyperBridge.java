// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.hyper.bridge;

public abstract class HyperBridge {}
