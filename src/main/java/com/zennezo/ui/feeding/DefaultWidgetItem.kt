/*
 * Wraps an ArticleMeta as a SymptomItem with a fixed button label resource; hashCode and toString
 * cover both the entry and that id.
 */
package com.zennezo.ui.feeding

import androidx.annotation.StringRes
import content.articles.ArticleMeta
import com.zennezo.R

data class DefaultWidgetItem(
    override val entry: ArticleMeta
) : SymptomItem {
    override val buttonTextResId: Int
        @StringRes get() = R.string.text_article_meta_button

    override fun hashCode(): Int = entry.hashCode() * 31 + buttonTextResId.hashCode()

    override fun toString(): String = "DefaultWidgetItem(entry=$entry, buttonTextResId=$buttonTextResId)"
}
