/*
 * Wraps one article image in a single final field.
 */
package app.feed.ui;

import content.articles.ArticleImage;

public final class ArticleData {
    public final ArticleImage article;

    public ArticleData(ArticleImage articleImage) {
        this.article = articleImage;
    }

}
