// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.hypersdk.core;

/** The tree names no constant; the stand-in SDK never asks for a merchant view. */
public enum MerchantViewType {}
