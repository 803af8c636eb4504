/*
 * Decides whether the device's primary locale country is one of a given set of country codes, and
 * builds fixed geo checks for address, zip code and postcode capture on top of that. Every check
 * goes through isLocationSupported, which reads the country once from getPrimaryLocale.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.zennezo.commons.utils.CompatibilityUtils;

import java.util.List;
import java.util.Locale;

public final class LocationUtils {

    /**
     * Compares with case-sensitive equals and returns on the first match, so an empty set of codes
     * always yields false.
     */
    public static boolean isLocationSupported(@NonNull Context context, @NonNull String... countries) {
        String geoCountry = getPrimaryLocaleCountry(context);
        for (String country : countries) {
            if (country.equals(geoCountry)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCountrySupported(@NonNull Context context, @NonNull List<String> countries) {
        return isLocationSupported(context, countries.toArray(new String[countries.size()]));
    }

    public static String getPrimaryLocaleCountry(@NonNull Context context) {
        return getPrimaryLocale(context).getCountry();
    }

    @NonNull
    public static Locale getPrimaryLocale(@NonNull Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale;
        // On Nougat and later the configuration holds a locale list whose first entry is the top
        // preference; older releases only expose the single locale field.
        if (CompatibilityUtils.HAS_NOUGAT) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale;
    }

    public static boolean isPostalAddressCaptureSupported(@NonNull Context context) {
        // Only US and CA qualify; Locale country codes are upper case, so lower-case codes here
        // would never match.
        return isLocationSupported(context, "US", "CA");
    }

    /**
     * Geos in which we can capture zipcode
     */
    public static boolean isZipCodeCaptureSupported(@NonNull Context context) {
        return isUSA(context);
    }

    /**
     * Geos in which we can capture postcode
     */
    public static boolean isPostalCodeCaptureSupported(@NonNull Context context) {
        return isLocationSupported(context, "GB", "AU");
    }

    /**
     * Returns true if locale is set to USA
     */
    public static boolean isUSA(@NonNull Context context) {
        return isLocationSupported(context, "US");
    }
}
