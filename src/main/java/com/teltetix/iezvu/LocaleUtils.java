/*
 * Finds the user's country from telephony data, preferring the SIM's country over the network's.
 */
package com.teltetix.iezvu;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocaleUtils {

    /** The SIM's country, else the network's, upper case; null when unknown. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        String country = tm.getSimCountryIso();
        // An empty or null SIM value falls through to the network value; a value of "us" from
        // either source becomes "US".
        if (country == null || country.isEmpty()) {
            country = tm.getNetworkCountryIso();
        }
        return (country == null || country.isEmpty()) ? null : country.toUpperCase(Locale.US);
    }
}
