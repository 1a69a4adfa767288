/*
 * Names the DRM provider behind a stream; toString returns the label, and fromString matches it
 * ignoring case, returning NONE for null or unmatched text rather than null.
 */
package com.alneren.video.drm;

public enum DRMProvider {
    INTER_TRUST("INTER_TRUST"),
    NAGRA("NAGRA"),
    NONE("NONE");

    private final String label;

    DRMProvider(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static DRMProvider fromString(String text) {
        if(DRMProvider.INTER_TRUST.label.equalsIgnoreCase(text)){
            return INTER_TRUST;
        }else if(DRMProvider.NAGRA.label.equalsIgnoreCase(text)){
            return NAGRA;
        }else{
            return NONE;
        }
    }
}
