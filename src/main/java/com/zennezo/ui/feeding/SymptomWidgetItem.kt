/*
 * Links a symptom id to its article entry and a button text resource.
 */
package com.zennezo.ui.feeding

import content.articles.ArticleMeta

data class SymptomWidgetItem(
    val symptomId: Int,
    override val entry: ArticleMeta,
    override val buttonTextResId: Int = 2132018352,
) : SymptomItem
