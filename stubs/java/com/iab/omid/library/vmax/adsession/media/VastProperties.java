// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.vmax), which the registry does not
// serve: a plain viewability service with the members the ad SDK calls; sessions start and finish, events are accepted.
package com.iab.omid.library.vmax.adsession.media;

public final class VastProperties {
    private final boolean skippable;
    private final Float skipOffset;

    private VastProperties(boolean skippable, Float skipOffset) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties(true, skipOffset);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(false, null);
    }
}
