// Stand-in for the payments SDK (not served; written for this project from its callers in in/dortarix/payments).
package in.dortarix.payments;

/** Mirrors MerchantViewType by name; the tree names no constant of either. */
public enum DortarixPaymentsMerchantViewType {}
