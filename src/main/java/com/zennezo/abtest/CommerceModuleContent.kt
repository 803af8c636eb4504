/*
 * Pairs the commerce module texts with the daily deals settings in one value.
 */
package com.zennezo.abtest

data class CommerceModuleContent(
    val module: CommerceModule,
    val dailyDeals: DailyDeals,
)
