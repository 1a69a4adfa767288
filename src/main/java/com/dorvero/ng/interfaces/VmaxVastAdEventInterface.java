/*
 * VmaxVideoPlaybackTracker calls onStart, onFirstQuartile, onMidPoint and onThirdQuartile once
 * each, in that order, as the polled position reaches 0, 1/4, 1/2 and 3/4 of the duration. The
 * tracker never calls onComplete or any other callback here.
 */
package com.dorvero.ng.interfaces;

import android.content.Context;
import android.view.View;

import com.dorvero.ng.error.VmaxError;
import com.dorvero.ng.internal.VmaxEventTracker;

import java.util.List;

/** Receives the playback events of one VAST ad and fires its trackers. */
public interface VmaxVastAdEventInterface {
    VmaxEventTracker getTracker();

    void setTracker(VmaxEventTracker vmaxEventTracker);

    void setMediaAdEventListener(VmaxMediaAdEventListener mediaAdEventListener);

    void setViewabilityAdDetails(View playerView, long delay, long duration);

    void addFriendlyObstructions(List<Object> friendlyObstructionList);

    /**
     * Skipped steps all fire in one poll. For example, with a duration of 20000, a first poll at
     * 11000 passes 10000 but not 15000, which is step 3, so onStart, onFirstQuartile and
     * onMidPoint fire together in order.
     */
    void onStart();

    void onFirstQuartile();

    void onMidPoint();

    void onThirdQuartile();

    void onComplete();

    void onPause();

    void onResume();

    void onClose();

    void onFullscreen();

    void onExitFullscreen();

    void onSkippableStateChange();

    void onMute(float volume);

    void onUnmute(float volume);

    void onVolumeChange(float volumeLevel);

    void onAdSkipped(long duration);

    void onClick(Context context);

    void onError(VmaxError error);

    /**
     * The given listener reports the outcome through onSuccess, or through onFailure with a
     * nullable VmaxError.
     */
    void onRender(VmaxAdEventBeaconListener vmaxAdEventBeaconListener);
}
