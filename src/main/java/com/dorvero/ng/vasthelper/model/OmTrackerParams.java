package com.dorvero.ng.vasthelper.model;

/** An Open Measurement verification script: vendor, script URL and its parameters. */
public class OmTrackerParams {
    public String vendorKey;
    public String javaScripResourceUrl;
    public String verificationParams;
}
