package com.alneren.video.drm;

public enum DRMSecurityLevel {
    LEVEL_1("LEVEL_1"),
    LEVEL_2("LEVEL_2"),
    LEVEL_3("LEVEL_3");

    private final String label;

    DRMSecurityLevel(String label) {
        this.label = label;
    }

    /**
     * Case-insensitive. Null or any text other than LEVEL_2 or LEVEL_3 falls back to LEVEL_1.
     */
    public static DRMSecurityLevel fromString(String text) {
        if(LEVEL_3.label.equalsIgnoreCase(text)){
            return LEVEL_3;
        }else if(LEVEL_2.label.equalsIgnoreCase(text)){
            return LEVEL_2;
        }else {
            return LEVEL_1;
        }
    }

    /**
     * From MediaDrm's "securityLevel" property, which Widevine reports as "L1", "L2" or "L3";
     * other text is read as a label (fromString).
     */
    public static DRMSecurityLevel fromValue(String value) {
        if ("L3".equalsIgnoreCase(value)) {
            return LEVEL_3;
        } else if ("L2".equalsIgnoreCase(value)) {
            return LEVEL_2;
        } else if ("L1".equalsIgnoreCase(value)) {
            return LEVEL_1;
        }
        return fromString(value);
    }

    @Override
    public String toString() {
        return label;
    }
}
