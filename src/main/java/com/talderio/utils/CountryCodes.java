package com.talderio.utils;

/**
 * Country ISO codes that are supported
 */
public enum CountryCodes {

    /**
     * Only supported country; TimeZoneHelper maps the two India zone IDs to this one.
     */
    INDIA("IN");

    private final String isoCode;

    CountryCodes(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
