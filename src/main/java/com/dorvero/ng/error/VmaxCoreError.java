/*
 * Looks up an error's title from its code in a fixed table and passes it to VmaxError with the
 * description. The one-argument constructor passes a null description, so VmaxError uses the title
 * as the description too.
 */
package com.dorvero.ng.error;

/** Errors of the SDK core: initialisation, request, network and advisors (codes 1000-1027). */
public class VmaxCoreError extends VmaxError {
    public VmaxCoreError(int errorCode) {
        this(errorCode, null);
    }

    public VmaxCoreError(int errorCode, String errorDescription) {
        super(errorCode, title(errorCode), errorDescription);
    }

    /**
     * Codes missing from the table get the generic title. For example, 1018 gives "Network error",
     * while 1002 falls to the default "Core error".
     */
    private static String title(int code) {
        switch (code) {
            case 1000: return "No fill";
            case 1001: return "Initialization failed";
            case 1005: return "Ad request failed";
            case 1008: return "Invalid request parameters";
            case 1015: return "Ad not available";
            case 1018: return "Network error";
            case 1019: return "Ad already cached";
            case 1020: return "Ad signature not registered";
            case 1021: return "Module not present";
            case 1025: return "Ad spot inactive";
            case 1026: return "Ad spot not available";
            case 1027: return "Request dampened";
            default: return "Core error";
        }
    }
}
