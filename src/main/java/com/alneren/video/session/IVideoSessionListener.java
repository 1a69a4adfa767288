/*
 * Callback pair signalling success or failure, with no details passed.
 */
package com.alneren.video.session;

public interface IVideoSessionListener {

    void onSuccess();
    void onError();
}
