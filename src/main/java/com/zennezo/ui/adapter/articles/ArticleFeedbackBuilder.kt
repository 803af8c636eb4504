/*
 * Exposes a settable, nullable callback for article feedback clicks.
 */
package com.zennezo.ui.adapter.articles

import com.zennezo.ui.adapter.ArticleFeedbackCallback

interface ArticleFeedbackBuilder {
    var articleFeedbackCallback: ArticleFeedbackCallback?
}
