package com.zennezo.abtest;

import static com.zennezo.abtest.ABTests.ADDRESS_CAPTURE_PROMPT_MAX_WEEK;
import static com.zennezo.abtest.ABTests.ADDRESS_CAPTURE_PROMPT_MIN_WEEK;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class ABUtils {
    /**
     * Clamped to 3..40 because IntRange is checked only by lint. For example, 1 becomes 3 and 52
     * becomes 40.
     */
    @IntRange(from = ADDRESS_CAPTURE_PROMPT_MIN_WEEK, to = ADDRESS_CAPTURE_PROMPT_MAX_WEEK)
    public static int getAddressCapturePromptShowWeek(@NonNull Context context) {
        int capturePromptShowWeek = ABTests.getAddressCapturePromptShowWeek(context);
        if (capturePromptShowWeek < ADDRESS_CAPTURE_PROMPT_MIN_WEEK) {
            capturePromptShowWeek = ADDRESS_CAPTURE_PROMPT_MIN_WEEK;
        } else if (capturePromptShowWeek > ADDRESS_CAPTURE_PROMPT_MAX_WEEK) {
            capturePromptShowWeek = ADDRESS_CAPTURE_PROMPT_MAX_WEEK;
        }
        return capturePromptShowWeek;
    }

    public static @NonNull String getProductCarouselAdsName(Context context) {
        // Already clamped by ABTests, so the name is always "0", "1" or "2".
        int count = ABTests.getProductCarouselAdsCount(context);
        return String.valueOf(count);
    }

    public static @NonNull String getRegistrationCreateAccountEnabledVersionName(Context context) {
        // Produces the label "Exposed" when the flag is on and "Hidden" when it is off.
        return ABTests.isRegistrationCreateAccountEnabled(context) ? "Exposed" : "Hidden";
    }

    public static String getRegistrationPostalAddressEnabledVersionName(Context context) {
        return ABTests.isPostalAddressEnabled(context) ? "Exposed" : "Hidden";
    }

    public static String getRegistrationPostalCodeEnabledVersionName(@NonNull Context context) {
        return ABTests.isRegistrationPostalCodeEnabled(context) ? "Exposed" : "Hidden";
    }

    public static String getRegistrationZipCodeEnabledVersionName(@NonNull Context context) {
        return ABTests.isRegistrationZipCodeEnabled(context) ? "Exposed" : "Hidden";
    }
}
