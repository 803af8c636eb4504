/*
 * Sets notification_article_id to a fixed row id, for notifications whose article row already
 * exists before the batch runs.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;

public final class ArticleIdValueConfigurer implements OperationConfigurer {
    public final long articleId;

    public ArticleIdValueConfigurer(long articleId) {
        this.articleId = articleId;
    }

    @Override
    public final void configure(ContentProviderOperation.Builder builder) {
        builder.withValue("notification_article_id", Long.valueOf(this.articleId));
    }
}
