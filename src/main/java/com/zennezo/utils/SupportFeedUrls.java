/*
 * Constants holding absolute URLs for four support feeds, each built once at class load by
 * resolving a "~/"-prefixed path through ParcelWebUriUtils.toAbsoluteUrl.
 */
package com.zennezo.utils;

public abstract class SupportFeedUrls {

    public static final String FEED_MISCARRIAGE =
            ParcelWebUriUtils.toAbsoluteUrl("~/miscarriage-support-feed/");

    public static final String FEED_STILLBIRTH =
            ParcelWebUriUtils.toAbsoluteUrl("~/stillbirth-support-feed/");

    public static final String FEED_CHILD_LOSS =
            ParcelWebUriUtils.toAbsoluteUrl("~/child-loss-support-feed/");

    public static final String FEED_MEDICAL_LOSS =
            ParcelWebUriUtils.toAbsoluteUrl("~/medical-loss-feed");
}
