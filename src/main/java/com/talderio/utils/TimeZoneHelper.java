package com.talderio.utils;

import android.content.Context;

import java.util.TimeZone;

public class TimeZoneHelper {

    /**
     * Gets country code from the default timezone
     * @param context Context
     * @return Country code for the found Timezone, or an empty string
     */
    public static String getCountryCode(Context context) {
        // Stays empty when the zone is not an India one or when the lookup throws.
        String countryCode = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            String zone = timeZone.getID();
            CountryCodes country = CountryCodes.INDIA;
            // Either zone ID spelling maps to India; the prefix match also accepts longer IDs that
            // begin with these.
            if (zone.startsWith("Asia/Kolkata") || zone.startsWith("Asia/Calcutta")) {
                countryCode = country.getIsoCode();
            }
        } catch (Exception ex) {
            //NO-OP
        }
        return countryCode;
    }
}
