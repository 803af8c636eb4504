/*
 * Holds the support feed's site URL, built once by toSiteUrl from a relative path.
 */
package com.zennezo.utils;

public abstract class SupportFeedPaths {
    public static final String SUPPORT_FEED_PATH =
            ParcelWebUriUtils.toSiteUrl("~/ttc-support-feed/");
}
