/*
 * Converts between integer conception type codes 1 to 6 and the matching string labels, in both
 * directions.
 */
package com.zennezo.content.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class ConceptionTypeUtils {

    /**
     * Any code outside 1 to 6, such as 0 or 7, returns null.
     */
    @Nullable
    public static String toApiContentType(int conceptionType) {
        switch (conceptionType) {
            case 1:
                return "Natural";
            case 2:
                return "IVF";
            case 3:
                return "IUI";
            case 4:
                return "Surrogate";
            case 5:
                return "Egg";
            case 6:
                return "Other";
            default:
                return null;
        }
    }

    /**
     * Inverse of toApiContentType, so parseType(toApiContentType(3)) gives 3. Matching is
     * case-sensitive, so "ivf" gives 0, as do null, empty and unknown strings; the isEmpty check
     * also keeps null away from the string switch, which would throw on it.
     */
    public static int parseType(@Nullable String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            switch (contentType) {
                case "Natural":
                    return 1;
                case "IVF":
                    return 2;
                case "IUI":
                    return 3;
                case "Surrogate":
                    return 4;
                case "Egg":
                    return 5;
                case "Other":
                    return 6;
            }
        }

        return 0;
    }
}
