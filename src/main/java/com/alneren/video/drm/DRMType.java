/*
 * Names the DRM scheme; toString returns the label, which spells the constant's name.
 */
package com.alneren.video.drm;

public enum DRMType {
    NONE("NONE"),
    WIDEVINE("WIDEVINE"),
    PLAYREADY("PLAYREADY");

    private final String label;

    DRMType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
