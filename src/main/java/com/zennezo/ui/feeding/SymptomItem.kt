package com.zennezo.ui.feeding

import content.articles.ArticleMeta

/**
 * One link of the symptoms related-content screen: the article entry it opens and the text of its
 * button. A symptom's own link is a [SymptomWidgetItem]; the general one is a [DefaultWidgetItem].
 */
sealed interface SymptomItem {
    val entry: ArticleMeta
    val buttonTextResId: Int
}
