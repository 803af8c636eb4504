/*
 * Holds fixed values for the trying-to-conceive feature: a content URL built once through
 * UrlUtils.fixContentUrl and a community group id.
 */
package com.zennezo.utils;

import androidx.annotation.NonNull;

public final class TryingToConceiveUtils {
    public static final String CONTENT_URL = UrlUtils.fixContentUrl("~/ttc-support-feed/");

    @NonNull
    public static String getCommunityFeaturedDiscussionsGroupUid() {
        return "trying-to-conceive";
    }

    @NonNull
    public static String getContentUrl() {
        return CONTENT_URL;
    }
}
