/*
 * Builds video ad errors whose title is derived from the code and whose description is optional.
 */
package com.dorvero.ng.videohelper.error;

import com.dorvero.ng.error.VmaxError;

/** Video ad errors: 401 no media, 402 media load timed out, 406 playback, 6003 bad network params. */
public class VmaxVideoError extends VmaxError {
    public VmaxVideoError(int errorCode) {
        // Leaves the description null.
        this(errorCode, null);
    }

    public VmaxVideoError(int errorCode, String errorDescription) {
        super(errorCode, title(errorCode), errorDescription);
    }

    /**
     * Codes without a title of their own, 6003 among them, get the generic title.
     */
    private static String title(int code) {
        switch (code) {
            case 401: return "Media file not found";
            case 402: return "Media load timed out";
            case 406: return "Media playback error";
            default: return "Video error";
        }
    }
}
