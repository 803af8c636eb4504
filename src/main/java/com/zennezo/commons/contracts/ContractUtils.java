/*
 * Adds and reads the query parameters of a content Uri: two boolean flags plus a numeric row limit
 * and offset. Flags are written as the string "true" and read back by exact comparison, and the
 * numbers are parsed with a fallback to a default.
 */
package com.zennezo.commons.contracts;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public final class ContractUtils {

    private static final String QUERY_PARAMETER_CALLER_IS_SYNCADAPTER = "CISS"; // CallerIsSyncAdapter
    private static final String QUERY_PARAMETER_NOTIFY_BASE_URI = "NBU";
    private static final String QUERY_PARAMETER_LIMIT = "LM";
    private static final String QUERY_PARAMETER_OFFSET = "OFF";

    /**
     * Selection clause that matches one row by its _ID column; it is meant to be paired with a
     * one-element selection arguments array.
     */
    public static final String SELECTION_ID = BaseColumns._ID + "=?";

    public static Uri addCallerIsSyncAdapterParameter(@NonNull Uri uri) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_CALLER_IS_SYNCADAPTER,
                "true").build();
    }

    public static boolean hasCallerIsSyncAdapterParameter(@NonNull Uri uri) {
        // Only the exact value "true" counts; a missing parameter or any other text, such as
        // "TRUE", gives false.
        return TextUtils.equals("true", uri.getQueryParameter(QUERY_PARAMETER_CALLER_IS_SYNCADAPTER));
    }

    public static Uri addNotifyBaseUriParameter(@NonNull Uri uri) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_NOTIFY_BASE_URI,
                "true").build();
    }

    public static boolean hasNotifyBaseUriParameter(@NonNull Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(QUERY_PARAMETER_NOTIFY_BASE_URI));
    }

    /**
     * Appends the value without removing an existing limit parameter. Calling it twice leaves two
     * values, and getQueryParameter reads the first.
     */
    public static Uri addQueryLimit(@NonNull Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_LIMIT,
                String.valueOf(limit)).build();
    }

    public static Uri.Builder addQueryLimit(@NonNull Uri.Builder builder, int limit) {
        return builder.appendQueryParameter(QUERY_PARAMETER_LIMIT,
                String.valueOf(limit));
    }

    public static Uri.Builder addQueryOffset(@NonNull Uri.Builder builder, int offset) {
        return builder.appendQueryParameter(QUERY_PARAMETER_OFFSET,
                String.valueOf(offset));
    }

    /**
     * Returns defaultValue when the parameter is absent, empty or not a decimal int. For example,
     * "25" gives 25, while "abc" or "3000000000" (beyond the int range) gives the default.
     */
    public static int getIntQueryParameter(@NonNull Uri uri, @NonNull String queryParameter,
                                              int defaultValue) {
        String value = uri.getQueryParameter(queryParameter);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // Fall back to the default value.
            }
        }
        return defaultValue;
    }

    public static int getQueryLimit(@NonNull Uri uri, int defaultValue) {
        return getIntQueryParameter(uri, QUERY_PARAMETER_LIMIT, defaultValue);
    }

    public static int getQueryOffset(@NonNull Uri uri, int defaultValue) {
        return getIntQueryParameter(uri, QUERY_PARAMETER_OFFSET, defaultValue);
    }
}
