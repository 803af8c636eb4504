/*
 * Holds the fixed list of test names and the same names joined into one comma-separated string.
 */
package com.zennezo.abtest;

import android.text.TextUtils;

public abstract class ABTestNames {
    public static final String[] abTestNames = new String[]{
            "Pregnancy_recap",
            "Circles",
            "Timeline",
            "Daily_tip",
            "Twin_community_discussions",
            "Promo_module",
            "Survey",
            "Videos_carousel",
            "My_journal_tools",
            "Resources",
            "Twin_content_feed",
            "Daily_reads",
            "Symptoms",
            "Recommended_products",
            "Moods_module",
            "Tests_and_screenings",
            "Bottom_navigation",
            "Recently_viewed_carousel",
            "Report_birth_promo",
    };

    /**
     * Built once when the class loads. The trailing comma after the last array entry adds no
     * element, so the result has no trailing comma:
     * "Pregnancy_recap,Circles,...,Report_birth_promo".
     */
    public static final String abTestNamesCsv = TextUtils.join(",", abTestNames);
}
