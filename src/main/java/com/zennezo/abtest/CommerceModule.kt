/*
 * Holds a header, two tab labels and an integer default tab for a commerce module.
 */
package com.zennezo.abtest

data class CommerceModule(
    val header: String,
    val tabRecommendedProducts: String,
    val tabDailyDeals: String,
    val defaultTab: Int,
) {
    override fun toString(): String =
        "Module(header=$header, tabRecommendedProducts=$tabRecommendedProducts, tabDailyDeals=$tabDailyDeals, defaultTab=$defaultTab)"
}
