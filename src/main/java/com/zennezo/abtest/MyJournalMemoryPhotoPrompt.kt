/*
 * Holds an optional widget config for each of four stages.
 */
package com.zennezo.abtest

data class MyJournalMemoryPhotoPrompt(
    val pregnancy: WidgetConfig?,
    val ttc: WidgetConfig?,
    val healing: WidgetConfig?,
    val parenting: WidgetConfig?,
)
