/*
 * Receives an HTTP call's result: either the response body as a string with its headers, or a
 * VmaxError.
 */
package com.dorvero.ng.interfaces;

import com.dorvero.ng.error.VmaxError;

import java.util.HashMap;

public interface VmaxHttpClientStatusListener {
    void onSuccess(String response, HashMap<String, String> headers);

    void onFailure(VmaxError error);
}
