/*
 * Names the home screen modules of pregnancy mode as string keys and builds their default ordering
 * as one comma-separated string from the array below. Several keys, such as Daily_tip and
 * Promo_module, are the same strings child mode uses.
 */
package com.zennezo.abtest;

import android.text.TextUtils;

/**
 * Defines modules for pregnancy mode.
 */
public final class PregnancyModeModule {
    /**
     * Log tag; unlike the module keys, it is not part of the joined order.
     */
    public static final String TAG = "PregnancyModeModule";

    // Tracker
    public static final String PREGNANCY_TRACKER = "Circles";
    // Progress
    public static final String PREGNANCY_PROGRESS = "Timeline";
    // Tip
    public static final String DAILY_TIP = "Daily_tip";
    // Twin pregnancy
    public static final String TWIN_COMMUNITY_DISCUSSION = "Twin_community_discussions";
    // Promo
    public static final String PROMO_MODULE = "Promo_module";
    // Survey
    public static final String SURVEY = "Survey";
    // Video carousel
    public static final String VIDEOS_CAROUSEL = "Videos_carousel";
    // Resources
    public static final String RESOURCES = "Resources";
    // Twin Content Feed
    public static final String TWIN_CONTENT_FEED = "Twin_content_feed";
    // Daily Reads
    public static final String DAILY_READS  = "Daily_reads";
    // Symptoms
    public static final String COMMON_SYMPTOMS = "Symptoms";
    /**
     * Recommended products
     */
    public static final String RECOMMENDED_PRODUCTS = "Recommended_products";
    /**
     * Tests and screenings
     */
    public static final String TESTS_SCREENINGS = "Tests_and_screenings";
    /**
     * Bottom navigation.
     */
    public static final String BOTTOM_NAVIGATION = "Bottom_navigation";
    /**
     * Recently viewed carousel.
     */
    public static final String RECENTLY_VIEWED_CAROUSEL = "Recently_viewed_carousel";

    /**
     * Listed last in the default order, after the recently viewed carousel.
     */
    public static final String REPORT_BIRTH_PROMO = "Report_birth_promo";

    /**
     * Placed between keys in ORDER_DEFAULT, with no spaces.
     */
    public static final String DELIMITER = ",";

    /**
     * All pregnancy modules in their default order.
     */
    public static final String[] ALL_PREGNANCY_MODULES_CONFIG = {PREGNANCY_TRACKER, PREGNANCY_PROGRESS,
            DAILY_TIP, TWIN_COMMUNITY_DISCUSSION, PROMO_MODULE, SURVEY,
            VIDEOS_CAROUSEL, RESOURCES, TWIN_CONTENT_FEED, DAILY_READS, COMMON_SYMPTOMS,
            RECOMMENDED_PRODUCTS, TESTS_SCREENINGS, BOTTOM_NAVIGATION, RECENTLY_VIEWED_CAROUSEL,
            REPORT_BIRTH_PROMO };

    /**
     * Joins the stored strings, not the constant names, in array order, so the result starts
     * "Circles,Timeline,Daily_tip,Twin_community_discussions" and ends
     * "Recently_viewed_carousel,Report_birth_promo"; the keys for tracker, progress and symptoms
     * read differently from their constant names.
     */
    public static final String ORDER_DEFAULT =
            android.text.TextUtils.join(DELIMITER, ALL_PREGNANCY_MODULES_CONFIG);

}
