/*
 * Builds VmaxError objects for VAST codes and fills in the title from the code, so callers pass
 * only the code and an optional description.
 */
package com.dorvero.ng.vasthelper.error;

import com.dorvero.ng.error.VmaxError;

/** VAST errors with the VAST error codes: 100 XML parsing, 300-303 wrapper chain. */
public class VmaxVastError extends VmaxError {
    public VmaxVastError(int errorCode) {
        this(errorCode, null);
    }

    public VmaxVastError(int errorCode, String errorDescription) {
        super(errorCode, title(errorCode), errorDescription);
    }

    /**
     * Unlisted codes, such as 200, get the generic "VAST error" title; the code itself is passed
     * on unchanged.
     */
    private static String title(int code) {
        switch (code) {
            case 100: return "XML parsing error";
            case 300: return "Wrapper error";
            case 301: return "Wrapper timeout or no ads";
            case 302: return "Wrapper limit reached";
            case 303: return "No VAST response after wrappers";
            default: return "VAST error";
        }
    }
}
