/*
 * Reads settings through RemoteConfigReader's provider, separate from ABTests.getProvider, and
 * turns them into a clamped week number or short label strings.
 */
package com.zennezo.abtest;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class ABUtils {
    public static final int ADDRESS_CAPTURE_PROMPT_MIN_WEEK = 3;
    public static final int ADDRESS_CAPTURE_PROMPT_MAX_WEEK = 40;

    /**
     * Clamps the display limit to 3 to 40: 1 becomes 3, 52 becomes 40, and 13 is unchanged.
     */
    @IntRange(from = ADDRESS_CAPTURE_PROMPT_MIN_WEEK, to = ADDRESS_CAPTURE_PROMPT_MAX_WEEK)
    public static int getAddressCapturePromptShowWeek(@NonNull Context context) {
        int capturePromptShowWeek = RemoteConfigReader.getProvider(context).getDisplayLimit();
        if (capturePromptShowWeek < ADDRESS_CAPTURE_PROMPT_MIN_WEEK) {
            capturePromptShowWeek = ADDRESS_CAPTURE_PROMPT_MIN_WEEK;
        } else if (capturePromptShowWeek > ADDRESS_CAPTURE_PROMPT_MAX_WEEK) {
            capturePromptShowWeek = ADDRESS_CAPTURE_PROMPT_MAX_WEEK;
        }
        return capturePromptShowWeek;
    }

    public static @NonNull String getProductCarouselAdsName(Context context) {
        // The remote count as it is (2 by default).
        int count = RemoteConfigReader.getProvider(context).getProductCarouselAdsCount();
        // The count is not clamped, so a negative remote value yields a label such as "-1".
        return String.valueOf(count);
    }

    public static @NonNull String getRegistrationCreateAccountEnabledVersionName(Context context) {
        // Each version-name method maps its flag to "Exposed" when true and "Hidden" when false.
        return RemoteConfigReader.getProvider(context).isRegistrationCreateAccountEnabled() ? "Exposed" : "Hidden";
    }

    public static String getRegistrationPostalAddressEnabledVersionName(Context context) {
        return RemoteConfigReader.getProvider(context).isRegPostalAddressEnabled(context) ? "Exposed" : "Hidden";
    }

    public static String getRegistrationPostalCodeEnabledVersionName(@NonNull Context context) {
        return RemoteConfigReader.getProvider(context).isRegPostalCodeEnabled(context) ? "Exposed" : "Hidden";
    }

    public static String getRegistrationZipCodeEnabledVersionName(@NonNull Context context) {
        return RemoteConfigReader.getProvider(context).isRegZipCodeEnabled(context) ? "Exposed" : "Hidden";
    }
}
