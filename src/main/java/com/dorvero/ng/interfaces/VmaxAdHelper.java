/*
 * Follows VmaxAd's lifecycle at the markup level: prepare takes raw markup instead of ad info, and
 * show takes an int of flags where VmaxAd.render takes a layout id. Outcomes go to the
 * VmaxAdHelperListener set here.
 */
package com.dorvero.ng.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvero.ng.model.VmaxAdInfo;

/** Renders one kind of ad markup (instream video, outstream video, display) for a VmaxAd. */
public interface VmaxAdHelper {
    void setVmaxAdAssetListener(VmaxAdHelperListener vmaxAdHelperListener);

    void prepare(Context context, String adMarkup);

    void show(ViewGroup container, int flags);

    void pause();

    void resume();

    void close();

    void handleAdClick();

    void onOrientationChanged(VmaxAd.RequestedOrientation requestedOrientation);

    VmaxAdInfo populateAdditionalMeta(VmaxAdInfo vmaxAdInfo);

    ViewGroup getAdAssetView();

    enum VmaxAdHelperType {
        INSTREAM_VIDEO, OUTSTREAM_VIDEO, DISPLAY
    }
}
