/*
 * Sets notification_article_id from the result of an earlier operation in the same batch, picked
 * by its index, so a notification can point at an article inserted in that batch.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;

public final class ArticleIdBackReferenceConfigurer implements OperationConfigurer {
    public final int articleId;

    public ArticleIdBackReferenceConfigurer(int articleId) {
        this.articleId = articleId;
    }

    @Override
    public final void configure(ContentProviderOperation.Builder builder) {
        builder.withValueBackReference("notification_article_id", this.articleId);
    }
}
