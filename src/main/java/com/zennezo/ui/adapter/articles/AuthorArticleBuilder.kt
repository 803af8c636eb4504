/*
 * Builds author article adapters with the feedback module and sponsor tier 3 turned off, handing
 * the builder's collected fields to AuthorArticleAdapter.
 */
package com.zennezo.ui.adapter.articles

import android.content.Context

class AuthorArticleBuilder(context: Context) : BaseArticleBuilder2(context) {

    override fun isFeedbackModuleEnabled() = false

    override fun isSponsorTire3Allowed() = false

    override fun createAdapter(): BaseArticleAdapter =
        AuthorArticleAdapter(
            context, article, paragraphs, linkCallback, actionListener, lifecycleProvider,
            recommendedProductsCallback, trackingInfoProvider, promoModuleCallback
        ).apply {
            // Passes the builder's feedback setting on to the adapter right after it is
            // constructed.
            setFeedbackModuleEnabled(isFeedbackModuleEnabled)
        }
}
