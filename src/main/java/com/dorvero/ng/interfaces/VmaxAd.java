/*
 * Sets out the contract each ad format implements. prepare takes a context, the ad info and a
 * listener; render draws into a container; close ends the ad; pause, resume and orientation
 * changes come in between, and outcomes go to VmaxAdListener. The default methods make the
 * listener and info setters, media caching, click handling, friendly obstructions and
 * incentivization optional, and they do nothing unless a format overrides them.
 */
package com.dorvero.ng.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvero.ng.core.VmaxReward;
import com.dorvero.ng.error.VmaxError;
import com.dorvero.ng.internal.VmaxEventTracker;
import com.dorvero.ng.model.VmaxAdInfo;

import java.util.List;

/** One loaded ad of any format; VmaxAdSpace drives it through prepare, render and close. */
public interface VmaxAd {
    void prepare(Context context, VmaxAdInfo vmaxAdInfo, VmaxAdListener vmaxAdListener);

    void render(ViewGroup container, int layoutId);

    void close();

    void pause();

    void resume();

    void onOrientationChanged(RequestedOrientation requestedOrientation);

    String getAdMarkup();

    VmaxAdInfo getVmaxAdInfo();

    VmaxEventTracker getVmaxEventTracker();

    /**
     * Returns null unless a format overrides it, so callers must null-check before notifying the
     * listener.
     */
    default VmaxAdListener getVmaxAdListener() {
        return null;
    }

    default void setVmaxAdListener(VmaxAdListener vmaxAdListener) {
    }

    default void setVmaxAdInfo(VmaxAdInfo vmaxAdInfo) {
    }

    default void cacheMediaIfNotCached() {
    }

    default void handleAdClick() {
    }

    default void addFriendlyObstructions(List<View> viewList) {
    }

    default void enableIncentivization(VmaxReward<?> vmaxReward) {
    }

    interface VmaxAdListener {
        void onLoadSuccess(VmaxAd vmaxAd);

        void onLoadFailure(VmaxAd vmaxAd, VmaxError vmaxError);

        void onRenderSuccess(VmaxAd vmaxAd);

        void onRenderFailure(VmaxAd vmaxAd, VmaxError vmaxError);

        void onClose(VmaxAd vmaxAd);

        void onClicked(VmaxAd vmaxAd);

        /**
         * The only callback with a default body. Listeners for non-rewarded ads can leave it out,
         * while every other callback must be implemented.
         */
        default void onAdRewarded(VmaxAd vmaxAd, VmaxReward<?> vmaxReward) {
        }

        void onAdPaused(VmaxAd vmaxAd);

        void onAdResumed(VmaxAd vmaxAd);
    }

    enum RequestedOrientation {
        PORTRAIT, LANDSCAPE
    }
}
