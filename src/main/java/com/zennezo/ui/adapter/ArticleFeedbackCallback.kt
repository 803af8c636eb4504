/*
 * Receives a call-to-action click on an article with its integer vote result, and also carries the
 * inherited tracking subsource.
 */
package com.zennezo.ui.adapter

import com.zennezo.content.model.articles.NativeArticle
import com.zennezo.tracking.snowplow.SnowPlowTrackingParams

interface ArticleFeedbackCallback : SnowPlowTrackingParams {
    fun onCallToActionClick(article: NativeArticle, voteResult: Int)
}
