/*
 * Lists the home screen module names in a fixed order and keeps them joined with plain commas, no
 * spaces. The joined string is computed once when the class loads, so later changes to the public
 * array do not show up in it.
 */
package com.zennezo.abtest;

import android.text.TextUtils;

public abstract class AbTestModules {

    public static final String[] moduleNames = new String[] {
        "Baby_age_statement",
        "Baby_feeding",
        "Top_navigation",
        "Baby_guide",
        "Promo_module",
        "Daily_tip",
        "Resources",
        "Videos_carousel",
        "My_journal_tools",
        "Featured_discussions",
        "Baby_health",
        "Recommended_products",
        "Milestones",
        "Daily_reads",
        "Bottom_navigation",
        "Recently_viewed_carousel",
    };

    public static final String moduleNamesJoined = TextUtils.join(",", moduleNames);
}
