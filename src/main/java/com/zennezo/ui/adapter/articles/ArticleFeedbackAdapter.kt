/*
 * Accepts an article's feedback status, or null, for the adapter to use.
 */
package com.zennezo.ui.adapter.articles

import com.zennezo.content.model.ArticleFeedbackStatus

interface ArticleFeedbackAdapter {
    fun setArticleFeedbackStatus(articleFeedbackStatus: ArticleFeedbackStatus?)
}
