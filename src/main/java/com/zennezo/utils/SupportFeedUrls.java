package com.zennezo.utils;

/**
 * Each URL is resolved once, when this class is first loaded.
 */
public abstract class SupportFeedUrls {

    public static final String FEED_MISCARRIAGE =
            WebUriUtils.toAbsoluteUrl("~/miscarriage-support-feed/");

    public static final String FEED_STILLBIRTH =
            WebUriUtils.toAbsoluteUrl("~/stillbirth-support-feed/");

    public static final String FEED_CHILD_LOSS =
            WebUriUtils.toAbsoluteUrl("~/child-loss-support-feed/");

    public static final String FEED_MEDICAL_LOSS =
            WebUriUtils.toAbsoluteUrl("~/medical-loss-feed");
}
