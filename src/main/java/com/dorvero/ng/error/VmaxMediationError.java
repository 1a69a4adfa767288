package com.dorvero.ng.error;

/** Errors of mediated (network) ads, codes 6000-6005. */
public class VmaxMediationError extends VmaxError {
    public VmaxMediationError(int errorCode, String errorDescription) {
        super(errorCode, "Mediation error", errorDescription);
    }
}
