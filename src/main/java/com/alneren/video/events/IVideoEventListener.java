/*
 * Callback contract: implementers receive a VideoEvent through their onEvent method.
 */
package com.alneren.video.events;

public interface IVideoEventListener {
    void onEvent(VideoEvent videoEvent);
}
