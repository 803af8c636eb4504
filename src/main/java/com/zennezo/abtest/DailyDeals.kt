/*
 * Holds a daily deals flag, item count, title and see-more link.
 */
package com.zennezo.abtest

data class DailyDeals(
    val isEnabled: Boolean,
    val itemsCount: Int,
    val title: String,
    val seeMoreUrl: String,
)
