package com.alneren.video.remote;

/**
 * IResponseListener
 * Handles delegation of success or error based on a remote response
 */

public interface IResponseListener<T> extends ErrorListener {
    /**
     * Called when the command succeeds; failures go to the inherited onError.
     */
    public void onSuccess(Object extra);
}
