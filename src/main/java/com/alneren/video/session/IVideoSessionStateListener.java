/*
 * Single callback that receives a VideoSession when a session change is notified.
 */
package com.alneren.video.session;

public interface IVideoSessionStateListener {
    void onSessionChanged(VideoSession session);
}
