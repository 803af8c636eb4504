/*
 * Names the home screen modules of child mode as string keys and builds a default ordering of them
 * as one comma-separated string.
 */
package com.zennezo.abtest;

import android.text.TextUtils;

/**
 * Defines modules for child mode.
 */
public final class ChildModeModule {

    public static final String TAG = "ChildModeModule";

    public static final String BABY_AGE_STATEMENT = "Baby_age_statement";
    public static final String BABY_FEEDING = "Baby_feeding";
    /**
     * Although deprecated, this key is still listed in the default order below.
     */
    @Deprecated
    public static final String TOP_NAVIGATION  = "Top_navigation";
    public static final String BABY_GUIDE  = "Baby_guide";
    public static final String PROMO_MODULE = "Promo_module";
    public static final String DAILY_TIP = "Daily_tip";
    public static final String RESOURCES = "Resources";
    public static final String VIDEOS_CAROUSEL = "Videos_carousel";
    public static final String FEATURED_DISCUSSIONS = "Featured_discussions";
    public static final String BABY_HEALTH = "Baby_health";
    public static final String RECOMMENDED_PRODUCTS = "Recommended_products";
    public static final String MILESTONES = "Milestones";
    public static final String DAILY_READS = "Daily_reads";
    public static final String RECENTLY_VIEWED_CAROUSEL = "Recently_viewed_carousel";

    public static final String BOTTOM_NAVIGATION = "Bottom_navigation";

    /**
     * Separator placed between keys in ORDER_DEFAULT, with no spaces added.
     */
    public static final String DELIMITER = ",";

    /**
     * All modules in their default order.
     */
    public static final String[] ALL_MODULES_CONFIG = {BABY_AGE_STATEMENT, BABY_FEEDING,
            TOP_NAVIGATION, BABY_GUIDE, PROMO_MODULE, DAILY_TIP, RESOURCES,
            VIDEOS_CAROUSEL, FEATURED_DISCUSSIONS, BABY_HEALTH, RECOMMENDED_PRODUCTS, MILESTONES, DAILY_READS,
            BOTTOM_NAVIGATION, RECENTLY_VIEWED_CAROUSEL};

    /**
     * Joins the array in its listed order, giving
     * "Baby_age_statement,Baby_feeding,Top_navigation,..."; Bottom_navigation comes before
     * Recently_viewed_carousel here even though the constants are declared the other way round.
     */
    public static final String ORDER_DEFAULT =
            android.text.TextUtils.join(DELIMITER, ALL_MODULES_CONFIG);

}
