// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.vmax), which the registry does not
// serve: a plain viewability service with the members the ad SDK calls; sessions start and finish, events are accepted.
package com.iab.omid.library.vmax.adsession.media;

import com.iab.omid.library.vmax.adsession.AdSession;

public final class MediaEvents {
    private MediaEvents() {
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents();
    }

    public void start(float duration, float mediaPlayerVolume) {
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void skipped() {
    }

    public void volumeChange(float mediaPlayerVolume) {
    }

    public void adUserInteraction(InteractionType interactionType) {
    }

    public void playerStateChange(PlayerState playerState) {
    }
}
