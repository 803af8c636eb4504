/*
 * Holds an optional list of screen and widget configs for each of four stages.
 */
package com.zennezo.abtest

import java.util.ArrayList

data class MyJournalSupportingContent(
    val pregnancy: ArrayList<ScreenWidgetConfig>?,
    val ttc: ArrayList<ScreenWidgetConfig>?,
    val healing: ArrayList<ScreenWidgetConfig>?,
    val parenting: ArrayList<ScreenWidgetConfig>?,
)
