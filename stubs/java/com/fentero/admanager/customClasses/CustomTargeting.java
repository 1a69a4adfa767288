// Stand-in for the ad manager React Native library's CustomTargeting (npm only; written for this project from its
// callers): one targeting key with one value or a list of values.
package com.fentero.admanager.customClasses;

import java.util.List;

public class CustomTargeting {
    public final String key;
    public final String value;
    public final List<?> values;

    public CustomTargeting(String key, String value) {
        this.key = key;
        this.value = value;
        this.values = null;
    }

    public CustomTargeting(String key, List<?> values) {
        this.key = key;
        this.value = null;
        this.values = values;
    }
}
